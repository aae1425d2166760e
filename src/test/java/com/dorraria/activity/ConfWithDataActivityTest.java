/*
 * Drives the conference screen in Robolectric through the intent a host app would send. start()
 * sets the activity up, reports window focus and runs two seconds of main-looper time. The tests
 * cover the joined layout and a server-side leave shown by ConfAsertActivity; ending the meeting
 * for all, followed by joins with a wrong id, a wrong password and the right pair; a pen stroke
 * drawn by touch; and a later participant's video being listed and watched. All of them go through
 * the ConfSdk conference manager, and each test calls ConfLeave before it ends.
 */
package com.dorraria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.base.ui.control.SplitScreenLayout;
import com.dorraria.helper.ConfSessionHelper;
import com.dorraria.video.LocalUserView;
import com.dorraria.video.UserView;
import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.ant.CTBAntObjText;
import com.tb.res.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import renmelio.sdk.ConfSdk;

@RunWith(RobolectricTestRunner.class)
public class ConfWithDataActivityTest {
    /**
     * The topic "Weekly" is later checked as the screen title, and the password "123" is the one
     * the join tests use as correct.
     */
    private static final String CREATE = "{\"meetingTopic\":\"Weekly\",\"meetingPassword\":\"123\",\"userName\":\"ann\"}";

    /** Starts the screen as a host does: an explicit intent with the createConf or joinConf extra. */
    private static ConfWithDataActivity start(String extra, String data) {
        // The displayName "Ann" is what the user module later reports for uid 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfWithDataActivity.class)
                .putExtra("displayName", "Ann").putExtra("userPwd", "").putExtra("userType", 0).putExtra(extra, data);
        ActivityController<ConfWithDataActivity> controller = Robolectric.buildActivity(ConfWithDataActivity.class, intent).setup();
        // setup() does not report window focus, so it is sent explicitly before time is advanced.
        controller.windowFocusChanged(true);
        // This runs main-looper tasks posted with delays of up to two seconds, so delayed join
        // steps have finished before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    /** Clicks the toolbar item with this label. */
    private static void clickToolbar(ConfWithDataActivity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // With FIND_VIEWS_WITH_TEXT, a text view matches when its text contains the label,
        // ignoring case. The first match is clicked, and an empty result throws
        // IndexOutOfBoundsException.
        activity.findViewById(R.id.conf_toolbar_content).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void joinShowsTheLocalUserAndAServerLeaveShowsItsReason() {
        ConfWithDataActivity activity = start("createConf", CREATE);

        // The creating user is expected to hold uid 1.
        assertEquals("Ann", ConfSdk.getInstance().getUserModule().getUserById((short) 1).name);
        ViewGroup users = (ViewGroup) activity.findViewById(R.id.tb_tag_first);
        // Right after joining, the first tile container holds only the local video view.
        assertEquals(1, users.getChildCount());
        assertTrue(users.getChildAt(0) instanceof LocalUserView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conf_with_data_main_split).getVisibility());
        assertEquals("Weekly", ((TextView) activity.findViewById(R.id.conf_with_data_menu_title)).getText().toString());

        // A whiteboard shows beside the videos.
        ConfSdk.getInstance().getWhiteboardModule().addWhiteboardPage();
        // Once a whiteboard page exists, the split layout is expected to be active.
        assertTrue(((SplitScreenLayout) activity.findViewById(R.id.conf_with_data_main_split)).isSplitActive());

        // The conference server ends the session with its licence-expired code (0xCC).
        ConfSdk.getInstance().getConfModule().h().ConfLeave(0xCC);
        // A leave from the server side is expected to start the alert screen, unlike the
        // end-for-all path below.
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfAsertActivity.class.getName(), alert.getComponent().getClassName());
        // The expected reason is 0xCC plus 0x300000000. Because the default is 0, a missing extra
        // fails this check.
        assertEquals(0x3000000CCL, alert.getLongExtra("leave_conf_reason", 0));

        ConfAsertActivity asert = Robolectric.buildActivity(ConfAsertActivity.class, alert).setup().get();
        assertEquals(asert.getString(R.string.conf_leave_conf_reason_serv_licence_expire),
                ((TextView) asert.findViewById(R.id.activity_asert_tv_msg)).getText().toString());
        asert.findViewById(R.id.activity_asert_btn_ok).performClick();
        // The OK button is expected to set result code 1.
        assertEquals(1, shadowOf(asert).getResultCode());
    }

    @Test
    public void endForAllClosesTheScreenAndJoinsCheckIdAndPassword() {
        ConfWithDataActivity host = start("createConf", CREATE);
        // The meeting id is read before the host ends the meeting, because the joins below target
        // it.
        String meetingId = host.getConfInfo().meetingId;
        host.findViewById(R.id.conf_with_data_menu_more).performClick();
        host.findViewById(R.id.conf_set_exit).performClick();
        // The neutral button of the exit dialog is the choice this test treats as ending the
        // meeting for all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        // A null here means no alert screen was started, in contrast to the server leave in the
        // first test.
        assertNull(shadowOf(host).getNextStartedActivity());

        // An unknown id and a wrong password ("321" instead of "123") each give their own reason
        // value and message.
        assertJoinRefused("999999", "123", 0x3000000D2L, R.string.conf_leave_conf_reason_meeting_id_not_found);
        assertJoinRefused(meetingId, "321", 0x20000C484L, R.string.web_join_conf_fail_reason_conf_pwd_error);

        // With the right id and password, the joiner sees the host's topic.
        ConfWithDataActivity joiner = start("joinConf", ConfSessionHelper.buildJoinData(meetingId, "123", "Bob", "bob", 0, ""));
        assertEquals("Weekly", ((TextView) joiner.findViewById(R.id.conf_with_data_menu_title)).getText().toString());
        ConfSdk.getInstance().getConfModule().h().ConfLeave(0);
    }

