/*
 * Builds command 8 from LoginCmdBuilder with eight positional values in order: ssid, tenant id,
 * device id, user id, account id, session id, token and app id. It also sets device, operation,
 * SMS code and push id properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.LoginCmdBuilder;

public class SetOfflinePush extends BaseCommand {


    public SetOfflinePush(LoginCmdBuilder params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        LoginCmdBuilder cmd = (LoginCmdBuilder) params;
        //008
        setCmdCode((short) 8);

        setParam(cmd.getSsid());
        setParam(cmd.getTenantId());
        setParam(cmd.getDeviceId());
        setParam(cmd.getUserId());
        setParam(cmd.getAccountId());
        setParam(cmd.getSessionId());
        setParam(cmd.getToken());
        setParam(cmd.getAppId());

        setProp("UserDevice",cmd.getUserDevice());
        setProp("OpType",cmd.getOpType());
        setProp("OpData",cmd.getOpData());
        setProp("SMSCode",cmd.getSmsCode());
        setProp("IPushID",cmd.getPushId());
        // IBundleID and IDevPush are always set to empty strings, whatever the builder holds.
        setProp("IBundleID","");
        setProp("IDevPush","");
    }
}
