package com.talriro.jupiter.callback;

import com.talriro.jupiter.client.WDMessage;

/**
 * Stand-in (chat service): progress of one sent message.
 */
public interface OnSendMsgCallbackListener {
    void onMessageCreated(WDMessage wdMessage);

    void onSendStatusUpdate(int messageId, int status);

    void onSendSuccess(WDMessage wdMessage);

    void onSendFailed(WDMessage wdMessage, int code, String message);
}
