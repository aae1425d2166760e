/*
 * Checks the participant list, the video grid, the whiteboard and the float window of meeting 1001
 * joined as host. Engine events are fed straight into the handler that the meeting module
 * registered. joinAsHost initialises the SDK and joins with chat set to 0. release leaves,
 * destroys the activity and uninitialises, idling between steps so posted work finishes. After
 * each event or click, the tests run the main looper by hand through Meetings.idle.
 */
package tb.mtguiengine.mtgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import tb.mtgengine.mtg.IMtgEngineEvHandler;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.floatWindow.MtgFloatWindowManager;

/** Participants, video grid and float window of a joined meeting on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingPanelsTest {
    private Application app;
    private ActivityController<MtgUIMeetingActivity> controller;
    private MtgUIMeetingActivity activity;

    @Before
    public void joinAsHost() {
        app = RuntimeEnvironment.getApplication();
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "http://127.0.0.1:9"));
        // The extra config sets chat to 0; Meetings.join appends it inside the config object.
        controller = Meetings.join(app, "token-1001", ",\"chat\":0");
        activity = controller.get();
    }

    @After
    public void release() {
        MtgUISDK.getInstance().leaveMeeting();
        Meetings.idle();
        // joinAsHost always sets the controller, so teardown needs no null check here.
        controller.pause().stop().destroy();
        MtgUISDK.getInstance().unInitUISDK();
        Meetings.idle();
    }

    /** The participant list's row of uid (its name and state line first). */
    private ViewGroup row(int uid) {
        // The uid is boxed to an Integer and findViewWithTag compares tags with equals, so the
        // list must tag each row with an Integer uid.
        return activity.findViewById(R.id.mtgui_userlist).findViewWithTag(uid);
    }

    @Test
    public void secondUserShowsInListAndGridAndHostMutesThem() throws Exception {
        IMtgEngineEvHandler engine = Meetings.engineHandler();
        engine.onUserJoin(7, (byte) 1, "Bob", "bob", (byte) 1);
        // Marks uid 7's audio as on, which the row's state text is checked for below.
        engine.onRemoteAudioStatus(7, 1);
        Meetings.idle();

        // Child 1 of the video area is taken as the grid; its two tiles are the local user and
        // Bob.
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mtgui_video_area)).getChildAt(1);
        assertEquals(2, grid.getChildCount());

        Meetings.click(activity, R.id.mtgui_toolbar_users);
        String bob = ((TextView) row(7).getChildAt(0)).getText().toString();
        assertTrue(bob, bob.startsWith("Bob") && bob.contains(app.getString(R.string.mtgui_userlist_audio_on)));

        Button mute = null;
        // Scans every child of Bob's row for a Button carrying the mute label; if several match,
        // the last one is kept.
        for (int i = 0; i < row(7).getChildCount(); i++) {
            View child = row(7).getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(app.getString(R.string.mtgui_userlist_mute))) {
                mute = (Button) child;
            }
        }
        assertNotNull("the host is offered to mute Bob", mute);
        // After the main looper runs, muting turns Bob's state line to the muted label.
        mute.performClick();
        Meetings.idle();
        bob = ((TextView) row(7).getChildAt(0)).getText().toString();
        assertTrue(bob, bob.contains(app.getString(R.string.mtgui_userlist_muted)));

        // Bob leaving brings the grid back to a single tile.
        engine.onUserLeave(7, 0);
        Meetings.idle();
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void hostOpensAndClosesTheWhiteboard() {
        // Share and then whiteboard opens the board view and makes the engine report that a
        // whiteboard exists.
        Meetings.click(activity, R.id.mtgui_toolbar_share);
        Meetings.click(activity, R.id.mtgui_share_whiteboard);
        assertNotNull(activity.findViewById(R.id.mtgui_whiteboard));
        assertTrue(MtgEngineMgr.getInstance().whiteBoardInfo().isExist());

        ViewGroup board = activity.findViewById(R.id.mtgui_whiteboard);
        // The board's first child is clicked as its close control; afterwards the view is gone and
        // the engine reports no whiteboard.
        board.getChildAt(0).performClick();
        Meetings.idle();
        assertNull(activity.findViewById(R.id.mtgui_whiteboard));
        assertFalse(MtgEngineMgr.getInstance().whiteBoardInfo().isExist());
    }

    @Test
    public void shrinkOpensFloatWindowAndTapReturns() {
        // Overlay drawing is allowed so that shrinking can create the float window.
        ShadowSettings.setCanDrawOverlays(true);
        Meetings.click(activity, R.id.mtgui_toolbar_more);
        Meetings.click(activity, R.id.ll_meeting_more_mini);
        // Shrinking first sends the user to the home screen.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The float window is fetched only after the activity has paused and stopped, as it would
        // be on the way home.
        controller.pause().stop();
        Meetings.idle();
        View window = MtgFloatWindowManager.getInstance().getFloatWindow();
        assertNotNull("the meeting shrinks to the float window", window);

        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at almost the same point act as a tap, which restarts the
        // meeting activity with the float-window extra set to true.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 11, 11, 0));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(MtgUIMeetingActivity.ACTIVITY_START_FROM_FLOAT_WINDOW, false));

        // Bringing the activity back to the foreground hides the float window.
        controller.restart().resume();
        Meetings.idle();
        assertFalse(MtgFloatWindowManager.getInstance().isShowing());
    }
}
