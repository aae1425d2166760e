/*
 * Passes each selection change to a single optional listener, after the framework has applied it.
 * Setting a new listener replaces the old one, and setting null stops the reports.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Chat input field that reports every change of its selection.
 */
public class BAEditText extends AppCompatEditText {
    private OnSelectionChangeListener selectionChangeListener;

    public interface OnSelectionChangeListener {
        /**
         * selStart equals selEnd when there is only a cursor and no selected range.
         */
        void selectionChanged(int selStart, int selEnd);
    }

    public BAEditText(Context context) {
        super(context);
    }

    public BAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // With no listener set, the change is handled only by the framework.
        if (selectionChangeListener != null) {
            selectionChangeListener.selectionChanged(selStart, selEnd);
        }
    }
}
