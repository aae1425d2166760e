/*
 * Downloads one attachment from the file server over its own SyncClient: it connects, asks for the
 * file's status and info, prepares the local file, then streams data responses into a
 * FileDownloadWriter until it is complete. Folders, marked by source type 1, arrive as localPath
 * plus ".zip" and are unzipped into localPath afterwards. Results pass through the class's own
 * DownloadListener2 methods, which delete a partial file on failure, forward to the listener and
 * disconnect the client. The stream stops once cancel() has run or the CancelCheck reports
 * cancellation.
 */
package com.bellelin.basdk.download;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.request.FileErrorCommand;
import com.bellelin.basdk.cmd.request.FileProgressCommand;
import com.bellelin.basdk.cmd.request.FileStatusCommand;
import com.bellelin.basdk.cmd.model.FileMeta;
import com.bellelin.basdk.cmd.model.ItemDetail;
import com.bellelin.basdk.cmd.model.NamePair;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseFDD;
import com.bellelin.basdk.cmd.response.BAResponseFIF;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.file.FileDownloadWriter;
import com.bellelin.basdk.file.FileServerConnector;
import com.bellelin.basdk.friend.SyncClient;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 附件下载实现类.<br>
 * 一个<code>AttachDownloader</code>对象只服务于一个<code>BAAttach</code>.<br>
 * <br>
 * 文件夹以zip文件的形式下载，下载完成后再解压缩.<br>
 * <br>
 * 工作流程：<br>
 * A.创建下载器<br>
 * B.设置监听器<br>
 * C.设置中断检查<br>
 * D.开始下载文件
 */
public class AttachDownloader implements DownloadListener2 {

    /**
     * Set by cancel() and checked together with cancelCheck after each server response.
     */
    public boolean cancelled = false;
    private BAAttach attach;
    /**
     * One connection per downloader; the success and failure callbacks and cancel() disconnect it.
     */
    private SyncClient client;
    /**
     * Null until fetchFileInfo succeeds; it is opened on the target file before streaming and
     * closed afterwards.
     */
    private FileDownloadWriter fileInfo;
    private DownloadListener2 listener;
    /**
     * Called without a null check inside the response callback, so it must be set before
     * startDownload.
     */
    private AttachDownloader.CancelCheck cancelCheck;

