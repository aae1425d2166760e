/*
 * Drives the app with Robolectric from its launcher entry against a local IM server socket,
 * covering login, the main screen, a wrong password, an empty account, a kick and SMS
 * confirmation. The helpers chain together: login builds the launcher screen from the package's
 * launch intent, takes the login screen it started, fills the fields and clicks; loginToMainScreen
 * then waits for the login event, idles the main looper and builds the main screen from the next
 * started intent. The server, app, await and raw-protocol helpers are inherited from
 * StandInTestBase. A test that replaces the server field must call pointAtStandIn again.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.NoScrollViewPager;
import com.bellelin.imm.util.AppUtils;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import imstub.ImServer;
import imstub.Packet;
import q.rorbin.badgeview.QBadgeView;

/**
 * The app's start from the manifest's launcher (with IMApplication run by the host) against the IM
 * stand-in: login, the main screen, a wrong password, an empty account and a kick.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StandInTestBase {

    /**
     * Runs before each test and saves the server's port to preferences as well as setting it, so
     * screens that load the config from preferences connect to this run's server.
     */
    @Before
    public void pointAtStandIn() {
        ImConfig.getInstance().setPort(server.getPort());
        ImConfig.getInstance().saveToPrefs();
    }

    /** Opens the launcher and the login screen it starts, and types the account and password. */
    private BALoginActivity login(String account, String password) {
        // The launch intent comes from the manifest, so this check fails if BASplashActivity stops
        // being the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BASplashActivity.class.getName(), launch.getComponent().getClassName());
        // Robolectric does not launch activities an activity starts; it records them, so the login
        // screen has to be built from the recorded intent.
        Robolectric.buildActivity(BASplashActivity.class, launch).setup();
        // getNextStartedActivity consumes the intent from the shadow's queue, so later reads see
        // only screens started after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BALoginActivity.class.getName(), next.getComponent().getClassName());
        BALoginActivity login = Robolectric.buildActivity(BALoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.act_account)).setText(account);
        ((EditText) login.findViewById(R.id.act_password)).setText(password);
        // The login runs off the main thread; callers wait on its event before checking what
        // screen comes next.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private BAMainActivity loginToMain() throws Exception {
        return loginToMainScreen().get();
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume the main
     * screen.
     */
    private ActivityController<BAMainActivity> loginToMainScreen() throws Exception {
        BALoginActivity login = login("alice", "alice123");
        // The login result arrives on another thread and is handled on the main thread. Waiting
        // for the event and then idling lets the posted start of the main screen run before its
        // intent is read.
        await("loginOKII");
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(BAMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(BAMainActivity.class, main).setup();
    }

    /** The text of the app's last toast (its own toast view). */
    private static String toast() {
        // Reads the text from the toast's own layout (tv_toast_content) rather than the shadow's
        // toast text. Throws if no toast with that view was shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** The intent that started a screen of the class (the permission requests aside), or null. */
    private Intent opened(Class<?> screen) {
        // Drains the started-activity queue until a match. Implicit intents with no component,
        // such as permission requests, are skipped and consumed, so a second call only sees later
        // starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Null once the queue is empty; the failure tests use this to show no main screen was
        // started.
        return null;
    }

    @Test
    public void loginOpensTheMainScreenWithFourTabsShownUnderTheirTitleBars() throws Exception {
        BAMainActivity main = loginToMain();
        NoScrollViewPager pager = main.findViewById(R.id.viewPager);
        BottomNavigationViewEx navigation = main.findViewById(R.id.bottomNavigationView);
        // Four pager pages and four menu items, so each tab has its own page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, navigation.getMenu().size());
        View messagesTitle = main.findViewById(R.id.view_msg_fragment_title);
        assertShownUnder(messagesTitle, main.findViewById(R.id.view_search_bar), main.findViewById(R.id.recent_list_view));
        assertEquals(View.GONE, messagesTitle.findViewById(R.id.tv_title_back).getVisibility());
        // Selecting menu item 3 must move the pager to page 3. The looper is then idled so the
        // fourth page's views exist before they are looked up.
        navigation.setSelectedItemId(navigation.getMenu().getItem(3).getItemId());
        assertEquals(3, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        View meTitle = main.findViewById(R.id.view_self_title);
        assertShownUnder(meTitle, main.findViewById(R.id.view_self_infos), main.findViewById(R.id.view_self_note));
        assertEquals(View.GONE, meTitle.findViewById(R.id.tv_title_back).getVisibility());
        // The stand-in reports the probation period as ended (LicensePrompt 3).
        Dialog reminder = ShadowDialog.getLatestDialog();
        // The reminder is read from the dialog's standard message view, comparing the whole text
        // against the string resource.
        assertEquals(app.getString(R.string.im_license_probation_period_end),
                ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        // Back on a tab leaves the app for the home screen.
        main.onBackPressed();
        // The intent started by back carries CATEGORY_HOME, so back on a tab goes to the home
        // screen rather than to the login screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenWithTheError() throws Exception {
        BALoginActivity login = login("alice", "wrong");
        // Waits for the failure event, then idles so the toast posted to the main thread is shown
        // before it is read.
        await("loginFailed");
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text comes from the same AppUtils mapping of the SDK's wrong-password code,
        // so the check follows changes to the message resources.
        assertEquals(AppUtils.getErrorMessage(app, BALoginInfo.ERROR_WRONG_PASSWORD), toast());
        assertNull(opened(BAMainActivity.class));
        // The login screen stays open (not finishing) after a failed attempt.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyAccountSendsNothing() throws Exception {
        // Nothing is sent for an empty account, so there is no event to wait for. The test idles,
        // checks the validation toast, then sleeps 200 ms and idles again so any login that did go
        // out would have time to show.
        login("", "alice123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.im_account_pwd_not_null), toast());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BAIMManager.getInstance().isOnline());
        assertNull(opened(BAMainActivity.class));
    }

    @Test
    public void kickBySecondLoginShowsTheAlertAndReturnsToLogin() throws Exception {
        BAMainActivity main = loginToMain();
        // A second raw socket logs in with the same account while the app is connected; the app is
        // then expected to report a forced logout.
        Socket other = new Socket("127.0.0.1", server.getPort());
        rawLogin(other, "alice", "alice123");
        await("forceout");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.im_user_force_logout_hint),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Confirming the alert must start the login screen and finish the main screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BALoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        other.close();
    }

    @Test
    public void loginWithNoServerSetOpensTheSettingsWhichSaveIt() throws Exception {
        // With an empty server address, the login click starts the settings screen instead of
        // connecting.
        ImConfig.getInstance().setAddress("");
        login("alice", "alice123");
        BALoginSettingActivity settings = Robolectric.buildActivity(BALoginSettingActivity.class,
                opened(BALoginSettingActivity.class)).setup().get();
        ((EditText) settings.findViewById(R.id.act_address)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.act_port)).setText(String.valueOf(server.getPort() + 1));
        // The title bar's first right button saves. Using port + 1 shows that the typed value was
        // stored, not the port already saved in @Before.
        settings.findViewById(R.id.tv_title_right_fun1).performClick();
        assertEquals("127.0.0.1", ImConfig.getInstance().getAddress());
        assertEquals(server.getPort() + 1, ImConfig.getInstance().getPort());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void mainScreenLogsInAgainWhenShownOffline() throws Exception {
        ActivityController<BAMainActivity> main = loginToMainScreen();
        // Paused first so that the later resume runs the main screen's resume handling while the
        // SDK is offline.
        main.pause();
        // logout returns 0 here; the ActiveLogout event then confirms the connection dropped.
        assertEquals(0, BAIMManager.getInstance().logout());
        await("ActiveLogout");
        assertFalse(BAIMManager.getInstance().isOnline());
        // Resuming while offline must start a new login, seen as a second loginOKII event.
        main.resume();
        await("loginOKII");
        assertTrue(BAIMManager.getInstance().isOnline());
    }

    @Test
    public void messageWhileOnTheMainScreenShowsTheUnreadBadge() throws Exception {
        BAMainActivity main = loginToMain();
        // The list updates the badge at most every 500 ms of uptime, which the paused clock starts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Bob logs in on a raw socket and writes a type 601 packet addressed to 1001@imstub with
        // MsgType 0 and a BTF text body, as the chat tests do for Alice's account.
        Socket bob = new Socket("127.0.0.1", server.getPort());
        rawLogin(bob, "bob", "bob123");
        Packet message = new Packet(601).param("1001@imstub").param("").prop("MsgID", "B-1").prop("Subject", "hi alice")
                .prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        message.content = "<BTF><Text>hi alice</Text></BTF>".getBytes("UTF-8");
        bob.getOutputStream().write(message.toBytes());
        await("msgReceived");
        // Two seconds of looper time covers the 500 ms throttle, so the badge update has run
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The badge count has no view to read, so it is taken by reflection from the main screen's
        // badgeView field and the badge's number field.
        Field badge = BAMainActivity.class.getDeclaredField("badgeView");
        badge.setAccessible(true);
        Field number = QBadgeView.class.getDeclaredField("number");
        number.setAccessible(true);
        assertEquals(1, number.getInt(badge.get(main)));
        bob.close();
    }

    @Test
    public void userWithAMobileConfirmsTheLoginWithTheSmsCode() throws Exception {
        // A new users file gives alice a sixth field, a mobile number, which this test expects to
        // trigger SMS confirmation. officials.txt is copied beside it from the stubs folder for
        // the new server.
        File users = new File(Files.createTempDirectory("imstub").toFile(), "users.txt");
        Files.write(users.toPath(), "alice,alice123,1001,Alice Liu,Sales,13800001001\n".getBytes("UTF-8"));
        Files.copy(new File("stubs/imstub/officials.txt").toPath(), new File(users.getParentFile(), "officials.txt").toPath());
        // The running server is stopped and replaced by one reading that file. pointAtStandIn runs
        // again so the saved port matches the new server.
        server.stop();
        server = new ImServer(users, 0, 0, 0);
        server.start();
        pointAtStandIn();
        login("alice", "alice123");
        // The first login reports a failure and starts the confirmation screen instead of the main
        // screen.
        await("loginFailed");
        shadowOf(Looper.getMainLooper()).idle();
        BAMessageConfirmationActivity confirm = Robolectric.buildActivity(BAMessageConfirmationActivity.class,
                opened(BAMessageConfirmationActivity.class)).setup().get();
        assertEquals("13800001001", ((TextView) confirm.findViewById(R.id.mc_phone)).getText().toString());
        // Tapping the timer asks for a code. The loop polls the server up to 200 × 25 ms = 5 s for
        // the SMS sent to that number.
        confirm.findViewById(R.id.mc_timer).performClick();
        for (int i = 0; i < 200 && server.sentSms("13800001001") == null; i++) {
            Thread.sleep(25);
        }
        EditText code = confirm.findViewById(R.id.mc_code);
        // (ButterKnife takes one click per turn of the main loop.)
        shadowOf(Looper.getMainLooper()).idle();
        // Prefixing the real code with x makes it wrong, which must give the code-error toast
        // before the right code is tried.
        code.setText("x" + server.sentSms("13800001001"));
        confirm.findViewById(R.id.btn_sure).performClick();
        await("loginFailed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.im_msg_code_error), toast());
        // The unaltered code must complete the login and start the main screen.
        code.setText(server.sentSms("13800001001"));
        confirm.findViewById(R.id.btn_sure).performClick();
        await("loginOKII");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened(BAMainActivity.class) != null);
    }
}
