/*
 * Converts wired headset plug broadcasts into router event 1, whose info StartState also uses as
 * the route: 0 for a headset with microphone, 2 for one without, -1 for unplugged. Broadcasts
 * without a "state" extra, or with any other state value, produce only a log line.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tb.mtgengine.mtg.util.MTGLOG;

public final class HeadsetPlugReceiver extends BroadcastReceiver {
    public boolean registered = false;
    final AudioRouter router;

    private HeadsetPlugReceiver(AudioRouter owner) {
        super();

        router = owner;
    }

    HeadsetPlugReceiver(AudioRouter owner, byte unused) {
        this(owner);
    }

    private boolean isRegistered() {
        return this.registered;
    }

    private void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG") && intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", -1);
            if(state == 1) {
                // A missing microphone extra reads as -1, so the headset is treated as having no
                // microphone and info 2 is sent.
                if(intent.getIntExtra("microphone", -1) == 1) {
                    MTGLOG.info("[ARoute]" + "Headset mic connected");

                    router.sendEvent(1, 0);
                }
                else {
                    MTGLOG.info("[ARoute]" + "Headsetonly no mic connected");

                    router.sendEvent(1, 2);
                }
            }
            else if(state == 0) {
                MTGLOG.info("[ARoute]" + "Headset disconnected");

                router.sendEvent(1, -1);
            }
            else {
                MTGLOG.info("[ARoute]" + "Headset unknown event detected, state=" + state);
            }
        }
    }
}
