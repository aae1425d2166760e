/*
 * Builds command 418 with the group id and user ids as positional values, then passes this command
 * and the params' user properties to ResponseParser.setUserProps.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AddGroupUsersRequest;
import com.bellelin.basdk.util.ResponseParser;

public class SendGroupMessage extends BaseCommand {


    public SendGroupMessage(AddGroupUsersRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        AddGroupUsersRequest cmd = (AddGroupUsersRequest) params;
        setCmdCode((short) 418);
        setParam(cmd.getGroupId());
        setParam(cmd.getUserIds());
        // Called last, after the code and positional values are set.
        ResponseParser.setUserProps(this,cmd.getUserProps());
    }
}
