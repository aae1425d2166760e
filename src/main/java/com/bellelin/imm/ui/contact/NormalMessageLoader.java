package com.bellelin.imm.ui.contact;

import android.content.Context;

import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.databases.BADataHelper;

import java.util.List;

public class NormalMessageLoader {
    private Context context;
    private List<BANormalMsg> messages;

    public NormalMessageLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads system messages on every call and keeps the latest result in messages.
     */
    public List<BANormalMsg> loadMessages() {
        messages = BADataHelper.getSystemNormalMsgs(context);
        return messages;
    }
}
