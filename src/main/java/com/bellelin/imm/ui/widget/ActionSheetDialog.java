package com.bellelin.imm.ui.widget;

import android.content.Context;

/**
 * Bottom sheet of actions under a header line: the header is item 0 and keeps the sheet open,
 * the actions follow from 1.
 */
public class ActionSheetDialog extends BottomMenuDialog {

    public ActionSheetDialog(Context context) {
        super(context);
    }

    public ActionSheetDialog addHeaderItem(String text, int color, boolean keepOpen) {
        addItem(text, color, keepOpen);
        return this;
    }

    @Override
    public ActionSheetDialog addItem(String item, int color) {
        super.addItem(item, color);
        return this;
    }

    @Override
    public ActionSheetDialog setConfirmColor(int color) {
        super.setConfirmColor(color);
        return this;
    }

    @Override
    public ActionSheetDialog setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        return this;
    }
}
