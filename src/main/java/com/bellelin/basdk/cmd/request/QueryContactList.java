/*
 * Builds command 402 from a PairInfo, with the prefix first and then the suffix as positional
 * values.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.PairInfo;

public class QueryContactList extends BaseCommand {


    public QueryContactList(PairInfo params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        PairInfo cmd = (PairInfo) params;
        setCmdCode((short) 402);
        setParam(cmd.getPrefix());
        setParam(cmd.getSuffix());
    }
}
