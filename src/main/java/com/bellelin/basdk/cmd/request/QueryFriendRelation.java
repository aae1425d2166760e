/*
 * Builds command 404 from a TitleInfo, sending its title and then its detail as positional values.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.TitleInfo;

public class QueryFriendRelation extends BaseCommand {

    public QueryFriendRelation(TitleInfo params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        TitleInfo cmd = (TitleInfo) params;
        setCmdCode((short) 404);
        setParam(cmd.getTitle());
        setParam(cmd.getDetail());
    }
}