    public AttachDownloader(BAAttach a) {
        client = new SyncClient();
        attach = a;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void setCancelCheck(AttachDownloader.CancelCheck cancelCheck) {
        this.cancelCheck = cancelCheck;
    }

    public void startDownload() {
        // A failed connection is reported as code -1 before any request is sent.
        if (!FileServerConnector.ensureConnected(client)) {
            onDownloadFailed(attach, -1);
            return;
        }

        try {
            // A null info is turned into an exception so it shares the -3 failure path with every
            // other error thrown while downloading.
            fileInfo = fetchFileInfo(attach.getAttachId(), client);
            if (fileInfo == null)
                throw new NullPointerException();
            downloadData();
        } catch (Exception e) { // 下载失败
            Logger.error("startDownload", e);
            onDownloadFailed(attach, -3);
        }
    }

    public void cancel() {
        // The flag ends the listen loop at the next response; the disconnect interrupts a transfer
        // that is waiting on the server.
        cancelled = true;
        if (client != null) {
            client.disconnect();
        }
    }

    private static FileDownloadWriter fetchFileInfo(String id,
                                                    SyncClient client) throws Exception {
        // The status request sends the attach id as key and the logged-in user ID as value.
        NamePair np = new NamePair();
        np.setKey(id);
        np.setValue(BAIMManager.getInstance().getLoginInfo().getUserID());
        FileStatusCommand cmd = new FileStatusCommand(np);
        BAResponse resp = client.sendRequest(cmd);
        // Only response code 630 carries file info; any other code returns null, which
        // startDownload reports as -3.
        if (resp.getCmdCode() == 630) {
            BAResponseFIF rfif = new BAResponseFIF(resp);
            return rfif.getFileInfo();
        }
        return null;
    }

    /**
     * Returns 0 when the transfer should go ahead and -1 when the file is already on disk under
     * the renamed path; downloadData sends the returned value as the FileMeta time.
     */
    private static long prepareFile(String url, BAAttach attach)
            throws IOException {
        String p = attach.getLocalPath();
        if (attach.getSourceType() == 1) {
            p += ".zip";
        }
        ensureParentDir(p);
        File destFile = new File(p);
        if (destFile.exists()) {
            // 文件已存在
            String afterRenamePath = BAUtils.getRenamedPath(attach.getLocalPath(), url);
            // When the target already exists, the attach's local path is switched to the renamed
            // one, and every later step (open, unzip, callbacks) uses that new path.
            attach.setLocalPath(afterRenamePath);
            File f = new File(attach.getSourceType() == 1 ? afterRenamePath + ".zip" : afterRenamePath);
            if (f.exists()) {
                // 文件已存在
                return -1;
            }
        } else {
            destFile.createNewFile();
        }

        return 0;
    }

    /**
     * 保证父文件存在
     */
    private static void ensureParentDir(String p) {
        // The parent is everything before the last "/", so "/sdcard/abc" gives "/sdcard"; p must
        // contain a "/", because lastIndexOf returns -1 otherwise and substring throws.
        String pd = p.substring(0, p.lastIndexOf("/"));
        File f = new File(pd);
        if (f.exists()) {
            // A plain file sitting where the parent directory belongs is deleted and replaced by a
            // directory.
            if (!f.isDirectory()) {
                f.delete();
                f.mkdirs();
            }
        } else {
            f.mkdirs();
        }

    }

    private void downloadData() throws Exception {
        if (fileInfo == null) {
            //文件不存在
            onDownloadFailed(attach, -3);
            return;
        }

        // A nonzero status from the server becomes the failure code unchanged.
        if (fileInfo.getStatus() != 0) {
            onDownloadFailed(attach, fileInfo.getStatus());
            return;
        }

        long fileTime = prepareFile(fileInfo.getUrl(), attach);
        // A file that is already present counts as a success, and nothing is transferred.
        if (fileTime == -1) {
            // 文件已存在
            onDownloadOk(attach);
            return;
        }

        // The time is 0 at this point, because the -1 result has already returned; the description
        // field carries the user ID.
        FileMeta fm = new FileMeta();
        fm.setName(attach.getAttachId());
        fm.setTime(fileTime);
        fm.setName(attach.getAttachId());
        fm.setDesc(BAIMManager.getInstance().getLoginInfo().getUserID());
        FileProgressCommand dm = new FileProgressCommand(fm);

        // The path is read again because prepareFile may have renamed it.
        String p = attach.getLocalPath();
        if (attach.getSourceType() == 1) {
            p += ".zip";
        }

        fileInfo.open(new File(p));
        try {
        client.sendAndListen(dm, new SyncClient.ResponseCallback() {
            // Start of the one-second progress window, kept per callback instance.
            long last = System.currentTimeMillis();
            @Override
            public boolean onResponse(BAResponse resp) throws Exception {
                short cmd = resp.getCmdCode();
                if (cmd == 625) { // 文件数据
                    BAResponseFDD rfdd = new BAResponseFDD(resp);
                    // A block with no data, or one naming a different attach, is dropped unwritten
                    // and returns false at once, without the cancel check.
                    if (rfdd.getData() != null
                            && rfdd.getData().getName()
                            .equalsIgnoreCase(attach.getAttachId())) {
                        fileInfo.write(rfdd.getData().getData());
                    } else {
                        return false;
                    }
                    long now = System.currentTimeMillis();
                    // Progress goes out at most once per second: with blocks at 0.3s, 0.8s and
                    // 1.2s after start, only the 1.2s block reports.
                    if (now - last > 1000) {
                        onDownloading(attach, fileInfo.getProgress());
                        last = now;
                    }
                    if (fileInfo.isComplete()) { // 下载完成
                        // The server is told the transfer is complete before unzipping, so an
                        // unzip failure does not undo that notice.
                        sendCompletion(); // 发送完成

                        if(attach.getSourceType() == 1){ // 需要解压缩,接着原文件路径
                            String zipPath = attach.getLocalPath() + ".zip";
                            if(unzip(attach.getLocalPath(),zipPath)){
                                new File(zipPath).delete(); //将压缩文件删除
                                onDownloadOk(attach); // callback
                            }else{
                                // Code -5 marks an unzip failure; onDownloadFailed then deletes
                                // the zip.
                                onDownloadFailed(attach, -5);
                            }
                        }else { // 不需要解压缩
                            onDownloadOk(attach);
                        }
                        return true;
                    } else {
                        return cancelled || cancelCheck.isCancelled();
                    }
                }
                // Non-data responses only check cancellation, so they end listening once either
                // flag is set.
                return cancelled || cancelCheck.isCancelled();
            }
        });
        } finally {
            // The writer closes even when the listen call throws.
            fileInfo.close();
        }
        // Listening that ends short of completion, such as after a cancel, is reported as -3.
        if (!fileInfo.isComplete()) {
            onDownloadFailed(attach, -3);
        }
    }

    /**
     * 下载完成后通知服务器
     */
    private void sendCompletion() throws Exception {
        // Title and URL both carry the server file name, type is "0", and the remark holds the
        // user ID.
        ItemDetail id = new ItemDetail();
        id.setTitle(fileInfo.getFileName());
        id.setUrl(fileInfo.getFileName());
        id.setType("0");
        id.setRemark(BAIMManager.getInstance().getLoginInfo().getUserID());

        FileErrorCommand errorCMD = new FileErrorCommand(id);
        client.send(errorCMD);
    }

    @Override
    public void onDownloadFailed(BAAttach attach, int code) {
        // With no listener set, nothing happens: the file is not deleted and the client stays
        // connected.
        if (listener == null)
            return;

        // The partial file is the zip for folders and the plain target otherwise, and it is
        // removed before listeners hear of the failure.
        String p = attach.getLocalPath();
        if (attach.getSourceType() == 1) {
            p += ".zip";
        }
        File destFile = new File(p);
        if (destFile.exists()) { // 将失败文件删除
            destFile.delete();
        }

        listener.onDownloadFailed(attach, code);
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onDownloading(BAAttach attach, int percent) {
        if (listener == null)
            return;
        listener.onDownloading(attach, percent);
    }

    @Override
    public void onDownloadOk(BAAttach attach) {
        if (listener == null)
            return;

        // The listener hears of success before the connection closes.
        listener.onDownloadOk(attach);
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * Polled after each server response, alongside the downloader's own cancelled flag.
     */
    public interface CancelCheck {
        boolean isCancelled();
    }

    /**
     * 解压缩
     * @param toPath : 解压的目标路径
     * @param zipPath : zip文件的路径
     * @return 是否解压成功
     */
    public static boolean unzip(String toPath, String zipPath) {
        try {
            // Entry names are decoded as GBK.
            ZipFile zipFile = new ZipFile(zipPath, "GBK");
            try {
            // The trailing separator stops a sibling such as "/a/bc" from passing the prefix check
            // against the base "/a/b".
            String basePath = new File(toPath).getCanonicalPath() + File.separator;
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while(entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                String s = entry.getName();
                String folderPath = toPath + "/" + s;

                // 跳过解压到目标路径之外的条目
                if(!new File(folderPath).getCanonicalPath().startsWith(basePath)){
                    // An entry named "../x" canonicalizes outside the base, so it is skipped and
                    // nothing is written for it.
                    continue;
                }

                if(entry.isDirectory()){ // dir 文件夹
                    File f = new File(folderPath);
                    if(!f.exists()){
                        f.mkdirs();
                    }
                }else { // file 文件
                    // Parent directories are created here because a file entry may come without
                    // its directory entry.
                    String dirPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
                    File f = new File(dirPath);
                    if(!f.exists()){
                        f.mkdirs();
                    }

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toPath + "/" + s));
                    try {
                        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                        try {
                            byte[] b = new byte[1024];
                            // Copies in 1 KB chunks until read returns -1.
                            for(int i = bis.read(b);i != -1;i = bis.read(b)){
                                bos.write(b,0,i);
                            }
                        } finally {
                            bis.close();
                        }
                    } finally {
                        bos.close();
                    }
                }
            }

            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            // Any I/O error returns false, which downloadData reports as -5; entries already
            // extracted stay on disk.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
