package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.basdk.data.BAMessage;
import com.bellelin.imm.ui.fragment.BASendToFragment;

import java.util.ArrayList;

/**
 * Host of BASendToFragment: hands it the shared text, the forwarded message, the merged text or
 * the forwarded list from the intent, and passes the picks of the screens the fragment opens for
 * a result (org member, group or discussion, search) back to it to send.
 */
public class SendToActivity extends BABaseActivity {
    private BASendToFragment sendToFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendToFragment = new BASendToFragment();
        Intent intent = getIntent();
        sendToFragment.setShardContent(intent.getStringExtra(BASendToFragment.shardContentExtraKey));
        sendToFragment.setForwardMessage((BAMessage) intent.getSerializableExtra("forwardMsg"));
        sendToFragment.setMergeMessage(intent.getStringExtra("mergeMsg"));
        @SuppressWarnings("unchecked")
        ArrayList<BAMessage> list = (ArrayList<BAMessage>) intent.getSerializableExtra("forwardMsgList");
        sendToFragment.setForwardMessageList(list);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, sendToFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == BASendToFragment.REQUEST_SELECT_ORG) {
            sendToFragment.forwardToPerson(data.getStringExtra("selectResult"));
        } else if (requestCode == BASendToFragment.REQUEST_SELECT_GROUP_OR_DISCUSS) {
            sendToFragment.forwardToGroup(data.getStringExtra(BABaseChatActivity.BACK_ID));
        } else if (requestCode == BASendToFragment.REQUEST_SEARCH_SEND_TO) {
            // Search rows of type 0 are users; the others are groups and discussions.
            String id = data.getStringExtra("RESULT_ID");
            if (data.getIntExtra("RESULT_TYPE", 0) == 0) {
                sendToFragment.forwardToPerson(id);
            } else {
                sendToFragment.forwardToGroup(id);
            }
        }
    }
}
