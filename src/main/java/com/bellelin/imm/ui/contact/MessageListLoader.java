package com.bellelin.imm.ui.contact;

import android.content.Context;
import android.database.Cursor;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.util.BAHelper;
import com.bellelin.imm.config.ImConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one conversation's messages from the local providers and resubmits messages with certain
 * statuses.
 */
public class MessageListLoader {
    /**
     * -1 means no bound. Any other value restricts the queries to rows whose DATE is strictly
     * below it.
     */
    private long lastDate = -1;
    private Context context;
    private List<BAMessage> messages;

    private int loadType;
    private String targetId;

    public MessageListLoader(Context context) {
        this.context = context;
    }

    public void loadContactMessages(String contactId) {
        this.targetId = contactId;
        this.loadType = 0;
        // Reads at most the last 20 matching rows in date order.
        this.messages = queryContactMessages(contactId, 20);
    }

    public void loadPeerMessages(String contactId) {
        this.targetId = contactId;
        this.loadType = 0;
        this.messages = queryPeerMessages(contactId, 20);
    }

    public void setLastDate(long date) {
        this.lastDate = date;
    }

    public void loadGroupMessages(String groupId) {
        this.targetId = groupId;
        // refreshMessages treats any loadType other than 0 as a group conversation.
        this.loadType = 11;
        this.messages = queryGroupMessages(groupId, 20);
    }

    /**
     * Uses targetId and loadType as they are when the task runs, so a load call must come first.
     * The work is queued through BAHelper rather than run inline.
     */
    public void refreshMessages() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                if (loadType == 0) {
                    String userId = ImConfig.getInstance().getUserId();
                    syncPeerMessages(context, userId, targetId);
                } else {
                    syncGroupMessages(context, targetId);
                }
            }
        };

        BAHelper.getInstance().execute(task);
    }


    public static void syncGroupMessages(Context context, String groupId) {
        // 将未提交服务器的消息全部提交
        String[] args = new String[]{groupId, "4", "6"};
        // Only rows of this group with STATUS 4 or 6 are submitted again.
        Cursor cursor = context.getContentResolver().query(BAProvider.Messages.contentUri, BAProvider.Messages.columns, "GROUPID=? and (STATUS=? or STATUS=?)", args, null);
        if (cursor == null) {
            return;
        }
        boolean more = cursor.moveToFirst();
        while (more) {
            BAGroupMsg message = BADataHelper.groupMsgFromCursor(cursor);
            BAIMManager.getInstance().sendGroupMessageRead(message);
            more = cursor.moveToNext();
        }

        cursor.close();
    }

    public static void syncPeerMessages(Context context, String userId, String peerId) {
        // 将未提交服务器的消息全部提交
        String[] args = new String[]{peerId, peerId, "4", "6", "0", "5"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "((FROMID=? ) or (TOID=?)) and (STATUS=? or STATUS=?) and (TYPE=? or TYPE=?)", args, null);
        if (cursor == null) {
            return;
        }
        boolean more = cursor.moveToFirst();
        while (more) {
            BANormalMsg message = BADataHelper.normalMsgFromCursor(cursor);
            // flagged messages are only resubmitted when their extension type matches
            if ((message.getFlag() & 0x20000) != 0) {
                if ("1".equals(message.getMsgExtType())) {
                    BAIMManager.getInstance().sendMessageRead(message);
                }
            } else if ((message.getFlag() & 0x1000000) != 0) {
                if ("12".equals(message.getMsgExtType())) {
                    BAIMManager.getInstance().sendMessageRead(message);
                }
            } else {
                // Messages with neither flag bit are submitted whatever their ext type.
                BAIMManager.getInstance().sendMessageRead(message);
            }

            more = cursor.moveToNext();
        }

        cursor.close();
    }

    public List<BAMessage> getMessages() {
        return messages;
    }

    /**
     * mailBox matches as sender or recipient. Returns null when the provider gives no cursor, and
     * an empty list when nothing matches.
     */
    public List<BAMessage> queryContactMessages(String mailBox, int limit) {
        List<BAMessage> list = new ArrayList<BAMessage>(limit);
        ImConfig.getInstance().getUserId();
        String selection;
        String[] args;
        if (lastDate == -1) {
            selection = "((FROMID=?) or (TOID=?)) and (TYPE=? or TYPE=?)";
            args = (new String[]{mailBox, mailBox, "0", "5"});
        } else {
            selection = "((FROMID=?) or (TOID=?)) and (TYPE=? or TYPE=?) and DATE<?";
            args = (new String[]{mailBox, mailBox, "0", "5", String.valueOf(lastDate)});
        }
        // Ascending order leaves the newest rows at the end, which the skip below relies on.
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, selection, args, "DATE asc");
        if (cursor == null) {
            return null;
        }
        int count = cursor.getCount();
        boolean more;
        // When more rows match than the limit, the oldest ones are skipped so reading starts near
        // the tail.
        if (limit < count) {
            more = cursor.moveToPosition(count - limit);
        } else {
            more = cursor.moveToFirst();
        }
        while (more) {
            list.add(BADataHelper.normalMsgFromCursor(cursor));
            more = cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * Unlike queryContactMessages, both FROMID and TOID must equal mailBox. Paging and null
     * handling are the same.
     */
    public List<BAMessage> queryPeerMessages(String mailBox, int limit) {
        List<BAMessage> list = new ArrayList<BAMessage>(limit);
        String selection;
        String[] args;
        if (lastDate == -1) {
            selection = "((FROMID=?) and (TOID=?)) and (TYPE=? or TYPE=?)";
            args = (new String[]{mailBox, mailBox, "0", "5"});
        } else {
            selection = "((FROMID=?) and (TOID=?)) and (TYPE=? or TYPE=?) and DATE<?";
            args = (new String[]{mailBox, mailBox, "0", "5", String.valueOf(lastDate)});
        }
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, selection, args, "DATE asc");
        if (cursor == null) {
            return null;
        }
        int count = cursor.getCount();
        boolean more;
        if (limit < count) {
            more = cursor.moveToPosition(count - limit);
        } else {
            more = cursor.moveToFirst();
        }
        while (more) {
            list.add(BADataHelper.normalMsgFromCursor(cursor));
            more = cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * Group rows are filtered by group id only, with no type or status condition. Paging and null
     * handling are the same as for mails.
     */
    public List<BAMessage> queryGroupMessages(String mailBox, int limit) {
        List<BAMessage> list = new ArrayList<BAMessage>(limit);
        String selection;
        String[] args;
        if (lastDate == -1) {
            selection = "GROUPID=?";
            args = (new String[]{mailBox});
        } else {
            selection = "GROUPID=? and DATE<?";
            args = (new String[]{mailBox, String.valueOf(lastDate)});
        }
        Cursor cursor = context.getContentResolver().query(BAProvider.Messages.contentUri, BAProvider.Messages.columns, selection, args, "DATE asc");
        if (cursor == null) {
            return null;
        }
        int count = cursor.getCount();
        boolean more;
        if (limit < count) {
            more = cursor.moveToPosition(count - limit);
        } else {
            more = cursor.moveToFirst();
        }
        while (more) {
            list.add(BADataHelper.groupMsgFromCursor(cursor));
            more = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
