/*
 * Builds request 624 from a UserInfo by copying nickname, avatar, email, sign and tel into the
 * fname, fguid, fmd5, fsize and _ssid_ properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.UserInfo;

public class FileUploadCommand extends BaseCommand {

    public FileUploadCommand(UserInfo param) {
        super(param);
    }

    @Override
    public void populate(Object params) {
        UserInfo message = (UserInfo) params;
        setCmdCode((short) 624);
        setProp("fname", message.getNickname());
        setProp("fguid", message.getAvatar());
        setProp("fmd5", message.getEmail());
        setProp("fsize", message.getSign());
        setProp("_ssid_", message.getTel());
    }

}
