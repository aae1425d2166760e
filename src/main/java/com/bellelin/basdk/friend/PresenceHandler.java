/*
 * Keeps an in-memory cache of user statuses, keyed by user id, and keeps it current from server
 * notifications. requestStatuses queries the server only for ids not yet cached, and inserts empty
 * entries for them at once. Pushed status notifications are merged into the cache by updateStatus,
 * which then tells the listener. clear, reset and release all just empty the cache.
 */
package com.bellelin.basdk.friend;

import android.content.Context;
import android.text.TextUtils;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.model.StatusQueryRequest;
import com.bellelin.basdk.cmd.request.UploadContent;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseNTE_NUSS;
import com.bellelin.basdk.data.BAUserStatus;
import com.bellelin.basdk.listener.BAResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PresenceHandler extends BaseHandler {
    private Map<String, BAUserStatus> statuses;

    public PresenceHandler(BAResponseListener listener, Context context) {
        super(listener, context);
        statuses = new HashMap<String, BAUserStatus>();
    }

    /**
     * Unknown users read as 0. A user whose query is still pending already has a cached entry, so
     * the result is that entry's primary status.
     */
    public int getStatus(String userId) {
        BAUserStatus status = statuses.get(userId);
        if (status == null) return 0;
        return status.getPrimaryStatus();
    }

    public void requestStatuses(List<String> userIds) {
        StatusQueryRequest queryRequest = new StatusQueryRequest();
        StringBuilder idsStr = new StringBuilder();
        Iterator<String> iterator = userIds.iterator();
        while (iterator.hasNext()) {
            String userId = iterator.next();
            BAUserStatus status = statuses.get(userId);
            // Only ids with no cache entry are queried. The placeholder stored now stops a
            // repeated id, whether later in this list or in a later call, from being asked again.
            // For ids a and b with a already cached, the content is "b;", with each id followed by
            // a semicolon.
            if (status == null) {
                idsStr.append(userId);
                idsStr.append(";");
                status = new BAUserStatus();
                status.setUserId(userId);
                statuses.put(userId, status);
            }
        }
        // When every id is already cached the builder is empty and no request is sent.
        if (!TextUtils.isEmpty(idsStr.toString())) {
            queryRequest.setContent(idsStr.toString());
            UploadContent uploadContent = new UploadContent(queryRequest);
            sendCommand(uploadContent);
        }
    }

    public void clear() {
        statuses.clear();
    }

    public void reset() {
        clear();
    }

    public void release() {
        reset();
    }

    public void updateStatus(BAUserStatus newStatus) {
        BAUserStatus status = statuses.get(newStatus.getUserId());
        if (status == null) {
            // A first status for a user is stored as given, so any -1 field in it stays -1 in the
            // cache.
            statuses.put(newStatus.getUserId(), newStatus);
        } else {
            // -1 means the value was not reported, so the cached one is kept
            int platform = (newStatus.getPrimaryStatus() == -1) ? status.getPrimaryStatus() : newStatus.getPrimaryStatus();
            status.setPrimaryStatus(platform);
            int presence = (newStatus.getSecondaryStatus() == -1) ? status.getSecondaryStatus() : newStatus.getSecondaryStatus();
            status.setSecondaryStatus(presence);
            // The listener always receives the cached object, so it sees the merged values rather
            // than the partial update.
            newStatus = status;
        }
        listener.onUserStatusChanged(newStatus);
    }

    @Override
    public boolean handleCommand(BaseCommand cmd) {
        if (cmd instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
            com.bellelin.basdk.cmd.request.BaseCommand baCmd = (com.bellelin.basdk.cmd.request.BaseCommand) cmd;
            switch (baCmd.getCmdCode()) {

            }
        } else if (cmd instanceof BAResponse) {
            BAResponse baRsp = (BAResponse) cmd;
            switch (baRsp.getCmdCode()) {
                // This code is consumed without any action.
                case 768:
                    return true;
                case 802:
                    BAResponseNTE_NUSS nuss = new BAResponseNTE_NUSS(baRsp);
                    sendAck(nuss.getAck());
                    BAUserStatus userStatus = new BAUserStatus();
                    userStatus.setUserId(nuss.getUserID());
                    // Platforms 4 and 5 fill the secondary status and every other platform fills
                    // the primary one. The notification is acknowledged before the cache is
                    // updated.
                    if (nuss.getPlatform() != 5 && nuss.getPlatform() != 4) {
                        userStatus.setPrimaryStatus(nuss.getStatus());
                    } else {
                        userStatus.setSecondaryStatus(nuss.getStatus());
                    }
                    updateStatus(userStatus);
                    return true;
            }
        }
        return false;
    }
}
