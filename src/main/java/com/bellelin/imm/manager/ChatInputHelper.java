package com.bellelin.imm.manager;

import android.app.Activity;

/**
 * Made by each chat screen for its input area; the screen calls nothing on it yet.
 */
public class ChatInputHelper {

    public ChatInputHelper(Activity activity) {
    }
}
