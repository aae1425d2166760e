package tb.mtguiengine.mtgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import tb.mtgengine.mtg.IMtgEngineEvHandler;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;

/** Test helper: joins a meeting through MtgUISDK and runs the meeting screen it opens. */
final class Meetings {
    private Meetings() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MtgUISDK must be initialised; extra is more config JSON ("" or ",\"k\":v"). */
    static ActivityController<MtgUIMeetingActivity> join(Application app, String token, String extra) {
        String config = "{\"meetingToken\":" + JSONObject.quote(token)
                + ",\"meetingId\":1001,\"userName\":\"ann\",\"displayName\":\"Ann\"" + extra + "}";
        assertEquals(0, MtgUISDK.getInstance().joinMeeting(config, null, null, 1001, null, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MtgUIMeetingActivity> controller = Robolectric.buildActivity(MtgUIMeetingActivity.class, started).setup();
        idle();
        return controller;
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** The engine handler the meeting module registered, to play the engine's part. */
    static IMtgEngineEvHandler engineHandler() throws ReflectiveOperationException {
        Field f = MtgEngine.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        return (IMtgEngineEvHandler) f.get(MtgEngine.shareInstance());
    }
}
