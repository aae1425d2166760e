package com.dorraria.video.subscribeVideo;

/** The remote videos one can subscribe to. */
public class ConfVideosEvent {

    /** One user's video channel. */
    public static class CVideoInfoItem {
        public short userId;
        public int videoId;
        public String name;
        public boolean subscribed;
    }
}
