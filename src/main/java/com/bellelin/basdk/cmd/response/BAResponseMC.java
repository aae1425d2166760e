/*
 * Reads a reply with three string params in a fixed order: code (0), domain (1) and phone (2).
 * Reordering the assignments would hand each getter another field's value.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push MC: its values in param order.
 */
public class BAResponseMC extends ABSResponse {
    private String code;
    private String domain;
    private String phone;

    public BAResponseMC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        code = response.getParam(0);
        domain = response.getParam(1);
        phone = response.getParam(2);
    }

    public String getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getPhone() {
        return phone;
    }
}
