/*
 * Keeps the meeting's alert dialogs in one shared instance. Each shown dialog is stored under its
 * id in a SparseArray until one of its buttons is pressed or closeDlg removes it, so isDlgShowing
 * and closeDlg can find it by id. Both showDialog forms choose the button texts and listeners and
 * hand them to show(), which builds a non-cancelable AlertDialog. The waiting-reconnect and
 * passive-leave dialogs live in their own fields instead of the map, and unInitModule closes all
 * three kinds.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;

/**
 * The meeting's dialogs, one at most per id (tb.mtguiengine.mtgui.macros.MtgUIDialogID). A
 * dialog's buttons run the given listeners and close it.
 */
public final class MtgUIDialogMgr {
    /**
     * Created eagerly; every caller of getInstance shares this object and therefore one dialog
     * map.
     */
    private static final MtgUIDialogMgr sInstance = new MtgUIDialogMgr();
    /**
     * Maps an id to the dialog shown under it. An entry leaves only on a button press or closeDlg,
     * not when the dialog disappears some other way, so isDlgShowing also checks isShowing().
     */
    private final SparseArray<AlertDialog> mDialogs = new SparseArray<>();
    /**
     * Supplies the activity for showReqAudioVideoPermissionDlg; until it is set, that method shows
     * nothing.
     */
    private MtgUIEngineMainModule.IMtgUIChangeListener mUIChangeListener;
    private MtgUIWaitingReconnectDialog mWaitingReconnectDialog;
    private MtgUIPassiveLeaveDialog mPassiveLeaveDialog;

    public static MtgUIDialogMgr getInstance() {
        return sInstance;
    }

