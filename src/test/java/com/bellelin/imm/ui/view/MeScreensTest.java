package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.BATimeSelector;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.ui.widget.NoScrollViewPager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import imstub.Packet;

/** The Me tab's screens against the IM stand-in, logged in as alice through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest extends StandInTestBase {

    @Before
    public void logIn() throws Exception {
        // Every test starts from a session opened the way a user opens it, so the screens find
        // alice logged in as user 1001.
        logInAsAliceFromLoginScreen();
    }

    @Test
    public void meTabShowsTheUserAndOpensTheSettings() {
        BAMainActivity main = Robolectric.buildActivity(BAMainActivity.class).setup().get();
        ((NoScrollViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View self = main.findViewById(R.id.view_self_infos);
        assertEquals("Alice Liu", ((TextView) self.findViewById(R.id.tv_user_name)).getText().toString());
        main.findViewById(R.id.view_self_settings).performClick();
        // The started-activity queue may hold other intents, so it is drained until one names
        // BASettingsActivity or it runs out; a null afterwards means the click started no settings
        // screen.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                && !BASettingsActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
        }
        assertTrue(next != null);
    }

    @Test
    public void signatureIsSavedThroughTheServer() throws Exception {
        BAModifyNoteActivity screen = Robolectric.buildActivity(BAModifyNoteActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_change_note_edit)).setText("out of office");
        // The title bar's right button saves; the screen is already finishing right after the
        // click while the server round trip runs in the background, hence the poll below.
        screen.findViewById(R.id.tv_title_right_fun1).performClick();
        assertTrue(screen.isFinishing());
        // Polls at most 200 times with a 25 ms sleep, about 5 seconds, idling the main looper each
        // time so callbacks posted by the server's answer run; a timeout surfaces as the wrong
        // note in the assertion after the loop.
        for (int i = 0; i < 200 && !"out of office".equals(BADataHelper.getUserById(app, "1001").getNote()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("out of office", BADataHelper.getUserById(app, "1001").getNote());
    }

    @Test
    public void noteAndJobChangedAreKeptAndShownOnAnotherUsersCard() throws Exception {
        BAModifyNoteActivity note = Robolectric.buildActivity(BAModifyNoteActivity.class).setup().get();
        ((EditText) note.findViewById(R.id.et_change_note_edit)).setText("out of office");
        note.findViewById(R.id.tv_title_right_fun1).performClick();
        BASelfDetailActivity profile = Robolectric.buildActivity(BASelfDetailActivity.class).setup().get();
        profile.findViewById(R.id.view_user_job_item).performClick();
        // The job is typed into a dialog through the helper ContactScreensTest also uses for the
        // latest dialog.
        ContactScreensTest.enterInLatestDialog("Engineer");
        // (the server answers each change)
        await("onUserInfosChanged");
        // One await per change, the note and the job, so both are on the server before alice logs
        // out.
        await("onUserInfosChanged");
        BAIMManager.getInstance().logout();
        await("ActiveLogout");

        // Bob logs in (on his phone: no copy of Alice's user; the organisation stored at login names
        // the users only); Alice's card asks for her info.
        BADataHelper.userCache.clear();
        logInThroughSdk("bob", "bob123");
        // Config is loaded and the organisation fetched by hand, since Bob logs in through the SDK
        // and not the login screen.
        ImConfig.getInstance().loadFromSdk();
        BAIMManager.getInstance().getEntireOrg();
        await("getEntireOrgDone");
        BAUserDetailActivity card = Robolectric.buildActivity(BAUserDetailActivity.class,
                new Intent(app, BAUserDetailActivity.class).putExtra("contactID", "1001")).setup().get();
        // The card for contact 1001 asks for her info; once that answer is in, the job row and the
        // stored note must carry what Alice saved.
        await("fetchUserInfos");
        assertEquals("Engineer", ((TextView) card.findViewById(R.id.view_user_job_item).findViewById(R.id.tv_item_info)).getText().toString());
        assertEquals("out of office", BADataHelper.getUserById(app, "1001").getNote());
    }

    /**
     * Fills old, new and confirm fields, the same new password in the last two, and submits
     * through the title bar's right button; the tests then await onPwdChangeSuccess or
     * onPwdChangeFailed.
     */
    private void changePassword(String oldPassword, String newPassword) {
        BAModifyPasswordActivity screen = Robolectric.buildActivity(BAModifyPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.act_old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.act_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.act_confirm_password)).setText(newPassword);
        screen.findViewById(R.id.tv_title_right_fun1).performClick();
    }

    /** The stand-in's login answer for the account and password. */
    private int loginResult(String account, String password) throws Exception {
        // Uses a socket of its own, apart from the app's session, and reads only the result field
        // of the first answer packet; the tests treat 0 as an accepted login.
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            // The account goes in the fifth parameter and the password, encoded with FieldCodec,
            // in the seventh; every other parameter is empty.
            socket.getOutputStream().write(new Packet(8).param("").param("").param("").param("").param(account).param("")
                    .param(FieldCodec.encode(password)).param("").toBytes());
            return Packet.read(new DataInputStream(socket.getInputStream())).result;
        }
    }

    @Test
    public void passwordChangedWithTheRightOldOneLogsInWithTheNewOne() throws Exception {
        changePassword("alice123", "newsecret");
        await("onPwdChangeSuccess");
        // Both checks matter: the new password must log in and the old one must no longer.
        assertEquals(0, loginResult("alice", "newsecret"));
        assertTrue(loginResult("alice", "alice123") != 0);
    }

    @Test
    public void wrongOldPasswordShowsTheError() throws Exception {
        changePassword("wrong", "newsecret");
        await("onPwdChangeFailed");
        // The toast is posted after the failure event, so the looper is idled before reading it;
        // the toast has its own view, so the text comes from its tv_toast_content.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.im_old_pwd_check_failed), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
        // A failed change leaves alice's old password valid.
        assertEquals(0, loginResult("alice", "alice123"));
    }

    @Test
    public void chosenTextSizeIsKept() {
        BAChatTextSizeSettingActivity screen = Robolectric.buildActivity(BAChatTextSizeSettingActivity.class).setup().get();
        // Finishing and rebuilding the screen checks that the choice survives in a new instance,
        // not only in the first one's views.
        screen.findViewById(R.id.ll_text_size_big).performClick();
        screen.finish();
        BAChatTextSizeSettingActivity again = Robolectric.buildActivity(BAChatTextSizeSettingActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.iv_text_size_big).isShown());
        assertFalse(again.findViewById(R.id.iv_text_size_normal).isShown());
    }

    @Test
    public void remindersSwitchedOffStayOff() {
        BAReminderSettingsActivity screen = Robolectric.buildActivity(BAReminderSettingsActivity.class).setup().get();
        screen.findViewById(R.id.iv_sound_switcher).performClick();
        screen.findViewById(R.id.iv_vibrate_switcher).performClick();
        screen.finish();
        BAReminderSettingsActivity again = Robolectric.buildActivity(BAReminderSettingsActivity.class).setup().get();
        for (int id : new int[]{R.id.iv_sound_switcher, R.id.iv_vibrate_switcher}) {
            // The switchers are ImageViews whose state shows only in their image, so the
            // drawable's source resource is compared.
            assertEquals(R.drawable.im_switcher_close,
                    shadowOf(((ImageView) again.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        // Besides the icons, both SDK manager flags must read false after the two clicks.
        assertFalse(BAIMManager.getInstance().isNotifyEnabled());
        assertFalse(BAIMManager.getInstance().isSoundEnabled());
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        BASettingsActivity settings = Robolectric.buildActivity(BASettingsActivity.class).setup().get();
        // Settings rows are found by position under the content root's first child, the logout row
        // being the last; a row added after it would change what this clicks.
        ViewGroup list = (ViewGroup) settings.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) list.getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("ActiveLogout");
        assertFalse(BAIMManager.getInstance().isOnline());
        // After the logout event the session is offline, the login screen is the next activity
        // started and settings is finishing.
        assertEquals(BALoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutFromTheSettingsShowsTheManifestsVersion() {
        BASettingsActivity settings = Robolectric.buildActivity(BASettingsActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Child 4 of the same root is the about row; the about screen is built from the started
        // intent so it gets whatever extras settings put in.
        root.getChildAt(4).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(BAAboutActivity.class.getName(), about.getComponent().getClassName());
        BAAboutActivity screen = Robolectric.buildActivity(BAAboutActivity.class, about).setup().get();
        // The version name followed by the version code in parentheses.
        assertEquals("5.6.4(560400)", ((TextView) screen.findViewById(R.id.tv_app_version)).getText().toString());
    }

    @Test
    public void profileOpensTheQrCodeWhichDecodesToTheUsersCode() throws Exception {
        BASelfDetailActivity profile = Robolectric.buildActivity(BASelfDetailActivity.class).setup().get();
        assertShownUnder(profile.findViewById(R.id.view_user_infos_title), profile.findViewById(R.id.ll_self_photo),
                profile.findViewById(R.id.view_user_name_item), profile.findViewById(R.id.view_user_birth_item));
        profile.findViewById(R.id.ll_qrcode).performClick();
        Intent qr = shadowOf(app).getNextStartedActivity();
        assertEquals(BAQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        BAQRCodeActivity screen = Robolectric.buildActivity(BAQRCodeActivity.class, qr).setup().get();
        assertEquals("Alice Liu", ((TextView) screen.findViewById(R.id.qr_name)).getText().toString());
        ImageView image = screen.findViewById(R.id.qr_image);
        // The QR bitmap is set after background work; polls up to about 5 s until the image holds
        // a BitmapDrawable.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ZXing reads ARGB pixels: the bitmap is copied row by row with a stride equal to its
        // width, turned into luminance, binarised with HybridBinarizer and decoded as a QR code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The payload is XML holding app 1, the session ssid from ImConfig and alice's user id
        // 1001.
        assertEquals("<qrcode><app>1</app><ssid>" + ImConfig.getInstance().getSsid() + "</ssid><userid>1001</userid></qrcode>", text);
    }

    @Test
    public void pcLoggedInByScanIsShownSetAndEndedFromThePhone() throws Exception {
        BAMainActivity main = Robolectric.buildActivity(BAMainActivity.class).setup().get();
        // This socket plays the PC client; the 5 s read timeout makes each Packet.read below throw
        // instead of blocking the test forever.
        try (Socket pc = new Socket("127.0.0.1", server.getPort())) {
            pc.setSoTimeout(5000);
            pc.getOutputStream().write(new Packet(266).toBytes());
            DataInputStream in = new DataInputStream(pc.getInputStream());
            String guid = Packet.read(in).arg(0);
            BAIMManager.getInstance().sendRemoteRecord(guid, ImConfig.getInstance().getDomain(), FieldCodec.encode("alice123"));
            // The PC socket then gets command code 8, the same code loginResult sends as its
            // login, and OnlineChange reaches the phone.
            assertEquals(8, Packet.read(in).cmdCode);
            await("OnlineChange");
            shadowOf(Looper.getMainLooper()).idle();
            TextView status = main.findViewById(R.id.tv_pc_offline_setting);
            // The main screen's PC status line shows the notifications-on text and, tapped, starts
            // PcOfflineSettingActivity; that screen is built here since Robolectric only records
            // the intent.
            assertEquals(app.getString(R.string.im_pc_online_notification_open), status.getText().toString());
            status.performClick();
            assertEquals(PcOfflineSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            PcOfflineSettingActivity screen = Robolectric.buildActivity(PcOfflineSettingActivity.class).setup().get();
            ((Switch) screen.findViewById(R.id.swch_is_offline_push)).setChecked(false);
            await("offlinePushChange");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(SettingsStore.getInstance().getNotifyEnabled());
            assertEquals(app.getString(R.string.im_pc_online_notification_close), status.getText().toString());
            screen.findViewById(R.id.tv_logout_pc).performClick();
            // The logout menu is a RecyclerView in a dialog; idling lays out its rows before row 1
            // is clicked, since getChildAt has no rows before layout.
            RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            shadowOf(Looper.getMainLooper()).idle();
            menu.getChildAt(1).performClick();
            // The PC socket gets command code 11; after the next OnlineChange the settings screen
            // finishes and the status line is gone.
            assertEquals(11, Packet.read(in).cmdCode);
            await("OnlineChange");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
            assertEquals(View.GONE, status.getVisibility());
        }
    }

    @Test
    public void pickedPhotoIsUploadedAndShownFromTheWebServer() throws Exception {
        // Grants storage and camera permissions before the photo menu is used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picked = new File(Environment.getExternalStorageDirectory(), "small.jpg");
        picked.getParentFile().mkdirs();
        // A 160 by 160 solid red JPEG at quality 100 is the picture the gallery returns; solid red
        // makes the later pixel check clear-cut.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        BASelfDetailActivity profile = Robolectric.buildActivity(BASelfDetailActivity.class).setup().get();
        profile.findViewById(R.id.ll_self_photo).performClick();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the photo menu leads to the gallery, as the results fed below show.
        menu.getChildAt(1).performClick();
        // The gallery gives the picture, the crop screen writes its result where it is asked to.
        ShadowActivity shadow = shadowOf(profile);
        // Results are fed in the order the screen asks: the gallery's with the file's Uri, then
        // the crop screen's with an empty intent, since the crop writes to the path the screen
        // gave it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The picture comes back from the web server (red) and replaces the drawn initial (50 px).
        ImageView photo = profile.findViewById(R.id.ll_self_photo).findViewById(R.id.iv_user_photo_item);
        // Polls, up to about 5 s, while the photo still has the 50 px width of the drawn initial.
        for (int i = 0; i < 200 && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 50; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String pic = BADataHelper.getUserById(app, "1001").getPic();
        assertTrue(pic.startsWith("/upload/"));
        // The downloaded copy sits in StoragePaths.photoDir under the server path's last segment
        // plus "_tmpPic"; a pic of /upload/ab.jpg is read from photoDir + "ab.jpg_tmpPic".
        Bitmap shown = BitmapFactory.decodeFile(StoragePaths.photoDir + pic.substring(pic.lastIndexOf('/') + 1) + "_tmpPic");
        // The centre pixel (80, 80) is checked with margins, red above 200 and green below 60,
        // since JPEG shifts pure red slightly.
        assertTrue(Color.red(shown.getPixel(80, 80)) > 200 && Color.green(shown.getPixel(80, 80)) < 60);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 50);
        picked.delete();
    }

    @Test
    public void birthdayChosenIsSavedAndShownAfterReopening() throws Exception {
        BASelfDetailActivity profile = Robolectric.buildActivity(BASelfDetailActivity.class).setup().get();
        // The date is set through reflection on the private birthSelector field instead of
        // scrolling its wheels; the dialog's select button then confirms it.
        Field selector = BASelfDetailActivity.class.getDeclaredField("birthSelector");
        selector.setAccessible(true);
        ((BATimeSelector) selector.get(profile)).setSelectedDate("1990-05-01");
        profile.findViewById(R.id.view_user_birth_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        // The poll waits for this millis value in the store; the expected text is then made from
        // it with DateUtil.formatMillis.
        long birthday = DateUtil.parseUtcMillis("1990-05-01", "yyyy-MM-dd");
        for (int i = 0; i < 200 && BADataHelper.getUserById(app, "1001").getBirthday() != birthday; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BASelfDetailActivity again = Robolectric.buildActivity(BASelfDetailActivity.class).setup().get();
        assertEquals(DateUtil.formatMillis(birthday, "yyyy-MM-dd"), ((TextView) again.findViewById(R.id.view_user_birth_item)
                .findViewById(R.id.tv_item_info)).getText().toString());
    }

    @Test
    public void pcSwitchTappedWhileOfflineIsTurnedBackAndKeepsItsHint() throws Exception {
        PcOfflineSettingActivity screen = Robolectric.buildActivity(PcOfflineSettingActivity.class).setup().get();
        Switch push = screen.findViewById(R.id.swch_is_offline_push);
        TextView hint = screen.findViewById(R.id.tv_push_dir);
        // State and hint are captured while online, to compare after the failed tap.
        boolean wasOn = push.isChecked();
        String shown = hint.getText().toString();
        BAIMManager.getInstance().logout();
        await("ActiveLogout");
        // This poll does not idle the main looper; it only waits, up to about 5 s, for isOnline to
        // turn false.
        for (int i = 0; i < 200 && BAIMManager.getInstance().isOnline(); i++) {
            Thread.sleep(25);
        }
        assertFalse(BAIMManager.getInstance().isOnline());
        push.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapped offline, the switch returns to its earlier state, the hint keeps its text and the
        // fail toast shows.
        assertEquals(wasOn, push.isChecked());
        assertEquals(shown, hint.getText().toString());
        assertEquals(app.getString(R.string.fail), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
    }

    @Test
    public void februaryChosenForABirthdayOnThe31stStaysInFebruary() throws Exception {
        // The birthday 2000-01-31 is sent as the profile sends it; the open profile hears of it.
        Robolectric.buildActivity(BASelfDetailActivity.class).setup();
        // The birthday goes to user 1001, alice herself, as a BIRTHDAY field holding the millis as
        // a decimal string; the poll waits until the store has that exact value.
        Map<String, String> fields = new HashMap<>();
        long birthday = DateUtil.parseUtcMillis("2000-01-31", "yyyy-MM-dd");
        fields.put("BIRTHDAY", String.valueOf(birthday));
        BAIMManager.getInstance().sendCustomMessage("1001", fields);
        for (int i = 0; i < 200 && BADataHelper.getUserById(app, "1001").getBirthday() != birthday; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BASelfDetailActivity profile = Robolectric.buildActivity(BASelfDetailActivity.class).setup().get();
        profile.findViewById(R.id.view_user_birth_item).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        NumberPicker months = selector.findViewById(R.id.month_pv);
        // The wheel holds indexes, so the shown month is read from the displayed-value array at
        // the current index; index 0 shows 01.
        assertEquals("01", months.getDisplayedValues()[months.getValue()]);
        // The month wheel turned from 01 to 02 (as a scroll reports it), then "select".
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        // Index 1 is month 02, and true makes the picker notify its listener as a scroll does;
        // idleFor then moves the looper clock one second so delayed work runs.
        scroll.invoke(months, 1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        selector.findViewById(R.id.tv_select).performClick();
        // February 2000 has no 31st, so the day drops to the month's last day, 29, as 2000 is a
        // leap year (divisible by 400).
        assertEquals("2000-02-29", ((TextView) profile.findViewById(R.id.view_user_birth_item)
                .findViewById(R.id.tv_item_info)).getText().toString());
    }
}
