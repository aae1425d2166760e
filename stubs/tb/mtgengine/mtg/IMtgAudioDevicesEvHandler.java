package tb.mtgengine.mtg;

/**
 * Stand-in (native meeting engine): audio-device events; the app overrides what it needs.
 */
public class IMtgAudioDevicesEvHandler {
    /** routing: 0 headset, 1 earpiece, 2 headset without mic, 3 speaker, 5 Bluetooth. */
    public void onAudioRoutingChanged(int routing) {
    }
}