    public void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener listener) {
        mUIChangeListener = listener;
    }

    /** The message of each dialog id. */
    private static int messageOf(int id) {
        // Any id not listed here falls back to the generic unknown-dialog text.
        switch (id) {
            case MtgUIDialogID.DLG_ID_RECONNECT: return R.string.mtgui_dialog_reconnect;
            case MtgUIDialogID.DLG_ID_KICKOUT_BYHOST: return R.string.mtgui_dialog_kickout_byhost;
            case MtgUIDialogID.DLG_ID_LEAVE_MEETING: return R.string.mtgui_dialog_leave_meeting_confirm;
            case MtgUIDialogID.DLG_ID_CLOSE_MEETING: return R.string.mtgui_dialog_close_meeting_confirm;
            case MtgUIDialogID.DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER: return R.string.mtgui_dialog_close_meeting_byhost;
            case MtgUIDialogID.DLG_ID_DISCONNECT_DUPLICATE_UID: return R.string.mtgui_dialog_duplicate_uid;
            case MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION: return R.string.mtgui_dialog_req_device_permission;
            case MtgUIDialogID.DLG_ID_MAX_ATTENDEES_IN_ROOM: return R.string.mtgui_dialog_max_attendees;
            case 18: return R.string.mtgui_dialog_license_expire;
            case MtgUIDialogID.DLG_ID_VIDEO_FULL: return R.string.mtgui_dialog_video_full;
            case MtgUIDialogID.DLG_ID_AUDIO_FULL: return R.string.mtgui_dialog_audio_full;
            case MtgUIDialogID.DLG_ID_GROUPING_MEETING_EXIT: return R.string.mtgui_dialog_grouping_exit;
            case MtgUIDialogID.DLG_ID_GROUPING_MEETING_LEAVE: return R.string.mtgui_dialog_grouping_leave;
            case MtgUIDialogID.DLG_ID_INVITE_HOST_HELP: return R.string.mtgui_dialog_invite_host_help;
            case MtgUIDialogID.DLG_ID_INVITE_HOST_HELP_REJECT: return R.string.mtgui_dialog_invite_host_help_reject;
            case MtgUIDialogID.DLG_ID_INVITE_HOST_EXIST: return R.string.mtgui_dialog_invite_host_exist;
            case MtgUIDialogID.DLG_ID_IM_USER_KICKED_OFF: return R.string.mtgui_dialog_im_kicked_off;
            default: return R.string.mtgui_dialog_unknown;
        }
    }

    /**
     * A dialog with the id's message. With both actions, left is cancel and right OK (a breakout
     * room's leave, 24: back to the main meeting and leave); a lone left action is the dialog's OK;
     * a lone right action is OK beside a plain cancel.
     */
    public void showDialog(int id, Activity activity, View.OnClickListener left, View.OnClickListener right, String extra) {
        // The extra text is appended straight after the message with no separator; null adds
        // nothing.
        String msg = activity.getString(messageOf(id)) + (extra == null ? "" : extra);
        // Only the breakout-room leave id swaps both labels; every other id uses the plain cancel
        // and OK texts.
        String cancel = activity.getString(id == MtgUIDialogID.DLG_ID_GROUPING_MEETING_LEAVE ? R.string.mtgui_dialog_back_main_meeting : R.string.mtgui_dialog_cancel);
        String ok = activity.getString(id == MtgUIDialogID.DLG_ID_GROUPING_MEETING_LEAVE ? R.string.mtgui_dialog_leave_meeting : R.string.mtgui_dialog_ok);
        // With left alone there is one OK button that runs left. Otherwise a left button appears
        // only when right is set. Both set gives cancel running left and OK running right. Right
        // alone gives a cancel that just closes plus an OK that runs right. Neither gives a single
        // OK that just closes.
        if (left != null && right == null) {
            show(id, activity, null, msg, null, null, ok, left);
        } else {
            show(id, activity, null, msg, right != null ? cancel : null, left, ok, right);
        }
    }

    public void showDialog(int id, Context context, CharSequence message, String content, String leftText,
                           View.OnClickListener left, String rightText, View.OnClickListener right) {
        // With a message, content becomes the title above it; without one, content is the body and
        // there is no title. For example, (null, "Saved") shows "Saved" as the body only.
        String title = message != null ? content : null;
        // A null leftText gives no left button; a null rightText falls back to the OK label.
        show(id, context, title, message != null ? message : content, leftText, left,
                rightText != null ? rightText : context.getString(R.string.mtgui_dialog_ok), right);
    }

    private void show(final int id, Context context, String title, CharSequence message, String leftText,
                      final View.OnClickListener left, String rightText, final View.OnClickListener right) {
        // Closing whatever is already under this id first means a repeat call with the same id
        // replaces the old dialog rather than stacking on top of it.
        closeDlg(id);
        // Not cancelable, so back or an outside tap cannot close it; one of its buttons must.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (leftText != null) {
            builder.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entry is removed before the listener runs, so a listener that shows a
                    // new dialog with the same id keeps the new entry. The listener receives a
                    // null view, and the AlertDialog closes itself after the press.
                    mDialogs.remove(id);
                    if (left != null) {
                        left.onClick(null);
                    }
                }
            });
        }
        // The right button is always present and follows the same remove-then-run order.
        builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialogs.remove(id);
                if (right != null) {
                    right.onClick(null);
                }
            }
        });
        AlertDialog dialog = builder.create();
        mDialogs.put(id, dialog);
        dialog.show();
    }

    public boolean isDlgShowing(int id) {
        AlertDialog dialog = mDialogs.get(id);
        // False for an unknown id, after a button press or closeDlg, and for a stored dialog that
        // is no longer on screen.
        return dialog != null && dialog.isShowing();
    }

    public void closeDlg(int id) {
        AlertDialog dialog = mDialogs.get(id);
        // The entry is removed even when the dialog is no longer showing; an unknown id does
        // nothing.
        mDialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Tells the user that audio or video cannot open without the device permission. */
    public void showReqAudioVideoPermissionDlg(int id, View.OnClickListener ok) {
        // Without a listener or its activity the request is dropped silently. Otherwise it uses
        // the right-only form: a plain cancel and an OK that runs ok.
        if (mUIChangeListener != null && mUIChangeListener.getActivity() != null) {
            showDialog(id, mUIChangeListener.getActivity(), null, ok, null);
        }
    }

    public void _showHostInviteGroupingMeetingDlg(Activity activity, String title, View.OnClickListener cancel, View.OnClickListener ok) {
        // The title string becomes the dialog's body, not a title. Cancel runs the cancel listener
        // and the join button runs ok.
        show(MtgUIDialogID.DLG_ID_INVITE_GROUPING_MEETING, activity, null, title, activity.getString(R.string.mtgui_dialog_cancel), cancel,
                activity.getString(R.string.mtgui_dialog_join_now), ok);
    }

    public void _showJoinGroupingMeetingDlg(Activity activity, String title, View.OnClickListener ok) {
        // Same layout as the invite dialog, but its cancel button only closes it.
        show(MtgUIDialogID.DLG_ID_JOIN_GROUPING_MEETING, activity, null, title, activity.getString(R.string.mtgui_dialog_cancel), null,
                activity.getString(R.string.mtgui_dialog_join_now), ok);
    }

    public void showPassiveLeaveDlg(Activity activity, MtgUIPassiveLeaveDialog.IPassiveLeaveDialogListener listener, int countDown) {
        // Dismissing the old one also cancels its countdown, so it cannot call onTimeOut after
        // being replaced.
        if (mPassiveLeaveDialog != null) {
            mPassiveLeaveDialog.dismiss();
        }
        mPassiveLeaveDialog = new MtgUIPassiveLeaveDialog(activity, listener, countDown);
        mPassiveLeaveDialog.show();
    }

    public void showWaitingReconnectDlg(Activity activity, MtgUIWaitingReconnectDialog.IWaitingReconnectDialogListener listener) {
        // A still-showing earlier dialog is dismissed first, which makes it report onNormalDismiss
        // to its own listener before the new one appears.
        dismissWaitingReconnectDlg();
        mWaitingReconnectDialog = new MtgUIWaitingReconnectDialog(activity, listener);
        mWaitingReconnectDialog.show();
    }

    public void dismissWaitingReconnectDlg() {
        if (mWaitingReconnectDialog != null) {
            mWaitingReconnectDialog.dismiss();
            mWaitingReconnectDialog = null;
        }
    }

    public boolean isWaittingReconnectDlgShow() {
        // After a timeout or a cancel the object stays in the field, so this reads isShowing()
        // rather than relying on the field alone.
        return mWaitingReconnectDialog != null && mWaitingReconnectDialog.isShowing();
    }

    /** Tells everyone a hand went up or down; the local user's own after a timeout is not shown. */
    public void showHandUpAndDownToast(Context context, int uid, boolean handsUp, String name, MtgUIUser self, boolean timeOut) {
        // The local user is recognised by uid; with a null self, every hand change counts as
        // someone else's.
        boolean isSelf = self != null && self.getUid() == uid;
        // Only the local user's own timed-out hand is skipped; other users' timeouts still show.
        if (isSelf && timeOut) {
            return;
        }
        int res = handsUp ? R.string.mtgui_tips_hand_up : R.string.mtgui_tips_hand_down;
        // The tip gets the "me" text for the local user and the given name for anyone else. For
        // example, self uid 7 raising a hand with uid 7 shows the hand-up tip with the "me" text.
        MtgUICustomToastUtils.showCustomTips(context, context.getString(res, isSelf ? context.getString(R.string.mtgui_public_me) : name));
    }

    public void unInitModule() {
        // Walks from the end so closeDlg's removals never shift an index that has not been visited
        // yet.
        for (int i = mDialogs.size() - 1; i >= 0; i--) {
            closeDlg(mDialogs.keyAt(i));
        }
        dismissWaitingReconnectDlg();
        if (mPassiveLeaveDialog != null) {
            mPassiveLeaveDialog.dismiss();
            mPassiveLeaveDialog = null;
        }
    }
}
