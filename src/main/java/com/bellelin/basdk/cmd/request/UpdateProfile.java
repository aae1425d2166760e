/*
 * Builds command 406 with the user id, account id, sid and nickname as positional values, in that
 * order.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.UpdateGroupRequest;

public class UpdateProfile extends BaseCommand {


    public UpdateProfile(UpdateGroupRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        UpdateGroupRequest cmd = (UpdateGroupRequest) params;
        //406
        setCmdCode((short) 406);
        setParam(cmd.getUserId());
        setParam(cmd.getAccountId());
        setParam(cmd.getSid());
        setParam(cmd.getNickname()); //Nickname

        // Six named properties follow: Desc, Pic, Note, Tag, Flag and ViAce, each copied straight
        // from UpdateGroupRequest.
        setProp("Desc", cmd.getDesc());
        setProp("Pic", cmd.getPic());
        setProp("Note", cmd.getNote());
        setProp("Tag", cmd.getTag());
        setProp("Flag", cmd.getFlag());
        setProp("ViAce", cmd.getViAce());
    }
}
