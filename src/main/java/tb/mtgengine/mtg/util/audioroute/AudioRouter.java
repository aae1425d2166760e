/*
 * Keeps meeting audio on the device the situation calls for and reports each change to a
 * RoutingListener. start registers receivers for wired-headset plugs and for Bluetooth headset,
 * SCO and adapter changes, asks for the headset profile proxy, sets the started state and queues a
 * reset on the looper; stop undoes this. Speaker and default requests are queued as messages on
 * scoHandler, like the receivers' events. The fields below are the shared state that applyRouting
 * reads. setRouting starts or stops SCO to match the chosen routing and reports the routing read
 * back from AudioManager.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

import tb.mtgengine.mtg.util.MTGLOG;

/**
 * Chooses where meeting audio plays. Broadcast receivers turn headset and Bluetooth changes into
 * events (1 headset, 2 Bluetooth, 3 SCO, 10 default routing, 11 speaker, 22 call, 30 recheck) that
 * the current state handles on the router's looper. Routings: 0 headset with mic, 1 earpiece,
 * 2 headset without mic, 3 speaker, 5 Bluetooth.
 */
public final class AudioRouter {
    /** Told of every routing the router applies, and of SCO errors. */
    public interface RoutingListener {
        void onAudioRoutingChanged(int routing);

        void onAudioRoutingError(int error);
    }

    private final Context context;
    /**
     * Starts as StopState. createState builds the next state: code 1 gives started, 4 gives
     * routing, and any other code gives stopped.
     */
    AudioState state;
    final MonitorHandler scoHandler;
    final BluetoothAdapter bluetoothAdapter;
    BluetoothHeadset headsetProfile;
    RoutingListener routingListener;
    private final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver(this, (byte) 0);
    private final BluetoothEventReceiver bluetoothEventReceiver = new BluetoothEventReceiver(this, (byte) 0);
    private final HeadsetProfileListener profileListener = new HeadsetProfileListener(this);
    private final ScoCheckTask scoCheckTask = new ScoCheckTask(this);

    /**
     * Starts at -1; applyRouting and getActualRouting read it only while headsetConnected is true.
     */
    int headsetState = -1;
    boolean headsetConnected;
    boolean bluetoothConnected;
    boolean phoneCallActive;
    int defaultRouting = -1;
    int currentRouting = -1;
    /**
     * -1 means unset, for this and for defaultRouting. applyRouting reads each one only when it is
     * 0 or more; speakerOn 1 maps to speaker (3) and any other non-negative value to earpiece (1).
     */
    int speakerOn = -1;
    int scoRetryCount;
    int scoState;
    /**
     * True while this router has SCO started. It stops a second start, and setRouting stops SCO
     * only when it started it.
     */
    boolean scoStarted;

    public AudioRouter(Context context, Looper looper) {
        // Receivers are registered on the application context, and stop must unregister them on
        // that same context.
        this.context = context.getApplicationContext();
        scoHandler = new MonitorHandler(this, looper);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        state = new StopState(this);
    }

    public void setRoutingListener(RoutingListener listener) {
        routingListener = listener;
    }

