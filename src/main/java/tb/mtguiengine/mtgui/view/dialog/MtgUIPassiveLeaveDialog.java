/*
 * Shows a non-cancelable alert with one leave button and a message that counts down once a second
 * on the main thread. The object is its own Runnable. show() posts it, each run decrements
 * mSecondsLeft and rewrites the message, and at zero it closes the alert and calls onTimeOut. The
 * leave button instead cancels the pending tick and calls onLeave. dismiss() removes the tick so
 * neither callback fires afterwards.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import tb.mtguiengine.mtgui.R;

/**
 * Shown when the host closes the breakout rooms: leaving now or when the countdown (seconds) ends
 * takes the user back to the main meeting.
 */
public class MtgUIPassiveLeaveDialog implements Runnable {
    public interface IPassiveLeaveDialogListener {
        void onLeave();

        void onTimeOut();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AlertDialog mDialog;
    private final IPassiveLeaveDialogListener mListener;
    private final Activity mActivity;
    /**
     * The seconds still shown; the message is rebuilt from this value on each tick.
     */
    private int mSecondsLeft;

    public MtgUIPassiveLeaveDialog(Activity activity, final IPassiveLeaveDialogListener listener, int countDown) {
        mActivity = activity;
        mListener = listener;
        mSecondsLeft = countDown;
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(message())
                .setCancelable(false)
                .setPositiveButton(R.string.mtgui_dialog_leave_meeting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the tick first keeps onTimeOut from following onLeave; the
                        // AlertDialog closes itself after the press.
                        mHandler.removeCallbacks(MtgUIPassiveLeaveDialog.this);
                        listener.onLeave();
                    }
                })
                .create();
    }

    private String message() {
        return mActivity.getString(R.string.mtgui_dialog_passive_leave, mSecondsLeft);
    }

    public void show() {
        mDialog.show();
        // The first tick comes one second after showing, so the starting count stays up for a full
        // second.
        mHandler.postDelayed(this, 1000);
    }

    public void dismiss() {
        mHandler.removeCallbacks(this);
        mDialog.dismiss();
    }

    @Override
    public void run() {
        // The decrement happens before the check. A countdown of 3 shows 3, 2 and 1, then times
        // out on the third tick. A count of 1, 0 or less times out on the first tick.
        if (--mSecondsLeft <= 0) {
            mDialog.dismiss();
            mListener.onTimeOut();
            return;
        }
        mDialog.setMessage(message());
        mHandler.postDelayed(this, 1000);
    }
}
