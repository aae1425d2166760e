package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GetFileInfoParams {
    private String receiver;
    private String sender;
    private String fileId;
    private String sessionId;

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getFileId() {
        return fileId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
