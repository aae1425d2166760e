package com.bellelin.basdk.friend;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.CommandListener;
import com.bellelin.basdk.listener.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each reply and each failed request to the registered handlers, first taker wins, and
 * keeps the time of the last reply as the connection's clock.
 */
public class DataStore implements ResponseListener, CommandListener, LoginManager.CommandClock {
    private final BAResponseListener listener;
    private final List<BaseHandler> handlers = new ArrayList<BaseHandler>();
    private volatile long lastCommandTime;
    private volatile boolean released;

    public DataStore(BAResponseListener listener) {
        this.listener = listener;
    }

    public void register(BaseHandler handler) {
        handlers.add(handler);
    }

    /** Sees a request before it is sent: a request to send counts as traffic again. */
    public void dispatch(com.bellelin.basdk.cmd.request.BaseCommand command) {
        released = false;
    }

    /** Stops handing on replies, as when the SDK stops. */
    public void release() {
        released = true;
    }

    public void restore() {
        released = false;
    }

    @Override
    public long getLastCommandTime() {
        return lastCommandTime;
    }

    @Override
    public boolean handleCommand(BaseCommand command) {
        lastCommandTime = System.currentTimeMillis();
        return !released && offer(command);
    }

    @Override
    public void onCommandSent(com.bellelin.basdk.cmd.request.BaseCommand request) {
    }

    @Override
    public void onCommandFailed(com.bellelin.basdk.cmd.request.BaseCommand request) {
        offer(request);
    }

    private synchronized boolean offer(BaseCommand command) {
        for (BaseHandler handler : handlers) {
            if (handler.handleCommand(command)) {
                return true;
            }
        }
        return false;
    }
}
