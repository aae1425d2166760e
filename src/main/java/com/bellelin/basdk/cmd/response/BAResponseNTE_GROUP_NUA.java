package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_NUA: its values in param order.
 */
public class BAResponseNTE_GROUP_NUA extends BAResponseBaseNte {
    private String group;

    public BAResponseNTE_GROUP_NUA(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        group = response.getParam(0);
    }

    public String getGroup() {
        return group;
    }
}
