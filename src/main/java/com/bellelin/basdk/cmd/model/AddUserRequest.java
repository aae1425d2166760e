/*
 * Carries the id of the user to add and the owner's id, name and ssid. Each field has a plain
 * getter and setter with no checks, so null or empty values pass through unchanged to whatever
 * writes the request.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AddUserRequest {
    private String userId;
    private String ownerId;
    private String ownerName;
    private String ownerSsid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerSsid() {
        return ownerSsid;
    }

    public void setOwnerSsid(String ownerSsid) {
        this.ownerSsid = ownerSsid;
    }
}
