package com.bellelin.imm.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Download progress bar: shows itself at the first progress report and goes away on hide. Both
 * may be called from a download thread; the dialog is touched on the main thread only.
 */
public class LoadingView extends ProgressDialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoadingView(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
    }

    @Override
    public void setProgress(final int value) {
        mainHandler.post(() -> {
            if (!isShowing()) {
                show();
            }
            LoadingView.super.setProgress(value);
        });
    }

    @Override
    public void hide() {
        mainHandler.post(() -> {
            if (isShowing()) {
                dismiss();
            }
        });
    }
}
