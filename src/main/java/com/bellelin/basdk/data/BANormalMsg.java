/*
 * Extends BAMessage with the receiving side of a message: receiver id and name, the receivers'
 * names, a source message id and an app code. All are plain strings, set and read as given, and
 * serialized with the inherited fields.
 */
package com.bellelin.basdk.data;

/**
 * A 1:1 (or mass) message; toID holds the receiver, or the receivers of a mass message.
 */
public class BANormalMsg extends BAMessage {
    /**
     * A single string holds one or more receivers exactly as set; nothing here splits or checks
     * it.
     */
    private String toID;
    private String toName;
    private String receiverNames;
    private String sourceMsgID;
    private String appCode;

    public String getAppCode() {
        return appCode;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public String getSourceMsgID() {
        return sourceMsgID;
    }

    public String getToID() {
        return toID;
    }

    public String getToName() {
        return toName;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setReceiverNames(String receiverNames) {
        this.receiverNames = receiverNames;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
