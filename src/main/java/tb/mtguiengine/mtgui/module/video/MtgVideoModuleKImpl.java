/*
 * Keeps one tile per user in mTiles and rebuilds the grid from that list in relayout whenever
 * tiles, layout type, host, orientation or screen size change. Meeting events arrive through the
 * on... methods. Video status and pure-audio mode call bind and unbind, which keep each tile's
 * isAddCanvas and isSubscribe flags in step with the engine's canvases and report each change to
 * the subscribe listener. createView must run before users join, because addTile needs its
 * Context. After destroyView, relayout does nothing until createView supplies a new grid.
 */
package tb.mtguiengine.mtgui.module.video;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;

/**
 * The video area: one tile per user (their "video-default" source), in a two-column grid or, in
 * speaker layout, one column with the host first. A remote video that starts is bound to its tile
 * on the engine; in pure-audio mode no video is bound. While the local user shares the screen a
 * bar offers to stop it.
 */
public class MtgVideoModuleKImpl implements IMtgVideoModuleKit {
    /**
     * Every tile uses this source; video status for any other source is ignored.
     */
    static final String SOURCE = "video-default";
    /**
     * Tiles in join order, at most one per uid (addTile enforces this); relayout derives the
     * display order from it.
     */
    private final List<MtgUIDataInfo> mTiles = new ArrayList<>();
    private Context mContext;
    private LinearLayout mRoot;
    private GridLayout mGrid;
    private Button mStopShare;
    /**
     * Copied into each tile at creation only.
     */
    private int mRenderMode = 1;
    /**
     * 0 grid, 1 speaker; set through setVideoLayoutType.
     */
    private int mLayoutType;
    /**
     * While true, bind does nothing, so no remote video is attached.
     */
    private boolean mPureAudio;
    private IMtgUIOnDataFrameChangeListener mFrameListener;
    private IMtgUISubscribeListener mSubscribeListener;
    private IMtgStopScreenShareListener mStopScreenShareListener;
    private IMtgExitPureAudioModeListener mExitPureAudioListener;
    private IMtgUILayoutChangeListener mLayoutListener;

    @Override
    public void initModule() {
    }

    @Override
    public void unInitModule() {
        // Drops the tiles only; destroyView and onLeaveMeeting are the paths that remove canvases
        // from the engine.
        mTiles.clear();
    }

