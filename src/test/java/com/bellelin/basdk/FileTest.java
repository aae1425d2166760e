package com.bellelin.basdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import imstub.Packet;

/**
 * File transfer through UploadManager and AttachDownloadManager against the stand-in's file
 * server, after a login through BAIMManager.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTest extends StandInTestBase {

    /** "ok" or "failed <code>", as the listeners report. */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadFailed(BAAttach attach, int code) {
            results.add("failed " + code);
        }

        @Override
        public void onUploading(BAAttach attach, int percent) {
        }

        @Override
        public void onUploadOk(BAAttach attach) {
            results.add("ok");
        }
    };

    private final DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onDownloadFailed(BAAttach attach, int code) {
            results.add("failed " + code);
        }

        @Override
        public void onDownloading(BAAttach attach, int percent) {
        }

        @Override
        public void onDownloadOk(BAAttach attach) {
            results.add("ok");
        }
    };

    private BAAttach attach(String id, File file, byte[] data) throws Exception {
        BAAttach attach = new BAAttach();
        attach.setAttachId(id);
        attach.setAttachType(2);
        attach.setLocalPath(file.getPath());
        attach.setFileSize(data.length);
        attach.setFileMd5(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
        return attach;
    }

    private String result() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void uploadResumesAndDownloadGivesTheSameBytes() throws Exception {
        BAIMManager.getInstance().login2(params("alice", "alice123"));
        await("loginOKII");
        byte[] data = new byte[10000];
        new Random(7).nextBytes(data);
        File source = File.createTempFile("upload", ".bin");
        Files.write(source.toPath(), data);
        BAAttach upload = attach("F-1", source, data);

        // An earlier upload of the same file stopped after two chunks.
        Socket earlier = new Socket("127.0.0.1", Integer.parseInt(BAIMManager.getInstance().getLoginInfo()
                .getProperty("fileserver_info").split(",")[1]));
        earlier.getOutputStream().write(new Packet(624).prop("fguid", "F-1").prop("fname", "upload.bin")
                .prop("fmd5", upload.getFileMd5()).prop("fsize", data.length).toBytes());
        for (int offset = 0; offset < 8192; offset += 4096) {
            Packet chunk = new Packet(625).prop("fguid", "F-1").prop("fpointer", offset);
            chunk.content = Arrays.copyOfRange(data, offset, offset + 4096);
            earlier.getOutputStream().write(chunk.toBytes());
        }
        earlier.close();

        UploadManager.getInstance().upload(upload, uploadListener);
        assertEquals("ok", result());

        File target = new File(source.getParentFile(), "download-" + source.getName());
        AttachDownloadManager.getInstance().download(attach("F-1", target, data), downloadListener);
        assertEquals("ok", result());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        AttachDownloadManager.getInstance().download(attach("NO-SUCH-FILE", new File(target.getPath() + "2"), data),
                downloadListener);
        assertEquals("failed 1", result());
    }
}
