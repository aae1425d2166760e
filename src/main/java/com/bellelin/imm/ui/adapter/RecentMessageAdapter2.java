package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.holder.SearchResultHolder;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;

import java.util.List;

/**
 * Lists matching messages of a single conversation. Tapping a row reopens that chat anchored at
 * the tapped message. Rows are always SearchResultHolder instances.
 */
public class RecentMessageAdapter2 extends RecyclerView.Adapter {
    private final List<BAMessage> messages;
    private LayoutInflater inflater;
    private int chatType;
    private String contactId;
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SearchResultHolder.
        bindMessage((SearchResultHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    public RecentMessageAdapter2(Context context, String contactId, List<BAMessage> messages, int chatType) {
        this.messages = messages;
        this.chatType = chatType;
        this.contactId = contactId;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SearchResultHolder createMessageHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Attaching it here as
        // well would throw when the row is added.
        View itemView = inflater.inflate(R.layout.im_item_recent, parent, false);
        final SearchResultHolder holder = new SearchResultHolder(itemView);
        // Set once per created view. The position is read at click time because the holder is
        // rebound to other rows as it is recycled.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the clicked row's current position in the list
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while a row is being removed or before layout. Indexing
                // messages with it would throw.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // 1 opens the person chat and 2 opens the group chat. Any other chatType makes the
                // tap do nothing.
                switch (chatType) {
                    case 1: {
                        Intent intent = new Intent(context, BAChatToPersonActivity.class);
                        intent.putExtra("contactID", contactId);
                        intent.putExtra("anchorMsgID", messages.get(position).getId());
                        // If that chat activity is already in the task, the activities above it
                        // are finished and it is reused rather than stacked again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }break;
                    case 2: {
                        Intent intent = new Intent(context, BAChatToGroupActivity.class);
                        intent.putExtra("contactID", contactId);
                        intent.putExtra("anchorMsgID", messages.get(position).getId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }break;
                    default:break;
                }
            }
        });
        return holder;
    }

    public void bindMessage(SearchResultHolder holder, int position) {
        // Search rows never show the top section, so it is hidden on every bind.
        holder.top.setVisibility(View.GONE);
        BAMessage message = getMessage(position);
        BAUser user = BADataHelper.getUserById(context, message.getFromID());
        // When the sender is not in local storage, the message's sender name and the default photo
        // are shown.
        if (user != null) {
            holder.recentName.setText(user.getName());
            AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
        } else {
            holder.recentName.setText(message.getFromName());
            AvatarLoader.getInstance().displayAvatar(context, null, holder.photo);
        }
        holder.recentSubName.setVisibility(View.VISIBLE);
        holder.recentSubName.setText(message.getSubject());
        holder.time.setText(DateUtil.formatTime(message.getDate(true)));

    }



    @Override
    public int getItemCount() {
        // The list passed to the constructor is kept by reference. Changes the caller makes to it
        // need a notify call to show.
        return messages.size();
    }

    public BAMessage getMessage(int position) {
        return messages.get(position);
    }

}
