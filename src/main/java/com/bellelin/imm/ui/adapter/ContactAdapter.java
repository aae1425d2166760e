/*
 * Displays a mixed list of BAContact rows, such as titles, users, organisations, groups,
 * discussions and an empty-state row, in a RecyclerView. setContacts stores the list, starts a
 * background task that passes every user id to BAIMManager, and calls refresh, which sorts the
 * list with ContactSorter and rebinds everything. Each row's item type picks both its layout in
 * createHolder and its bind method in bindHolder. Selection marks come from the shared
 * ContactSelector, and taps on them are reported through OnContactActionListener rather than
 * changing state here. Member counts for organisation-style rows are loaded off the main thread by
 * loadCount.
 */
package com.bellelin.imm.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.holder.ContactItemHolder;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ContactSorter;
import com.bellelin.imm.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人适配器
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactItemHolder> {

    private Context context;
    private List<BAContact> contacts;
    /**
     * Read on every bind for the select mode, excluded ids and selected users or organisations.
     * The adapter never changes it.
     */
    private ContactSelector selectionHelper;
    /**
     * Receives selection taps and add taps. It may be null; the bind methods check for that before
     * or during the click.
     */
    OnContactActionListener actionListener;

    public interface OnContactActionListener {
        /**
         * isSelected is the value the row should move to. For example, tapping an unselected user
         * reports true.
         */
        void onSelectionChanged(BAContact user, boolean isSelected);
    }

    public void setActionListener(OnContactActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Row taps call this without a null check, so it must be set before the list can be tapped.
     */
    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ContactAdapter(Context context, ContactSelector selectionHelper) {
        super();
        this.context = context;
        this.selectionHelper = selectionHelper;
    }

    @Override
    public ContactItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 更新联系人列表
     */
    @SuppressLint("StaticFieldLeak")
    public void setContacts(List<BAContact> contacts) {
        // The list reference is kept, not copied. refresh below replaces it with ContactSorter's
        // result.
        this.contacts = contacts;

        // Collect the ids of all user items in the background and pass them to the IM manager
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<String> contactIds = new ArrayList<String>();
                List<BAContact> contacts = new ArrayList<BAContact>();
                contacts.addAll(ContactAdapter.this.contacts);
                for (BAContact baContact : contacts) {
                    // Only ITEM_USER rows contribute ids. For example, a list of a title, two
                    // users and an organisation sends two ids to BAIMManager.
                    if (baContact.getItemType() == BAContact.ITEM_USER) {
                        contactIds.add(baContact.getID());
                    }
                }
                BAIMManager.getInstance().addContacts(contactIds);
                return null;
            }
        }.execute();

        // Runs right after the task is started, on the calling thread, so sorting and redrawing do
        // not wait for the ids to be registered.
        refresh();

    }

    public BAContact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        // Covers the period before setContacts is first called.
        if (contacts == null) {
            return 0;
        }
        return contacts.size();
    }

    public ContactItemHolder createHolder(ViewGroup parent, int viewType) {
        View convertView;
        Logger.debug("类型：" + viewType);
        // Only three item types have their own layouts. Every other type, users included, uses the
        // shared contact layout with name, info, image and fun views.
        switch (viewType) {
            case BAContact.ITEM_TITLE:
                convertView = LayoutInflater.from(context).inflate(R.layout.im_item_title, parent, false);
                break;
            case BAContact.ITEM_SPACE:
                convertView = LayoutInflater.from(context).inflate(R.layout.im_item_space, parent, false);
                break;
            case BAContact.ITEM_LIST_EMPTY:
                convertView = LayoutInflater.from(context).inflate(R.layout.im_item_list_empty, parent, false);
                break;
            default:
                convertView = LayoutInflater.from(context).inflate(R.layout.im_item_contact, parent, false);
                break;
        }
        return new ContactItemHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ContactItemHolder holder, int position) {
        bindHolder(holder, position);
    }


    public void bindHolder(final ContactItemHolder holder, int position) {

        // Reads by layout position to match the position the click listener reports.
        final BAContact contact = getContact(holder.getLayoutPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, holder.getLayoutPosition());

            }
        });

        // Item types that share the contact layout reuse recycled holders. For this reason, the
        // bind methods set visibility explicitly on the views they touch instead of relying on the
        // layout's defaults.
        switch (getItemViewType(holder.getLayoutPosition())) {
            case BAContact.ITEM_USER:
                bindUser(holder, contact);
                break;
            case BAContact.ITEM_TITLE: {
                bindNameOnly(holder, contact);
                break;
            }
            case BAContact.ITEM_SELF_DEPT:
                bindDepartment(holder, contact);
                break;
            // Organisations and friend groupings share one binder, which tells them apart by item
            // type to pick the icon.
            case BAContact.ITEM_ORG:
                bindSelectableOrg(holder, contact);
                break;
            case BAContact.ITEM_FRIEND_GROUPING:
                bindSelectableOrg(holder, contact);
                break;
            case BAContact.ITEM_COMPANY:
                bindCompany(holder, contact);
                break;
            case BAContact.ITEM_GROUPING_GROUP:
                bindGroup(holder, contact);
                break;
            case BAContact.ITEM_GROUPING_DISCUSS:
                bindDiscuss(holder, contact);
                break;
            // Both group kinds are drawn the same way, with the name tag decided by the group's
            // stored type.
            case BAContact.ITEM_PROGROUP:
                bindGroupTag(holder, contact);
                break;
            case BAContact.ITEM_FIXGROUP:
                bindGroupTag(holder, contact);
                break;
            case BAContact.ITEM_GROUPING_FRIEND:
                bindFriend(holder, contact);
                break;
            case BAContact.ITEM_DISCUSS:
                bindRecentDiscuss(holder, contact);
                break;
            case BAContact.ITEM_LIST_EMPTY:
                bindEmptyState(holder);
                break;
            case BAContact.ITEM_ORG_ONLY:
                bindAddableItem(holder, contact);
                break;
            // Types such as ITEM_SPACE need no data and keep the layout as inflated.
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes contacts has been set. The item type stored on each BAContact is used directly
        // as the RecyclerView view type.
        return contacts.get(position).getItemType();
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Sorts and then notifies everything, so any change to the list, even to one item, rebinds
        // every row.
        contacts = ContactSorter.sortContacts(contacts);
        notifyDataSetChanged();
    }

    /**
     * Title rows only get their text. The title layout has no other views set here.
     */
    private void bindNameOnly(ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
    }

    private void bindCompany(ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.im_contact_item_company);
        holder.info.setText(user.getItemInfo());
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.im_arrow_right);
        holder.fun.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
    }

    private void bindDepartment(ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        // INVISIBLE keeps the icon's space so department names line up with rows that show an
        // icon.
        holder.image.setVisibility(View.INVISIBLE);
        holder.info.setText(user.getItemInfo());
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.im_arrow_right);
        holder.fun.setVisibility(View.VISIBLE);
        // Department, discussion and friend rows hide the divider, while company and group rows
        // show it.
        holder.divider.setVisibility(View.GONE);
    }

    private void bindGroup(ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.im_contact_item_group);
        holder.info.setText(user.getItemInfo());
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.im_arrow_right);
        holder.fun.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
    }

    private void bindDiscuss(ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.im_contact_item_discuss);
        holder.info.setText(user.getItemInfo());
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.im_arrow_right);
        holder.fun.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);
    }

    private void bindFriend(ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.im_contact_item_friend);
        holder.info.setText(user.getItemInfo());
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.im_arrow_right);
        holder.fun.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);
    }

    /**
     * Used for both ITEM_ORG and ITEM_FRIEND_GROUPING rows. The info view is shown empty here and
     * filled by loadCount.
     */
    private void bindSelectableOrg(final ContactItemHolder holder, final BAContact contact) {
        holder.name.setText(contact.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        if (contact.getItemType() == BAContact.ITEM_FRIEND_GROUPING) {
            holder.image.setImageResource(R.drawable.im_contact_item_friend);
        } else {
            holder.image.setImageResource(R.drawable.im_contact_item_company);
        }
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.im_arrow_right);
        holder.fun.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        // Only organisation rows become selectable, and only in the org-and-user select mode. In
        // that case the arrow is replaced by a selection point.
        if (selectionHelper.getSelectMode() == BAContact.SELECT_MODE_ORG_AND_USER && contact.getItemType() == BAContact.ITEM_ORG) {
            holder.fun.setVisibility(View.VISIBLE);
            // Captured at bind time. The click reports its opposite, so the row must be rebound
            // after the selection changes, for example through refresh, for the next tap to toggle
            // back.
            final boolean selected = selectionHelper.isOrgSelected(contact.getID());
            if (selected) {
                holder.fun.setImageResource(R.drawable.im_item_point_selected);
            } else {
                holder.fun.setImageResource(R.drawable.im_item_point_unselected);
            }
            if (actionListener != null) {
                holder.fun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onSelectionChanged(contact, !selected);
                    }
                });
            }
        }
        loadCount(holder, contact);
    }

    /**
     * Rows of this type show an add icon instead of an arrow. The listener is checked when tapped,
     * so one set after binding still receives the tap.
     */
    private void bindAddableItem(final ContactItemHolder holder, final BAContact contact) {
        holder.name.setText(contact.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.im_contact_item_company);
        holder.info.setVisibility(View.VISIBLE);
        holder.fun.setImageResource(R.drawable.ic_add_circle_outline_black_24dp);
        holder.fun.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.fun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // Reports false on every tap, because this row has no selected state.
                    actionListener.onSelectionChanged(contact, false);
                }
            }
        });

        loadCount(holder, contact);
    }

    private void bindGroupTag(final ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        // The group record is looked up by the contact's id. A type of 1 shows the name tag, and a
        // missing group or any other type hides it.
        BAGroup group = BADataHelper.getGroupById(context, user.getID());
        if (group != null) {
            if (group.getType() == 1) {
                holder.nameTag.setBackgroundResource(R.drawable.im_recent_name_tag);
                holder.nameTag.setVisibility(View.VISIBLE);
            } else {
                holder.nameTag.setVisibility(View.GONE);
            }
        } else {
            holder.nameTag.setVisibility(View.GONE);
        }
        holder.nameInfo.setVisibility(View.GONE);
        // The sub-name line appears only when there is text to show, so an empty value leaves no
        // blank line.
        if (!TextUtils.isEmpty(user.getItemSubName())) {
            holder.subName.setText(user.getItemSubName());
            holder.subName.setVisibility(View.VISIBLE);
        } else {
            holder.subName.setVisibility(View.GONE);
        }

        // Passes the contact itself, not a looked-up user, to the avatar loader.
        AvatarLoader.getInstance().displayAvatar(context, user, holder.image);

        holder.info.setVisibility(View.GONE);
        holder.fun.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);
    }

    private void bindRecentDiscuss(final ContactItemHolder holder, BAContact user) {
        holder.name.setText(user.getName());
        BAGroup group = BADataHelper.getGroupById(context, user.getID());
        if (group != null) {
            if (group.getType() == 1) {
                holder.nameTag.setBackgroundResource(R.drawable.im_recent_name_tag);
                holder.nameTag.setVisibility(View.VISIBLE);
            } else {
                holder.nameTag.setVisibility(View.GONE);
            }
        } else {
            holder.nameTag.setVisibility(View.GONE);
        }
        holder.nameInfo.setText(user.getItemNameInfo());
        holder.nameInfo.setVisibility(View.VISIBLE);
        holder.subName.setVisibility(View.GONE);
        // Discussions use a fixed icon instead of an avatar, and they show the extra name info
        // next to the name.
        holder.image.setImageResource(R.drawable.im_recent_discuss_icon);

        holder.info.setVisibility(View.GONE);
        holder.fun.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);
    }

    private void bindUser(final ContactItemHolder holder, final BAContact contact) {
        // May be null when the user is not in the local database. That case falls back to the
        // status-0 string below.
        BAUser user = BADataHelper.getUserById(context, contact.getID());
        holder.name.setText(contact.getName());
        // Builds a resource name from the contact status. For example, status 2 looks up
        // "im_user_status_2" through ResourceUtils, so each possible status needs a matching
        // string resource.
        String status = user != null ?
                context.getString(ResourceUtils.getStringResId(context, "im_user_status_" + BAIMManager.getInstance().getContactStatus(user.getID())))
                : context.getString(R.string.im_user_status_0);
        // The status is bracketed and the sub-name, if any, is appended. For example, status text
        // "S" and sub-name "Dept" give "[S]Dept".
        status = "[" + status + "]";
        if (!TextUtils.isEmpty(contact.getItemSubName())) {
            status += contact.getItemSubName();
        }
        holder.subName.setText(status);
        holder.subName.setVisibility(View.VISIBLE);

        AvatarLoader.getInstance().displayAvatar(context, user, holder.image);

        holder.info.setVisibility(View.GONE);
        if (selectionHelper.getSelectMode() == BAContact.SELECT_MODE_MULTI ||
                selectionHelper.getSelectMode() == BAContact.SELECT_MODE_ORG_AND_USER) {
            // Excluded users show no selection point. The early return skips the end of the
            // method, so the divider is set here first.
            if (!selectionHelper.isInExcludedList(contact.getID())) {
                holder.fun.setVisibility(View.VISIBLE);
            } else {
                holder.fun.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                return;
            }
            // Captured at bind time, so the row reports the opposite of this value until it is
            // rebound.
            final boolean selected = selectionHelper.isUserSelected(contact.getID());
            // The signed-in user's own row hides the point, but the image and listener below are
            // still set on the hidden view.
            if (contact.getID().equals(ImConfig.getInstance().getUserId())) {
                holder.fun.setVisibility(View.GONE);
            } else {
                holder.fun.setVisibility(View.VISIBLE);
            }
            if (selected) {
                holder.fun.setImageResource(R.drawable.im_item_point_selected);
            } else {
                holder.fun.setImageResource(R.drawable.im_item_point_unselected);
            }
            if (actionListener != null) {
                holder.fun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onSelectionChanged(contact, !selected);
                    }
                });
            }
        } else {
            holder.fun.setVisibility(View.GONE);
        }

        holder.divider.setVisibility(View.VISIBLE);
    }

    /**
     * Only the text and image are set; the empty-state layout has nothing else to fill.
     */
    private void bindEmptyState(final ContactItemHolder holder) {
        holder.name.setText(R.string.im_contact_item_no_friends);
        holder.image.setImageResource(R.drawable.im_tip_friend_empty);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadCount(final ContactItemHolder holder, final BAContact contact) {
        // The tag marks which contact this holder currently shows, so a late result for a contact
        // the holder no longer shows can be detected.
        holder.info.setTag(contact);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                // Friend groupings count the friends stored for that grouping. Every other caller
                // counts matching ext data for the contact's id.
                if (contact.getItemType() == BAContact.ITEM_FRIEND_GROUPING) {
                    return BADataHelper.getFriendsOfGroup(context, contact.getID()).size();
                } else {
                    return BADataHelper.countExtDataMatches(context, contact.getID());
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // Compares by reference. If the holder was recycled and rebound to another contact
                // before the count arrived, the result is dropped.
                if (holder.info.getTag() != contact) {
                    return;
                }
                setCountToView(integer);
            }

            protected void setCountToView(Integer integer) {
                super.onPostExecute(integer);
                String infoString = holder.info.getText().toString();
                // The current text must be empty or a number for Integer.valueOf to parse. The
                // view is only rewritten when it is empty or shows a different count.
                if (TextUtils.isEmpty(infoString) || Integer.valueOf(infoString) != integer) {
                    holder.info.setText(String.valueOf(integer));
                }
            }
        }.execute();
    }
}
