/*
 * Drives the meeting screen through MtgUISDK the way an app would: joining, switching speaker and
 * microphone, leaving or ending as host, server recording, and refused joins. initSdk registers a
 * meeting listener that appends each joined, left and closed result to heard as text and keeps the
 * joined and left users for the assertions. join wraps Meetings.join with chat set to 0. Some
 * tests pass a JSON string as the token, with serverRecord or maxAttendees, and get a meeting that
 * records or is full. release leaves, idles, destroys any activity and uninitialises, so each test
 * starts from a fresh SDK.
 */
package tb.mtguiengine.mtgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.IMtgEngineEvHandler;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;

/** The meeting screen on the engine stand-in, driven through MtgUISDK as the app drives it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {
    /**
     * Listener events in arrival order, such as "joined 0" followed by "left 0"; tests check
     * either position 0 or membership.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by onMeetingJoined; it is null when the join is refused.
     */
    private MtgUser joinedUser;
    private MtgUser leftUser;
    private Application app;
    private ActivityController<MtgUIMeetingActivity> controller;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "http://127.0.0.1:9"));
        MtgUISDK.getInstance().setMeetingListener(new IMtgUIMeetingListener() {
            @Override
            public void onMeetingJoined(long result, MtgUser user) {
                // A successful join reports result 0; a full meeting reports 207 with a null user.
                heard.add("joined " + result);
                joinedUser = user;
            }

            @Override
            public void onMeetingLeft(long result) {
                heard.add("left " + result);
            }

            @Override
            public void onMeetingClose(long result) {
                heard.add("closed " + result);
            }

            @Override
            public void onUserLeft(MtgUser user) {
                leftUser = user;
            }
        });
    }

    @After
    public void release() {
        MtgUISDK.getInstance().leaveMeeting();
        idle();
        // controller stays null if a test failed before join assigned it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MtgUISDK.getInstance().unInitUISDK();
        idle();
    }

    private MtgUIMeetingActivity join(String token) {
        controller = Meetings.join(app, token, ",\"chat\":0");
        return controller.get();
    }

    private static void click(MtgUIMeetingActivity activity, int id) {
        Meetings.click(activity, id);
    }

    private static void idle() {
        Meetings.idle();
    }

    @Test
    public void joinMuteAndLeave() {
        // The microphone permission is granted up front, so the audio button opens audio directly.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MtgUIMeetingActivity activity = join("token-1001");

        assertEquals("joined 0", heard.get(0));
        assertEquals("Ann", joinedUser.getDisplayName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mtgui_toolbar).getVisibility());
        // Once the join has finished, the toolbar is shown and the loading bar is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        Button speaker = activity.findViewById(R.id.mtgui_toolbar_speaker);
        assertTrue("the meeting starts on the speaker", speaker.isSelected());
        // Clicking the speaker button switches output to the earpiece, clears the selected state
        // and relabels the button.
        click(activity, R.id.mtgui_toolbar_speaker);
        assertFalse(speaker.isSelected());
        assertEquals(app.getString(R.string.mtgui_toolbar_earpiece), speaker.getText().toString());

        Button audio = activity.findViewById(R.id.mtgui_toolbar_audio);
        assertFalse(audio.isSelected());
        // The first click opens audio in the engine and relabels the button to mute; the second
        // click closes audio again.
        click(activity, R.id.mtgui_toolbar_audio);
        assertTrue(MtgEngine.shareInstance().isAudioOpen());
        assertTrue(audio.isSelected());
        assertEquals(app.getString(R.string.mtgui_toolbar_mute), audio.getText().toString());

        click(activity, R.id.mtgui_toolbar_audio);
        assertFalse(MtgEngine.shareInstance().isAudioOpen());
        assertFalse(audio.isSelected());

        // the host leaving is offered leave or end; leave keeps the meeting for the others
        click(activity, R.id.mtgui_toolbar_leave);
        // The host's leave or end choice appears as a popup window, not as a dialog.
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        assertNotNull(exit);
        // Choosing leave, not end, makes the listener hear "left 0" and finishes the activity.
        exit.getContentView().findViewById(R.id.mtgui_exit_leave).performClick();
        idle();
        assertTrue(heard.contains("left 0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micDeniedOnceOffersTheRequestAgain() {
        // With the rationale flag set and no permission granted, the audio click shows a dialog
        // whose positive button asks for the permission again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        MtgUIMeetingActivity activity = join("token-1001");

        click(activity, R.id.mtgui_toolbar_audio);
        Button request = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.mtgui_go_to_permit), request.getText().toString());
        request.performClick();
        idle();
        // RECORD_AUDIO must be the first permission of the activity's most recent request.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void hostEndsTheMeetingAfterConfirming() {
        MtgUIMeetingActivity activity = join("token-1001");
        click(activity, R.id.mtgui_toolbar_leave);
        // End opens a confirmation dialog; the listener hears nothing until its positive button is
        // clicked.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mtgui_exit_close).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mtgui_dialog_close_meeting_confirm), shadowOf(confirm).getMessage().toString());
        assertFalse("nothing ends before the host confirms", heard.contains("closed 0"));

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(heard.contains("closed 0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingMeetingStartsServerRecordingWhenReadyAndEndsItWithTheMeeting() {
        // A token of {"serverRecord":true} makes the join start server recording.
        join("{\"serverRecord\":true}");
        assertTrue(MtgEngineMgr.getInstance().hasStartRecord());
        // Its recording ends with it, so the next recorded meeting records.
        MtgUISDK.getInstance().leaveMeeting();
        idle();
        // The first activity is destroyed before the second join, so only one meeting activity is
        // alive at a time.
        controller.pause().stop().destroy();
        join("{\"serverRecord\":true}");
        assertTrue(MtgEngineMgr.getInstance().hasStartRecord());
    }

    @Test
    public void anotherUserLeavingReachesTheListenerWithThatUser() throws Exception {
        join("token-1001");
        IMtgEngineEvHandler engine = Meetings.engineHandler();
        // Bob joins first, so his leave is reported with a user whose display name is known.
        engine.onUserJoin(7, (byte) 1, "Bob", "bob", (byte) 1);
        engine.onUserLeave(7, 0);
        idle();
        assertEquals("Bob", leftUser.getDisplayName());
    }

    @Test
    public void meetingEndingWithTheSettingsPanelOpenClosesTheScreen() throws Exception {
        MtgUIMeetingActivity activity = join("token-1001");
        click(activity, R.id.mtgui_toolbar_more);
        // The settings panel is left open when the meeting is closed, and the screen must still
        // finish.
        click(activity, R.id.ll_meeting_more_setting);
        // onCloseMeeting is called directly on the registered engine handler, in the engine's
        // place.
        Meetings.engineHandler().onCloseMeeting(0);
        idle();
        assertTrue(heard.contains("closed 0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullMeetingRefusesTheJoinWithItsDialog() {
        // maxAttendees 0 makes the meeting full before this user joins.
        join("{\"maxAttendees\":0}");

        // The listener still hears a join, but with result 207 and no user.
        assertEquals("joined 207", heard.get(0));
        assertNull(joinedUser);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.mtgui_dialog_max_attendees),
                shadowOf(dialog).getMessage().toString());
    }
}
