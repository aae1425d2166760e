package com.bellelin.imm.data;

import com.bellelin.basdk.data.BAMessage;

/**
 * A notice row of the chat list (members joined, muted, ...): text only, no sender or bubble.
 */
public class BANoticeMsg extends BAMessage {
    private String content;

    public BANoticeMsg(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
