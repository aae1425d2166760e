/*
 * Tests the engine's audio routing through HEADSET_PLUG broadcasts. Each routing value the
 * audio-device kit reports is recorded in a list, and last() reads the newest one. Setup creates
 * the engine against a loopback URL, registers the handler, asks for the speaker by default and
 * joins; teardown leaves and destroys. The expected values are 3 for the speaker, 0 for a headset
 * with a mic, 2 for a headset with no microphone extra, and 1 for the earpiece.
 */
package tb.mtgengine.mtg.util.audioroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.IMtgAudioDevicesEvHandler;
import tb.mtgengine.mtg.MtgAudioDeviceMgrKit;
import tb.mtgengine.mtg.MtgEngine;

/** The engine's audio routing, driven by headset broadcasts and reported through the audio-device kit. */
@RunWith(RobolectricTestRunner.class)
public class AudioRouterTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with its own empty list.
     */
    private final List<Integer> routings = new ArrayList<>();
    private Context context;
    private MtgEngine engine;
    private MtgAudioDeviceMgrKit kit;

    @Before
    public void joinMeeting() {
        context = RuntimeEnvironment.getApplication();
        engine = MtgEngine.shareInstance();
        engine.create(context, "http://127.0.0.1");
        // The kit is the engine interface fetched with 1 and cast.
        kit = (MtgAudioDeviceMgrKit) engine.getInterface(1);
        kit.setAudioDevicesEvHandler(new IMtgAudioDevicesEvHandler() {
            @Override
            public void onAudioRoutingChanged(int routing) {
                routings.add(routing);
            }
        });
        // This is set before joining, so the first reported routing is expected to be the speaker,
        // 3.
        engine.setDefaultSpeakerphone(true);
        engine.joinMeeting("token", 1, 0, "Ann", "ann", null);
        // Idling delivers the routing report that joining causes.
        idle();
    }

    @After
    public void destroy() {
        engine.leaveMeeting();
        engine.destroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void plug(int state, int microphone) {
        Intent intent = new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state);
        // Passing a negative microphone value leaves the extra out, which the tests use for a
        // headset without a mic.
        if (microphone >= 0) {
            intent.putExtra("microphone", microphone);
        }
        // In Robolectric, broadcasts are delivered on the main looper, so the idle call right
        // after runs the receivers.
        context.sendBroadcast(intent);
        idle();
    }

    private int last() {
        // Throws IndexOutOfBoundsException if nothing has been reported yet.
        return routings.get(routings.size() - 1);
    }

    @Test
    public void headsetPlugRoutesToHeadsetAndUnplugBackToSpeaker() {
        assertEquals("the meeting starts on the default speaker", 3, last());
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        plug(1, 1);
        assertEquals(0, last());
        // The AudioManager's speakerphone state is checked along with the reported routing.
        assertEquals(false, am.isSpeakerphoneOn());

        plug(0, -1);
        assertEquals(3, last());
        assertEquals(true, am.isSpeakerphoneOn());
    }

    @Test
    public void headsetWithoutMicKeepsAudioWhenSpeakerAsked() {
        plug(1, -1);
        assertEquals("no microphone extra counts as a headset without mic", 2, last());

        kit.setSpeakerphoneOn(true);
        idle();
        assertEquals("a plugged headset wins over the speaker request", 2, last());

        // This request is not idled on its own; the idle inside plug runs it together with the
        // unplug.
        kit.setSpeakerphoneOn(false);
        plug(0, -1);
        assertEquals("unplugged with the speaker turned off goes to the earpiece", 1, last());
    }

    @Test
    public void plugBroadcastWithoutStateIsIgnored() {
        int before = routings.size();
        // The broadcast carries no state extra, so the number of reports must stay the same.
        context.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG"));
        idle();
        assertEquals(before, routings.size());
    }

    @Test
    public void leavingStopsTheRouter() {
        // The meeting is left here, and teardown leaves it again.
        engine.leaveMeeting();
        idle();
        int before = routings.size();
        plug(1, 1);
        // Once the meeting is left, a plug must add no routing report.
        assertEquals("no routing once the meeting is left", before, routings.size());
    }
}
