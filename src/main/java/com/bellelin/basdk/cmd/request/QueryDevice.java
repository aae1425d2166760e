package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AccountUpdateBuilder;

public class QueryDevice extends BaseCommand {





    public QueryDevice(AccountUpdateBuilder params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        AccountUpdateBuilder cmd = (AccountUpdateBuilder) params;

        setCmdCode((short) 266);
        // User id, device id and token in that order; no properties are added.
        setParam(cmd.getUserId());
        setParam(cmd.getDeviceId());
        setParam(cmd.getToken());
    }
}
