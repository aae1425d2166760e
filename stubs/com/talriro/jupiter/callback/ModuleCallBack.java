package com.talriro.jupiter.callback;

/**
 * Stand-in (chat service): the result of one chat request.
 */
public interface ModuleCallBack<T> {
    void onModuleCallBackSuccess(T response);

    void onModuleCallBackFailed(int errorCode, String errorMsg);
}
