package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GMSG: its values in param order.
 */
public class BAResponseGMSG extends ABSResponse {
    private String content;
    private int filtererr;
    private long msgDate;
    private String msgID;
    private String subject;

    public BAResponseGMSG(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        content = response.getParam(0);
        filtererr = response.getParamToInt(1);
        msgDate = response.getParamToLong(2);
        msgID = response.getParam(3);
        subject = response.getParam(4);
    }

    public String getContent() {
        return content;
    }

    public int getFiltererr() {
        return filtererr;
    }

    public long getMsgDate() {
        return msgDate;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSubject() {
        return subject;
    }
}
