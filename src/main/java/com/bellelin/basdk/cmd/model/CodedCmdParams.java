package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class CodedCmdParams {
    private String cmd;
    private int code;
    private String value;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }
}
