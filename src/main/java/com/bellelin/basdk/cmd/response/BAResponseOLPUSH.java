package com.bellelin.basdk.cmd.response;

/**
 * Reply or push OLPUSH: its values in param order.
 */
public class BAResponseOLPUSH extends ABSResponse {
    private boolean offlinePush;

    public BAResponseOLPUSH(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        offlinePush = "1".equals(response.getParam(0));
    }

    public boolean isOfflinePush() {
        return offlinePush;
    }
}
