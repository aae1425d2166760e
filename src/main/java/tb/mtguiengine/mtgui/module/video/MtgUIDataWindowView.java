/*
 * A Android view for one video tile: a dark frame whose inner container receives the engine's
 * rendering, with a white name and status label drawn over it.
 */
package tb.mtguiengine.mtgui.module.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;

/**
 * A video tile: the container the engine renders into, with the user's name and audio/video
 * state over it.
 */
public class MtgUIDataWindowView extends FrameLayout {
    /**
     * MtgVideoModuleKImpl hands this container to the engine when binding and removing a canvas,
     * so rendering never replaces the label.
     */
    private final FrameLayout mDataContainer;
    private final TextView mLabel;
    /**
     * Set by the module's relayout, which gives it only to the first tile in display order.
     */
    private boolean mMainWindowMode;

    public MtgUIDataWindowView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        mDataContainer = new FrameLayout(context);
        addView(mDataContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        // Added after the container so it is drawn on top of the video, anchored bottom-start.
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public FrameLayout getDataContainer() {
        return mDataContainer;
    }

    public boolean isMainWindowMode() {
        return mMainWindowMode;
    }

    public void setMainWindowMode(boolean main) {
        mMainWindowMode = main;
    }

    /** Shows the tile's user name and whether their audio and this video are on. */
    public void refreshAvStats(MtgUIDataInfo info) {
        Context c = getContext();
        boolean audio = info.userInfo.isAudioEnabled();
        // Video counts as on only if the user has an entry for this tile's source and that entry
        // is enabled; a missing entry reads as off.
        boolean video = info.userInfo.getVideoInfoBySourceId(info.sourceId) != null
                && info.userInfo.getVideoInfoBySourceId(info.sourceId).isVideoEnabled();
        // For example, a muted user with video on reads as their name, the muted text, then the
        // video-on text, each separated by a space.
        mLabel.setText(info.userInfo.displayName + " " + c.getString(audio ? R.string.mtgui_userlist_audio_on : R.string.mtgui_userlist_muted)
                + (video ? " " + c.getString(R.string.mtgui_userlist_video_on) : ""));
    }
}
