package tb.mtguiengine.mtgui;

import tb.mtguiengine.mtgui.model.MtgUser;

/**
 * What the meeting module tells the app; the app overrides the callbacks it needs.
 */
public class IMtgUIMeetingListener {
    /** result 0 with the local user when joined, else the failure code (user may be null). */
    public void onMeetingJoined(long result, MtgUser user) {
    }

    public void onMeetingLeft(long result) {
    }

    public void onMeetingDisconnect(long result) {
    }

    public void onMeetingClose(long result) {
    }

    public void onMeetingDestroy() {
    }

    public void onUserJoined(MtgUser user) {
    }

    public void onUserLeft(MtgUser user) {
    }

    /**
     * Asks the app: 0 share, 1 favourite, 8 meeting information (param a MtgUIShareInfo; the answer
     * may be popup content to show), other ids from the class (edu) module.
     */
    public Object onNotification(int notifyId, Object param) {
        return null;
    }
}
