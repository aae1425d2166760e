package com.dorraria.base.event;

/** Posted on the EventBus when one user's video is subscribed to or dropped. */
public class VideoItemUpdateEvent {
    public final short userId;
    public final int videoId;
    public final boolean subscribed;

    public VideoItemUpdateEvent(short userId, int videoId, boolean subscribed) {
        this.userId = userId;
        this.videoId = videoId;
        this.subscribed = subscribed;
    }
}
