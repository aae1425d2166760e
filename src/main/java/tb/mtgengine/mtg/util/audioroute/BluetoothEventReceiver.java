/*
 * Turns Bluetooth and SCO broadcasts into router events. Headset-profile disconnects and the
 * adapter turning off become event 2 with info 0. A headset-profile connect is not reported at
 * once; it is posted back as message 30 three seconds later, where BaseState checks the device and
 * profile states before sending event 2 with info 1. SCO audio updates become event 3, with
 * connected reported only while the HEADSET profile is connected. Headset audio-state changes are
 * only logged, and exceptions are caught and logged so the broadcast is dropped.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;

import tb.mtgengine.mtg.util.MTGLOG;

public final class BluetoothEventReceiver extends BroadcastReceiver {
    public boolean registered = false;
    final AudioRouter router;

    private BluetoothEventReceiver(AudioRouter owner) {
        super();

        router = owner;
    }

    BluetoothEventReceiver(AudioRouter owner, byte unused) {
        this(owner);
    }

    private boolean getRegistered() {
        return this.registered;
    }

    private void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if(action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                // Both extras default to -99 when absent; -99 matches no STATE_* constant, so a
                // missing state falls to the default branch and is only logged.
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -99);
                int previousState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -99);

                MTGLOG.info("[ARoute]" + ("BT ACTION_CONNECTION_STATE_CHANGED prev " + previousState + ", " + state));

                // The device extra can be null; only the connected branch acts on it, and it
                // checks for null first.
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                switch(state) {
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        MTGLOG.info("[ARoute]" + ("BT device " + device + " disconnected"));
                        // The disconnect is sent unconditionally; StartState drops it when
                        // bluetoothConnected is already false, so repeated disconnect broadcasts
                        // do not reroute.
                        router.sendEvent(2, 0);
                        break;
                    }
                    case BluetoothProfile.STATE_CONNECTING: {
                        MTGLOG.info("[ARoute]" + ("BT device " + device + " connecting"));
                        break;
                    }
                    case BluetoothProfile.STATE_CONNECTED: {
                        // With a null device there is nothing to recheck later, so only an error
                        // is logged and no event follows.
                        if(device != null) {
                            boolean hasService = device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || device.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY) ? true : false;

                            MTGLOG.error("[ARoute]" + ("ACTION_CONNECTION_STATE_CHANGED, but" +
                                            "Bluetooth SCO device not connected, delay sometimes" + "," +
                                            "a2dp=" + router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) + "," +
                                            "headset=" + router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) +
                                            ",has service = " + hasService));
                            // Check the device again later once its profiles have settled
                            Message message = Message.obtain();
                            // What 30 with the device as obj is the event BaseState.onEvent
                            // handles as the recheck; if A2DP and HEADSET are still not connected
                            // after the 3000 ms delay, that recheck only logs and no connect event
                            // is sent.
                            message.what = 30;
                            message.obj = device;
                            router.scoHandler.sendMessageDelayed(message, 3000);
                        }
                        else {
                            MTGLOG.error("[ARoute]" + ("ACTION_CONNECTION_STATE_CHANGED, device not find"));
                        }

                        break;
                    }
                    case BluetoothProfile.STATE_DISCONNECTING: {
                        MTGLOG.info("[ARoute]" + ("Bluetooth device " + device + " disconnecting"));
                        break;
                    }
                    default: {
                        MTGLOG.info("[ARoute]" + ("Bluetooth device " + device + " unknown event, " + "state=" + state));
                        break;
                    }
                }

                return;
            }
            else if(action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -99);
                int previousState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -99);

                MTGLOG.info("BT ACTION_AUDIO_STATE_CHANGED prev " + previousState + ", " + state);
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Audio-state changes of the headset profile are logged only; SCO audio is tracked
                // through the AudioManager broadcast handled below.
                switch(state) {
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED: {
                        MTGLOG.info("[ARoute]" + ("BT audio device " + device + " disconnected"));
                        break;
                    }
                    case BluetoothHeadset.STATE_AUDIO_CONNECTING: {
                        MTGLOG.info("[ARoute]" + ("BT audio device " + device + " connecting"));
                        break;
                    }
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED: {
                        MTGLOG.info("[ARoute]" + ("BT audio device " + device + " connected"));
                        break;
                    }
                    default: {
                        MTGLOG.info("[ARoute]" + ("BT audio device " + device + " event, " + "state=" + state));
                        break;
                    }
                }

                return;
            }
            else if(action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
                // These extras also default to -99, which reaches the default branch and is only
                // logged.
                int state = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -99);
                int previousState = intent.getIntExtra("android.media.extra.SCO_AUDIO_PREVIOUS_STATE", -99);

                MTGLOG.info("[ARoute]" + ("BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + previousState + ", " + state));
                switch(state) {
                    case AudioManager.SCO_AUDIO_STATE_ERROR: {
                        MTGLOG.info("[ARoute]" + ("BT SCO device error"));
                        break;
                    }
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED: {
                        MTGLOG.info("[ARoute]" + ("BT SCO device disconnected"));
                        // Event 3 with info 0 makes StartState set scoState to 2.
                        router.sendEvent(3, 0);
                        break;
                    }
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED: {
                        // SCO reported connected while the HEADSET profile is not connected is
                        // logged and otherwise ignored, so a pending SCO check is left running and
                        // may retry.
                        if(router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                            MTGLOG.info("[ARoute]" + ("BT SCO device connected"));
                            // The pending SCO check is cancelled before event 3 with info 1 is
                            // sent; StartState then sets scoState to 1 and, outside a phone call,
                            // clears the retry count.
                            router.cancelScoCheck();
                            router.sendEvent(3, 1);
                        }
                        else {
                            MTGLOG.error("[ARoute]" + ("SCO_AUDIO_STATE_CONNECTED, BT SCO device not connected, delay sometimes"));
                        }

                        break;
                    }
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING: {
                        MTGLOG.info("[ARoute]" + ("BT SCO device connecting"));
                        break;
                    }
                    default: {
                        MTGLOG.info("[ARoute]" + ("BT SCO device unknown event, " + "state=" + state));

                        break;
                    }
                }

                return;
            }
            else if(action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -99);
                MTGLOG.info("[ARoute]" + ("BluetoothAdapter.ACTION_STATE_CHANGED " + "prev=" + intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", -99) + ", " + "now=" + state));
                // Turning the adapter off reports Bluetooth lost directly, without waiting for a
                // per-device broadcast.
                if(state == BluetoothAdapter.STATE_OFF) {
                    router.sendEvent(2, 0);
                }
                else if(state == BluetoothAdapter.STATE_ON) {
                    // Turning it on reports Bluetooth connected only when A2DP or HEADSET is
                    // already connected; otherwise only the profile states are logged.
                    if(router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED || router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                        router.sendEvent(2, 1);
                    }
                    else {
                        MTGLOG.info("[ARoute]" + ("BluetoothAdapter.ACTION_STATE_CHANGED," + "getProfileConnectionState," + "A2DP=" + router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) + "," + "HEADSET=" + router.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)));
                    }
                }

                return;
            }

            // Any other action is ignored.
            return;
        }
        catch(Exception e) {
            // An exception while reading extras or querying the adapter is logged here, and that
            // broadcast produces no event.
            MTGLOG.error("[ARoute]" + ("BT broadcast receiver onReceive fail=" + e));
        }
    }
}
