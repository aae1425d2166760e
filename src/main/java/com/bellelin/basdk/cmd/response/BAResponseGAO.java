/*
 * Parses no fields of its own; callers can only use the base class's isCorrect and errCode.
 */
package com.bellelin.basdk.cmd.response;

@Deprecated
public class BAResponseGAO extends ABSResponse {
    public static final String TAG = "BAResponseGAO";

    public BAResponseGAO(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
    }
}
