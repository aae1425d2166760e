package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GMSG: its values in param order.
 */
public class BAResponseGMSG extends ABSResponse {
    private String content;
    private String filtererr;
    private String msgDate;
    private String msgID;
    private String subject;

    public BAResponseGMSG(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        content = response.getParam(0);
        filtererr = response.getParam(1);
        msgDate = response.getParam(2);
        msgID = response.getParam(3);
        subject = response.getParam(4);
    }

    public String getContent() {
        return content;
    }

    public String getFiltererr() {
        return filtererr;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSubject() {
        return subject;
    }
}
