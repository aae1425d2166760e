package tb.mtguiengine.mtgui.module.floatWindow;

import android.content.Intent;

import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.MtgUIFloatWindowView;

/**
 * Shrinks the meeting to a float window while the app is in the background.
 */
public interface IMtgFloatWindowModule {
    void initModule();

    void unInitModule();

    void setFloatWindowListener(MtgUIFloatWindowView.MtgFloatWindowListener listener);

    void setUserInfo(MtgUIUser user);

    void onMeetingReady();

    /** The meeting ended or the connection dropped: no float window any more. */
    void onMeetingDisabled();

    void setScreenShareStatus(boolean sharing);

    void setAppEnterBackground(boolean background, boolean inConf);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