    /**
     * Registers the receivers and enters the started state; the routing is applied on the looper
     * after the events already queued (such as a default routing).
     */
    public void start() {
        // The registered flags let start run more than once with each receiver registered once.
        // stop unregisters only what is registered, since unregistering an unregistered receiver
        // throws IllegalArgumentException.
        if (!headsetPlugReceiver.registered) {
            context.registerReceiver(headsetPlugReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            headsetPlugReceiver.registered = true;
        }
        // With no Bluetooth adapter, only the wired-headset receiver is registered and no profile
        // proxy is requested.
        if (bluetoothAdapter != null && !bluetoothEventReceiver.registered) {
            IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            context.registerReceiver(bluetoothEventReceiver, filter);
            bluetoothEventReceiver.registered = true;
            // The proxy arrives later through profileListener; stop closes it only if
            // headsetProfile is set by then.
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        }
        state.setState(1);
        scoHandler.post(new Runnable() {
            @Override
            public void run() {
                state.reset();
            }
        });
    }

    /** Leaves the started state (stopping SCO) and unregisters the receivers. */
    public void stop() {
        state.setState(2);
        if (headsetPlugReceiver.registered) {
            context.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver.registered = false;
        }
        if (bluetoothEventReceiver.registered) {
            context.unregisterReceiver(bluetoothEventReceiver);
            bluetoothEventReceiver.registered = false;
            if (headsetProfile != null) {
                // The proxy is released only together with the Bluetooth receiver, just as start
                // requests it only when that receiver is registered.
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
                headsetProfile = null;
            }
        }
    }

    /** Asks for the speaker (true) or the earpiece (false). */
    public void setSpeakerphoneOn(boolean on) {
        sendEvent(11, on ? 1 : 0);
    }

    public void setDefaultRouting(int routing) {
        sendEvent(10, routing);
    }

    AudioState createState(int newState) {
        switch (newState) {
            case 1:
                return new StartState(this);
            case 4:
                return new RoutingState(this, (byte) 0);
            default:
                return new StopState(this);
        }
    }

    void sendEvent(int event, int info) {
        // The event goes in Message.what and info in arg1, with arg2 set to 0. The message is
        // handled on the looper given to the constructor, whatever thread sends it.
        scoHandler.sendMessage(scoHandler.obtainMessage(event, info, 0));
    }

    AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Picks the routing the current devices and requests call for, then applies it. */
    void applyRouting() {
        // Bluetooth ranks first, then the wired headset, then the speaker request, then the
        // default. Example: no Bluetooth, a headset without a mic (headsetState 2) and speakerOn 1
        // gives 2. With nothing connected and both requests unset, the speaker (3) is used.
        int routing;
        if (bluetoothConnected) {
            routing = 5;
        } else if (headsetConnected) {
            routing = headsetState;
        } else if (speakerOn >= 0) {
            routing = speakerOn == 1 ? 3 : 1;
        } else if (defaultRouting >= 0) {
            routing = defaultRouting;
        } else {
            routing = 3;
        }
        setRouting(routing);
    }

    void setRouting(int routing) {
        AudioManager audioManager = getAudioManager();
        // SCO starts only on entering Bluetooth and stops only on leaving it, so applying the same
        // routing again neither restarts SCO nor reschedules the check.
        if (routing == 5) {
            if (!scoStarted) {
                scoStarted = true;
                startBluetoothSco();
                scheduleScoCheck(audioManager);
            }
        } else if (scoStarted) {
            scoStarted = false;
            cancelScoCheck();
            stopBluetoothSco();
        }
        // The speakerphone is off for every routing but 3, Bluetooth included. A speaker request
        // has no effect while Bluetooth is connected, because applyRouting ranks Bluetooth first.
        audioManager.setSpeakerphoneOn(routing == 3);
        currentRouting = routing;
        MTGLOG.info("[ARoute]" + "setRouting: " + audioRouteToString(routing));
        // The listener gets the routing read back from AudioManager, not the one requested, so the
        // two can differ when the device does not take the request.
        notifyRouting(getActualRouting());
    }

    /** The routing the device is in now, read back from the audio manager. */
    int getActualRouting() {
        AudioManager audioManager = getAudioManager();
        // Checks in the same order as applyRouting's ranking: SCO, then speaker, then wired
        // headset, with earpiece as the fallback.
        if (audioManager.isBluetoothScoOn()) {
            return 5;
        }
        if (audioManager.isSpeakerphoneOn()) {
            return 3;
        }
        if (headsetConnected) {
            return headsetState;
        }
        return 1;
    }

    void notifyRouting(int routing) {
        if (routingListener != null) {
            routingListener.onAudioRoutingChanged(routing);
        }
    }

    void startBluetoothSco() {
        AudioManager audioManager = getAudioManager();
        // Mode changes to in-communication before SCO is requested; stopBluetoothSco leaves the
        // mode as it is.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    void stopBluetoothSco() {
        AudioManager audioManager = getAudioManager();
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    /** Checks one second later whether SCO came up (ScoCheckTask retries up to five times). */
    void scheduleScoCheck(AudioManager audioManager) {
        MTGLOG.info("[ARoute]" + "schedule SCO check, mode=" + audioManager.getMode());
        // Removing first leaves at most one pending check, so entering Bluetooth again restarts
        // the one-second wait instead of stacking checks.
        scoHandler.removeCallbacks(scoCheckTask);
        scoHandler.postDelayed(scoCheckTask, 1000);
    }

    void cancelScoCheck() {
        scoHandler.removeCallbacks(scoCheckTask);
    }

    /**
     * Log labels for routing codes. Codes not listed, such as 4, print as unknown(n).
     */
    static String audioRouteToString(int routing) {
        switch (routing) {
            case -1:
                return "none";
            case 0:
                return "headset";
            case 1:
                return "earpiece";
            case 2:
                return "headset without mic";
            case 3:
                return "speakerphone";
            case 5:
                return "bluetooth";
            default:
                return "unknown(" + routing + ")";
        }
    }

    /**
     * Only 1 and 2 have names; every other value, 0 included, reads as idle.
     */
    static String scoStateToString(int scoState) {
        switch (scoState) {
            case 1:
                return "connected";
            case 2:
                return "disconnected";
            default:
                return "idle";
        }
    }
}
