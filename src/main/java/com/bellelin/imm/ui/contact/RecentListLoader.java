package com.bellelin.imm.ui.contact;

import android.content.Context;
import android.database.Cursor;

import com.bellelin.basdk.data.BADraft;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the recent conversation list with last-activity times and draft state, and counts rows in
 * the local providers.
 */
public class RecentListLoader {
    private Context context;

    public RecentListLoader(Context context) {
        this.context = context;
    }

    /**
     * Each entry gets the date of its newest message, or 0 when there is none. A saved draft then
     * overrides that. Any exception stops the loop, and the list is returned as far as it was
     * processed. If getRecentList itself throws, the empty list is returned.
     */
    public List<BARecent> getRecentList(int type) {
        List<BARecent> recents = new ArrayList<>();

        try {
            recents = BADataHelper.getRecentList(context, type);
            for (int i = 0; i < recents.size(); i++) {
                BANormalMsg normalMsg = null;
                BARecent recent = recents.get(i);
                BAGroupMsg groupMsg = null;
                // Types 1, 2/3 and 7 read different queries. Any other type keeps the last time
                // getRecentList supplied, unless a draft exists.
                switch (recents.get(i).getType()) {
                    case 1: {
                        String userId = ImConfig.getInstance().getUserId();
                        normalMsg = findLastChatMessage(context, userId, recent.getID());
                        if (normalMsg != null) {
                            recent.setDate(normalMsg.getDate(true));
                        } else {
                            recent.setDate(0L);
                        }
                    }
                    break;
                    case 2:
                    case 3: {
                        groupMsg = findLastGroupMessage(context, recent.getID());
                        if (groupMsg != null) {
                            recent.setDate(groupMsg.getDate(true));
                        } else {
                            recent.setDate(0L);
                        }

                    }
                    break;
                    case 7: {
                        normalMsg = findLastPeerMessage(context, recents.get(i).getID(), recent.getID());
                        if (normalMsg != null) {
                            recent.setDate(normalMsg.getDate(true));
                        } else {
                            recent.setDate(0L);
                        }

                    }
                }
                // Drafts are looked up for every type, keyed only by target id.
                BADraft draft = AppUtils.getDraft(context, recent.getID());
                if (draft != null) {
                    recent.setDraftStatus(1);
                    recent.setDraftTime(draft.getSavedTime());
                    recent.setDraft(draft.getContent());
                    // The draft's save time replaces the message time even when a newer message
                    // exists.
                    recent.setDate(draft.getSavedTime());
                } else {
                    recent.setDraftStatus(0);
                    recent.setDraftTime(0L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recents;
    }

    /**
     * Returns the newest TYPE 0 or 5 mail whose FROMID and TOID both equal peerId. Returns null
     * when there is no cursor or no row.
     */
    public static BANormalMsg findLastPeerMessage(final Context context, final String userId, final String peerId) {
        String[] args = new String[]{peerId, peerId, "0", "5"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "((FROMID=? ) and (TOID=?)) and (TYPE=? or TYPE=?)", args, "DATE asc");
        if (cursor == null) {
            return null;
        }
        // Rows are sorted ascending, so the last row is the newest.
        boolean more = cursor.moveToLast();

        if (more) {
            BANormalMsg message = new BANormalMsg();
            // Every column named below must be in BAProvider.Mails.columns. A missing name gives
            // index -1, and the getter then fails.
            message.setId(cursor.getString(cursor.getColumnIndex("_id")));
            message.setToID(cursor.getString(cursor.getColumnIndex("TOID")));
            message.setFromID(cursor.getString(cursor.getColumnIndex("FROMID")));
            message.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
            message.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
            message.setToName(cursor.getString(cursor.getColumnIndex("TONAME")));
            message.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            message.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));
            message.setFromName(cursor.getString(cursor.getColumnIndex("SENDERNAME")));
            message.setContentType(cursor.getString(cursor.getColumnIndex("CONTENTTYPE")));
            message.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));
            message.setIsOpen(cursor.getInt(cursor.getColumnIndex("ISOPEN")));
            message.setFlag(cursor.getInt(cursor.getColumnIndex("FLAG")));
            message.setMsgExtType(cursor.getString(cursor.getColumnIndex("EXTTYPE")));
            message.setOpenDate(cursor.getLong(cursor.getColumnIndex("OPENDATE")));
            message.setDataPath(cursor.getString(cursor.getColumnIndex("DATAPATH")));
            message.setExtData(cursor.getString(cursor.getColumnIndex("EXTDATA")));
            message.setAttachments(cursor.getString(cursor.getColumnIndex("ATTACHMENTS")));
            message.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
            message.setDirection(cursor.getInt(cursor.getColumnIndex("DIRECTION")));
            cursor.close();
            return message;
        }
        cursor.close();
        return null;
    }

