/*
 * Shows a non-cancelable waiting alert with a leave button and a one-shot main-thread timer. A
 * showing ends through onTimeOut when the timer fires first, onCancelReconnect when the button is
 * pressed, or onNormalDismiss when dismiss() closes it from outside. The first two clear the
 * dismiss listener before the alert closes, so onNormalDismiss does not follow them.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import tb.mtguiengine.mtgui.R;

/**
 * Shown while the meeting reconnects: cancel leaves, and after the wait onTimeOut lets the join
 * module offer leaving or waiting again.
 */
public class MtgUIWaitingReconnectDialog {
    public interface IWaitingReconnectDialogListener {
        void onCancelReconnect();

        void onTimeOut();

        void onNormalDismiss();
    }

    /**
     * The wait before onTimeOut is 60000 ms, one minute, counted from show().
     */
    static final long TIMEOUT_MS = 60000;
    private final AlertDialog mDialog;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout;

    public MtgUIWaitingReconnectDialog(Activity activity, final IWaitingReconnectDialogListener listener) {
        // mDialog is only read when the timer runs, which is after the constructor has assigned
        // it.
        mTimeout = new Runnable() {
            @Override
            public void run() {
                mDialog.setOnDismissListener(null);
                mDialog.dismiss();
                listener.onTimeOut();
            }
        };
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.mtgui_dialog_waiting_reconnect)
                .setCancelable(false)
                .setNegativeButton(R.string.mtgui_dialog_leave_meeting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the timer so onTimeOut cannot fire after leaving has been chosen.
                        mHandler.removeCallbacks(mTimeout);
                        mDialog.setOnDismissListener(null);
                        listener.onCancelReconnect();
                    }
                })
                .create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // An outside dismissal also cancels the timer, so a closed dialog never times out
                // later.
                mHandler.removeCallbacks(mTimeout);
                listener.onNormalDismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
