/*
 * Turns a list of BAUser objects into contact rows for a RecyclerView, with onCreateViewHolder and
 * onBindViewHolder handing off to inflateHolder and bindHolder. Each row shows only the user's
 * name, avatar and divider; the secondary name, name info and info views are hidden. setUsers
 * stores the list reference without calling any notify method, and getItemCount reports zero until
 * a list is set.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.holder.ContactItemHolder;
import com.bellelin.imm.util.AvatarLoader;

import java.util.List;

public class ContactAdapter3 extends RecyclerView.Adapter {

    private Context context;
    private List<BAUser> users;

    public ContactAdapter3(Context context) {
        this.context = context;
    }

    public void setUsers(List<BAUser> users) {
        this.users = users;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BAUser getUser(int position) {
        return users.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from inflateHolder,
        // which always builds a ContactItemHolder.
        bindHolder((ContactItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView never calls bindHolder, and therefore
        // never calls getUser, before setUsers.
        return users == null ? 0 : users.size();
    }

    public ContactItemHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View holderView = LayoutInflater.from(context).inflate(R.layout.im_item_contact, parent, false);
        return new ContactItemHolder(holderView);
    }

    public void bindHolder(ContactItemHolder holder, int position) {
        BAUser user = getUser(position);
        holder.name.setText(user.getName());
        holder.nameInfo.setVisibility(View.GONE);
        holder.subName.setVisibility(View.GONE);
        // The avatar is fetched by user id through BADataHelper rather than taken from the list's
        // BAUser object.
        AvatarLoader.getInstance().displayAvatar(context, BADataHelper.getUserById(context, user.getID()), (holder).image);
        holder.info.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);
    }

}
