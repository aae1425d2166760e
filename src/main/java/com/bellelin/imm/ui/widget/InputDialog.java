/*
 * Setters return the dialog so calls can be chained. All of them except setTitle and
 * setOnConfirmListener write straight into one EditText built in the constructor. show then builds
 * an AlertDialog around that field. The title and listener are read when show runs, and the text
 * is read when OK is pressed.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog with a title and one input line; OK hands the text to the confirm listener.
 */
public class InputDialog {

    public interface OnConfirmListener {
        void onConfirm(String text);
    }

    private final Context context;
    private final boolean cancelable;
    private final boolean showCancel;
    private final boolean showKeyboard;
    private final EditText input;
    private String title;
    private OnConfirmListener confirmListener;

    /**
     * @param cancelable   back and a touch outside close the dialog
     * @param showCancel   a Cancel button is shown beside OK
     * @param showKeyboard the soft keyboard opens with the dialog
     */
    public InputDialog(Context context, boolean cancelable, boolean showCancel, boolean showKeyboard) {
        this.context = context;
        this.cancelable = cancelable;
        this.showCancel = showCancel;
        this.showKeyboard = showKeyboard;
        this.input = new EditText(context);
        // Single line, so Enter adds no line breaks.
        input.setSingleLine(true);
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setInputMode(int inputType) {
        input.setInputType(inputType);
        return this;
    }

    public InputDialog setDefaultText(String text) {
        input.setText(text);
        // Puts the cursor after the given text.
        input.setSelection(input.length());
        return this;
    }

    public InputDialog setMaxLength(int maxLength) {
        // Replaces any earlier filters on the field with this one length limit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    public InputDialog setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public InputDialog setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(input.getText().toString());
                    }
                });
        if (showCancel) {
            // A null listener means the button only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        // Touch outside follows the same flag as the back key.
        dialog.setCanceledOnTouchOutside(cancelable);
        if (showKeyboard && dialog.getWindow() != null) {
            // Asks for the soft keyboard to be shown when the dialog window gets focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }
}
