/*
 * Queues attachment downloads, runs each on a three-thread pool through an AttachDownloader, and
 * fans the downloader's progress, success and failure callbacks out to per-attachment listener
 * lists and to app-wide broadcasts. download fills in a default local path, enqueues the attach
 * unless an equal one is already queued, submits a task and registers the listener. Each
 * DownloadTask records its downloader under the attach id, then hands it the manager as both
 * callback target and cancel check. A terminal callback removes the attach from queue, downloaders
 * and listeners, while cancelAll sets the shared stopped flag that every running downloader polls
 * and empties all three collections.
 */
package com.bellelin.basdk.download;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AttachDownloadManager implements AttachDownloader.CancelCheck, DownloadListener2 {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AttachDownloadManager instance;

    /**
     * One flag shared by every download: cancelAll sets it and startTask resets it.
     */
    private boolean stopped = false;
    /**
     * Attaches with a pending or running download; contains relies on BAAttach equality, and
     * entries leave on success, failure or cancelAll.
     */
    private LinkedBlockingQueue<BAAttach> queue;
    /**
     * Listener lists keyed by attach id: a list is created on the first add and dropped when it
     * empties or the download ends.
     */
    private Map<String, List<DownloadListener2>> listeners;
    /**
     * Filled only once a DownloadTask starts running, so a queued but not yet started attach has
     * no entry here.
     */
    private Map<String, AttachDownloader> downloaders;
    private ExecutorService executor;

    private AttachDownloadManager() {
        queue = new LinkedBlockingQueue<>();
        downloaders = new HashMap<>();
        listeners = new HashMap<>();
    }

    public static AttachDownloadManager getInstance() {
        if (instance == null) {
            instance = new AttachDownloadManager();
        }
        return instance;
    }

    /**
     * 添加下载任务到队列中
     */
    public void download(BAAttach attach, DownloadListener2 listener) {
        // A missing local path defaults to the external storage directory joined with the file
        // MD5, so a later call for the same file reuses that target.
        if (TextUtils.isEmpty(attach.getLocalPath()))
            attach.setLocalPath(Environment.getExternalStorageDirectory() + "/" + attach.getFileMd5());
        // An attach that is already queued gets no second task; the caller just joins the running
        // download through its listener.
        if (!queue.contains(attach)) {
            queue.add(attach);
            startTask(attach);
        }
        addListener(attach.getAttachId(), listener);
    }

    public synchronized void addListener(String id, DownloadListener2 listener) {
        List<DownloadListener2> ls = listeners.get(id);
        if (ls == null) {
            ls = new ArrayList<>();
            listeners.put(id, ls);
        }
        // Adding the same listener twice for an id has no effect, so it is called once per event.
        if (!ls.contains(listener))
            ls.add(listener);
    }

    public synchronized void removeListener(String id, DownloadListener2 listener) {
        List<DownloadListener2> ls = listeners.get(id);
        if (ls == null) return;
        ls.remove(listener);
        // Empty lists are removed so the map only holds ids that still have listeners.
        if (ls.size() == 0)
            listeners.remove(id);
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * 下载文件
     */
    private void startTask(BAAttach attach) {
        if (executor == null) {
            // At most three downloads run at once; further tasks wait inside the executor until a
            // thread frees.
            executor = Executors.newFixedThreadPool(3);
        }
        // Starting a task clears the flag set by cancelAll, which every downloader polls through
        // isCancelled: before the task runs, or it could find the flag of a cancel before it.
        stopped = false;
        executor.execute(new DownloadTask(attach));
    }

    /**
     * 取消某个下载任务
     */
    public synchronized void cancelTask(BAAttach attach) {
        // Finds nothing, and does nothing, before the task's run has registered its downloader.
        AttachDownloader ad = downloaders.get(attach.getAttachId());
        if (ad != null) ad.cancel();
    }

    /**
     * 取消正在进行的下载任务
     */
    public synchronized void cancelAll() {
        // Raising the shared flag first stops every downloader at its next poll, including ones
        // whose cancel misses because they are not yet in downloaders.
        stopped = true;
        for (BAAttach ba : queue) {
            cancelTask(ba);
        }
        // Once the collections are cleared, later callbacks from stopped downloads find no
        // listeners to notify.
        queue.clear();
        downloaders.clear();
        listeners.clear();
    }

    /**
     * Every downloader polls this one manager-wide flag, so one true value stops all of them, not
     * a single download.
     */
    @Override
    public boolean isCancelled() {
        return stopped;
    }

    @Override
    public void onDownloadFailed(BAAttach attach, int code) {
        synchronized (this) {
            // This failure path sets status 2; the success path sets status 1.
            attach.setStatus(2);
            BAIMManager.getInstance().deleteAttachment(attach);
            // The broadcast carries the attach id so receivers with no registered listener still
            // learn of the failure.
            Intent attachFailedIntent = new Intent("com.bellelin.imm.OnAttachDownloadFailed");
            attachFailedIntent.putExtra("attachID", attach.getAttachId());
            BAIMManager.getInstance().getContext().sendBroadcast(attachFailedIntent);
            // Listeners run on the downloader's pool thread while it holds the manager lock.
            List<DownloadListener2> ls = listeners.get(attach.getAttachId());
            if (ls != null) {
                for (DownloadListener2 lis2 : ls) {
                    lis2.onDownloadFailed(attach, code);
                }
            }
            // Removing the attach from queue lets a later download call for it start a fresh task.
            queue.remove(attach);
            downloaders.remove(attach.getAttachId());
            listeners.remove(attach.getAttachId());
        }
    }

    @Override
    public void onDownloading(final BAAttach attach, final int percent) {
        // Each progress update sends its broadcast from a new thread; the downloader limits these
        // updates to about one per second.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent attachDownloadingIntent = new Intent("com.bellelin.imm.OnAttachDownloading");
                attachDownloadingIntent.putExtra("attachID", attach.getAttachId());
                attachDownloadingIntent.putExtra("percent", percent);
                BAIMManager.getInstance().getContext().sendBroadcast(attachDownloadingIntent);
            }
        }).start();

        // Listeners are called under the manager lock; the method returns early when nobody
        // listens for this id.
        synchronized (this) {
            List<DownloadListener2> ls = listeners.get(attach.getAttachId());
            if (ls == null)
                return;
            for (DownloadListener2 lis2 : ls) {
                lis2.onDownloading(attach, percent);
            }
        }
    }

    @Override
    public void onDownloadOk(BAAttach attach) {
        synchronized (this) {
            // Success sets status 1 and then follows the same broadcast, notify and cleanup order
            // as the failure path.
            attach.setStatus(1);
            BAIMManager.getInstance().deleteAttachment(attach);
            Intent attachOKIntent = new Intent("com.bellelin.imm.OnAttachDownloadSuccess");
            attachOKIntent.putExtra("attachID", attach.getAttachId());
            BAIMManager.getInstance().getContext().sendBroadcast(attachOKIntent);
            List<DownloadListener2> ls = listeners.get(attach.getAttachId());
            if (ls != null) {
                for (DownloadListener2 lis2 : ls) {
                    lis2.onDownloadOk(attach);
                }
            }
            queue.remove(attach);
            downloaders.remove(attach.getAttachId());
            listeners.remove(attach.getAttachId());
        }
    }

    // Private
    private class DownloadTask implements Runnable {

        /**
         * The attach this task downloads, fixed at construction.
         */
        private BAAttach attach;

        public DownloadTask(BAAttach attach) {
            this.attach = attach;
        }

        @Override
        public void run() {
            // The downloader is built on the pool thread and registered under the manager lock so
            // cancelTask can reach it; startDownload then blocks this thread for the whole
            // transfer.
            AttachDownloader ad = new AttachDownloader(attach);
            synchronized (AttachDownloadManager.this) {
                downloaders.put(attach.getAttachId(), ad);
            }
            ad.setListener(AttachDownloadManager.this);
            ad.setCancelCheck(AttachDownloadManager.this);
            ad.startDownload();
        }

    }

}
