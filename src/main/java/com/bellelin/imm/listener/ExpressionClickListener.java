/*
 * Callback for a click on an expression item, with the clicked view and its position.
 */
package com.bellelin.imm.listener;

import android.view.View;

/**
 * 表情条目点击监听器
 */
public interface ExpressionClickListener {

    void onExpressionClick(View view, int position);
}
