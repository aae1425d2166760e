/*
 * Uploads one attachment's local file over its own SyncClient connection. upload connects and
 * sends a query carrying the attachment id, name, file MD5, size and user id. On reply 627 it
 * streams the file in 4 KB chunks from the offset the server returns, then reads one more reply;
 * 628 counts as success, and 629 or a mismatched id as failure. Outcomes go through this class's
 * own UploadListener methods, which disconnect and then forward to the listener given to
 * setListener. Failure codes are -1 for no connection, -3 for a rejected or mismatched upload and
 * -4 for any exception, including a cancel during the chunk loop.
 */
package com.bellelin.basdk.upload;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.model.FileTransfer;
import com.bellelin.basdk.cmd.model.UserInfo;
import com.bellelin.basdk.cmd.request.FileChunkCommand;
import com.bellelin.basdk.cmd.request.FileUploadCommand;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseFST;
import com.bellelin.basdk.file.FileServerConnector;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.friend.SyncClient;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class AttachUploader implements UploadListener {

    private SyncClient connection;
    private BAAttach attach;
    private UploadListener listener;
    /**
     * Must be set before upload reaches the chunk loop, which calls isCancelled before each chunk.
     */
    private CancelChecker manager;

    /**
     * Each uploader creates its own SyncClient, so uploads running in parallel do not share a
     * connection.
     */
    public AttachUploader(BAAttach attach) {
        connection = new SyncClient();
        this.attach = attach;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setManager(AttachUploader.CancelChecker manager) {
        this.manager = manager;
    }

    public void upload() {
        if (!FileServerConnector.ensureConnected(connection)) {
            onUploadFailed(attach, -1);
            return;
        }

        try {
            BAResponse response = sendUploadQuery(connection, attach);
            // On a 627 reply, its fguid must name this attachment, compared ignoring case, and its
            // point is the byte offset to send from, so a non-zero point skips the bytes before
            // it.
            if (response.getCmdCode() == 627) {
                BAResponseFST fstResponse = new BAResponseFST(response);
                if (!fstResponse.getFguid().equalsIgnoreCase(attach.getAttachId())) {
                    onUploadFailed(attach, -3);
                    return;
                }

                uploadChunks(fstResponse.getPoint());

                // After the last chunk the final verdict arrives as a separate reply read here; a
                // first reply of 628 skips the chunk step altogether.
                response = connection.receive();
            }

            if (response.getCmdCode() == 628) {
                onUploadOk(attach);
            } else if (response.getCmdCode() == 629) {
                onUploadFailed(attach, -3);
            }
        } catch (Exception e) {
            // Any exception, from the query, the MD5, the file or a failed send, ends as code -4.
            Logger.logException("startUpload", e);
            onUploadFailed(attach, -4);
        }
    }


    private void uploadChunks(long offset) throws Exception {
        // With 4096-byte chunks, a 10000-byte file sent from offset 0 goes out as 4096, 4096 and
        // 1808 bytes, reporting 40, 81 and 100 percent.
        int chunkSize = 1024 * 4;
        byte[] content = new byte[chunkSize];
        Logger.logMessage("111", "9");
        RandomAccessFile raf = new RandomAccessFile(attach.getLocalPath(), "r");
        try {
            raf.seek(offset);
            int length;
            long totalLength = raf.length();
            while ((length = raf.read(content)) != -1) {
                // Checked before each send, so either the cancel flag or the disconnect done by
                // cancel stops the upload at the next chunk with an exception, which upload
                // reports as -4.
                if (manager.isCancelled() || !connection.isConnected()) {
                    throw new Exception();
                }

                // A short final read is copied into an array of its exact length so that stale
                // bytes from the previous chunk are not sent; full reads reuse the buffer.
                if (length == content.length) {
                    sendChunk(attach.getAttachId(), offset, length, content, connection);
                } else {
                    byte[] data = new byte[length];
                    System.arraycopy(content, 0, data, 0, length);
                    sendChunk(attach.getAttachId(), offset, length, data, connection);
                }
                Thread.sleep(5);
                offset += length;

                // Bytes sent so far over the whole file length, so a resumed upload starts above
                // 0; an empty file never enters the loop, so the division never sees a zero
                // length.
                int percent = (int) (100 * offset / totalLength);
                onUploading(attach, percent);
            }
        } finally {
            // Closing in finally releases the file even when a send fails or a cancel throws.
            raf.close();
        }
    }

    private static void sendChunk(String fileId, long offset,
                                  int contentLength, byte[] content, SyncClient connection)
            throws Exception {
        // The chunk is carried in FileTransfer fields: content holds the bytes, errorCode the byte
        // count, name the attachment id, size the offset and path the user id.
        FileTransfer ft = new FileTransfer();
        ft.setContent(content);
        ft.setErrorCode(contentLength);
        ft.setName(fileId);
        ft.setSize(offset);
        ft.setPath(BAIMManager.getInstance().getLoginInfo().getUserID());

        FileChunkCommand command = new FileChunkCommand(ft);
        // A send result of 0 or less counts as a failed chunk and aborts the whole upload.
        if (connection.send(command) <= 0) {
            throw new Exception();
        }
    }


    /**
     * The query travels in UserInfo fields as FileUploadCommand reads them: avatar is the
     * attachment id, nickname the attachment's name, email the file's MD5, sign the size and tel the user id.
     */
    private static BAResponse sendUploadQuery(SyncClient connection,
                                              BAAttach attach) throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setAvatar(attach.getAttachId());
        userInfo.setNickname(attach.getFileMd5());
        userInfo.setEmail(fileMd5(attach.getLocalPath()));
        userInfo.setSign(attach.getFileSize() + "");
        userInfo.setTel(BAIMManager.getInstance().getLoginInfo().getUserID());

        FileUploadCommand command = new FileUploadCommand(userInfo);
        return connection.sendRequest(command);
    }

    /** MD5 of the file's bytes, as hex, for the server to check the upload against. */
    private static String fileMd5(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Formatting the digest as a positive BigInteger with %032x pads with leading zeros, so
        // the hex is always 32 characters even when the digest starts with zero bytes.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    /**
     * Only closes the connection; the upload thread notices at the next isConnected check in the
     * chunk loop.
     */
    public void cancel() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onUploadFailed(BAAttach attach, int code) {
        // With no listener set, the result is dropped before the disconnect; UploadTask always
        // sets UploadManager as the listener.
        if (listener == null) {
            return;
        }
        connection.disconnect();
        listener.onUploadFailed(attach, code);
    }

    @Override
    public void onUploading(BAAttach attach, int percent) {
        if (listener == null) {
            return;
        }

        listener.onUploading(attach, percent);
    }

    @Override
    public void onUploadOk(BAAttach attach) {
        if (listener == null) {
            return;
        }
        connection.disconnect();
        listener.onUploadOk(attach);
    }

    /**
     * uploadChunks polls this before each chunk, and a true result aborts the upload with code -4.
     */
    public static interface CancelChecker {
        public boolean isCancelled();
    }
}
