/*
 * Groups the identifiers of a notice-related message (notice, draft, session, type and a data
 * path) as strings that start null and are set and read without checks or conversion.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class NteMsgParams {
    private String noticeId;
    private String draftId;
    private String sessionId;
    private String msgType;
    /**
     * The data path is kept as given; nothing here checks that it names an existing location.
     */
    private String dataPath;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getDataPath() {
        return dataPath;
    }
}