    /**
     * Same as findLastPeerMessage, except peerId may be either sender or recipient.
     */
    public static BANormalMsg findLastChatMessage(final Context context, final String userId, final String peerId) {
        String[] args = new String[]{peerId, peerId, "0", "5"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "((FROMID=? ) or (TOID=?)) and (TYPE=? or TYPE=?)", args, "DATE asc");
        if (cursor == null) {
            return null;
        }
        boolean more = cursor.moveToLast();

        if (more) {
            BANormalMsg message = new BANormalMsg();
            message.setId(cursor.getString(cursor.getColumnIndex("_id")));
            message.setToID(cursor.getString(cursor.getColumnIndex("TOID")));
            message.setFromID(cursor.getString(cursor.getColumnIndex("FROMID")));
            message.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
            message.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
            message.setToName(cursor.getString(cursor.getColumnIndex("TONAME")));
            message.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            message.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));
            message.setFromName(cursor.getString(cursor.getColumnIndex("SENDERNAME")));
            message.setContentType(cursor.getString(cursor.getColumnIndex("CONTENTTYPE")));
            message.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));
            message.setIsOpen(cursor.getInt(cursor.getColumnIndex("ISOPEN")));
            message.setFlag(cursor.getInt(cursor.getColumnIndex("FLAG")));
            message.setMsgExtType(cursor.getString(cursor.getColumnIndex("EXTTYPE")));
            message.setOpenDate(cursor.getLong(cursor.getColumnIndex("OPENDATE")));
            message.setDataPath(cursor.getString(cursor.getColumnIndex("DATAPATH")));
            message.setExtData(cursor.getString(cursor.getColumnIndex("EXTDATA")));
            message.setAttachments(cursor.getString(cursor.getColumnIndex("ATTACHMENTS")));
            message.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
            message.setDirection(cursor.getInt(cursor.getColumnIndex("DIRECTION")));
            cursor.close();
            return message;
        }
        cursor.close();
        return null;
    }

    /**
     * Newest row of the group in BAProvider.Messages. No recipient fields are read here; the group
     * id is read instead.
     */
    public static BAGroupMsg findLastGroupMessage(final Context context, final String groupId) {
        String[] args = new String[]{groupId};
        Cursor cursor = context.getContentResolver().query(BAProvider.Messages.contentUri, BAProvider.Messages.columns, "GROUPID=?", args, "DATE asc");
        if (cursor == null) {
            return null;
        }
        boolean more = cursor.moveToLast();

        if (more) {
            BAGroupMsg message = new BAGroupMsg();
            message.setId(cursor.getString(cursor.getColumnIndex("_id")));
            message.setFromID(cursor.getString(cursor.getColumnIndex("FROMID")));
            message.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
            message.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
            message.setGroupID(cursor.getString(cursor.getColumnIndex("GROUPID")));
            message.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            message.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));
            message.setFromName(cursor.getString(cursor.getColumnIndex("SENDERNAME")));
            message.setContentType(cursor.getString(cursor.getColumnIndex("CONTENTTYPE")));
            message.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));
            message.setIsOpen(cursor.getInt(cursor.getColumnIndex("ISOPEN")));
            message.setFlag(cursor.getInt(cursor.getColumnIndex("FLAG")));
            message.setMsgExtType(cursor.getString(cursor.getColumnIndex("EXTTYPE")));
            message.setOpenDate(cursor.getLong(cursor.getColumnIndex("OPENDATE")));
            message.setDataPath(cursor.getString(cursor.getColumnIndex("DATAPATH")));
            message.setExtData(cursor.getString(cursor.getColumnIndex("EXTDATA")));
            message.setAttachments(cursor.getString(cursor.getColumnIndex("ATTACHMENTS")));
            message.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
            message.setDirection(cursor.getInt(cursor.getColumnIndex("DIRECTION")));
            cursor.close();
            return message;
        }
        cursor.close();
        return null;
    }


    /**
     * Counts STATUS 4 mails of TYPE 0 or 5 exchanged with peerId in either direction. Rows are
     * walked one by one because the flag test cannot be done by getCount.
     */
    public static int countUnreadMessages(final Context context, final String userId, final String peerId) {
        String[] args = new String[]{peerId, peerId, "4", "0", "5"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "((FROMID=? ) or (TOID=?)) and STATUS=? and (TYPE=? or TYPE=? )", args, null);
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        boolean more = cursor.moveToFirst();
        while (more) {
            BANormalMsg message = BADataHelper.normalMsgFromCursor(cursor);
            // flagged messages with extension type "1" are not counted
            if ((message.getFlag() & 0x20000) != 0) {
                if (!"1".equals(message.getMsgExtType())) {
                    ++count;
                }
            } else {
                ++count;
            }
            more = cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Returns 0 without querying when the group is not in local storage. Otherwise it counts the
     * group's STATUS 4 rows.
     */
    public static int countPendingGroupMessages(final Context context, final String groupId) {
        if (BADataHelper.getGroupById(context, groupId) != null) {
            String[] args = new String[]{groupId, "4"};
            Cursor cursor = context.getContentResolver().query(BAProvider.Messages.contentUri, BAProvider.Messages.columns, "GROUPID=? and STATUS=?", args, null);
            if (cursor == null) {
                return 0;
            }
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        return 0;
    }

    /**
     * Counts TYPE 1 mails with STATUS 4.
     */
    public static int countPendingContacts(final Context context) {
        String[] args = new String[]{String.valueOf(1), String.valueOf(4)};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "TYPE=? and STATUS=?", args, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The selection fixes STATUS to 4, so the result is either 4, when a TYPE 1 row with that _id
     * exists, or 0.
     */
    public static int getRecentStatus(final Context context, final String contactId) {
        String[] args = new String[]{String.valueOf(1), String.valueOf(4), contactId};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "TYPE=? and STATUS=? and _id=?", args, null);
        if (cursor == null) {
            return 0;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
        cursor.close();
        return status;
    }

    /**
     * Counts notices with STATUS 0 for the given command name.
     */
    public static int countPendingCommands(final Context context, final String name) {
        String[] args = new String[]{"0", name};
        Cursor cursor = context.getContentResolver().query(BAProvider.Notices.contentUri, BAProvider.Notices.columns, "STATUS=? and CMDNAME=?", args, null);
        if (cursor == null) {
            return 0;
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts STATUS 4 mails of TYPE 0 or 5 that the current user sent to themselves.
     */
    public static int countSelfMessages(final Context context) {
        String userId = ImConfig.getInstance().getUserId();
        String[] args = new String[]{"0", "5", userId, userId, "4"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "(TYPE=? or TYPE=?) and FROMID=? and TOID=? and STATUS=?", args, null);
        if (cursor == null) {
            return 0;
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts invites whose STATE is 1000.
     */
    public static int countPendingTasks(final Context context) {
        String[] args = new String[]{"1000"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Invites.contentUri, BAProvider.Invites.columns, "STATE=?", args, null);
        if (cursor == null) {
            return 0;
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
