/*
 * Builds command 405, whose only content is the token from TokenInfo, passed as one positional
 * value.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.TokenInfo;

public class QueryGroupInfo extends BaseCommand {

    public QueryGroupInfo(TokenInfo params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        TokenInfo cmd = (TokenInfo) params;
        setCmdCode((short) 405);
        setParam(cmd.getToken());
    }
}
