package com.bellelin.imm.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.view.BACreateMeetingActivity;
import com.bellelin.imm.ui.view.BAMeetingDetailActivity;
import com.bellelin.imm.ui.view.BAMeetingListActivity;
import com.bellelin.imm.ui.view.BAMeetingMembersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import mtgstub.MeetingSite;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;

/** Meetings from the app: the screens post to the meeting stand-in and open the meeting module. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends StandInTestBase {
    private MeetingSite site;
    private ActivityController<MtgUIMeetingActivity> meetingScreen;

    @Before
    public void loginWithMeetingSite() throws Exception {
        site = new MeetingSite("site-secret");
        server.setMeetingSite(site.url(), "site-secret");
        // Until the manifest names IMApplication, the app object the screens reach is one wrapped
        // around the test's application.
        IMApplication imApp = new IMApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(imApp, app);
        Field instance = IMApplication.class.getDeclaredField("appInstance");
        instance.setAccessible(true);
        instance.set(null, imApp);
        MeetingManager.inMeeting = false;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, BAIMManager.getInstance().login2(params("alice", "alice123")));
        await("loginOK");
        await("loginOKII");
        assertEquals(0, BAIMManager.getInstance().getEntireOrg2());
        await("getEntireOrgDone");
        ImConfig.getInstance().loadFromSdk();
        // As IMApplication.initRENMELIO builds it from the login settings.
        IMApplication.mMeetingKit = new MeetingManager(imApp, BAIMManager.getInstance().getLoginInfo().getSysParam("video_tq_key"),
                BAIMManager.getInstance().getLoginInfo().getSysParam("video_tq_pwd"));
    }

    @After
    public void closeSite() throws Exception {
        MtgUISDK.getInstance().leaveMeeting();
        idle();
        if (meetingScreen != null) {
            meetingScreen.pause().stop().destroy();
        }
        MtgUISDK.getInstance().unInitUISDK();
        idle();
        site.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app starts the meeting screen, or the time is up. */
    private Intent awaitMeetingScreen(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && MtgUIMeetingActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The text of the app's last toast (its own toast view). */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    private BAAVCmd createFromScreen() throws Exception {
        Activity create = Robolectric.buildActivity(BACreateMeetingActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_meeting_topic)).setText("Budget");
        // The member picker's answer.
        Method result = BACreateMeetingActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(create, BACreateMeetingActivity.RESULT_FOR_SELECT_MEMBERS, Activity.RESULT_OK,
                new Intent().putExtra("selectResult", "1002,1003"));
        create.findViewById(R.id.btn_meeting_create).performClick();
        Intent meeting = awaitMeetingScreen(5000);
        assertNotNull("the meeting screen opens", meeting);
        meetingScreen = Robolectric.buildActivity(MtgUIMeetingActivity.class, meeting).setup();
        idle();
        List<BAAVCmd> cmds = BADataHelper.getAVCmds(app, true);
        assertEquals(1, cmds.size());
        return cmds.get(0);
    }

    @Test
    public void createMeetingJoinsItAndListsIt() throws Exception {
        BAAVCmd cmd = createFromScreen();
        String[] key = cmd.getID().split(";");
        String[] held = site.meeting(key[0]);
        assertEquals("Budget", held[0]);
        assertEquals(key[1], held[1]);
        assertEquals("1001@" + ImConfig.getInstance().getSsid(), held[4]);
        assertTrue("joined on the engine stand-in", MeetingManager.inMeeting);
        assertEquals(Long.parseLong(key[0]), MeetingManager.meetingId);

        MeetingManager.inMeeting = false;
        Activity list = Robolectric.buildActivity(BAMeetingListActivity.class, new Intent().putExtra("isMeeting", true)).setup().get();
        RecyclerView rows = list.findViewById(R.id.ll_meeting_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Budget", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_recent_name)).getText().toString());
        assertEquals("Alice Liu", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_recent_sub_name)).getText().toString());

        // The row opens the meeting's detail, whose member row opens its members.
        rows.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BAMeetingDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(BAMeetingDetailActivity.class, detailIntent).setup().get();
        assertEquals(key[0], ((TextView) detail.findViewById(R.id.view_meeting_id).findViewById(R.id.tv_item_info)).getText().toString());
        detail.findViewById(R.id.view_meeting_member).performClick();
        Intent membersIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("1002,1003", membersIntent.getStringExtra(BAMeetingMembersActivity.INTENT_EXTRA_KEY_MEMBER_IDS));
        Activity members = Robolectric.buildActivity(BAMeetingMembersActivity.class, membersIntent).setup().get();
        RecyclerView memberRows = members.findViewById(R.id.ll_meeting_list);
        assertEquals(2, memberRows.getAdapter().getItemCount());
    }

    @Test
    public void joinWithWrongPasswordShowsTheErrorAndNoMeeting() throws Exception {
        BAAVCmd cmd = createFromScreen();
        MeetingManager.inMeeting = false;
        IMApplication.getContext().setInCalling(false);
        String meetingId = cmd.getID().split(";")[0];
        BADataHelper.deleteAVCmd(app, cmd.getID());
        cmd.setID(meetingId + ";wrong");
        BADataHelper.saveAVCmd(app, cmd);
        Activity detail = Robolectric.buildActivity(BAMeetingDetailActivity.class,
                new Intent().putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd)).setup().get();
        detail.findViewById(R.id.btn_meeting_join).performClick();
        assertNull(awaitMeetingScreen(1500));
        assertEquals("wrong meeting password", toastText());
        assertTrue(!MeetingManager.inMeeting);

        // An unknown meeting: the site answers 404, which the app reports as ended.
        BADataHelper.deleteAVCmd(app, cmd.getID());
        cmd.setID("99;" + site.meeting(meetingId)[1]);
        BADataHelper.saveAVCmd(app, cmd);
        detail = Robolectric.buildActivity(BAMeetingDetailActivity.class,
                new Intent().putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd)).setup().get();
        detail.findViewById(R.id.btn_meeting_join).performClick();
        assertNull(awaitMeetingScreen(1500));
        assertEquals("会议已结束", toastText());
    }
}