    @Override
    public void createView(Context context, FrameLayout parent) {
        mContext = context;
        mRoot = new LinearLayout(context);
        mRoot.setId(R.id.mtgui_video_area);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mStopShare = new Button(context);
        mStopShare.setText(R.string.mtgui_video_stop_share);
        // Hidden until openOrCloseScreenShare(true).
        mStopShare.setVisibility(View.GONE);
        mStopShare.setOnClickListener(v -> {
            if (mStopScreenShareListener != null) {
                mStopScreenShareListener.onStopScreenShare();
            }
        });
        mRoot.addView(mStopShare);
        mGrid = new GridLayout(context);
        mGrid.setColumnCount(2);
        mRoot.addView(mGrid);
        // Index 0 places the area beneath the parent's other children, which draw over it.
        parent.addView(mRoot, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void destroyView() {
        // Detaches engine rendering from containers about to leave the window. The tiles stay in
        // mTiles with isAddCanvas false, so a later bind can attach them again.
        for (MtgUIDataInfo info : mTiles) {
            unbind(info);
        }
        if (mRoot != null && mRoot.getParent() instanceof FrameLayout) {
            ((FrameLayout) mRoot.getParent()).removeView(mRoot);
        }
        mRoot = null;
        // Tile views must lose their parent here; Android refuses to add a view that still has
        // one, so a new grid could not take them.
        if (mGrid != null) {
            mGrid.removeAllViews();
        }
        mGrid = null;
    }

    /**
     * Linear search by uid; returns null when the user has no tile.
     */
    private MtgUIDataInfo tileOf(int uid) {
        for (MtgUIDataInfo info : mTiles) {
            if (info.userInfo.uid == uid) {
                return info;
            }
        }
        return null;
    }

    private void addTile(MtgUser user) {
        // A repeated uid is ignored, as is a join that arrives before createView; such a user gets
        // no tile from this call.
        if (tileOf(user.uid) != null || mContext == null) {
            return;
        }
        MtgUIDataInfo info = new MtgUIDataInfo(user, SOURCE, new MtgUIDataWindowView(mContext));
        info.renderMode = mRenderMode;
        mTiles.add(info);
        relayout();
        // The listener is told only after the tile is already in the grid.
        if (mFrameListener != null) {
            mFrameListener.onReceiveViewChanged(info, true);
        }
    }

    /** Host first in speaker layout; the grid keeps join order. */
    private void relayout() {
        // Nothing to lay out before createView or after destroyView.
        if (mGrid == null) {
            return;
        }
        // Every tile is removed and re-added so that order, column count and main-window marks
        // follow the current state.
        mGrid.removeAllViews();
        mGrid.setColumnCount(mLayoutType == 1 ? 1 : 2);
        List<MtgUIDataInfo> order = new ArrayList<>(mTiles);
        // Each host tile found is moved to the front. For example, joins [A, B(host), C] become
        // [B, A, C]; with two hosts, the later one in mTiles ends up first.
        if (mLayoutType == 1) {
            for (MtgUIDataInfo info : mTiles) {
                if (MtgEngineMgr.getInstance().isHostUid(info.userInfo.uid)) {
                    order.remove(info);
                    order.add(0, info);
                }
            }
        }
        for (int i = 0; i < order.size(); i++) {
            MtgUIDataInfo info = order.get(i);
            // The first tile shown (the host in speaker layout, the earliest joiner in the grid)
            // is the main window, and each label is refreshed here.
            info.dataWindowView.setMainWindowMode(i == 0);
            info.dataWindowView.refreshAvStats(info);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Fixed 320 by 240 pixel tiles, so the orientation and size callbacks only re-run
            // ordering.
            lp.width = 320;
            lp.height = 240;
            mGrid.addView(info.dataWindowView, lp);
        }
    }

    private void refresh(int uid) {
        MtgUIDataInfo info = tileOf(uid);
        if (info != null) {
            info.dataWindowView.refreshAvStats(info);
        }
    }

    private void bind(MtgUIDataInfo info) {
        // Skipping an already bound tile keeps repeated "video on" statuses from adding the canvas
        // twice or re-notifying the listener.
        if (info.isAddCanvas || mPureAudio) {
            return;
        }
        MtgEngine.shareInstance().addOrUpdateVideoCanvas(info.dataWindowView.getDataContainer(), info.userInfo.uid,
                info.renderMode, "#000000", info.sourceId);
        info.isAddCanvas = true;
        info.isSubscribe = true;
        if (mSubscribeListener != null) {
            mSubscribeListener.onModifySubscribeVideo(true, info.userInfo.uid, info.sourceId, info.sourceId, "camera");
        }
    }

    private void unbind(MtgUIDataInfo info) {
        // Only bound tiles are removed, so leaves, pure-audio entry and destroyView can call this
        // freely without repeating listener calls.
        if (!info.isAddCanvas) {
            return;
        }
        MtgEngine.shareInstance().removeVideoCanvas(info.dataWindowView.getDataContainer());
        info.isAddCanvas = false;
        info.isSubscribe = false;
        if (mSubscribeListener != null) {
            mSubscribeListener.onModifySubscribeVideo(false, info.userInfo.uid, info.sourceId, info.sourceId, "camera");
        }
    }

    @Override
    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    @Override
    public void setDataFrameChangeListener(IMtgUIOnDataFrameChangeListener listener) {
        mFrameListener = listener;
    }

    @Override
    public void setSubscribeListener(IMtgUISubscribeListener listener) {
        mSubscribeListener = listener;
    }

    @Override
    public void setStopScreenShareListener(IMtgStopScreenShareListener listener) {
        mStopScreenShareListener = listener;
    }

    @Override
    public void setExitPureAudioModeListener(IMtgExitPureAudioModeListener listener) {
        mExitPureAudioListener = listener;
    }

    @Override
    public void setLayoutChangeListener(IMtgUILayoutChangeListener listener) {
        mLayoutListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        relayout();
    }

    @Override
    public void setAppEnterBackground(boolean background) {
    }

    @Override
    public void onScreenWidthOrHeightChanged(int width, int height) {
        relayout();
    }

    @Override
    public void enterOrExitPureAudioMode(Boolean enter) {
        // Stored before the loop: on exit, bind below would return early if the flag were still
        // true.
        mPureAudio = enter;
        for (MtgUIDataInfo info : mTiles) {
            // The user's own tile is neither bound nor unbound by this mode.
            if (MtgEngineMgr.getInstance().isSelfUid(info.userInfo.uid)) {
                continue;
            }
            MtgUserVideo video = info.userInfo.getVideoInfoBySourceId(info.sourceId);
            if (enter) {
                unbind(info);
            } else if (video != null && video.isVideoEnabled()) {
                bind(info);
            }
        }
        if (!enter && mExitPureAudioListener != null) {
            mExitPureAudioListener.onExitPureAudioMode();
        }
    }

    @Override
    public void setVideoLayoutType(Integer type) {
        mLayoutType = type;
        relayout();
        if (mLayoutListener != null) {
            // For example, type 1 reports (false, 1) and type 0 reports (true, 0).
            mLayoutListener.onMtgListViewFullShow(type == 0, type);
        }
    }

    @Override
    public void switchContainerListPosition(int position) {
        relayout();
    }

    @Override
    public void setDataListViewForceCollapse(boolean collapse) {
    }

    @Override
    public void openOrCloseScreenShare(boolean open) {
        if (mStopShare != null) {
            mStopShare.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onJoinMeetingSuccess(int uid, String userName, byte audioRight) {
        MtgUser self = MtgEngineMgr.getInstance().selfUserInfo();
        // Gives the own user a "video-default" entry once, so the label and the tile lookups find
        // one.
        if (self.getVideoInfoBySourceId(SOURCE) == null) {
            MtgUserVideo video = new MtgUserVideo();
            video.uid = uid;
            video.sourceID = SOURCE;
            self.vctVideoInfo.add(video);
        }
        // With no Context yet, addTile does nothing, so the tileOf call below can return null.
        addTile(self);
        MtgUIDataInfo info = tileOf(uid);
        // The own tile is registered with the engine manager only if no local item for this source
        // exists yet.
        if (info != null && MtgEngineMgr.getInstance().localVideoItemInfoBySourceID(SOURCE) == null) {
            MtgEngineMgr.getInstance().addLocalVideoItemInfo(info);
        }
    }

    @Override
    public void onMeetingReady() {
        relayout();
    }

    @Override
    public void onLeaveMeeting() {
        // Canvases are unbound before the list is cleared; relayout then empties the grid.
        for (MtgUIDataInfo info : mTiles) {
            unbind(info);
        }
        mTiles.clear();
        relayout();
    }

    @Override
    public void onUserJoin(int uid, String userName, byte audioRight) {
        MtgUser user = MtgEngineMgr.getInstance().userInfo(uid);
        if (user != null) {
            addTile(user);
        }
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        MtgUIDataInfo info = tileOf(uid);
        if (info != null) {
            unbind(info);
            // Removed before relayout so the grid drops its view; the listener then gets the
            // removed tile with show false.
            mTiles.remove(info);
            relayout();
            if (mFrameListener != null) {
                mFrameListener.onReceiveViewChanged(info, false);
            }
        }
    }

    @Override
    public void onModifyHost(int oldHost, int newHost) {
        // A new host moves to the front in speaker layout.
        relayout();
    }

    @Override
    public void onModifyPresenter(int oldPresenter, int newPresenter) {
    }

    @Override
    public void onModifyGlobalPermission(int oldMask, int newMask) {
    }

    @Override
    public void onModifyPermission(int uid, int oldMask, int newMask, boolean notify) {
        // Permission changes only redraw that user's label.
        refresh(uid);
    }

    @Override
    public void onModifyVideoPermission(int uid, String sourceId, int oldMask, int newMask, boolean notify) {
        refresh(uid);
    }

    @Override
    public void onModifyDisplayName(int uid, String oldName, String newName) {
        refresh(uid);
    }

    @Override
    public void onModifyMeetingSynchr(int type) {
    }

    @Override
    public void onModifyFollowPresenter(int type) {
    }

    @Override
    public void onModifyMeetingSyncLayout(MtgSyncLayout layout) {
        // The synced layout applies only when following the syncer, and goes through
        // setVideoLayoutType so the layout listener is told too.
        if (MtgEngineMgr.getInstance().isFollowSyncer()) {
            setVideoLayoutType(layout.layoutType);
        }
    }

    @Override
    public void onLocalModifyVideoSourceName(String sourceId, String oldName, String newName) {
    }

    @Override
    public void onModifyVideoSourceName(int uid, String sourceId, String oldName, String newName) {
    }

    @Override
    public void onLocalAudioStatus(int status) {
        // Local status changes redraw the own label only; the own canvas is not touched here.
        refresh(MtgEngineMgr.getInstance().selfUid());
    }

    @Override
    public void onLocalVideoStatus(String sourceId, int status) {
        refresh(MtgEngineMgr.getInstance().selfUid());
    }

    @Override
    public void onRemoteAudioStatus(int uid, int status) {
        refresh(uid);
    }

    @Override
    public void onRemoteVideoStatus(int uid, String sourceId, int status, int reason) {
        MtgUIDataInfo info = tileOf(uid);
        // Statuses for users without a tile, or for sources other than SOURCE, are dropped.
        if (info == null || !info.sourceId.equals(sourceId)) {
            return;
        }
        // 0 unbinds; any other value binds, which still does nothing in pure-audio mode or when
        // the tile is already bound.
        if (status == 0) {
            unbind(info);
        } else {
            bind(info);
        }
        // The label is redrawn even when bind did nothing.
        refresh(uid);
    }

    @Override
    public void onAppEnterBackgroundStatus(int uid, boolean background) {
    }

    @Override
    public void onRecordVolumeIndication(int volume) {
    }

    @Override
    public void onUserAudioVolumeIndication(int uid, int volume) {
    }

    @Override
    public void onUserFirstVideoFrame(int uid, String sourceId, int width, int height, int elapsed) {
    }

    @Override
    public void onNetworkQuality(int up, int down) {
    }
}
