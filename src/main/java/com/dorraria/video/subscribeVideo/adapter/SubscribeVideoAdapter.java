/*
 * Backs a list view of video channels that can be subscribed to. Callers load the rows with
 * setItems and keep them current as users change: updateUser rewrites names in place, and
 * updateUserStatus keeps only the items whose user still sends that video. getView shows each item
 * in a one-line text row, and wraps the name in the "subscribed" string when the flag is set. None
 * of these methods notify the list's observers, so the caller has to trigger the refresh after
 * changing the items.
 */
package com.dorraria.video.subscribeVideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorraria.video.subscribeVideo.ConfVideosEvent.CVideoInfoItem;
import com.tb.conf.api.struct.CTBUserEx;
import com.tb.resources.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of subscribable videos: the video's name, marked when already subscribed. */
public class SubscribeVideoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Never null: setItems and clearItems put an empty list in place of none, and updateUserStatus
     * swaps in a new list.
     */
    private List<CVideoInfoItem> items = new ArrayList<CVideoInfoItem>();

    public SubscribeVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CVideoInfoItem> items) {
        // The caller's list is stored as it is, so later changes the caller makes to it show in
        // the rows. Null becomes an empty list, so getCount returns 0.
        this.items = items == null ? new ArrayList<CVideoInfoItem>() : items;
    }

    public void clearItems() {
        items = new ArrayList<CVideoInfoItem>();
    }

    /** Renames the user's videos after a change of the user's name. */
    public void updateUser(CTBUserEx user) {
        for (CVideoInfoItem item : items) {
            if (item.userId == user.uid) {
                // A name set for this video wins; when GetVideoName gives null, the user's own
                // name is used.
                String name = user.GetVideoName(item.videoId);
                item.name = name != null ? name : user.name;
            }
        }
    }

    /** Drops the user's videos that are no longer sent. */
    public void updateUserStatus(CTBUserEx user, short audio) {
        // Building a new list avoids removing items while iterating, which would throw
        // ConcurrentModificationException. Items of other users always pass.
        List<CVideoInfoItem> kept = new ArrayList<CVideoInfoItem>();
        for (CVideoInfoItem item : items) {
            if (item.userId != user.uid || user.HasVideo(item.videoId)) {
                kept.add(item);
            }
        }
        items = kept;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when updateUserStatus drops earlier items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one back; otherwise it inflates the
        // platform's one-line layout, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        CVideoInfoItem item = items.get(position);
        view.setText(item.subscribed ? context.getString(R.string.conf_video_subscribed, item.name) : item.name);
        return view;
    }
}
