/*
 * Feeds a RecyclerView with chat messages: it keeps them in display order in a linked list with an
 * id index beside it, caches each message's attachments and built attachment views, and binds each
 * row from the stored message and attachment records. Rows use a left or right layout picked by
 * message direction. Notices, notice-type extensions and status-100 messages collapse to a single
 * line of text. Binding also drives selection mode, send-status icons with resend and re-edit
 * dialogs, and countdowns on flagged messages that end by revoking them through the attachment
 * view. Listeners set by the host receive mode changes, revoke-edit taps, and anything passed to
 * notifyMessageListener or notifyMsgIdListener.
 */
package com.bellelin.imm.ui.adapter;

import static com.bellelin.basdk.util.Logger.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.chat.AttachTitleView;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BANoticeMsg;
import com.bellelin.imm.ui.holder.ChatMessageHolder;
import com.bellelin.imm.ui.view.BABaseChatActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Ids of messages whose revoke notice offers the click-to-edit text; only the presence of a
     * key is checked, and the Boolean value is never read in this class.
     */
    public HashMap<String, Boolean> editableMsgIds = new HashMap<>();
    private Context context;
    /**
     * Row order: position N in this list is row N, and getItemViewType reads the direction from
     * it.
     */
    private LinkedList<BAMessage> messages;
    /**
     * Keyed by attachment id and filled alongside attachesByMsgId whenever a message's attachments
     * are first loaded during binding.
     */
    private Map<String, BAAttach> attachById;
    /**
     * Attachment lists per message id, loaded lazily from the data helper on first bind;
     * removeMessageCache drops an entry so the next bind reloads it.
     */
    private Map<String, List<BAAttach>> attachesByMsgId;
    /**
     * Id index kept in step with messages; it is used to skip duplicate ids when appending or
     * prepending and to find messages for deletion and revoke edits.
     */
    private Map<String, BAMessage> messageById;
    /**
     * Optional display names by user id; a missing or empty entry falls back to the user's own
     * name.
     */
    private Map<String, String> nicknames = new HashMap<>();
    /**
     * Messages whose self-destruct countdown runs. Each timer's onFinish takes its own message off
     * and destroys it.
     */
    private Queue<BAMessage> pendingDestructMsgs = new LinkedList<>();
    /**
     * 0 hides selection icons and enables attachment views; 2 shows selection icons, disables
     * attachment views and makes avatar and content taps toggle selection. Any other value leaves
     * the icon and attachment views as the previous bind left them.
     */
    private int selectMode = 0;
    /**
     * Built attachment views by message id, so a rebind re-attaches the same view instead of
     * building a new one.
     */
    private LruCache<String, AttachTitleView> viewCache;
    private OnSelectCountListener selectCountListener;
    /**
     * Selected messages in the order they were picked; contains and remove rely on the messages'
     * equality.
     */
    private ArrayList<BAMessage> selectedMsgs;
    private BACollect collect;
    private OnMessageListener messageListener;
    private OnMsgIdListener msgIdListener;
    OnRevokeEditListener revokeEditListener;

    public ChatAdapter(Context context) {
        this.context = context;
        messages = new LinkedList<>();
        attachById = new HashMap<>();
        attachesByMsgId = new HashMap<>();
        messageById = new HashMap<>();
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // LruCache counts each entry as size 1 unless sizeOf is overridden, so this caps the
        // number of cached views at one twelfth of the heap limit in KiB; for example, a 256 MiB
        // heap gives 262144 / 12 = 21845 entries.
        int cacheSize = maxMemory / 12;
        viewCache = new LruCache<>(cacheSize);
        selectedMsgs = new ArrayList<BAMessage>();
    }

    public void setSelectCountListener(OnSelectCountListener selectCountListener) {
        this.selectCountListener = selectCountListener;
    }

    public void setMessageListener(OnMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setMsgIdListener(OnMsgIdListener msgIdListener) {
        this.msgIdListener = msgIdListener;
    }

    /**
     * A null list clears all messages and their index. Otherwise, messages whose id is already
     * indexed are skipped, and the index is rebuilt from the full list afterwards.
     */
    public void appendMessages(List<BAMessage> messages) {
        if (messages == null) {
            this.messages.clear();
            messageById.clear();
        } else {
            List<BAMessage> appendList = new ArrayList<>();
            for (BAMessage msg : messages) {
                if (!messageById.containsKey(msg.getId())) {
                    appendList.add(msg);
                }
            }
            // Unlike prependMessages, no notify call is made here, so the list refreshes only when
            // the caller notifies.
            this.messages.addAll(appendList);
            messageById.clear();
            for (BAMessage m : this.messages) {
                messageById.put(m.getId(), m);
            }
        }
    }

    public void setCollect(BACollect collect) {
        this.collect = collect;
    }

    public BACollect getCollect() {
        return collect;
    }

    /**
     * Collects attachments in message order, but only for messages bound at least once, because
     * attachesByMsgId is filled during binding; messages not yet bound add nothing.
     */
    public List<BAAttach> getAllAttaches() {
        ArrayList<BAAttach> attaches = new ArrayList<>();
        for (BAMessage message : messages) {
            List<BAAttach> list = this.attachesByMsgId.get(message.getId());
            if (list != null && list.size() > 0) {
                attaches.addAll(list);
            }
        }
        return attaches;
    }


    /**
     * Copies the new local path onto each cached attachment with the same id. Attachments of
     * messages not yet bound are not cached and are left alone, and attach and its id must be
     * non-null.
     */
    public void updateAttachProgress(BAAttach attach) {
        List<BAAttach> attaches = getAllAttaches();
        for (BAAttach a : attaches) {
            if (attach.getAttachId().equals(a.getAttachId())) {
                a.setLocalPath(attach.getLocalPath());
            }
        }
    }

    public void setSelectMode(int mode) {
        setSelectMode(mode, null);
    }

    /**
     * Adds m to the selection if given and not already there, reports the new mode to the
     * listener, then rebinds every row so icons and click handlers follow the mode. The selection
     * is not cleared here; clearSelection does that.
     */
    public void setSelectMode(int mode, BAMessage m) {
        selectMode = mode;
        if (m != null && !selectedMsgs.contains(m)) {
            selectedMsgs.add(m);
        }
        if (selectCountListener != null) {
            // The listener receives the mode value, not a count of selected messages.
            selectCountListener.onSelectCountChanged(selectMode);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller change the selection itself.
     */
    public ArrayList<BAMessage> getSelectedMessages() {
        return selectedMsgs;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The map is held as given, so later changes to it show up on the next bind.
     */
    public void setNicknames(Map<String, String> nicknames) {
        this.nicknames = nicknames;
        notifyDataSetChanged();
    }

    public BAMessage getMessageById(String id) {
        return this.messageById.get(id);
    }

    /**
     * Appends at the end and indexes the message, with no duplicate check and no change
     * notification.
     */
    public void addMessage(BAMessage message) {
        messages.add(message);
        messageById.put(message.getId(), message);
    }

    /**
     * Walks the batch backwards and inserts each message at index 0, so the batch keeps its own
     * order above the existing rows. For example, [a, b, c] ends up as a, b, c, followed by the
     * old first row. Ids already present are skipped, and only the rows added are reported as
     * inserted.
     */
    public void prependMessages(List<BAMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        int added = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (!messageById.containsKey(messages.get(i).getId())) {
                this.messages.add(0, messages.get(i));
                messageById.put(messages.get(i).getId(), messages.get(i));
                added++;
            }
        }
        // When every id was already present, added is 0 and an empty range is reported.
        notifyItemRangeInserted(0, added);
    }

    /**
     * Forgets the cached attachments and attachment view of a message so the next bind reloads the
     * attachments and builds a new view; the message itself stays in the list.
     */
    public void removeMessageCache(String id) {
        attachesByMsgId.remove(id);
        viewCache.remove(id);
        notifyDataSetChanged();
    }

    /**
     * The list removal relies on the messages' equality, while the index entry is removed by id.
     */
    public void removeMessages(List<BAMessage> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            messages.remove(list.get(i));
            messageById.remove(list.get(i).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty ids and ids not in the index are ignored; otherwise the message leaves both
     * the list and the index and every row is rebound.
     */
    public void deleteMessageById(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        Log.i("kkkkkk", "deleteMsg: msgid=" + msgId);
        BAMessage message = messageById.get(msgId);
        if (message != null) {
            Log.i("kkkkkk", "deleteMsg: ");
            messages.remove(message);
            messageById.remove(msgId);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the selection without rebinding, so icons already shown keep their state until the
     * next bind.
     */
    public void clearSelection() {
        if (selectedMsgs != null) {
            this.selectedMsgs.clear();
        }
    }

    public void addPendingDestruct(BAMessage message) {
        pendingDestructMsgs.offer(message);
    }

    public ChatMessageHolder createMessageHolder(ViewGroup parent, int viewType) {
        // The left layout is inflated up front so a view type other than 0 or 1 still gets a row.
        // Type 0 inflates the left layout again and type 1 uses the right one, where the type is
        // the message direction from getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_msg_item_left, parent, false);
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_msg_item_left, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_msg_item_right, parent, false);
                break;
        }
        return new ChatMessageHolder(view);
    }

    /**
     * Either shows a single notice line and returns, stops early when the sender's user record is
     * missing, drops the row when the message is gone from storage, or builds the full bubble with
     * time header, attachments, selection, send status and countdown.
     */
    public void bindMessageView(final ChatMessageHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        final BAMessage message = getMessage(position);
        // A recycled row's running countdown belongs to the message bound before; a rebind starts
        // its own.
        if (holder.destructTimer != null) {
            holder.destructTimer.cancel();
        }

        if (message instanceof BANoticeMsg) {
            holder.noticeContent.setText(AppUtils.highlightWithdrawMessage(context, ((BANoticeMsg) message).getContent()));
            holder.noticeContent.setVisibility(View.VISIBLE);
            holder.allInfoLayout.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            return;
        } else if (BAMessage.MSG_EXT_TYPE_NOTICE.equals(message.getMsgExtType())) {
            holder.noticeContent.setText(message.getSubject());
            holder.noticeContent.setVisibility(View.VISIBLE);
            holder.allInfoLayout.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            return;
        } else if (message.getStatus() == 100) {
            // Status-100 rows read attachments straight from storage, because getRevokeText takes
            // the revoker's id from the first attachment.
            List<BAAttach> attaches = BADataHelper.getAttachesByMsgId(context, message.getId());
            holder.noticeContent.setText(AppUtils.highlightWithdrawMessage(context, getRevokeText(message, attaches)));
            holder.noticeContent.setVisibility(View.VISIBLE);
            holder.allInfoLayout.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);

            // The notice reacts to taps only while it shows the click-to-edit text, which the
            // revoke text builders return only for a message the current user revoked and that is
            // listed in editableMsgIds. The listener gets the message currently indexed under that
            // id.
            holder.noticeContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    if (v != null && revokeEditListener != null && context.getString(R.string.im_msg_revoke_self_click_edit).equals(tv.getText().toString())) {
                        revokeEditListener.onRevokeEdit(messageById.get(message.getId()));
                    }

                }
            });

            return;
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.noticeContent.setVisibility(View.GONE);
            holder.allInfoLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
        }
        // When the sender is not in local storage, binding stops after logging and the rest of the
        // bubble stays as it was.
        BAUser user = BADataHelper.getUserById(context, message.getFromID());
        if (user == null) {
            error(" msg from id = " + message.getFromID() + " from name = " + message.getFromName() + "  but user not exist!!!");
            return;
        }
        // Bit 0x20000 of the flag shows the im_text_sign label; the 0x1000000 countdown further
        // down may overwrite the same view.
        if ((message.getFlag() & 0x20000) != 0) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText(R.string.im_text_sign);
        } else {
            holder.flag.setVisibility(View.GONE);
        }
        // Registers the sender as a contact on every bind of a bubble row.
        BAIMManager.getInstance().addContact(user.getID());

        // Sender names are shown only for incoming (type 0) group messages.
        if (getItemViewType(position) == 0 && message instanceof BAGroupMsg) {
            holder.userName.setVisibility(View.VISIBLE);
        } else {
            holder.userName.setVisibility(View.GONE);
        }
        AvatarLoader.getInstance().displayAvatar(context, user, holder.userPhoto);

        // 添加点击时的显示
        bindAvatarClick(holder, position, message, user);

        String name = nicknames.get(user.getID());
        if (TextUtils.isEmpty(name)) {
            name = user.getName();
        }
        // 群聊中收到的消息，长按头像把该成员填入输入框
        if (message instanceof BAGroupMsg && message.getDirection() == 0) {
            // The context must be a BABaseChatActivity, or the long press throws
            // ClassCastException.
            holder.userPhoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((BABaseChatActivity) context).setEditText(user);
                    return true;
                }
            });
        }

        holder.userName.setText(name);
        long lastTime;
        long msgTime;
        long timeInterval;

        msgTime = message.getDate(true);
        // The time header shows when more than 60000 ms passed since the previous row's message.
        // For example, 45000 ms after the previous one it is hidden, and 90000 ms after it is
        // shown. Row 0 compares against 0, so its header shows for any date past the first minute
        // since the epoch.
        if (position != 0) {
            BAMessage preMessage = getMessage(position - 1);
            lastTime = preMessage.getDate(true);
            timeInterval = msgTime - lastTime;
        } else {
            timeInterval = msgTime;
        }

        int status;

        // A message found in none of the normal, group or system tables is treated as deleted and
        // removed from the list, posted to the row's view so that it happens after the layout pass
        // binding it (the list cannot change during one).
        if (BADataHelper.getNormalMsgById(context, message.getId()) == null &&
                BADataHelper.getGroupMsgById(context, message.getId()) == null &&
                BADataHelper.getSystemMsgById(context, message.getId()) == null
        ) {
            holder.itemView.post(() -> {
                deleteMessageById(message.getId());
                notifyDataSetChanged();
            });
            return;
        }

        // Type 1 messages use the status held in memory; others read it from the stored normal or
        // group record, chosen by the message's class.
        if (message.getType() == 1) {
            status = message.getStatus();
        } else {
            if (message instanceof BANormalMsg) {
                BANormalMsg msg = BADataHelper.getNormalMsgById(context, message.getId());
                status = msg.getStatus();
            } else {
                BAGroupMsg msg = BADataHelper.getGroupMsgById(context, message.getId());
                status = msg.getStatus();
            }
        }
        // Status 7 hides the time header, and INVISIBLE rather than GONE keeps the space the
        // header takes.
        if (status != 7 && timeInterval > 60000) {
            String time = DateUtil.formatTime(msgTime);
            holder.time.setText(time);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.INVISIBLE);
        }


        // The first bind loads attachments from storage and caches them in both maps; later binds
        // use the cached list until removeMessageCache clears it.
        List<BAAttach> attaches = attachesByMsgId.get(message.getId());
        if (attaches == null) {
            attaches = BADataHelper.getAttachesByMsgId(context, message.getId());
            attachesByMsgId.put(message.getId(), attaches);
            for (BAAttach attach : attaches) {
                attachById.put(attach.getAttachId(), attach);
            }
        }
        // Incoming rows with more than two attachments, any of them of source type 0 or 1, get a
        // 230 dp minimum content width. The context must be an Activity for the dp conversion.
        if (message.getDirection() == 0 && attaches.size() > 2) {
            for (BAAttach attach : attaches) {
                if (attach.getSourceType() == 0
                        || attach.getSourceType() == 1) {
                    holder.contentLayout.setMinimumWidth(AppUtils.dpToPx((Activity) context, 230));
                    break;
                }
            }
        }
        // A cached AttachTitleView is re-attached to this row's content layout instead of being
        // rebuilt; eviction from the cache or removeMessageCache forces a rebuild.
        AttachTitleView av = viewCache.get(message.getId());
        if (av == null) {
            holder.attachHolder = new AttachTitleView(context, message, this.getItemViewType(position), ChatAdapter.this);
            holder.attachHolder.buildViews();
            viewCache.put(message.getId(), holder.attachHolder);
            holder.attachHolder.attachViews(holder.contentLayout);
        } else {
            holder.attachHolder = av;
            holder.attachHolder.attachViews(holder.contentLayout);
        }
        // The content click handler captures the mode at bind time, so a mode change reaches it
        // only through a rebind such as the one in setSelectMode.
        bindSelectClick(holder, selectMode, message);

        if (selectMode == 2) {
            holder.selectIcon.setVisibility(View.VISIBLE);

            if (holder.attachHolder != null) {
                holder.attachHolder.setViewsEnabled(false);
            }

            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(holder, message);
                }
            });
            if (selectedMsgs.contains(message)) {
                holder.selectIcon.setImageResource(R.drawable.im_item_point_selected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.im_item_point_unselected);
            }
        } else if (selectMode == 0) {
            holder.selectIcon.setVisibility(View.GONE);
            if (holder.attachHolder != null) {
                holder.attachHolder.setViewsEnabled(true);
            }
        }
        // The status view is hidden first, and only outgoing (direction 1) rows show it again.
        holder.info.setVisibility(View.GONE);
        if (message.getDirection() == 1) {
            int msgstatus;
            if (message instanceof BANormalMsg) {
                BANormalMsg msg2 = BADataHelper.getNormalMsgById(context, message.getId());
                msgstatus = msg2.getStatus();
            } else {
                BAGroupMsg msg2 = BADataHelper.getGroupMsgById(context, message.getId());
                msgstatus = msg2.getStatus();
            }
            // The old listener and icon are cleared so that a recycled row does not keep those of
            // the message bound before.
            holder.info.setOnClickListener(null);
            holder.info.setCompoundDrawables(null, null, null, null);
            setStatusView(holder, message, attaches, msgstatus);
        }
        // Bit 0x1000000 of the flag turns the flag view into a countdown label. The countdown
        // lasts 10000 ms, or 30000 ms when the first attachment has source type 2.
        if ((message.getFlag() & 0x1000000) != 0) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText("密");
            BADataHelper.getAttachesByMsgId(context, message.getId());
            long time = 10000;
            if (attaches != null && attaches.size() > 0) {
                if (attaches.get(0).getSourceType() == 2) {
                    time = 30000;
                }
            }
            Log.i("BAChatAdapter", "bindView: getMsgExtType=" + message.getMsgExtType());
            // Extension type "12" counts down from the time stored in extData, minus the time
            // already passed; if that exceeds the length by more than a second the message is
            // revoked at once. For example, a 10000 ms countdown recorded 4000 ms ago starts a
            // 6000 ms timer, and one recorded 11500 ms ago is revoked immediately. Missing or
            // unparsable extData counts as now, so the full length runs.
            if ("12".equals(message.getMsgExtType())) {
                long recordTime = 0;
                try {
                    recordTime = Long.parseLong(message.getExtData());
                } catch (Exception ignore) {
                }
                long curTime = System.currentTimeMillis();
                if (recordTime == 0) {
                    recordTime = curTime;
                }
                long ttl = curTime - recordTime;
                if (ttl > time + 1000) {
                    holder.attachHolder.revokeMessage(message);
                } else {
                    final long finalRecordTime = recordTime;
                    // The started timer is kept on the holder so the next bind of this row can
                    // cancel it, and the message is queued as pending until onFinish.
                    holder.destructTimer = new CountDownTimer(time - ttl, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.i("BAChatAdapter", message.getSubject() + "onTick: " + (System.currentTimeMillis() - finalRecordTime));
                            // Shows whole seconds left, truncated: 6500 ms left reads as 6s.
                            holder.flag.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            Log.i("BAChatAdapter", message.getSubject() + "onFinish: " + (System.currentTimeMillis() - finalRecordTime));
                            pendingDestructMsgs.remove(message);
                            holder.attachHolder.revokeMessage(message);
                        }
                    }.start();
                    pendingDestructMsgs.add(message);
                }
                // Type-12 rows stop here, so the unstarted timer below is built only for other
                // flagged messages.
                return;
            }

            // Not started here. The timer goes to the attachment view, which starts it and queues
            // the message by addPendingDestruct when the message is opened; it then destroys it.
            CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i("BAChatAdapter", message.getSubject() + "onTick: " + System.currentTimeMillis());
                    holder.flag.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    Log.i("BAChatAdapter", message.getSubject() + "onFinish: " + System.currentTimeMillis());
                    pendingDestructMsgs.remove(message);
                    holder.attachHolder.revokeMessage(message);
                }
            };
            holder.attachHolder.setCountDownTimer(countDownTimer);
        }
    }

    public void setRevokeEditListener(OnRevokeEditListener listener) {
        this.revokeEditListener = listener;
    }

    /**
     * In selection mode 2 the avatar toggles selection; otherwise only incoming (type 0) rows open
     * the user detail screen, passing the user id as the "contactID" extra.
     */
    private void bindAvatarClick(final ChatMessageHolder holder, final int position, final BAMessage message, final BAUser user) {
        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode == 2) {
                    toggleSelection(holder, message);
                } else {
                    if (getItemViewType(position) == 0) {
                        Intent intent = new Intent(context, BAUserDetailActivity.class);
                        intent.putExtra("contactID", user.getID());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException outside the list; LinkedList.get walks the nodes, so the
     * cost grows with position.
     */
    public BAMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMessageView((ChatMessageHolder) viewHolder, position);
    }

    /**
     * The view type is the message's direction, so 0 binds the left layout and 1 the right one in
     * createMessageHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return getMessage(position).getDirection();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMessageHolder(viewGroup, viewType);
    }

    private void bindSelectClick(final ChatMessageHolder holder, final int mode, final BAMessage message) {
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 2) {
                    toggleSelection(holder, message);
                }
            }
        });
    }

    /**
     * Maps the stored status onto the status view: 0 and 3 hide it, 1 shows the not-read text only
     * for type 0 one-to-one messages not sent to oneself, and 7 shows an animated progress
     * drawable. 101 shows a failure icon whose dialog deletes the message and puts its subject
     * back in the input, and 2 a resend icon whose dialog retries sending. Other statuses leave it
     * hidden, as the caller set it.
     */
    private void setStatusView(final ChatMessageHolder holder, final BAMessage message, final List<BAAttach> attaches, int status) {
        switch (status) {
            case 0:
                holder.info.setVisibility(View.GONE);
                break;
            case 1:
                if (message.getType() == 0) {
                    if (message instanceof BANormalMsg) {
                        BANormalMsg normal = (BANormalMsg) message;
                        if (!normal.getToID().equals(normal.getFromID())) {
                            holder.info.setText(R.string.im_text_not_read);
                            holder.info.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 3:
                holder.info.setVisibility(View.GONE);
                break;
            case 7:
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText("");
                // The drawable must be an AnimationDrawable, and it plays only after start().
                AnimationDrawable frameAnim = (AnimationDrawable) AppUtils.getScaledDrawable(context,
                        R.drawable.im_custom_progress_samll_dialog);
                holder.info.setCompoundDrawables(frameAnim, null, null, null);
                frameAnim.start();
                break;
            case 101:
                Log.i("BAChatAdapter", "setMsgStatus: " + status);
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText("");
                holder.info.setCompoundDrawables(
                        AppUtils.getScaledDrawable(context,
                                R.drawable.im_msg_send_failed), null,
                        null, null);
                holder.info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.im_msg_filter_delete)
                                .setPositiveButton(R.string.im_msg_reedit,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The stored normal message is deleted first, then
                                                // its subject goes back into the input and the row
                                                // is removed; the context must be a
                                                // BABaseChatActivity.
                                                BADataHelper.deleteNormalMsg(context, message.getId());
                                                ((BABaseChatActivity) context).setEditText(message.getSubject());
                                                deleteMessageById(message.getId());
                                            }
                                        }).setNegativeButton(R.string.im_text_cancel, null).show();
                    }
                });
                break;
            case 2:
                Log.i("BAChatAdapter", "setMsgStatus: " + status);
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText("");
                holder.info.setCompoundDrawables(AppUtils.getScaledDrawable(context,
                        R.drawable.im_msg_resend), null,
                        null, null);
                holder.info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.im_resend_this_message)
                                .setPositiveButton(R.string.im_text_re_send,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                holder.info.setVisibility(View.GONE);
                                                // Marking status 7 in memory and in storage before
                                                // retrying makes a rebind show the progress
                                                // drawable.
                                                message.setStatus(7);
                                                if (message instanceof BANormalMsg) {
                                                    BADataHelper.updateNormalMsgStatus(context,
                                                            message.getId(),
                                                            message.getStatus());
                                                } else {
                                                    BADataHelper.updateGroupMsgStatus(context,
                                                            message.getId(),
                                                            message.getStatus());
                                                }
                                                // Attachments of source type 0, 2 or 3 are uploaded
                                                // again with the row's upload listener. Only when
                                                // there are none is the message resent as text by
                                                // its id, with its status refreshed from storage
                                                // afterwards.
                                                boolean contentFailed = true;
                                                for (BAAttach attach : attaches) {
                                                    if (attach.getSourceType() == 0
                                                            || attach.getSourceType() == 2
                                                            || attach.getSourceType() == 3) {
                                                        contentFailed = false;
                                                        UploadManager.getInstance().upload(attach, holder.attachHolder.getUploadListener());
                                                        ChatAdapter.this.notifyDataSetChanged();
                                                    }
                                                }
                                                if (contentFailed) {
                                                    if (message instanceof BANormalMsg) {
                                                        BAIMManager.getInstance().sendTextMessage(message.getId());
                                                        message.setStatus(BADataHelper.getNormalMsgById(context, message.getId()).getStatus());
                                                    } else {
                                                        BAIMManager.getInstance().sendGroupText(message.getId());
                                                        message.setStatus(BADataHelper.getGroupMsgById(context, message.getId()).getStatus());
                                                    }
                                                    ChatAdapter.this.notifyDataSetChanged();
                                                }
                                            }
                                        }).setNegativeButton(R.string.im_text_cancel, null).show();
                    }
                });
                break;
        }

    }

    /**
     * Updates the selection and this row's icon directly, with no rebind and no listener call.
     */
    private void toggleSelection(ChatMessageHolder holder, BAMessage message) {
        if (selectedMsgs.contains(message)) {
            selectedMsgs.remove(message);
            holder.selectIcon.setImageResource(R.drawable.im_item_point_unselected);
        } else {
            selectedMsgs.add(message);
            holder.selectIcon.setImageResource(R.drawable.im_item_point_selected);
        }
    }

    /**
     * Relays a message to the host listener, and does nothing when none is set.
     */
    public void notifyMessageListener(BAMessage message) {
        if (messageListener != null) {
            messageListener.onMessage(message);
        }
    }

    /**
     * Relays a message id to the host listener, and does nothing when none is set.
     */
    public void notifyMsgIdListener(String id) {
        if (msgIdListener != null) {
            msgIdListener.onMsgId(id);
        }
    }

    /**
     * 得到撤回的提示文字
     */
    private String getRevokeText(BAMessage message, List<BAAttach> attaches) {
        // The revoker's id comes from the first attachment's getFileMd5 value in the form
        // "revokeUserId:<id>", so "revokeUserId:u42" yields u42. Any other form, or one that
        // splits into more or fewer than two parts, gives the generic withdrawn text.
        String revokeUserId = attaches.get(0).getFileMd5();
        if (revokeUserId.contains("revokeUserId:")) {
            String[] split = revokeUserId.split(":");
            if (split.length != 2) {
                return context.getString(R.string.im_message_withdrawn);
            } else {
                revokeUserId = split[1];
                if (message instanceof BANormalMsg) {
                    return getNormalRevokeText(message, revokeUserId);
                } else if (message instanceof BAGroupMsg) {
                    return getGroupRevokeText(message, revokeUserId);
                } else {
                    return context.getString(R.string.im_message_withdrawn);
                }
            }
        } else {
            return context.getString(R.string.im_message_withdrawn);
        }

    }

    /**
     * The text depends on who sent and who revoked: the current user revoking their own message
     * (the edit text when it is listed in editableMsgIds), the current user revoking another's,
     * the sender revoking their own, or another member revoking it. Names come from the member
     * record's getMemberExtData1 value for this group.
     */
    private String getGroupRevokeText(BAMessage message, String revokeUserId) {
        String groupId = ((BAGroupMsg) message).getGroupID();
        String myUserId = ImConfig.getInstance().getUserId();
        if (message.getFromID().equals(myUserId) && revokeUserId.equals(myUserId)) {
            if (editableMsgIds.containsKey(message.getId())) {
                return context.getString(R.string.im_msg_revoke_self_click_edit);
            } else {
                return context.getString(R.string.im_msg_revoke_self);
            }
        } else if (revokeUserId.equals(myUserId)) {
            String nickName = BADataHelper.getMemberExtData1(context, groupId, revokeUserId);
            assert nickName != null;
            return context.getString(R.string.im_you_withdraw) + nickName + context.getString(R.string.im_a_message);
        } else if (revokeUserId.equals(message.getFromID())) {
            String nickName = BADataHelper.getMemberExtData1(context, groupId, revokeUserId);
            assert nickName != null;
            return nickName + context.getString(R.string.im_msg_revoke_friend);
        } else {
            String nickName = BADataHelper.getMemberExtData1(context, groupId, revokeUserId);
            assert nickName != null;
            return context.getString(R.string.im_text_group_manager) + nickName + context.getString(R.string.im_msg_withdraw_member_message);
        }
    }

    /**
     * One-to-one messages have two cases: the current user revoked it, or someone else did and
     * that user's stored name is shown.
     */
    private String getNormalRevokeText(BAMessage message, String revokeUserId) {
        if (revokeUserId.equals(ImConfig.getInstance().getUserId())) {
            if (editableMsgIds.containsKey(message.getId())) {
                return context.getString(R.string.im_msg_revoke_self_click_edit);
            } else {
                return context.getString(R.string.im_msg_revoke_self);
            }
        } else {
            BAUser baUser = BADataHelper.getUserById(context, revokeUserId);
            assert baUser != null;
            return baUser.getName() + context.getString(R.string.im_msg_revoke_friend);
        }
    }

    public interface OnSelectCountListener {
        /**
         * Receives the mode value passed to setSelectMode.
         */
        void onSelectCountChanged(int count);
    }

    public interface OnRevokeEditListener {
        /**
         * Called when the click-to-edit revoke notice is tapped.
         */
        void onRevokeEdit(BAMessage message);
    }

    public interface OnMessageListener {
        void onMessage(BAMessage message);
    }

    public interface OnMsgIdListener {
        void onMsgId(String msgId);
    }
}
