/*
 * Builds command 420, which asks for a run of messages, and keeps the session id and start id on
 * the instance for the getters.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GetMessageListParams;

public class GetMessageList extends BaseCommand {

    public String getSessionId() {
        return sessionId;
    }
    /**
     * Written by populate during the superclass constructor, so this field must have no
     * initializer.
     */
    private String sessionId;
    /** The message asked for (the start id), set in populate like sessionId. */
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public GetMessageList(GetMessageListParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GetMessageListParams cmd = (GetMessageListParams) params;
        sessionId = cmd.getSessionId();
        msgId = cmd.getStartId();
        setCmdCode((short) 420);
        // The positional order is start id, then session id, then count.
        setParam(cmd.getStartId());
        setParam(cmd.getSessionId());
        setParam(cmd.getCount());
    }
}
