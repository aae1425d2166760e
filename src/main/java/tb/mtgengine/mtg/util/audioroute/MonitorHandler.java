/*
 * Runs on the given looper and hands each message's what, arg1 and obj to the router's current
 * state as event, info and obj.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MonitorHandler extends Handler {
    final AudioRouter router;

    public MonitorHandler(AudioRouter owner, Looper looper) {
        super(looper);

        router = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        router.state.onEvent(message.what, message.arg1, message.obj);
    }
}
