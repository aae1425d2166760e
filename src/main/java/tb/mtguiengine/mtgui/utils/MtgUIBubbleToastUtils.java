/*
 * Shows short toasts, bottom-centred, through one shared instance that keeps at most one of its
 * own toasts on screen. Each new toast cancels the previous one, and turning talking-user tips off
 * cancels whatever is showing. The application comes from AppFrontBackUtils, and when it returns
 * null nothing is shown.
 */
package tb.mtguiengine.mtgui.utils;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import tb.mtguiengine.mtgui.R;

/**
 * Bubble tips at the bottom of the meeting screen: who is talking (when enabled) and failover
 * notices.
 */
public final class MtgUIBubbleToastUtils {
    private static final MtgUIBubbleToastUtils sInstance = new MtgUIBubbleToastUtils();
    private boolean mTalkingUserEnable = true;
    private Toast mToast;

    public static MtgUIBubbleToastUtils get() {
        return sInstance;
    }

    public void setTalkingUserEnable(boolean enable) {
        mTalkingUserEnable = enable;
        if (!enable) {
            clear();
        }
    }

    public void showFixedTalkingUsersToast(String names) {
        // Tips are skipped while disabled, and for a null or empty name string.
        if (mTalkingUserEnable && !TextUtils.isEmpty(names)) {
            show(names);
        }
    }

    public void showMeetingFailoverToast(int reason) {
        Application app = AppFrontBackUtils.getInstance().getApplication();
        if (app != null) {
            show(app.getString(R.string.mtgui_tips_meeting_failover));
        }
    }

    public void clear() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    private void show(String text) {
        Application app = AppFrontBackUtils.getInstance().getApplication();
        if (app == null) {
            return;
        }
        // Cancelling first means only one toast from this helper is visible, and mToast always
        // holds the one shown last.
        clear();
        mToast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
        // With bottom gravity the offset is measured up from the bottom edge, so the toast sits
        // 200 px above it.
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        mToast.show();
    }
}
