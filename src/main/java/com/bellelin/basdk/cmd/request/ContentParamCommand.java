/*
 * Builds request 206 from an AuthRequest, sending its param as a positional param and its content
 * as the command body.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AuthRequest;

public class ContentParamCommand extends BaseCommand {

    public ContentParamCommand(AuthRequest param) {
        super(param);
    }

    @Override
    public void populate(Object param) {
        AuthRequest message = (AuthRequest) param;
        setCmdCode((short) 206);
        setParam(message.getParam());
        setContent(message.getContent());
    }

}
