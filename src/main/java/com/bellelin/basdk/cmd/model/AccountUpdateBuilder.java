/*
 * Holds the fields of an account update request: the current item and the apns state and class are
 * set through setters, while user id, device id and token have only getters in this class. Values
 * are kept as strings exactly as given, with no checks.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AccountUpdateBuilder {
    private String currentItem;
    private String apnsState;
    private String apnsClass;
    private String userId;
    private String deviceId;
    private String token;

    public void setCurrentItem(String currentItem) {
        this.currentItem = currentItem;
    }

    public void setApnsState(String apnsState) {
        this.apnsState = apnsState;
    }

    public void setApnsClass(String apnsClass) {
        this.apnsClass = apnsClass;
    }

    public String getCurrentItem() {
        return currentItem;
    }

    public String getApnsState() {
        return apnsState;
    }

    public String getApnsClass() {
        return apnsClass;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
