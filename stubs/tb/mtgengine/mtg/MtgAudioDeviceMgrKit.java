package tb.mtgengine.mtg;

import android.content.Context;
import android.os.Looper;

import tb.mtgengine.mtg.util.audioroute.AudioRouter;

/**
 * Stand-in for the native meeting engine's audio-device kit. While a meeting runs it drives the
 * engine's own audio router (tb.mtgengine.mtg.util.audioroute) and reports each routing it
 * applies to the handler.
 */
public class MtgAudioDeviceMgrKit implements AudioRouter.RoutingListener {
    private AudioRouter mRouter;
    private IMtgAudioDevicesEvHandler mHandler;

    MtgAudioDeviceMgrKit() {
    }

    public void setAudioDevicesEvHandler(IMtgAudioDevicesEvHandler handler) {
        mHandler = handler;
    }

    /** Switches between speaker (true) and earpiece (false) unless a headset takes the audio. */
    public int setSpeakerphoneOn(boolean on) {
        if (mRouter == null) {
            return 1;
        }
        mRouter.setSpeakerphoneOn(on);
        return 0;
    }

    /** The router runs in the engine's (application) context while a meeting runs. */
    void start(Context context, boolean defaultSpeakerphone) {
        mRouter = new AudioRouter(context, Looper.getMainLooper());
        mRouter.setRoutingListener(this);
        mRouter.setDefaultRouting(defaultSpeakerphone ? 3 : 1);
        mRouter.start();
    }

    void stop() {
        if (mRouter != null) {
            mRouter.stop();
            mRouter = null;
        }
    }

    @Override
    public void onAudioRoutingChanged(int routing) {
        if (mHandler != null) {
            mHandler.onAudioRoutingChanged(routing);
        }
    }

    @Override
    public void onAudioRoutingError(int error) {
        tb.mtgengine.mtg.util.MTGLOG.error("[ARoute]" + "routing error " + error);
    }
}
