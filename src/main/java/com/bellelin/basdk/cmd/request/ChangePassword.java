/*
 * Builds command 209 with the user id as its positional value and the old and new passwords as the
 * OldPwd and NewPwd properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ChangePasswordParams;

public class ChangePassword extends BaseCommand {

    public ChangePassword(ChangePasswordParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        ChangePasswordParams cmd = (ChangePasswordParams) params;

        setCmdCode((short) 209);
        setParam(cmd.getUserId());
        setProp("OldPwd", cmd.getOldPwd());
        setProp("NewPwd", cmd.getNewPwd());
    }
}
