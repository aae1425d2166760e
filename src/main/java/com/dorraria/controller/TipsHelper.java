package com.dorraria.controller;

import android.content.Context;
import android.widget.Toast;

/** Short messages over the conference screen; a new one replaces the one showing. */
public class TipsHelper {
    private Toast toast;

    public void showToast(Context context, String text) {
        dismiss();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void release() {
        dismiss();
    }
}
