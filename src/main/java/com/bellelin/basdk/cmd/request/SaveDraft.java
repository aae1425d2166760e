/*
 * Builds command 602 with the draft id, message type and session id as positional values and the
 * data path as a property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.NteMsgParams;

public class SaveDraft extends BaseCommand {

    public String getDraftId() {
        return draftId;
    }
    /**
     * Returned by getDraftId; populate sets it from the superclass constructor, so it must stay
     * without an initializer.
     */
    private String draftId;

    public SaveDraft(NteMsgParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        NteMsgParams cmd = (NteMsgParams) params;

        draftId = cmd.getDraftId();
        //602
        setCmdCode((short) 602);

        setParam(cmd.getDraftId());
        setParam(cmd.getMsgType());
        setParam(cmd.getSessionId());

        setProp("DataPath", cmd.getDataPath());
    }
}
