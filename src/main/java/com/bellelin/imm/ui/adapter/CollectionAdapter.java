/*
 * Shows a list of BACollect records as RecyclerView rows, each with the sender's avatar, the
 * sender name, a formatted time and the record's content views. The adapter owns the record list,
 * which setCollections replaces. Binding looks up the sender and the attachments through
 * BADataHelper. It then passes a minimal BAMessage to ChatAttachViews, which builds the content
 * area. Row clicks go to the OnItemClickListener with the row's layout position.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.chat.ChatAttachViews;
import com.bellelin.imm.ui.holder.CollectionItemHolder;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionItemHolder> {

    private Context context;
    private ArrayList<BACollect> collections;
    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until setCollections supplies data.
     */
    public CollectionAdapter(Context context) {
        this.context = context;
        collections = new ArrayList<>();
    }

    @Override
    public CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CollectionItemHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.im_item_collection, null);
        return new CollectionItemHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CollectionItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(CollectionItemHolder holder, int position) {
        // The lambda reads the holder's layout position when the click happens, so a row that has
        // moved since binding still reports its current index.
        holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
        // Uses the holder's layout position rather than the position argument, so the record shown
        // and the index reported on click come from the same source.
        BACollect collect = collections.get(holder.getLayoutPosition());
        // Only the collect's id, used as the message id, and its sender id are copied into the
        // message. That is all ChatAttachViews receives to build the content views.
        BAMessage message = new BAMessage();
        message.setId(collect.getID());
        message.setFromID(collect.getSenderID());
        BAUser user = BADataHelper.getUserById(context, collect.getSenderID());

        AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
        holder.userName.setText(collect.getSendName());
        // createDate is a numeric string that is divided by 1000 before formatting. For example,
        // "12345000" becomes 12345. A non-numeric value throws NumberFormatException during
        // binding.
        holder.time.setText(DateUtil.formatTime(Long.parseLong(collect.getCreateDate()) / 1000));

        // The helper is given this adapter as well as the message. buildViews must run before
        // attachViews, which places the built views inside holder.content.
        ChatAttachViews helper = new ChatAttachViews(context, message, this);
        helper.buildViews();
        helper.attachViews(holder.content);
        // Stays 0 when the record has no attachments, which selects the white background below.
        int soureType = 0;

        List<BAAttach> attaches = BADataHelper.getAttachesByMsgId(context, collect.getID());

        if (attaches.size() != 0 && attaches != null) {
            soureType = BADataHelper.getAttachesByMsgId(context, collect.getID()).get(0).getSourceType();
        }
        // Only the first attachment's source type matters here. A source type of 3 gets the
        // drawable background, and any other value gets a plain white background.
        if (soureType == 3) {
            holder.content.setBackgroundResource(R.drawable.im_chat_collection_item_content_left_normal);
        } else {
            holder.content.setBackgroundColor(Color.WHITE);
        }

    }

    private void handleItemClick(CollectionItemHolder holder, View view) {
        itemClickListener.onItemClick(view, holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Replaces the list reference without notifying RecyclerView, so rows change only after the
     * caller triggers a data-set notification.
     */
    public void setCollections(ArrayList<BACollect> collections) {
        this.collections = collections;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
