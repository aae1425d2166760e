package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class ForwardMessageParams {
    private String sessionId;
    private String messageId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** The command number a push is acknowledged with goes where the session id goes. */
    public void setCmdNo(String cmdNo) {
        this.sessionId = cmdNo;
    }
}
