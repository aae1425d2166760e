/*
 * Parses no fields of its own, so only the base class's result check and error code apply.
 */
package com.bellelin.basdk.cmd.response;

@Deprecated
public class BAResponseDTB extends ABSResponse {
    public BAResponseDTB(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
    }
}
