/*
 * Reads and writes the meeting module's settings as typed values in one private preferences file.
 * Each getter opens the file through sp and gets a default when the key is absent. Each setter
 * saves with apply, so a later read in the same process sees the new value at once while the disk
 * write may lag. The IM user id is kept per site, under a key built from a prefix and the site
 * key.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The meeting module's saved settings (preferences file "mtgui").
 */
public final class SharedPereferencesUtils {
    private static final String FILE = "mtgui";

    private SharedPereferencesUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. The platform caches the returned
        // object per file name, so calling this on every access is cheap.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /** The video profile the user chose, -1 when none. */
    public static int getVideoProfile(Context context) {
        // -1 comes back until setVideoProfile has stored a value.
        return sp(context).getInt("videoProfile", -1);
    }

    public static void setVideoProfile(Context context, int profile) {
        putInt(context, "videoProfile", profile);
    }

    /**
     * Unlike getVideoProfile, the caller supplies the value returned while nothing is saved.
     */
    public static int getVideoProfileForAndroid(Context context, int def) {
        return sp(context).getInt("videoProfileForAndroid", def);
    }

    public static void setVideoProfileForAndroid(Context context, int profile) {
        putInt(context, "videoProfileForAndroid", profile);
    }

    /**
     * Returns def while the key "serverVideoProfile" is unset.
     */
    public static int getServerVideoProfile(Context context, int def) {
        return sp(context).getInt("serverVideoProfile", def);
    }

    public static boolean getShowNetwork(Context context) {
        return sp(context).getBoolean("showNetwork", false);
    }

    public static void setShowNetwork(Context context, boolean show) {
        putBoolean(context, "showNetwork", show);
    }

    public static boolean getTalkingUserShowed(Context context) {
        // Defaults to true, so talking users are shown until this is set to false.
        return sp(context).getBoolean("talkingUserShowed", true);
    }

    public static void setTalkingUserShowed(Context context, boolean show) {
        putBoolean(context, "talkingUserShowed", show);
    }

    public static boolean isPlayJoinRoomHint(Context context) {
        // Defaults to false, so the hint is off until set to true.
        return sp(context).getBoolean("playJoinRoomHint", false);
    }

    public static void setIsPlayJoinRoomHint(Context context, boolean play) {
        putBoolean(context, "playJoinRoomHint", play);
    }

    public static boolean getIsFirstInGuideLaunch(Context context) {
        // Reads true until setIsFirstInGuideLaunch stores false.
        return sp(context).getBoolean("firstInGuideLaunch", true);
    }

    public static void setIsFirstInGuideLaunch(Context context, boolean first) {
        putBoolean(context, "firstInGuideLaunch", first);
    }

    public static boolean isFirstShowFloatScreenShare(Context context) {
        // This getter and setIsNeedShowFloatScreenShare share the key "showFloatScreenShare", so a
        // false stored by the setter makes this return false.
        return sp(context).getBoolean("showFloatScreenShare", true);
    }

    public static void setIsNeedShowFloatScreenShare(Context context, boolean show) {
        putBoolean(context, "showFloatScreenShare", show);
    }

    /** The chat (IM) user id saved for a site, or null. */
    public static String getimUserId(Context context, String siteKey) {
        // For site key "a" the key is "imUserId_a". A null site key concatenates to
        // "imUserId_null".
        return sp(context).getString("imUserId_" + siteKey, null);
    }

    public static void saveimUserId(Context context, String siteKey, String imUserId) {
        sp(context).edit().putString("imUserId_" + siteKey, imUserId).apply();
    }
}
