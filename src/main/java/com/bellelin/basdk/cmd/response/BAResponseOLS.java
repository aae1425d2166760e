/*
 * Reads two online-status flags from a response. Offline push is only looked at when the PC flag
 * is set, so a client that is not online always reports no offline push, whatever the response
 * carries.
 */
package com.bellelin.basdk.cmd.response;

public class BAResponseOLS extends ABSResponse {

    private boolean pcIsOnline;
    private boolean isOfflinePush;

    public BAResponseOLS(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        // A flag is true only when its property equals "1".
        pcIsOnline = response.getProp("_pc_is_online_").equals("1");
        if (pcIsOnline) {
            isOfflinePush = response.getProp("_is_offline_push_").equals("1");
        } else {
            // The push property is ignored here, so the pair "online=0, push=1" still gives false.
            isOfflinePush = false;
        }
    }

    public boolean isPcIsOnline() {
        return pcIsOnline;
    }

    public void setPcIsOnline(boolean pcIsOnline) {
        this.pcIsOnline = pcIsOnline;
    }

    public boolean isOfflinePush() {
        return isOfflinePush;
    }

    public void setOfflinePush(boolean isOfflinePush) {
        this.isOfflinePush = isOfflinePush;
    }
}
