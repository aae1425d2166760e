package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class ChangePasswordParams {
    private String type;
    private String oldPwd;
    private String newPwd;
    private String userId;

    public void setType(String type) {
        this.type = type;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public String getUserId() {
        return userId;
    }
}
