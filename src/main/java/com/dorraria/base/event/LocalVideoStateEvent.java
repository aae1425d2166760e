package com.dorraria.base.event;

/** Posted on the EventBus when this client's camera opens or closes. */
public class LocalVideoStateEvent {
    public final boolean opened;

    public LocalVideoStateEvent(boolean opened) {
        this.opened = opened;
    }
}
