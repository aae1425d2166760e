package com.bellelin.basdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAShield;
import com.bellelin.basdk.message.BAMsgBodyPart;
import com.bellelin.basdk.message.BtfMessage;
import com.bellelin.basdk.message.AtElement;
import com.bellelin.basdk.message.FileElement;
import com.bellelin.basdk.message.LocationElement;
import com.bellelin.basdk.message.MergeElement;
import com.bellelin.basdk.message.OriginalElement;
import com.bellelin.basdk.message.SharpElement;
import com.bellelin.basdk.message.TextElement;

import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's helpers: ids, the user's database name, network state, the server addresses the
 * login gave, and the attachments a BTF message body names.
 */
public class BAUtils {

    /** A new unique id for a message, attachment or command. */
    public static String newGuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /** MD5 of the text, as hex. */
    public static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** One database per tenant, user and platform. */
    public static String getDbName(String userId, String platform, String ssid) {
        return "ba_" + ssid + "_" + userId + "_" + platform + ".db";
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /** The path for a download whose name is taken: the name gets the server URL's hash. */
    public static String getRenamedPath(String path, String url) {
        int dot = path.lastIndexOf('.');
        String tag = "_" + Integer.toHexString(url == null ? 0 : url.hashCode());
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) + tag + path.substring(dot) : path + tag;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** The settings (114) the server gave, as JSON; null before a login. */
    public static JSONObject getServerConfig() {
        if (BAIMManager.getInstance().getLoginInfo() == null) {
            return null;
        }
        return new JSONObject(BAIMManager.getInstance().getLoginInfo().getSysParams());
    }

    /** The web server the login reply names (prop webserver). */
    public static String getWebServerUrl() {
        return BAIMManager.getInstance().getLoginInfo().getProperty("webserver");
    }

    /** Function entries (meetings and the like) have negative ids, not real groups. */
    public static boolean isFunctionGroup(String groupId) {
        return groupId != null && groupId.startsWith("-");
    }

    /** A group whose messages the user has shielded (the server's shield list) does not disturb. */
    public static boolean isNotDisturb(String groupId) {
        List<BAShield> shields = BAIMManager.getInstance().getShieldList();
        if (shields != null) {
            for (BAShield shield : shields) {
                if (shield.getGroupID().equals(groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static List<BAAttach> parseAttachments(BAMessage msg) {
        List<BAAttach> list = parseFiles(msg.getId(), msg.getBody());
        // The message type (11 group) tells where the attachment's message is kept.
        for (BAAttach attach : list) {
            attach.setAttachType(msg.getType());
        }
        return list;
    }

    public static List<BAAttach> parseCollectAttachments(BACollect collect) {
        return parseFiles(collect.getID(), collect.getContent());
    }

    /**
     * The components of a BTF body as attachments of the message with the given id: files, and
     * the other parts as the senders' builders store them (text 10003, at 10001, sharp 10002,
     * original 10006, location 5, merged record 8).
     */
    private static List<BAAttach> parseFiles(String msgId, String body) {
        List<BAAttach> list = new ArrayList<BAAttach>();
        if (body == null || !body.contains("<BTF>")) {
            return list;
        }
        for (BAMsgBodyPart part : new BtfMessage(body).getElements()) {
            if (part instanceof FileElement) {
                FileElement file = (FileElement) part;
                BAAttach attach = new BAAttach();
                // The content is "name;id" (BAIMManager.buildAttachment): the id is the file server's.
                attach.setAttachId(file.getContent().substring(file.getContent().lastIndexOf(';') + 1));
                attach.setOwnerId(msgId);
                attach.setName(file.getName());
                attach.setFileSize(file.getSize());
                attach.setSourceType(file.getType());
                attach.setRemoteUrl(file.getFshost());
                list.add(attach);
            } else if (part instanceof TextElement) {
                list.add(part(msgId, ((TextElement) part).getText(), 10003));
            } else if (part instanceof AtElement) {
                list.add(part(msgId, ((AtElement) part).getText(), 10001));
            } else if (part instanceof SharpElement) {
                list.add(part(msgId, ((SharpElement) part).getText(), 10002));
            } else if (part instanceof OriginalElement) {
                list.add(part(msgId, ((OriginalElement) part).getText(), 10006));
            } else if (part instanceof LocationElement) {
                list.add(part(msgId, ((LocationElement) part).getText(), 5));
            } else if (part instanceof MergeElement) {
                list.add(part(msgId, ((MergeElement) part).getText(), 8));
            }
        }
        return list;
    }

    private static BAAttach part(String msgId, String text, int kind) {
        BAAttach attach = new BAAttach();
        attach.setAttachId(newGuid());
        attach.setOwnerId(msgId);
        attach.setContent(text);
        attach.setSourceType(kind);
        return attach;
    }
}
