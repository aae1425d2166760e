/*
 * Carries one new-message push: the sender, the message id, session and type, the data path, and
 * the ack and ack parameter, which the receiver reads back. The read flag is set and read by
 * whoever holds the notice; it starts false. Subclasses such as BANormalMsgNte add fields, and
 * because the class is Serializable, those fields are serialized along with these.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A push that a new message waits on the server (800, 804).
 */
public class BANewMsgNte implements Serializable {
    private String senderId;
    private String senderName;
    private String msgId;
    private String ssid;
    private String subject;
    /**
     * msgFlag and msgType are kept as strings, as given, and are never parsed to numbers here.
     */
    private String msgFlag;
    private String msgType;
    private String dataPath;
    private String ack;
    private String ackParam;
    /**
     * False until setRead(true) is called.
     */
    private boolean read;

    public String getAck() {
        return ack;
    }

    public String getAckParam() {
        return ackParam;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isRead() {
        return read;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public void setAckParam(String ackParam) {
        this.ackParam = ackParam;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
