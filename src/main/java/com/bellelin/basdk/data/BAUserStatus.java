/*
 * Pairs a user id with two int status values, primary and secondary, each set and read separately.
 * Both ints are 0 until set. The class is Serializable, so the whole object can be serialized
 * together.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A user's presence: platform (primary) and state (secondary).
 */
public class BAUserStatus implements Serializable {
    private String userId;
    private int primaryStatus;
    private int secondaryStatus;

    public int getPrimaryStatus() {
        return primaryStatus;
    }

    public int getSecondaryStatus() {
        return secondaryStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setPrimaryStatus(int primaryStatus) {
        this.primaryStatus = primaryStatus;
    }

    public void setSecondaryStatus(int secondaryStatus) {
        this.secondaryStatus = secondaryStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
