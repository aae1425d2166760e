/*
 * Keeps one AlertDialog and its type code so the conference screen can show, query and dismiss
 * waiting, rejoin, exit and notice dialogs. Every show method builds a dialog and passes it to
 * show(), which first dismisses the current dialog, so a new dialog always replaces the old one.
 * dismiss(type) acts only when the current dialog has that type, so a caller can close its own
 * dialog without closing another one that replaced it. Presses on the rejoin and exit buttons go
 * to the DlgSink, which must be set before those dialogs are shown.
 */
package com.dorraria.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tb.res.R;

/**
 * The conference screen's dialogs; at most one shows at a time. Choices that leave or rejoin the
 * conference go to the DlgSink.
 */
public class ConfDialog {

    /** Told what the user chose in a dialog. */
    public interface DlgSink {
        /**
         * isLeave is true for leaving alone and false when the host ends the conference for
         * everyone, as the exit dialog's buttons pass it.
         */
        void IUIDlgSink_leaveConf(boolean isLeave);

        void IUIDlgSink_reJoinServer();
    }

    /**
     * TYPE_NONE means no dialog is held. All notice dialogs share TYPE_NOTICE, so
     * dismiss(TYPE_NOTICE) cannot tell one from another.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WAITING = 1;
    public static final int TYPE_REJOIN = 2;
    public static final int TYPE_EXIT = 3;
    public static final int TYPE_NOTICE = 4;

    private final Activity activity;
    private DlgSink dlgSink;
    private Dialog dialog;
    /**
     * The type stays set until dismiss() resets it, even after the user has closed the dialog with
     * a button or Back.
     */
    private int dialogType = TYPE_NONE;

    public ConfDialog(Activity activity) {
        this.activity = activity;
    }

    public void setDlgSink(DlgSink dlgSink) {
        this.dlgSink = dlgSink;
    }

    public int getShowingDialogType() {
        // isShowing is checked because a dialog closed by its own buttons leaves dialog and
        // dialogType set.
        return (dialog != null && dialog.isShowing()) ? dialogType : TYPE_NONE;
    }

    public void showWaitingDialog(DialogInterface.OnKeyListener keyListener) {
        // The dialog is not cancelable, so Back does not close it, and the caller's key listener
        // is the only way to react to keys while waiting.
        show(TYPE_WAITING, new AlertDialog.Builder(activity).setMessage(R.string.conf_dlg_waiting)
                .setCancelable(false).setOnKeyListener(keyListener));
    }

    public void dismissWaitingDialog() {
        dismiss(TYPE_WAITING);
    }

    public void showReJoinDialog(long reason) {
        // The reason code is shown in hexadecimal: a reason of 255 appears as ff.
        String message = activity.getString(R.string.conf_dlg_rejoin, Long.toHexString(reason));
        // The dialog is not cancelable, so the user has to choose between rejoining and leaving.
        show(TYPE_REJOIN, new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.conf_dlg_rejoin_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dlgSink.IUIDlgSink_reJoinServer();
                    }
                }).setNegativeButton(R.string.conf_dlg_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dlgSink.IUIDlgSink_leaveConf(true);
                    }
                }));
    }

    public boolean isReJoinDialogShowing() {
        return getShowingDialogType() == TYPE_REJOIN;
    }

    public void dismissReJoinDialog() {
        dismiss(TYPE_REJOIN);
    }

    /** Leave, or for the host also end the conference for everyone. */
    public void showExitConfDialog(boolean isHost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(R.string.conf_dlg_exit)
                .setPositiveButton(R.string.conf_dlg_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dlgSink.IUIDlgSink_leaveConf(true);
                    }
                }).setNegativeButton(R.string.tb_common_cancel, null);
        // Only the host gets a third button. It passes false to leaveConf, where the Leave button
        // passes true.
        if (isHost) {
            builder.setNeutralButton(R.string.conf_dlg_end, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dlgSink.IUIDlgSink_leaveConf(false);
                }
            });
        }
        show(TYPE_EXIT, builder);
    }

    public void showOpenVideoFailedDialog() {
        show(TYPE_NOTICE, new AlertDialog.Builder(activity).setMessage(R.string.conf_dlg_open_video_failed)
                .setPositiveButton(R.string.tb_common_ok, null));
    }

    public void showAudioDisabledDialog() {
        show(TYPE_NOTICE, new AlertDialog.Builder(activity).setMessage(R.string.conf_dlg_audio_disabled)
                .setPositiveButton(R.string.tb_common_ok, null));
    }

    /**
     * Passing the current type always matches, so any held dialog is closed.
     */
    public void release() {
        dismiss(dialogType);
    }

    private void show(int type, AlertDialog.Builder builder) {
        // Any held dialog is closed before the new one is built, so at most one dialog is ever
        // held.
        dismiss(dialogType);
        // A finishing activity cannot show a dialog. The old one is already gone, so the fields
        // stay cleared.
        if (activity.isFinishing()) {
            return;
        }
        dialog = builder.create();
        dialogType = type;
        dialog.show();
    }

    private void dismiss(int type) {
        if (dialog != null && dialogType == type) {
            // A button may already have closed the dialog. Only a dialog that is still showing is
            // dismissed, but the fields are cleared either way.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            dialogType = TYPE_NONE;
        }
    }
}
