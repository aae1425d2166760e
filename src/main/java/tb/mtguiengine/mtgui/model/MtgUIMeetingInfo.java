package tb.mtguiengine.mtgui.model;

/**
 * Settings of the meeting in progress: the video profile (0-3) and whether the network quality
 * shows.
 */
public class MtgUIMeetingInfo {
    private static int sVideoProfile = 3;
    private static boolean sShowNetwork;

    public static int getProfile() {
        return sVideoProfile;
    }

    public static void setVideoProfile(int profile) {
        sVideoProfile = profile;
    }

    public static boolean getShowNetwork() {
        return sShowNetwork;
    }

    public static void setShowNetwork(boolean show) {
        sShowNetwork = show;
    }
}
