/*
 * Stopped state. Its constructor does the teardown, since BaseState.setState builds a new state
 * for each transition: it cancels the SCO check, stops SCO if started and resets the speaker,
 * routing and retry fields. Only the speaker event still acts on the device; other events just
 * update flags through BaseState.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.media.AudioManager;

import tb.mtgengine.mtg.util.MTGLOG;

final class StopState extends BaseState {
    final AudioRouter router;

    public StopState(AudioRouter owner) {
        super(owner, ((byte)0));
        router = owner;
        router.cancelScoCheck();
        if(router.scoStarted) {
            router.scoStarted = false;
            router.stopBluetoothSco();
        }

        router.speakerOn = -1;
        router.currentRouting = -1;
        router.defaultRouting = -1;
        router.scoRetryCount = 0;
        MTGLOG.info("[ARoute]" + "Monitor stopped");
    }

    @Override
    public final void reset() {
        router.cancelScoCheck();
        if(router.scoStarted) {
            MTGLOG.info("[ARoute]" + "Monitor stopped,reset, stopBTSco");

            router.scoStarted = false;
            router.stopBluetoothSco();
        }
    }

    @Override
    public final void onEvent(int event, int info, Object obj) {
        MTGLOG.info("[ARoute]" + ("StopState: onEvent: " + event + ", info: " + info));
        try {
            AudioManager audioManager = router.getAudioManager();
            if(event != 11) {
                super.onEvent(event, info, obj);
            }
            else {
                // Speaker event 11 goes straight to AudioManager: info 1 turns the speaker on and
                // records route 3, any other value turns it off with route -1, and then the actual
                // routing is reported.
                audioManager.setSpeakerphoneOn(info == 1);
                int routing = -1;
                if(info == 1) {
                    routing = 3;
                }

                router.currentRouting = routing;
                router.speakerOn = info;
                router.notifyRouting(router.getActualRouting());
            }
        }
        catch(Exception e) {
            MTGLOG.error("[ARoute]" + ("onEvent: Exception " + e));
        }
    }

    @Override
    public final int getState() {
        return 2;
    }
}
