/*
 * show and dismiss are wrapped in isShowing checks, so repeated calls do nothing; neither back nor
 * a touch outside closes the dialog.
 */
package com.bellelin.imm.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal spinner with a message, shown while a screen waits for the server.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Same as hideLoading.
     */
    public void dismissLoading() {
        hideLoading();
    }

    public void setLoadingText(CharSequence text) {
        setMessage(text);
    }
}
