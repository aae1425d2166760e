package tb.mtguiengine.mtgui.model;

import android.app.Activity;

/**
 * What the meeting screen hands the app with a share, favourite or meeting-information
 * notification: the meeting config and the meeting activity.
 */
public class MtgUIShareInfo {
    private String meetingConfig;
    private Activity activity;

    public String getMeetingConfig() {
        return meetingConfig;
    }

    public void setMeetingConfig(String meetingConfig) {
        this.meetingConfig = meetingConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
