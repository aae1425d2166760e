/*
 * Builds command 834 from named properties only: ssid, user id, a fixed platform value and the
 * offline push flag.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AvFlagParams;

public class SetOfflinePushSettings extends BaseCommand {


    /**
     * Takes any Object, but populate casts it to AvFlagParams, so any other type fails during
     * construction.
     */
    public SetOfflinePushSettings(Object params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        AvFlagParams cmd = (AvFlagParams) params;
        setCmdCode((short) 834);

        setProp("_ssid_",cmd.getSsid());
        setProp("_userid_",cmd.getUserId());
        setProp("_platform_", "5");
        // The boolean becomes "1" when true and "0" when false.
        setProp("_is_offline_push_",cmd.isOfflinePush()?"1":"0");

    }
}
