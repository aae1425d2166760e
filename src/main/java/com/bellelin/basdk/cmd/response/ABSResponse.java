/*
 * Base for parsed command responses: the constructor reads the result code, keeps the first
 * parameter as errCode when that code is nonzero, then calls the subclass's transResponse.
 */
package com.bellelin.basdk.cmd.response;

import java.io.Serializable;

public abstract class ABSResponse implements Serializable {
    public String errCode;

    private boolean isCorrect;

    public static final String TAG = "ABSResponse";

    protected abstract void transResponse(BAResponse response);

    public boolean isCorrect() {
        return isCorrect;
    }

    public ABSResponse(BAResponse response) {
        isCorrect = response.getHead().getResultCode() == 0;
        if (!isCorrect)
            errCode = response.getParam(0);
        // Runs inside this constructor, before subclass field initializers, so fields a subclass
        // fills here must have no initializer or they are overwritten.
        transResponse(response);
    }
}
