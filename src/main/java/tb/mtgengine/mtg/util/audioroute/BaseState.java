/*
 * Base for the router's states: each holds its owning AudioRouter and changes routing only through
 * it. setState replaces router.state with a new object from router.createState, so each state's
 * constructor and overrides define what a transition does. The default onEvent records device,
 * phone-call and default-routing changes in the router's fields and triggers no routing, except
 * that the event-30 recheck can send a Bluetooth-connected event. Subclasses override getState
 * with their own number.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import tb.mtgengine.mtg.util.MTGLOG;

abstract class BaseState implements AudioState {
    final AudioRouter router;

    private BaseState(AudioRouter owner) {
        super();

        router = owner;
    }

    BaseState(AudioRouter owner, byte unused) {
        this(owner);
    }

    @Override
    public final void setState(int newState) {
        // States are compared by their getState number, so asking for the current number keeps the
        // same instance and does not run a new state's constructor.
        if(newState == this.getState()) {
            MTGLOG.info("[ARoute]" + "setState: state not changed!");
        }
        else {
            router.state = router.createState(newState);
        }
    }

    @Override
    public void reset() {
        router.applyRouting();
    }

    @Override public void onEvent(int event, int info, Object obj) {
        boolean flag = false;
        // Event 22 skips the branches below and sets phoneCallActive from info: any positive value
        // marks it active, zero or negative clears it.
        if(event != 22) {
            if(event == 30) {
                BluetoothDevice device = (BluetoothDevice)obj;
                // Event 30 is the delayed recheck of a device: it counts as connected only if it
                // offers AUDIO or TELEPHONY service and the adapter reports A2DP or HEADSET
                // connected; then the retry count is cleared and event 2 with info 1 is sent.
                if(device != null && (device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || device.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY))
                        && (router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED || router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)) {
                    MTGLOG.info("[ARoute]" + (",RoutingState=" + this.getState() + "reconnecting BT device " + device + " connected"));

                    router.scoRetryCount = 0;
                    router.sendEvent(2, 1);
                    return;
                }

                if(device != null) {
                    boolean hasService = device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || device.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY) ? true : false;
                    MTGLOG.error("[ARoute]" + (",RoutingState=" + this.getState() + "" + "reconnecting fail, BT device " + device + " not connected" + ", a2dp=" + router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) + "," + "headset=" + router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) + "," + "haservice=" + hasService));
                }

                // A failed recheck sends nothing, so bluetoothConnected keeps its previous value.
                return;
            }
            else {
                switch(event) {
                    case 1:
                        router.headsetState = info;
                        // HeadsetPlugReceiver sends -1 for unplugged and 0 or 2 for a plugged
                        // headset, so any value from 0 up counts as connected.
                        if(info >= 0) {
                            flag = true;
                        }

                        router.headsetConnected = flag;
                        return;
                    case 2:
                        if(info == 1) {
                            flag = true;
                        }

                        router.bluetoothConnected = flag;
                        return;
                    case 10:
                        router.defaultRouting = info;
                        MTGLOG.info("[ARoute]" + ("User set default routing to:" + AudioRouter.audioRouteToString(router.defaultRouting)));
                        break;
                    case 11:
                        break;
                    default:
                        break;
                }

                return;
            }
        }

        if(info > 0) {
            flag = true;
        }

        router.phoneCallActive = flag;
    }

    @Override
    public int getState() {
        return 0;
    }
}
