/*
 * Manages the video views in a UserViewsContainer: one local view holding a camera LocalVideoView
 * while the SDK reports this client's video open, plus one UserView per subscribed remote video.
 * Opening the camera goes through the meeting API, and the SDK's onLocalVideoStateChanged callback
 * builds or removes the local view. After each change to the views, it posts EventBus events,
 * recomputes the split mode from the container's child count, and passes the mode to the sink
 * listener. Gestures on any view come back here and are forwarded to the sink. The container must
 * be set before any view is added, because views are created from its context.
 */
package com.dorraria.video;

import android.view.MotionEvent;
import android.view.View;

import com.dorraria.base.event.LocalVideoStateEvent;
import com.dorraria.base.event.VideoItemUpdateEvent;
import com.dorraria.controller.ConfSplitScreenEvent;
import com.dorraria.video.subscribeVideo.ConfVideosEvent.CVideoInfoItem;
import com.dorraria.video.subscribeVideo.event.SubscribeListEvent;
import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.RosterVideoStatusEx;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import renmelio.core.video.config.CameraConfig;
import renmelio.core.video.view.LocalVideoView;
import renmelio.sdk.ConfSdk;
import renmelio.sdk.listener.VideoModuleListener;
import renmelio.sdk.module.ConfMeetingApi;

/**
 * Keeps the users' video views: this client's camera view while its video is open, and a view for
 * each subscribed remote video. It tells the screen which split mode the videos need and passes
 * the views' gestures on.
 */
public class VideoController implements VideoModuleListener, UserView.GestureCallback {

    /** What the video views ask of the conference screen. */
    public interface VideosSinkListener {
        /**
         * splitMode is a ConfSplitScreenEvent.getSplitMode() value. This class always passes
         * needRequestLayout as true.
         */
        void IUIMuiltyVideosSinkListener_showSplitScreen(int splitMode, boolean needRequestLayout);

        void IUIMuiltyVideosSinkListener_zoomVideo();

        void IUIMuiltyVideosSinkListener_flingRight();

        void IUIMuiltyVideosSinkListener_openLocalVideoFailed();

        void IUIMuiltyVideosSinkListener_showNetWordToast(boolean bShow);

        void IUIMuiltyVideosSinkListener_myVideoRejectByHost();

        void IUIMuiltyVideosSinkListener_clearFullScreen();
    }

    /**
     * This object is shared with the screen. Only its video count is written here, and its split
     * type is read as it stands.
     */
    private final ConfSplitScreenEvent splitEvent;
    private final List<UserView> remoteViews = new ArrayList<UserView>();
    private UserViewsContainer container;
    private ConfMeetingApi meetingApi;
    private VideosSinkListener sinkListener;
    private LocalUserView localUserView;
    private LocalVideoView localVideoView;
    /**
     * Stays -1 until setSelfUserId is called. postSubscribeList leaves out only the user with this
     * id.
     */
    private short selfUserId = -1;
    private short presenterId = -1;
    private short hostId = -1;
    /**
     * When false, subscribeVideo ignores requests, and setAcceptRemoteVideo(false) also drops the
     * remote views.
     */
    private boolean acceptRemoteVideo = true;

    public VideoController(ConfSplitScreenEvent splitEvent) {
        this.splitEvent = splitEvent;
    }

    public void setUserViewsContainer(UserViewsContainer container) {
        this.container = container;
    }

    public void setMeetingApi(ConfMeetingApi meetingApi) {
        this.meetingApi = meetingApi;
    }

    public void setSinkListener(VideosSinkListener sinkListener) {
        this.sinkListener = sinkListener;
    }

    /** Once this client's id is known its camera opens and the others' videos are listed. */
    public void setSelfUserId(short userId) {
        this.selfUserId = userId;
        // This only requests the camera. The view appears when the SDK calls
        // onLocalVideoStateChanged.
        setLocalVideoPreview(true);
        postSubscribeList();
    }

    /** Lists the other users' videos that are sent, for subscribing to; also when users join or change. */
    public void postSubscribeList() {
        List<CVideoInfoItem> items = new ArrayList<CVideoInfoItem>();
        for (CTBUserEx user : ConfSdk.getInstance().getUserModule().getUsers()) {
            // The uid test sits in the loop condition, so this client's own videos are skipped
            // without a separate branch.
            for (int i = 0; user.uid != selfUserId && i < user.GetVideoCount(); i++) {
                RosterVideoStatusEx video = user.GetVideoInfoByIdx(i);
                if (video.HasVideo()) {
                    CVideoInfoItem item = new CVideoInfoItem();
                    item.userId = user.uid;
                    item.videoId = video.channelId;
                    item.name = video.name;
                    for (UserView view : remoteViews) {
                        // An item is marked subscribed when any remote view has the same user and
                        // channel. For example, user 5 on channel 2 matches only a view for user 5
                        // on channel 2.
                        item.subscribed |= view.getUid() == user.uid && view.getChannelId() == video.channelId;
                    }
                    items.add(item);
                }
            }
        }
        // The list is posted even when empty, so subscribers see it cleared.
        EventBus.getDefault().post(new SubscribeListEvent(items));
    }

