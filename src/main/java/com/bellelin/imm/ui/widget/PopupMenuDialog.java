package com.bellelin.imm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bellelin.imm.R;

/**
 * Menu that slides up from the bottom of a screen; its rows come from the layout given to
 * setContentLayout.
 */
public class PopupMenuDialog extends PopupWindow {
    private final Context context;

    public PopupMenuDialog(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Animations_BottomPush);
    }

    /**
     * Inflates the layout as the menu's content and returns it, so the caller can find its rows.
     */
    public View setContentLayout(int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        setContentView(view);
        return view;
    }

    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
