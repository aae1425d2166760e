package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BADraft;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.contact.MessageListLoader;
import com.bellelin.imm.ui.fragment.BASendToFragment;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * One-to-one chat (also the chat with oneself) on the shared chat base: the person counterpart of
 * BAChatToGroupActivity, sending normal messages to the user given by "contactID".
 */
public class BAChatToPersonActivity extends BABaseChatActivity {

    private boolean receiverRegistered;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("msgID");
            BAMessage msg = chatAdapter.getMessageById(id);
            if (handleChatBroadcast(context, intent)) {
                return;
            }
            if ("com.bellelin.imm.msgReceived".equals(intent.getAction())) {
                BANormalMsg received = BADataHelper.getNormalMsgById(context, id);
                if (received != null && received.getFromID().equals(chatTarget.getID()) && msg == null) {
                    // Read here: the server is told, and the sender sees it as read.
                    BAIMManager.getInstance().sendMessageRead(received);
                    showReceived(received);
                }
            } else if (msg != null && "com.bellelin.imm.onMessageSendOK".equals(intent.getAction())) {
                long msgDate = intent.getLongExtra("msgDate", 0);
                if (msgDate != 0) {
                    msg.setDate(msgDate);
                }
                msg.setStatus(1);
                String msgContent = intent.getStringExtra("msgContent");
                if (!TextUtils.isEmpty(msgContent)) {
                    msg.setBody(msgContent);
                    chatAdapter.removeMessageCache(id);
                }
                chatAdapter.notifyDataSetChanged();
            } else if (msg != null) {
                // Acked or read by the receiver: the state the SDK stored is shown.
                msg.setStatus(BADataHelper.getNormalMsgById(context, id).getStatus());
                chatAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Same order as the group chat: target, adapter and loader first, then the receiver and the
     * history, then the draft and what was handed over to send (shared text or file, a forwarded
     * message, merged messages or a list of messages).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatContext = this;
        chatTarget = BADataHelper.getUserById(this, getIntent().getStringExtra("contactID"));
        if (chatTarget == null) {
            finish();
            return;
        }
        titleName.setText(chatTarget.getName());
        showFunctionPanel(getFunctionIcons());
        messageLoader = new MessageListLoader(this);
        chatAdapter = new ChatAdapter(this);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatRecyclerView.setAdapter(chatAdapter);
        titleRightImage1.setVisibility(View.VISIBLE);
        titleRightImage1.setImageResource(R.drawable.im_chat_title_user_info);

        registerMessageReceiver();
        reloadMessages();
        onMsgListDataChanged();
        loadGifExpressions();
        scrollToMessageId(getIntent().getStringExtra("anchorMsgID"));

        BADraft draft = AppUtils.getDraft(this, chatTarget.getID());
        if (draft != null && !TextUtils.isEmpty(draft.getContent())) {
            CharSequence text = emojiManager.toEmojiText(draft.getContent());
            etChatInput.setText(text);
            etChatInput.setSelection(text.length());
            btnChatSend.setVisibility(View.VISIBLE);
            viChatFunBtn.setVisibility(View.GONE);
        }

        BAUser user = (BAUser) chatTarget;
        String shardContent = getIntent().getStringExtra(BASendToFragment.shardContentExtraKey);
        String mergeMsg = getIntent().getStringExtra("mergeMsg");
        BAMessage forwardMsg = (BAMessage) getIntent().getSerializableExtra("forwardMsg");
        @SuppressWarnings("unchecked")
        ArrayList<BAMessage> forwardMsgList = (ArrayList<BAMessage>) getIntent().getSerializableExtra("forwardMsgList");
        if (!TextUtils.isEmpty(shardContent) && (shardContent.contains("content://") || shardContent.contains("file://"))) {
            onPathSelectedWithType(FileUtils.uriToPath(this, Uri.parse(shardContent)), 0);
        } else if (!TextUtils.isEmpty(shardContent) && isReadyToSend()) {
            showSent(BAIMManager.getInstance().sendNormalMessage(shardContent, user, false, false, null));
        } else if (!TextUtils.isEmpty(mergeMsg) && isReadyToSend()) {
            BAMessage msg = BAIMManager.getInstance().buildHtmlMsg(mergeMsg, user, getString(R.string.im_msg_subject_merge_msg));
            BAIMManager.getInstance().sendMessage(msg, user);
            showSent(msg);
        } else if (forwardMsg != null && isReadyToSend()) {
            BAIMManager.getInstance().sendMessage(forwardMsg, user);
            reloadMessages();
        } else if (forwardMsgList != null && isReadyToSend()) {
            for (BAMessage msg : forwardMsgList) {
                BAIMManager.getInstance().sendMessage(msg, user);
            }
            reloadMessages();
        }
        BAIMManager.getInstance().markRead(chatTarget.getID(), true);
        setupListeners();
    }

