/*
 * Builds command 417 with the group id and users as positional values, then passes this command
 * and the params' user properties to ResponseParser.setUserProps.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupUsersRequest;
import com.bellelin.basdk.util.ResponseParser;

public class SendFileMessage extends BaseCommand {


    public SendFileMessage(GroupUsersRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupUsersRequest cmd = (GroupUsersRequest) params;
        setCmdCode((short) 417);
        setParam(cmd.getGroupId());
        setParam(cmd.getUsers());
        // Called last, after the code and positional values are set.
        ResponseParser.setUserProps(this,cmd.getUserProps());
    }
}
