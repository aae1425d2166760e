package com.dorraria.video.subscribeVideo.event;

import com.dorraria.video.subscribeVideo.ConfVideosEvent.CVideoInfoItem;

import java.util.List;

/** Posted on the EventBus with the current list of subscribable videos. */
public class SubscribeListEvent {
    public final List<CVideoInfoItem> items;

    public SubscribeListEvent(List<CVideoInfoItem> items) {
        this.items = items;
    }
}
