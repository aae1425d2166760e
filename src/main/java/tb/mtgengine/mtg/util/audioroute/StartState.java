/*
 * Active routing state: device, phone-call and speaker events update the router's fields and then
 * choose a route. While phoneCallActive is set, headset, Bluetooth and speaker changes are
 * recorded without rerouting. Events it does not handle itself, such as 10 and 30, go to
 * BaseState.
 */
package tb.mtgengine.mtg.util.audioroute;

import tb.mtgengine.mtg.util.MTGLOG;

final class StartState extends BaseState {
    final AudioRouter router;

    public StartState(AudioRouter owner) {
        super(owner, ((byte)0));
        router = owner;
    }

    @Override
    public final void reset() {
        // currentRouting is cleared to -1 before applyRouting; the log after it shows the value
        // applyRouting left.
        router.currentRouting = -1;
        router.applyRouting();
        MTGLOG.info("[ARoute]" + ("Monitor reset: default routing: " + AudioRouter.audioRouteToString(router.defaultRouting) + ", current routing: " + AudioRouter.audioRouteToString(router.currentRouting)));
    }

    @Override
    public final void onEvent(int event, int info, Object obj) {
        MTGLOG.info("[ARoute]" + ("StartState: onEvent: " + event + ", info: " + info));
        if(event != 11) {
            boolean connected = false;
            if(event != 22) {
                switch(event) {
                    case 1: {
                        router.headsetState = info;
                        if(info >= 0) {
                            connected = true;
                        }

                        router.headsetConnected = connected;
                        // A phone call or a connected Bluetooth device takes priority over the
                        // wired headset, so only the flags change.
                        if(router.phoneCallActive || router.bluetoothConnected) {
                            return;
                        }

                        // info is used as the route: plugging in a headset without microphone
                        // sends 2, so setRouting(2) runs unless route 2 is already current;
                        // unplugging sends -1, which reaches applyRouting.
                        if(router.headsetConnected && router.currentRouting != info) {
                            router.setRouting(info);
                            return;
                        }

                        router.applyRouting();
                        break;
                    }
                    case 2: {
                        // A disconnect while already disconnected is dropped, so duplicate
                        // broadcasts cause no reroute.
                        if(info == 0 && !router.bluetoothConnected) {
                            return;
                        }

                        router.bluetoothConnected = info == 1 ? true : false;
                        if(router.phoneCallActive) {
                            return;
                        }

                        if(router.bluetoothConnected) {
                            router.setRouting(5);
                            return;
                        }

                        router.applyRouting();
                        break;
                    }
                    case 3: {
                        int scoState = 1;
                        if(info != 1) {
                            scoState = 2;
                        }

                        router.scoState = scoState;
                        if(router.phoneCallActive) {
                            break;
                        }

                        // The retry count is cleared on any SCO update outside a call, disconnects
                        // included.
                        router.scoRetryCount = 0;
                        break;
                    }
                    default: {
                        super.onEvent(event, info, obj);
                        break;
                    }
                }
            }
            else {
                // Ending a call (info 0) reapplies routing; any other value clears currentRouting
                // to -1 without routing.
                router.phoneCallActive = info > 0;
                if(info == 0) {
                    router.applyRouting();
                    return;
                }

                router.currentRouting = -1;
            }
        }
        else {
            // Event 11 stores info as speakerOn; it is applied at once only outside a call.
            router.speakerOn = info;
            if(!router.phoneCallActive) {
                router.applyRouting();
            }
        }
    }

    @Override
    public final int getState() {
        return 1;
    }
}
