package com.talriro.jupiter.response;

/**
 * Stand-in (chat service): the chat login succeeded.
 */
public class LoginResponse {
    public int code;
}
