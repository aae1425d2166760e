package com.bellelin.imm.ui.view;

/**
 * Chat of a discussion. A discussion is a group of type 2, and the group chat on the shared chat
 * base already handles it (discussion wording, its settings screen), so this screen is that chat
 * under the name its callers start.
 */
public class BAChatToDiscussActivity extends BAChatToGroupActivity {
}
