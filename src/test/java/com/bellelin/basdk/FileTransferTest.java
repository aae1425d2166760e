/*
 * Drives attachment transfer end to end: each test logs an account in through BAIMManager against
 * a freshly started ImServer, then sends files with UploadManager and fetches them with
 * AttachDownloadManager. Listener callbacks turn each progress, success or failure into a string
 * on one queue, which the tests read in order through next() or nextOutcome(), idling the main
 * looper between polls. start() must finish its login before any transfer, and stop() with
 * resetSdk() clears the SDK singletons so each test begins with no SDK state from earlier tests.
 */
package com.bellelin.basdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.service.BAMainService;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.crypto.FieldCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import imstub.ImServer;

/**
 * Attachments sent and fetched through UploadManager and AttachDownloadManager, as the chat
 * screens do, against the file server the IM stand-in names at login.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the upload and download listeners and the failure receiver, and drained one entry
     * at a time by next(), so assertions see events in arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private ImServer server;
    /**
     * Set by the login broadcast receiver; start() polls it to know when the session is ready.
     */
    private boolean loggedIn;

    /**
     * The SDK's process-wide singletons live on between tests here (one Robolectric sandbox), bound
     * to an earlier test's application and service: each test starts them afresh, as a new process.
     */
    private static void resetSdk() throws Exception {
        // Nulling each static "instance" field makes the next getInstance() build a new object
        // bound to the current test's application and service.
        for (Class<?> singleton : new Class<?>[]{BAIMManager.class, SdkManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void start() throws Exception {
        StandInTestBase.stopListening(app);
        resetSdk();
        server = new ImServer(new File("stubs/imstub/users.txt"), 0, 0, 0);
        server.start();
        app.getContentResolver().acquireContentProviderClient("com.bellelin.imm.provider").close();
        BAMainService service = Robolectric.setupService(BAMainService.class);
        // Any bindService for BAMainService is answered with this service's binder, so the SDK
        // binds to the service set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BAMainService.class), service.onBind(null));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedIn = true;
            }
        }, new IntentFilter("com.bellelin.imm.loginOKII"), Context.RECEIVER_NOT_EXPORTED);
        BAIMManager.getInstance().init(app);
        // Runs the work init queued on the main looper before login is called.
        shadowOf(Looper.getMainLooper()).idle();
        BALoginParams params = new BALoginParams();
        params.setAddress("127.0.0.1");
        // The server's port is read back here; the login must go to wherever this server listens.
        params.setPort(server.getPort());
        params.setAccount("alice");
        params.setPassword(FieldCodec.encode("alice123"), 1);
        params.setDeviceType(5);
        params.setLoginStatus(10);
        BAIMManager.getInstance().login(params);
        // Waits up to 200 rounds of 25 ms, about 5 s. It does not fail by itself; a login that
        // never arrives surfaces later as "no transfer event".
        for (int i = 0; i < 200 && !loggedIn; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void stop() throws Exception {
        // The SDK is stopped before the server so it does not go on working against a closed
        // server while the test tears down.
        SdkManager.getInstance().stop();
        server.stop();
        resetSdk();
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable: two files of the same size hold the
        // same bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The next upload or download event, e.g. "ok", "failed -4", "uploading 40". */
    private String next() throws InterruptedException {
        // Polls for about 10 s, 400 rounds of 25 ms. Callbacks only run when the main looper is
        // idled, so idling comes before each poll.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll();
            if (event != null) {
                return event;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no transfer event");
    }

    /**
     * Progress is ignored here, so next() after a download returns only "ok" or "failed <code>".
     */
    private final DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onDownloading(BAAttach attach, int percent) {
        }

        @Override
        public void onDownloadOk(BAAttach attach) {
            events.add("ok");
        }

        @Override
        public void onDownloadFailed(BAAttach attach, int code) {
            events.add("failed " + code);
        }
    };

    /**
     * cancelAtPercent is the progress value at which the upload is cancelled from inside its own
     * progress callback; tests pass -1 when no cancel is wanted.
     */
    private UploadListener uploadListener(final int cancelAtPercent) {
        return new UploadListener() {
            @Override
            public void onUploadFailed(BAAttach attach, int code) {
                events.add("failed " + code);
            }

            @Override
            public void onUploading(BAAttach attach, int percent) {
                events.add("uploading " + percent);
                if (percent == cancelAtPercent) {
                    UploadManager.getInstance().cancelUpload(attach);
                }
            }

            @Override
            public void onUploadOk(BAAttach attach) {
                events.add("ok");
            }
        };
    }

    private BAMessage sendAttach(File file, int type, int cancelAtPercent) {
        BAUser bob = new BAUser();
        bob.setID("1002");
        bob.setName("Bob Chen");
        // The recipient is account 1002; the returned message describes the attachment, and the
        // tests later parse it back out on the receiving side.
        BAMessage message = UploadManager.getInstance().sendAttach(bob, file.getPath(), type, false, uploadListener(cancelAtPercent));
        BAIMManager.getInstance().saveMessage(message);
        return message;
    }

    private String nextOutcome() throws InterruptedException {
        String event = next();
        // Skips any number of "uploading" events, including none, and returns the first success or
        // failure.
        while (event.startsWith("uploading")) {
            event = next();
        }
        return event;
    }

    /** The receiver takes the attachment from the message and downloads it by its id. */
    @Test
    public void uploadedFileDownloadsByIdFromTheMessage() throws Exception {
        // 3 * 4096 + 1500 = 13788 bytes.
        File sent = file("report.bin", 3 * 4096 + 1500);
        BAMessage message = sendAttach(sent, 0, -1);
        // Only the first progress value is checked exactly; later ones are skipped by
        // nextOutcome().
        assertEquals("uploading 29", next());
        assertEquals("ok", nextOutcome());

        // Parsing the sent message is how the receiving side learns the attachment ID.
        List<BAAttach> attaches = BAUtils.parseAttachments(message);
        assertEquals(1, attaches.size());
        BAAttach received = attaches.get(0);
        File target = new File(app.getFilesDir(), "inbox/report.bin");
        received.setLocalPath(target.getPath());
        AttachDownloadManager.getInstance().download(received, downloadListener);
        assertEquals("ok", next());
        // A byte-for-byte match shows the download returned exactly what was uploaded.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(target.toPath()));
    }

    /** A folder (type 1) travels as a zip and is unpacked where the download lands. */
    @Test
    public void folderIsUnzippedWhereTheDownloadLands() throws Exception {
        File zip = new File(app.getFilesDir(), "notes.zip");
        // A single entry under "notes/" stands in for the folder's contents.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("notes/a.txt"));
        out.write("first".getBytes(StandardCharsets.UTF_8));
        out.close();
        // Type 1 marks the attachment as a folder.
        BAMessage message = sendAttach(zip, 1, -1);
        assertEquals("ok", nextOutcome());

        BAAttach received = BAUtils.parseAttachments(message).get(0);
        File target = new File(app.getFilesDir(), "inbox/notes");
        received.setLocalPath(target.getPath());
        AttachDownloadManager.getInstance().download(received, downloadListener);
        assertEquals("ok", next());
        // The entry keeps its path under the download target, so "notes/a.txt" lands in
        // inbox/notes/notes/a.txt.
        assertEquals("first", new String(Files.readAllBytes(new File(target, "notes/a.txt").toPath()), StandardCharsets.UTF_8));
        // The zip the download wrote next to the target, at target path + ".zip", must be removed
        // after unpacking.
        assertFalse(new File(target.getPath() + ".zip").exists());
    }

    @Test
    public void downloadOfUnknownIdReportsTheServersError() throws Exception {
        BAAttach attach = new BAAttach();
        // A freshly generated ID that the server has never stored.
        attach.setAttachId(BAUtils.newGuid());
        File target = new File(app.getFilesDir(), "inbox/missing.bin");
        attach.setLocalPath(target.getPath());
        AttachDownloadManager.getInstance().download(attach, downloadListener);
        // The server's error code is handed to the listener unchanged.
        assertEquals("failed 1", next());
        // A failed download leaves no file at the target.
        assertFalse(target.exists());
    }

    /** The screen that asked for a download is left before it fails; asked again, it starts anew. */
    @Test
    public void downloadFailedAfterItsScreenLeftCanBeAskedAgain() throws Exception {
        // Turns the manager's failure broadcast into a queue event so it can be checked apart from
        // listener callbacks.
        BroadcastReceiver failed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("broadcast failed");
            }
        };
        app.registerReceiver(failed, new IntentFilter("com.bellelin.imm.OnAttachDownloadFailed"), Context.RECEIVER_NOT_EXPORTED);
        BAAttach attach = new BAAttach();
        attach.setAttachId(BAUtils.newGuid());
        attach.setLocalPath(new File(app.getFilesDir(), "inbox/gone.bin").getPath());
        AttachDownloadManager manager = AttachDownloadManager.getInstance();
        // Plays a screen that is closed before the answer arrives; it records nothing, so any
        // queue event must come from the broadcast.
        DownloadListener2 leftScreen = new DownloadListener2() {
            @Override
            public void onDownloading(BAAttach attach, int percent) {
            }

            @Override
            public void onDownloadOk(BAAttach attach) {
            }

            @Override
            public void onDownloadFailed(BAAttach attach, int code) {
            }
        };
        // The manager reports under its lock: the screen is gone before the server's answer is handled.
        synchronized (manager) {
            // Registering and removing the listener in one locked block means the server's answer
            // cannot be handled between the two calls.
            manager.download(attach, leftScreen);
            manager.removeListener(attach.getAttachId(), leftScreen);
        }
        // With no listener left, the failure still reaches the app through the broadcast.
        assertEquals("broadcast failed", next());
        // Unregistering first means the second failure can only show up through downloadListener.
        app.unregisterReceiver(failed);

        // (once the failure is handled in full)
        synchronized (manager) {
            // A "failed 1" here shows that the first request was cleared, not left pending, so the
            // same ID starts anew.
            manager.download(attach, downloadListener);
        }
        assertEquals("failed 1", next());
    }

    /** Cancelled after two of five chunks; sent again, it goes on from the third. */
    @Test
    public void interruptedUploadResumesFromTheServersPoint() throws Exception {
        // 5 * 4000 = 20000 bytes.
        File sent = file("video.bin", 5 * 4000);
        // Cancels when progress reports 40, after the second of five 4000-byte chunks.
        BAMessage message = sendAttach(sent, 0, 40);
        assertEquals("uploading 20", next());
        assertEquals("uploading 40", next());
        // The cancel ends the upload with code -4.
        assertEquals("failed -4", next());
        // the stand-in has stored what came before the connection closed
        Thread.sleep(200);

        // The attachment is rebuilt from the message and given back its local file and type, which
        // upload() needs to read and send the file again.
        BAAttach attach = BAUtils.parseAttachments(message).get(0);
        attach.setLocalPath(sent.getPath());
        attach.setAttachType(message.getType());
        UploadManager.getInstance().upload(attach, uploadListener(-1));
        // The first progress is 61, past 40; a restart from zero would report 20 first, so the
        // upload went on from what the server already held.
        assertEquals("uploading 61", next());
        assertEquals("ok", nextOutcome());
    }
}
