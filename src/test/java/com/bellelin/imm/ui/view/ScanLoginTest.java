/*
 * Runs the QR scanner on a PNG of a generated code in place of the camera, then checks where each
 * kind of scanned text leads. The image-based helper draws the text as a 300x300 QR image and
 * saves it to a temp file. It then starts the scanner, clicks the last child of its scan fragment
 * to open a picker, and returns the file as the picked result. The text-only helper reaches the
 * scanner through the recent chats' "+" popup and returns whatever the app starts next. The tests
 * cover a PC login code confirmed over a socket to the test server, a plain URL, and server
 * settings typed into the login settings screen.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellelin.basdk.StandInTestBase;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.fragment.RecentMessageFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import imstub.Packet;

/** Scanning QR codes (from an image given to the scanner stand-in), and a PC's login by scan code. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest extends StandInTestBase {

    /**
     * Runs before every test, so each scan starts from a logged-in session set up by the inherited
     * helper.
     */
    @Before
    public void logIn() throws Exception {
        logInAsAliceFromLoginScreen();
    }

    /** Opens the scanner, picks an image of a QR code holding the text, and gives the scanner. */
    private BAScanCodeZxingActivity scan(Intent start, String text) throws Exception {
        // The encoder returns a 300x300 BitMatrix in which a set bit marks a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // BitMatrix.get and setPixel both take x first, so the image is not transposed.
                // Set bits become black and clear bits white.
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG because the format is lossless.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner is built with the caller's start intent, so it sees the same extras a real
        // caller would pass. setup() runs it through create, start and resume.
        BAScanCodeZxingActivity scanner = Robolectric.buildActivity(BAScanCodeZxingActivity.class, start).setup().get();
        ViewGroup fragment = (ViewGroup) scanner.getSupportFragmentManager().findFragmentById(R.id.view_scan_fragment).getView();
        // The test relies on the fragment's last child being the control that opens the image
        // picker, because the next step expects an activity started for a result.
        fragment.getChildAt(fragment.getChildCount() - 1).performClick();
        ShadowActivity shadow = shadowOf(scanner);
        // Answering with the exact intent that was started lets Robolectric match the request
        // code. The returned data Uri points at the temp PNG.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Idling the main looper runs the decode and the hand-off that follows, after which the
        // scanner is expected to be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        file.delete();
        return scanner;
    }

    /** The screen that scanning the text from the recent chats' "+" menu opens. */
    private Intent scan(String text) throws Exception {
        // The main-screen route grants both VIBRATE and CAMERA; the settings test grants only
        // CAMERA.
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.CAMERA);
        BAMainActivity main = Robolectric.buildActivity(BAMainActivity.class).setup().get();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof RecentMessageFragment) {
                // Only the recent chats tab gets clicked. If no such tab exists, the popup lookup
                // below has no "+" menu to find.
                tab.getView().findViewById(R.id.tv_title_right_fun1).performClick();
            }
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_popup_scan).performClick();
        Intent start;
        // getNextStartedActivity removes intents from the queue in order, so this loop discards
        // anything started before the scanner. If the queue empties first, it returns null and the
        // loop throws.
        while (!BAScanCodeZxingActivity.class.getName().equals((start = shadowOf(app).getNextStartedActivity()).getComponent().getClassName())) {
        }
        scan(start, text);
        // The next intent in the app-wide queue is the screen the scanner opened after decoding,
        // or null if it opened none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scannedPcCodeConfirmedOnThePhoneLogsThePcIn() throws Exception {
        // The socket acts as the PC client on loopback. The 5000 ms timeout makes every read fail
        // instead of hanging.
        try (Socket pc = new Socket("127.0.0.1", server.getPort())) {
            pc.setSoTimeout(5000);
            pc.getOutputStream().write(new Packet(266).toBytes());
            DataInputStream in = new DataInputStream(pc.getInputStream());
            // The first argument of the server's reply is the guid that is put into the scanned
            // login code.
            String guid = Packet.read(in).arg(0);
            // This is the tag-wrapped text the scanner is expected to treat as a PC login code,
            // with app 2 and the guid from the server.
            Intent confirm = scan("<qrcode><app>2</app><guid>" + guid + "</guid></qrcode>");
            assertEquals(BAScanCodeLoginActivity.class.getName(), confirm.getComponent().getClassName());
            // Robolectric records started activities without launching them, so the confirm screen
            // is built from its intent by hand.
            BAScanCodeLoginActivity screen = Robolectric.buildActivity(BAScanCodeLoginActivity.class, confirm).setup().get();
            screen.findViewById(R.id.bt_scan_code_test_login).performClick();
            // After the confirm click, the server is expected to push a packet with command 8 and
            // first argument "1001" to the PC socket.
            Packet login = Packet.read(in);
            assertEquals(8, login.cmdCode);
            assertEquals("1001", login.arg(0));
            // The loop waits at most 200 × 25 ms = 5 s, matching the socket timeout. Between
            // checks it idles the main looper so that work posted from other threads gets run.
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void codeThatIsNoLoginCodeShowsItsText() throws Exception {
        Intent page = scan("https://example.org/welcome");
        // The toast uses a custom view, so its text is read from tv_toast_content.
        assertEquals("https://example.org/welcome", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
        assertEquals(BAWebActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void serverSettingsScannedOnTheSettingsScreenFillItsFields() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BALoginSettingActivity settings = Robolectric.buildActivity(BALoginSettingActivity.class).setup().get();
        settings.findViewById(R.id.iv_scan).performClick();
        // The settings screen starts the scanner for a result. That same intent is reused so the
        // scanner runs with the settings screen's extras.
        Intent start = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The '#'-separated parts are expected to fill, in order, the ssid, address and port
        // fields.
        BAScanCodeZxingActivity scanner = scan(start, "example.org#127.0.0.1#7777");
        // The scanner's result is passed back by hand: the shadow records the code and intent the
        // scanner gave to setResult before finishing.
        shadowOf(settings).receiveResult(start, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("example.org", ((TextView) settings.findViewById(R.id.act_ssid)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) settings.findViewById(R.id.act_address)).getText().toString());
        assertEquals("7777", ((TextView) settings.findViewById(R.id.act_port)).getText().toString());
    }
}
