/*
 * Wraps a single token string with a getter and setter.
 */
package com.bellelin.basdk.cmd.model;

public class TokenInfo {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
