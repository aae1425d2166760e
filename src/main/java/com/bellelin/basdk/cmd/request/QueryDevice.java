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
        // The three values in the order sendAccountUpdate takes them; no properties are added.
        setParam(cmd.getCurrentItem());
        setParam(cmd.getApnsState());
        setParam(cmd.getApnsClass());
    }
}
