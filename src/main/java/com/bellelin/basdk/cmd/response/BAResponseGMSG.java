package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GMSG: the same values, in the same param order, as {@link BAResponseMSG}.
 */
public class BAResponseGMSG extends BAResponseMSG {

    public BAResponseGMSG(BAResponse response) {
        super(response);
    }
}
