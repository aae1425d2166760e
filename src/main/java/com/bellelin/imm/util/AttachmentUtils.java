/*
 * Builds a list of attachment records from the provider's files table and fills in who sent each
 * one and when. getAttachments queries files by four TYPE values and one STATUS value and walks
 * the rows. For each row it calls readAttachInfo, then fillSenderInfo. fillSenderInfo runs a
 * second query on either the messages or the mails table, keyed by the row's MSGID, and copies
 * SENDERNAME and DATE onto the record through readGroupMessage or readMessage. The three extension
 * arrays group filename suffixes into image, document and video kinds.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.database.Cursor;

import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.imm.data.BAAttachMsgInfo;

import java.util.ArrayList;
import java.util.List;

public class AttachmentUtils {
    public static final String[] IMAGE_EXTENSIONS = new String[]{".bmp", ".jpg", ".png", ".tiff", ".gif", ".pcx", ".tga", ".exif", ".fpx", ".svg", ".psd", ".cdr", ".pcd", ".dxf", ".ufo", ".eps", ".ai", ".raw", ".wmf"};
    public static final String[] DOC_EXTENSIONS = new String[]{".txt", ".rtf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".htm", ".html", ".wpd", ".pdf"};
    public static final String[] VIDEO_EXTENSIONS = new String[]{".wmv", ".asf", ".asx", ".rm", ".rmvb", ".mpg", ".mpeg", ".mpe", ".3gp", ".mov", ".mp4", "im_file_mp4", ".m4v", ".avi", ".dat", ".mkv", ".flv", ".vob"};

    public static List<BAAttachMsgInfo> getAttachments(Context context) {
        List<BAAttachMsgInfo> attaches = new ArrayList<>();
        // The arguments bind to the placeholders in order: the first four go to the TYPE
        // alternatives and the last to STATUS. So "1" is used once as a TYPE and once as the
        // required STATUS, and reordering this array changes the filter.
        String[] selectionArgs = new String[]{"0", "1", "4", "2", "1"};
        // A null sort order leaves the row order to the provider, and the result list keeps that
        // order.
        Cursor cursor = context.getContentResolver().query(BAProvider.Files.contentUri, BAProvider.Files.columns, "(TYPE =? or TYPE =? or TYPE =? or TYPE =?) and STATUS=?", selectionArgs, null, null);
        // A null cursor or a cursor with no rows gives an empty list, not null.
        if (cursor != null) {
            int count = cursor.getCount();
            boolean result = cursor.moveToFirst();
            while (count > 0 && result) {
                BAAttachMsgInfo info = readAttachInfo(cursor);
                // Each attachment row costs one further provider query to look up its sender.
                attaches.add(fillSenderInfo(context, info));
                result = cursor.moveToNext();
            }
            cursor.close();
        }
        return attaches;
    }

    /**
     * Reads columns by name from the row the cursor is currently on. The caller must have moved
     * the cursor to a valid row.
     */
    private static BAAttachMsgInfo readAttachInfo(Cursor cursor) {
        BAAttachMsgInfo attachInfo = new BAAttachMsgInfo();
        attachInfo.setId(cursor.getString(cursor.getColumnIndex("ID")));
        attachInfo.setMsgId(cursor.getString(cursor.getColumnIndex("MSGID")));
        attachInfo.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        attachInfo.setSize(cursor.getLong(cursor.getColumnIndex("SIZE")));
        attachInfo.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
        attachInfo.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        attachInfo.setMsgType(cursor.getInt(cursor.getColumnIndex("MSGTYPE")));
        return attachInfo;
    }

    /**
     * Mutates and returns the same record. If the lookup query returns null or no row, the sender
     * name and time stay unset.
     */
    private static BAAttachMsgInfo fillSenderInfo(Context context, BAAttachMsgInfo attachInfo) {
        String[] selectionArgs = new String[]{attachInfo.getMsgId()};
        Cursor cursor;
        // Message type 11 reads from the messages table and every other value reads from the mails
        // table. Both match _id against the attachment's MSGID.
        if (attachInfo.getMsgType() == 11)
            cursor = context.getContentResolver().query(BAProvider.Messages.contentUri, BAProvider.Messages.columns, "(_id =?)", selectionArgs, null, null);
        else
            cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, "(_id =?)", selectionArgs, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            boolean result = cursor.moveToFirst();
            // Only the first matching row is read.
            if (count > 0 && result) {
                if (attachInfo.getMsgType() == 11) {
                    BAGroupMsg groupMsg = readGroupMessage(cursor);
                    attachInfo.setFromName(groupMsg.getFromName());
                    attachInfo.setTime(groupMsg.getDate(false));
                } else {
                    BAMessage message = readMessage(cursor);
                    attachInfo.setFromName(message.getFromName());
                    attachInfo.setTime(message.getDate(false));
                }
            }
            cursor.close();
        }
        return attachInfo;
    }

    /**
     * Fills only sender name and date. Both tables are read through the same SENDERNAME and DATE
     * column names.
     */
    private static BAMessage readMessage(Cursor cursor) {
        BAMessage message = new BAMessage();
        message.setFromName(cursor.getString(cursor.getColumnIndex("SENDERNAME")));
        message.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
        return message;
    }

    private static BAGroupMsg readGroupMessage(Cursor cursor) {
        BAGroupMsg groupMsg = new BAGroupMsg();
        groupMsg.setFromName(cursor.getString(cursor.getColumnIndex("SENDERNAME")));
        groupMsg.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
        return groupMsg;
    }
}
