/*
 * Owns the screen's ConfDialog and TipsHelper so they are created and released together. release()
 * closes any held dialog and cancels any showing toast.
 */
package com.dorraria.controller;

import android.app.Activity;

import com.dorraria.base.ConfDialog;

/** The conference screen's dialogs and messages. */
public class DialogManager {
    private final ConfDialog dialogHelper;
    /**
     * It needs no activity, because each message passes its own context.
     */
    private final TipsHelper toastHelper = new TipsHelper();

    public DialogManager(Activity activity) {
        dialogHelper = new ConfDialog(activity);
    }

    public ConfDialog getDialogHelper() {
        return dialogHelper;
    }

    public TipsHelper getToastHelper() {
        return toastHelper;
    }

    public void release() {
        dialogHelper.release();
        toastHelper.release();
    }
}