    /**
     * Starts a join and expects it to be refused with this reason and message. If no alert screen
     * was started, alert is null and the reason lookup throws.
     */
    private static void assertJoinRefused(String meetingId, String password, long reason, int message) {
        ConfWithDataActivity activity = start("joinConf", ConfSessionHelper.buildJoinData(meetingId, password, "Bob", "bob", 0, ""));
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(reason, alert.getLongExtra("leave_conf_reason", 0));
        ConfAsertActivity asert = Robolectric.buildActivity(ConfAsertActivity.class, alert).setup().get();
        assertEquals(asert.getString(message), ((TextView) asert.findViewById(R.id.activity_asert_tv_msg)).getText().toString());
    }

    @Test
    public void penStrokeDrawnByTouchStaysOnThePage() {
        ConfWithDataActivity activity = start("createConf", CREATE);
        clickToolbar(activity, "Whiteboard");
        clickToolbar(activity, "Whiteboard");
        clickToolbar(activity, "Pen");
        shadowOf(Looper.getMainLooper()).idle();

        // The stroke is drawn on the zoomable page view inside the whiteboard.
        View page = activity.findViewById(tb.res.R.id.izv_ds);
        // A finger stroke across the middle of the shown page: down, ten moves, up.
        float x = page.getWidth() / 4f, y = page.getHeight() / 2f, step = page.getWidth() / 20f;
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t; event times step by 10 ms and the finger lifts at t +
        // 120.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + step * i, y + i, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + step * 10, y + 10, 0));
        // This lets a second of main-looper time pass so the finished stroke is processed before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The stroke is stored with its page and is there when the page comes back.
        TBConfMgr confMgr = ConfSdk.getInstance().getConfModule().h();
        // Going back a page and forward again shows that the stroke is kept with the page's data
        // and does not live only in the view.
        confMgr.AntPagePrevious(false);
        confMgr.AntPageNext(false);
        // 2 is passed as the first argument, the same value ConfAnnotationTest passes when adding
        // strokes.
        long handle = confMgr.AntGetPageHandleByPageId(2, confMgr.AntGetMySyncInfo().nDocId, confMgr.AntGetMySyncInfo().nPageId);
        assertEquals(1, confMgr.AntGetStrokeCount(handle));
        CTBAntObjText stroke = confMgr.AntGetStrokeInfo(handle, 0);
        assertEquals(1, stroke.nThisKind);
        // 11 points come from the down event plus ten moves. The up event, at the same spot as the
        // last move, is not expected to add a point.
        assertEquals(11, stroke.pointList.size());
        confMgr.ConfLeave(0);
    }

    @Test
    public void aParticipantJoiningLaterShowsInTheUserListWithVideoAndCanBeWatched() {
        // This device has a camera: one's own row shows it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ConfWithDataActivity activity = start("createConf", CREATE);
        activity.findViewById(R.id.conf_with_data_menu_more).performClick();
        activity.findViewById(R.id.conf_set_conf_user_list_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user list is taken as the first child of the right sliding frame.
        ListView userList = (ListView) ((ViewGroup) activity.findViewById(R.id.conf_sliding_frame_right)).getChildAt(0);
        // Row 0 is the user's own row, ending in a space and the video label.
        assertTrue(((String) userList.getAdapter().getItem(0)).endsWith(" " + activity.getString(com.tb.resources.R.string.conf_user_video)));

        // The conference reports Bob joining with his camera sending.
        CTBUserEx bob = new CTBUserEx();
        bob.uid = 2;
        bob.name = "Bob";
        bob.AddVideo(0, 0, 0x400, null);
        // The join is delivered straight into the conference sink, as if it came from the server.
        ConfSdk.getInstance().getConfModule().getSink().TbConfSink_OnUserJoined(bob);

        assertEquals("Bob " + activity.getString(com.tb.resources.R.string.conf_user_video), userList.getAdapter().getItem(1));

        activity.showSlideMenuContent();
        // One's own camera turns off and on again from the video panel.
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.tb_tag_first);
        View toggle = activity.findViewById(com.tb.resources.R.id.toggle_local_video);
        // Turning the toggle off clears the selection and empties the tile container; turning it
        // on again puts the local view back at index 0.
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(0, tiles.getChildCount());
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(tiles.getChildAt(0) instanceof LocalUserView);

        ListView videos = (ListView) activity.findViewById(com.tb.resources.R.id.video_people_list_listview);
        // The list holds one entry, which the click below opens as uid 2.
        assertEquals(1, videos.getAdapter().getCount());
        videos.performItemClick(null, 0, 0);
        // After the click, the local tile is at index 0 and Bob's tile at index 1.
        assertEquals(2, tiles.getChildCount());
        assertEquals(2, ((UserView) tiles.getChildAt(1)).getUid());
        // Bob leaves before the conference does, so the next test sees no extra user.
        ConfSdk.getInstance().getConfModule().getSink().TbConfSink_OnUserLeft(bob, false);
        ConfSdk.getInstance().getConfModule().h().ConfLeave(0);
    }
}
