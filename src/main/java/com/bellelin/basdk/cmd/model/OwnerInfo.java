/*
 * Holds an owner's name, ID, phone, email and remark as plain strings, stored and returned
 * unchanged with no format checks.
 */
package com.bellelin.basdk.cmd.model;

public class OwnerInfo {
    private String name;
    /**
     * Kept as a string, so any numeric form is left for the caller to convert.
     */
    private String id;
    private String phone;
    private String email;
    private String remark;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