    private void showSent(BAMessage msg) {
        if (msg != null) {
            chatAdapter.addMessage(msg);
            chatAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.msgReceived");
        filter.addAction("com.bellelin.imm.onMessageSendOK");
        filter.addAction("com.bellelin.imm.onMessageSendFailed");
        filter.addAction("com.bellelin.imm.onMessageSendAcked");
        filter.addAction("com.bellelin.imm.onMsgRead");
        filter.addAction("com.bellelin.imm.clearMsgHistory");
        filter.addAction("com.bellelin.imm.OnRevoke");
        filter.addAction("com.bellelin.imm.onRevokeNoticeRefresh");
        filter.addAction("com.bellelin.imm.onCollectOK");
        filter.addAction("com.bellelin.imm.onCollectFailed");
        filter.addAction("com.bellelin.imm.onUserInfosChanged");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
        receiverRegistered = true;
    }

    @Override
    protected void onVoiceRecorded(String path) {
        super.onVoiceRecorded(path);
        onPathSelectedWithType(path, 3);
    }

    @Override
    protected void onFileReturned(String path) {
        super.onFileReturned(path);
        onPathSelected(path);
    }

    @Override
    protected void onPathSelected(String path) {
        super.onPathSelected(path);
        onPathSelectedWithType(path, 2);
    }

    /**
     * Same checks and subjects as the group chat; a failed upload marks the message failed in the
     * list and in the database.
     */
    @Override
    protected void onPathSelectedWithType(String path, int type) {
        super.onPathSelectedWithType(path, type);
        if (!isReadyToSend()) return;
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtils.showToastRes(R.string.im_file_path_error);
            return;
        }
        long maxSize = ImConfig.getInstance().getFileSendLimit();
        if (maxSize != -1 && new File(path).length() > maxSize * 1024l * 1024l) {
            ToastUtils.showToastRes(R.string.im_file_size_bigger_than_limit);
            return;
        }
        BAMessage message = UploadManager.getInstance().sendAttach(chatTarget, path, type, burnMode, new UploadListener() {
            @Override
            public void onUploading(BAAttach attach, int percent) {
            }

            @Override
            public void onUploadFailed(BAAttach attach, int errorCode) {
                BAMessage failed = chatAdapter.getMessageById(attach.getOwnerId());
                if (failed != null) {
                    failed.setStatus(2);
                    BADataHelper.updateNormalMsgStatus(chatContext, failed.getId(), 2);
                }
                new Handler(Looper.getMainLooper()).post(() -> chatAdapter.notifyDataSetChanged());
            }

            @Override
            public void onUploadOk(BAAttach attach) {
            }
        });
        switch (type) {
            case 0:
                message.setSubject(getString(R.string.im_text_file));
                break;
            case 2:
                message.setSubject(getString(R.string.im_text_image));
                break;
            case 3:
                message.setSubject(getString(R.string.im_text_voice));
                break;
            case 4:
                message.setSubject(getString(R.string.im_text_tiny_video));
                break;
            case 1:
                message.setSubject(getString(R.string.im_text_folder));
                break;
        }
        BAIMManager.getInstance().saveMessage(message);
        chatAdapter.addMessage(message);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Wires the send button (a quoted reply, or a text marked as signed or burn-after-reading by
     * the function panel's modes), the person settings button and the quote callbacks.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();
        btnChatSend.setOnClickListener(v -> {
            if (!isReadyToSend()) return;
            String text = etChatInput.getText().toString();
            BAUser user = (BAUser) chatTarget;
            BAMessage msg = quotedMessage != null
                    ? BAIMManager.getInstance().replyNormalMessage(text, user, quotedMessage)
                    : BAIMManager.getInstance().sendNormalMessage(text, user, signMode, burnMode, getString(R.string.im_sign_msg_hint));
            etChatInput.setText("");
            quotedMessage = null;
            llMsgOriginal.setVisibility(View.GONE);
            showSent(msg);
            BADraft draft = AppUtils.getDraft(chatContext, chatTarget.getID());
            if (draft != null && !TextUtils.isEmpty(draft.getContent())) {
                AppUtils.deleteDraft(this, draft.getTargetId());
            }
        });
        titleRightImage1.setOnClickListener(v -> startActivity(new Intent(this, BAChatToPersonSettingActivity.class)
                .putExtra("contactID", chatTarget.getID())));
        chatAdapter.setMessageListener(message -> {
            llMsgOriginal.setVisibility(View.VISIBLE);
            tvMsgOriginal.setText(EmojiManager.getInstance().toEmojiText(message.getSubject()));
            quotedMessage = message;
            etChatInput.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });
        chatAdapter.setMsgIdListener(this::scrollToMessageId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BAIMManager.getInstance().markRead(null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(messageReceiver);
        }
    }
}
