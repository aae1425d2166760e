/*
 * Process-wide entry point for attachment uploads. sendAttach builds a one-to-one or group message
 * for a file, creates and saves its attachment and passes it to upload. upload records the
 * attachment, registers the caller's listener under the attachment id and submits an UploadTask to
 * a pool of three threads. Each task runs an AttachUploader with this manager as both listener and
 * cancel checker, so every reported outcome returns here. Here the owning message is updated, a
 * broadcast carries the attachment id, registered listeners are called and the per-id entries are
 * dropped.
 */
package com.bellelin.basdk.upload;

import android.content.Intent;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager implements AttachUploader.CancelChecker
        , UploadListener {

    private static UploadManager instance = null;
    /**
     * One flag read by every running uploader through isCancelled; submitTask sets it back to
     * false after each submission.
     */
    private boolean cancelled = false;
    /**
     * Holds each attachment from upload until onUploadOk or onUploadFailed removes it.
     */
    private LinkedBlockingQueue<BAAttach> pendingAttaches = new LinkedBlockingQueue<BAAttach>();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }

        return instance;
    }

    /**
     * uploaders maps an attachment id to the AttachUploader running it, from the start of its task
     * to its end, so cancelUpload can reach it; listeners maps the id to the callers waiting on
     * it. Both maps are touched only while this object's lock is held.
     */
    private Map<String, AttachUploader> uploaders = new HashMap<String, AttachUploader>();
    private Map<String, List<UploadListener>> listeners = new HashMap<String, List<UploadListener>>();
    /**
     * Created on the first submit as a fixed pool of three threads, so a fourth upload waits in
     * the pool's queue until one of the three finishes.
     */
    private ExecutorService executor;

    public BAMessage sendAttach(BAEntity entity, String filePath, int type,
                                boolean isViewOriginal, UploadListener listener) {
        BAMessage msg = null;
        if (entity instanceof BAUser) {
            BAUser user = (BAUser) entity;
            msg = BAIMManager.getInstance().buildTextMsg(filePath, user);
            // Bit 0x1000000 is added to the flag only for one-to-one messages of type 2 with
            // isViewOriginal set; group messages never get it.
            if (isViewOriginal && type == 2) {
                msg.setFlag(msg.getFlag() | 0x1000000);
            }
        } else if (entity instanceof BAGroup) {
            BAGroup group = (BAGroup) entity;
            msg = BAIMManager.getInstance().buildGroupTextMsg(filePath, group);
        }

        // An entity that is neither a BAUser nor a BAGroup produces no message, so nothing is
        // saved or uploaded and null is returned.
        if (msg == null) {
            return null;
        }

        BAAttach attach = BAIMManager.getInstance().buildAttachment(msg,
                filePath, type);
        // The attachment is saved before its upload starts, so the record exists by the time an
        // outcome callback calls deleteAttachment on it.
        BAIMManager.getInstance().saveAttachment(attach);

        upload(attach, listener);
        return msg;
    }

    public void upload(BAAttach attach, UploadListener listener) {
        pendingAttaches.add(attach);
        // The listener is registered before the task is submitted, so even a failure reported at
        // once on a pool thread finds it in the map.
        addListener(attach.getAttachId(), listener);
        submitTask(attach);
    }

    public synchronized void addListener(String attachID, UploadListener listener) {
        // A null listener is ignored; the same listener added twice is kept twice and called
        // twice.
        if (listener == null) {
            return;
        }

        List<UploadListener> uploadListeners = listeners.get(attachID);
        if (uploadListeners == null) {
            uploadListeners = new ArrayList<UploadListener>();
            listeners.put(attachID, uploadListeners);
        }

        uploadListeners.add(listener);
    }

    public synchronized void removeListener(String attachID, UploadListener listener) {
        List<UploadListener> uploadListeners = listeners.get(attachID);
        if (uploadListeners == null) {
            return;
        }

        uploadListeners.remove(listener);
        // Empty lists are dropped, so the map holds only ids that someone is waiting on.
        if (uploadListeners.size() == 0) {
            listeners.remove(attachID);
        }
    }

    private void submitTask(BAAttach attach) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        UploadTask task = new UploadTask(attach);
        executor.execute(task);
        cancelled = false;
    }

    public void cancelUpload(BAAttach attach) {
        AttachUploader uploader;
        synchronized (this) {
            // Only an upload whose task has started has an entry; for one still queued or already
            // finished nothing is found and the call does nothing.
            uploader = uploaders.get(attach.getAttachId());
        }
        if (uploader != null) {
            // cancel runs after the lock is released, so the disconnect does not hold up the
            // callbacks and tasks that need the same lock.
            uploader.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stores status 5 on the saved attachment record and sets the owning message's status to 2
     * for types 0 and 11. It then broadcasts the failure and finally notifies the listeners.
     */
    @Override
    public void onUploadFailed(BAAttach attach, int code) {
        synchronized (this){
            attach.setStatus(5);
            BAIMManager.getInstance().deleteAttachment(attach);

            Intent intent;
            // Type 0 marks the owner's normal message and type 11 its group message with status 2;
            // any other type changes no message.
            if(attach.getAttachType() == 0){
                BADataHelper.updateNormalMsgStatus(BAIMManager.getInstance().getContext(), attach.getOwnerId(), 2);
            }else if(attach.getAttachType() == 11){
                BADataHelper.updateGroupMsgStatus(BAIMManager.getInstance().getContext(), attach.getOwnerId(), 2);
            }
            // Receivers get only the attachment id, under the extra "attachID".
            intent = new Intent("com.bellelin.imm.OnAttachUploadFailed");
            intent.putExtra("attachID", attach.getAttachId());
            BAIMManager.getInstance().getContext().sendBroadcast(intent);

            List<UploadListener> listenerList = listeners.get(attach.getAttachId());
            if (listenerList != null) {
                for (UploadListener listener : listenerList) {
                    listener.onUploadFailed(attach, code);
                }
            }

            // Clearing after the loop means each listener for this id hears the failure once and
            // is then forgotten.
            uploaders.remove(attach.getAttachId());
            listeners.remove(attach.getAttachId());
            pendingAttaches.remove(attach);
        }
    }

    /**
     * Runs on the upload thread, once per chunk sent. Listeners are called outside the lock.
     */
    @Override
    public void onUploading(BAAttach attach, int percent) {
        // The broadcast goes out without the lock and before the listeners run, carrying the id
        // and the 0 to 100 percent.
        Intent intent = new Intent("com.bellelin.imm.OnAttachUploading");
        intent.putExtra("attachID", attach.getAttachId());
        intent.putExtra("percent", percent);
        BAIMManager.getInstance().getContext().sendBroadcast(intent);

        List<UploadListener> listenerList;
        synchronized (this) {
            List<UploadListener> registered = listeners.get(attach.getAttachId());
            // The copy is taken under the lock, so other threads can add or remove listeners while
            // the loop below runs without changing the list it walks.
            listenerList = registered == null ? null : new ArrayList<UploadListener>(registered);
        }
        if (listenerList == null) {
            return;
        }

        for (UploadListener listener : listenerList) {
            listener.onUploading(attach, percent);
        }
    }

    /**
     * Stores status 4 on the saved record, then sends the owning message: type 0 as
     * one-to-one, type 11 as group. The message therefore goes out only after the upload reports
     * success.
     */
    @Override
    public void onUploadOk(BAAttach attach) {
        synchronized (this){
            attach.setStatus(4);
            BAIMManager.getInstance().deleteAttachment(attach);
            // Type 0 sends the owner as a one-to-one text message and type 11 as a group text; any
            // other type sends nothing.
            if(attach.getAttachType() == 0){
                BAIMManager.getInstance().sendTextMessage(attach.getOwnerId());
            }else if(attach.getAttachType() == 11){
                BAIMManager.getInstance().sendGroupText(attach.getOwnerId());
            }

            Intent intent = new Intent("com.bellelin.imm.OnAttachUploadSuccess");
            intent.putExtra("attachID", attach.getAttachId());
            BAIMManager.getInstance().getContext().sendBroadcast(intent);

            List<UploadListener> listenerList = listeners.get(attach.getAttachId());
            if (listenerList != null) {
                for (UploadListener listener : listenerList) {
                    listener.onUploadOk(attach);
                }
            }

            // With the entries dropped, a later cancelUpload for this id finds nothing to cancel.
            uploaders.remove(attach.getAttachId());
            listeners.remove(attach.getAttachId());
            pendingAttaches.remove(attach);
        }
    }

    private class UploadTask implements Runnable {
        private BAAttach attach;

        public UploadTask(BAAttach attach) {
            this.attach = attach;
        }

        @Override
        public void run() {
            // Each task builds a new uploader, so each upload has its own connection and state.
            AttachUploader uploader = new AttachUploader(attach);
            synchronized (UploadManager.this) {
                // Registered before the upload starts, so cancelUpload can reach it during the
                // transfer.
                uploaders.put(attach.getAttachId(), uploader);
            }

            uploader.setListener(UploadManager.this);
            uploader.setManager(UploadManager.this);

            // Blocks this pool thread for the whole upload, including every chunk and the final
            // reply.
            uploader.upload();

            synchronized (UploadManager.this) {
                // Runs after every upload, so the entries are gone once the task ends, whether or
                // not an outcome method already removed them.
                uploaders.remove(attach.getAttachId());
                listeners.remove(attach.getAttachId());
            }
        }
    }


}
