package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class SyncDataParams {
    private String range;
    private String accountId;
    private String syncType;
    private String syncId;

    public void setRange(String range) {
        this.range = range;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSyncType() {
        return syncType;
    }

    public String getSyncId() {
        return syncId;
    }
}
