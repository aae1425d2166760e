/*
 * Builds request 129 from a FourFieldParams: user, ssid and platform become same-named properties,
 * and the fourth field is sent as the command body.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.FourFieldParams;

public class LoginCommand extends BaseCommand {

    public LoginCommand(FourFieldParams message) {
        super(message);
    }

    @Override
    public void populate(Object param) {
        FourFieldParams message = (FourFieldParams) param;
        setCmdCode((short) 129);
        setProp("user", message.getUser());
        setProp("ssid", message.getSsid());
        setProp("platform", message.getPlatform());
        setContent(message.getContent());
    }

}
