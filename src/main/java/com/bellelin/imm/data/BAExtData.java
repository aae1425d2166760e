/*
 * Plain holder for two mobile target strings, a target type and a target value, both null until
 * they are set.
 */
package com.bellelin.imm.data;

public class BAExtData {
    private String target_type_mobile;
    private String target_mobile;


    public String getTarget_mobile() {
        return target_mobile;
    }

    public void setTarget_mobile(String target_mobile) {
        this.target_mobile = target_mobile;
    }



    public String getTarget_type_mobile() {
        return target_type_mobile;
    }

    public void setTarget_type_mobile(String target_type_mobile) {
        this.target_type_mobile = target_type_mobile;
    }

}
