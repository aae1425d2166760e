package com.talriro.jupiter.response;

/**
 * Stand-in (chat service): a group entered or left.
 */
public class OperateResultResponse {
    public int code;
}
