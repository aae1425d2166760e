/*
 * Lays out mixed search results in one RecyclerView. Each SearchInfo's type is its view type:
 * types 0, 4 and 5 use the contact row layout and every other type uses the recent-chat row.
 * bindItem sends each type to its own binder, which looks up the user or group by ID for names and
 * avatars. A click on any row is turned into an adapter position and passed to the item click
 * listener. In selection mode, a ContactSelector decides which contact rows show a selected or
 * unselected mark.
 */
package com.bellelin.imm.ui.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.holder.SearchResultHolder;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Must be set before selectionMode is turned on, since bindContactItem calls it for every
     * contact row while selection mode is set.
     */
    private ContactSelector selectionManager;
    private boolean selectionMode = false;
    private List<SearchInfo> items;
    private LayoutInflater inflater;
    /**
     * Held only while attached, so clicks that arrive after detaching are ignored.
     */
    private RecyclerView recyclerView;
    private Context context;
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchResultHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultHolder(parent, viewType);
    }

    /**
     * The caller's list is kept rather than copied, so updateItems later clears and refills that
     * same list; null starts with a new empty list.
     */
    public SearchResultAdapter(Context context, List<SearchInfo> items) {
        if (items == null) {
            this.items = new ArrayList<SearchInfo>();
        } else {
            this.items = items;
        }
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSelectionManager(ContactSelector selectionManager) {
        this.selectionManager = selectionManager;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the contents in place and redraws every row; a null newItems leaves the list empty.
     */
    public void updateItems(List<SearchInfo> newItems) {
        this.items.clear();
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public SearchInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the SearchInfo type code set when the result was built, such as 0 for a
        // contact or 6 for a system message.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public SearchResultHolder createResultHolder(ViewGroup parent, int viewType) {
        View view;
        // Contacts (0), groups (4) and discussions (5) share the contact layout; types 1, 2, 3 and
        // 6 use the recent layout, whose holder fields their binders fill.
        switch (viewType) {
            case 0:
            case 4:
            case 5:
                view = inflater.inflate(R.layout.im_item_contact, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.im_item_recent, parent, false);
                break;
        }
        // The adapter itself is the click listener for every row.
        view.setOnClickListener(this);
        return new SearchResultHolder(view);
    }

    public void bindItem(SearchResultHolder holder, int position) {
        int itemType = getItemViewType(position);
        // A type with no case leaves the row exactly as inflated.
        switch (itemType) {
            case 3:
                bindHeaderItem(holder, position);
                break;
            case 1:
                bindUserChatItem(holder, position);
                break;
            case 2:
                bindGroupChatItem(holder, position);
                break;
            case 6:
                bindRelatedUserItem(holder, position);
                break;
            case 0:
                bindContactItem(holder, position);
                break;
            case 4:
                bindGroupContactItem(holder, position);
                break;
            case 5:
                bindDiscussItem(holder, position);
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Header rows hide the name, time and photo and show only the title in the sub-name line.
     */
    private void bindHeaderItem(SearchResultHolder holder, int position) {
        holder.recentName.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);
        holder.photo.setVisibility(View.GONE);
        holder.recentSubName.setVisibility(View.VISIBLE);
        holder.recentSubName.setText(getItem(position).getTitle());
    }

    private void bindGroupChatItem(SearchResultHolder holder, int position) {
        holder.time.setVisibility(View.GONE);
        BAGroup group = BADataHelper.getGroupById(context, getItem(position).getId());
        // The avatar is requested even when the group lookup returns null; the name and match text
        // are only set when the group is found.
        AvatarLoader.getInstance().displayAvatar(context, group, holder.photo);
        if (group != null) {
            holder.recentName.setText(group.getName());
            holder.recentSubName.setVisibility(View.VISIBLE);
            // Same tip as the message search screen: the count, the itemAbout text, the quoted
            // keyword in blue, then relatedChatRecords.
            holder.recentSubName.setText(Html.fromHtml(getItem(position).getCount() + context.getString(R.string.itemAbout) + "<font color='blue'>\"" + getItem(position).getExtra() + "\"</font>" +
                    context.getString(R.string.relatedChatRecords)));
        }
    }

    private void bindUserChatItem(SearchResultHolder holder, int position) {
        holder.time.setVisibility(View.GONE);
        BAUser user = BADataHelper.getUserById(context, getItem(position).getId());
        if (user != null) {
            AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
            holder.recentName.setText(user.getName());
            holder.recentSubName.setVisibility(View.VISIBLE);
            holder.recentSubName.setText(Html.fromHtml(getItem(position).getCount() + context.getString(R.string.itemAbout) + "<font color='blue'>\"" + getItem(position).getExtra() + "\"</font>" +
                    context.getString(R.string.relatedChatRecords)));
        }
    }

    private void bindRelatedUserItem(SearchResultHolder holder, int position) {

        holder.time.setVisibility(View.GONE);
        // System message rows look up the sender stored in detail, not the message ID, and show an
        // empty name when that user is unknown.
        BAUser user = BADataHelper.getUserById(context, getItem(position).getDetail());
        AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
        holder.recentName.setText(user != null ? user.getName() : "");
        holder.recentSubName.setVisibility(View.VISIBLE);
        holder.recentSubName.setText(getItem(position).getSubtitle());
    }

    private void bindContactItem(SearchResultHolder holder, int position) {
        BAUser user = BADataHelper.getUserById(this.context, getItem(position).getId());
        AvatarLoader.getInstance().displayAvatar(this.context, user, holder.image);
        holder.name.setText(getItem(position).getTitle());
        String statusText;
        if (user != null) {
            // The status string is found by resource name, so a contact status of 1 looks up
            // im_user_status_1; an unknown user falls back to im_user_status_0.
            statusText = context.getString(ResourceUtils.getResourceId(context, "im_user_status_" + BAIMManager.getInstance().getContactStatus(user.getID())));
        } else {
            statusText = context.getString(R.string.im_user_status_0);
        }
        // The status is shown in square brackets beside the name.
        String status = "[" + statusText + "]";
        holder.nameInfo.setVisibility(View.VISIBLE);
        holder.nameInfo.setText(status);

        // The mark appears only in selection mode and for IDs outside the excluded list, selected
        // or unselected by the selector's state; otherwise it is hidden so recycled rows lose it.
        if (selectionMode && !selectionManager.isInExcludedList(getItem(position).getId())) {
            holder.fun.setVisibility(View.VISIBLE);
            if (selectionManager.isUserSelected(getItem(position).getId())) {
                holder.fun.setImageResource(R.drawable.im_item_point_selected);
            } else {
                holder.fun.setImageResource(R.drawable.im_item_point_unselected);
            }
        } else {
            holder.fun.setVisibility(View.GONE);
        }
    }

    private void bindGroupContactItem(SearchResultHolder holder, int position) {
        BAGroup group = BADataHelper.getGroupById(context, getItem(position).getId());
        AvatarLoader.getInstance().displayAvatar(context, group, holder.image);
        holder.name.setText(getItem(position).getTitle());
    }

    private void bindDiscussItem(SearchResultHolder holder, int position) {
        // Discussions use a fixed icon instead of a loaded avatar and show the member count in
        // brackets, for example (12).
        holder.image.setImageResource(R.drawable.im_contact_item_discuss);
        holder.name.setText(getItem(position).getTitle());
        holder.nameInfo.setVisibility(View.VISIBLE);
        holder.nameInfo.setText("(" + getItem(position).getCount() + ")");
    }
}
