package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AvStatusParams;

public class ForwardMailMessage extends BaseCommand {

    public ForwardMailMessage(AvStatusParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        AvStatusParams cmd = (AvStatusParams) params;
         //607
        setCmdCode((short) 607);

        // Session id, sender id, to and cc are positional in that order; subject, content type and
        // the extra data (a meeting's start time) are properties.
        setParam(cmd.getSessionId());
        setParam(cmd.getSenderId());
        setParam(cmd.getTo());
        setParam(cmd.getCc());

        setProp("Subject", cmd.getSubject());
        setProp("Content-Type", cmd.getContentType());
        setProp("ExtData", cmd.getExtData());
        setContent(cmd.getContent());
    }

}