    public void setLocalVideoPreview(boolean open) {
        // Does nothing until the meeting API is set.
        if (null != meetingApi) {
            meetingApi.openLocalVideo(open);
        }
    }

    @Override
    public void onLocalVideoStateChanged(short userId, boolean opened) {
        // A repeated open report is ignored while a local view exists, and a close report with no
        // view does nothing. The event and the split update still run in both cases.
        if (opened && null == localUserView) {
            localUserView = new LocalUserView(container.getContext());
            localUserView.setUid(userId);
            localUserView.setIsBind(true);
            localUserView.setGestureCallback(this);
            localVideoView = new LocalVideoView(container.getContext());
            localUserView.addView(localVideoView);
            container.addView(localUserView);
            localUserView.setBtnChangeCameraOnClickListenr(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localVideoView.switchCamera();
                }
            });
            // A non-zero result from startCapture counts as failure and is reported to the sink.
            // The view stays in the container, marked by setIsCameraOpenSucess.
            if (0 != localVideoView.startCapture(new CameraConfig()) && null != sinkListener) {
                sinkListener.IUIMuiltyVideosSinkListener_openLocalVideoFailed();
            }
            localUserView.setIsCameraOpenSucess(localVideoView.getCameraStatus());
        } else if (!opened && null != localUserView) {
            // The capture is released before the view leaves the container.
            localVideoView.release();
            container.removeView(localUserView);
            localUserView = null;
            localVideoView = null;
        }
        EventBus.getDefault().post(new LocalVideoStateEvent(opened));
        // The container's child count may have changed, so the split mode is recomputed.
        updateSplitScreen();
    }

    /** The camera is lent to the picture capture, and taken back afterwards. */
    public void startSharePicByCamera() {
        // Releases the capture so another activity can use the camera. stopSharePicByCamera has to
        // follow to start capture again.
        if (null != localVideoView) {
            localVideoView.release();
        }
    }

    public void stopSharePicByCamera() {
        if (null != localVideoView) {
            // The view shows the camera as open only when capture restarts with 0 and the camera
            // status is true.
            localUserView.setIsCameraOpenSucess(0 == localVideoView.startCapture(new CameraConfig())
                    && localVideoView.getCameraStatus());
        }
    }

    public void subscribeVideo(CVideoInfoItem item) {
        // An item already marked subscribed is not added twice. The flag is set on the caller's
        // item below, so that object carries the state.
        if (!acceptRemoteVideo || item.subscribed) {
            return;
        }
        UserView view = new UserView(container.getContext());
        view.setUid(item.userId);
        view.setChannelId(item.videoId);
        view.setDisplayName(item.name);
        view.setIsBind(true);
        view.setGestureCallback(this);
        // Kept in remoteViews so resetVideoViews and postSubscribeList can find it by user and
        // channel.
        remoteViews.add(view);
        container.addView(view);
        item.subscribed = true;
        EventBus.getDefault().post(new VideoItemUpdateEvent(item.userId, item.videoId, true));
        updateSplitScreen();
    }

    public void setAcceptRemoteVideo(boolean accept) {
        this.acceptRemoteVideo = accept;
        if (!accept) {
            resetVideoViews();
        }
    }

    /** Drops the remote video views; this client's own view stays. */
    public void resetVideoViews() {
        // Each dropped view posts its own unsubscribe event before the list is cleared.
        for (UserView view : remoteViews) {
            container.removeView(view);
            EventBus.getDefault().post(new VideoItemUpdateEvent(view.getUid(), view.getChannelId(), false));
        }
        remoteViews.clear();
        // With no views and no content, getSplitMode gives 2. With only the local view left and no
        // content, it gives 4.
        updateSplitScreen();
    }

    public void onPresenterChanged(short originalId, short userId) {
        this.presenterId = userId;
    }

    public void onHostChanged(short originalId, short userId) {
        this.hostId = userId;
    }

    private void updateSplitScreen() {
        // The count includes the local view. For example, the local view plus two remote views
        // make 3, which gives mode 4 without content and 18 with it.
        splitEvent.setVideoCount(null == container ? 0 : container.getChildCount());
        if (null != sinkListener) {
            sinkListener.IUIMuiltyVideosSinkListener_showSplitScreen(splitEvent.getSplitMode(), true);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event, View view) {
        if (null != sinkListener) {
            sinkListener.IUIMuiltyVideosSinkListener_zoomVideo();
        }
        // Returning true marks the double tap as handled.
        return true;
    }

    @Override
    public boolean onSwipe(UserView view) {
        if (null != sinkListener) {
            sinkListener.IUIMuiltyVideosSinkListener_flingRight();
        }
        return true;
    }

    @Override
    public boolean onSingleTap(MotionEvent event, View view) {
        // Single taps are left unhandled by returning false.
        return false;
    }
}
