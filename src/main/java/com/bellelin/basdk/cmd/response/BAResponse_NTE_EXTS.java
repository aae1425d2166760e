/*
 * Once the base class has parsed, maps six params in fixed positions to the message body, the
 * sender's ID and name, the ssid, the target ID and the target type, each kept as raw text.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_EXTS: its values in param order.
 */
public class BAResponse_NTE_EXTS extends BAResponseBaseNte {
    private String body;
    private String fromUserId;
    private String fromUserName;
    private String ssid;
    private String targetId;
    private String targetType;

    public BAResponse_NTE_EXTS(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        // The positions are fixed, so swapping two of these reads silently swaps the fields, with
        // no error.
        body = response.getParam(0);
        fromUserId = response.getParam(1);
        fromUserName = response.getParam(2);
        ssid = response.getParam(3);
        targetId = response.getParam(4);
        targetType = response.getParam(5);
    }

    public String getBody() {
        return body;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }
}
