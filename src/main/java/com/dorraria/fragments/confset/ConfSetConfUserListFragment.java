/*
 * Shows one text row per conference user, built from the SDK's user list with host, presenter and
 * video markers added. Each notification method rebuilds every row from the SDK, so the arguments
 * passed in are not read. Only showLocalVideo stores state: the flag for this client's own row.
 * Rows are built only while the list view exists, so calls before onCreateView or after
 * onDestroyView change nothing on screen.
 */
package com.dorraria.fragments.confset;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.CTBUserEx;
import com.tb.resources.R;

import java.util.ArrayList;
import java.util.List;

import renmelio.sdk.ConfSdk;

/**
 * The conference's users in the right sliding frame, the host and the presenter marked. It is
 * also the user list panel told of role changes and of this client's video.
 */
public class ConfSetConfUserListFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    /**
     * Controls the video marker on this client's own row. Other users' markers come from the SDK's
     * user data.
     */
    private boolean localVideoShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The list is filled at once so it is not empty until the first notification arrives.
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter cleared, refresh() does nothing until the view is created again.
        adapter = null;
    }

    public void onPresenterChanged(CTBUserEx user) {
        refresh();
    }

    public void onHostChanged(CTBUserEx user, short userId) {
        refresh();
    }

    public void showLocalVideo(boolean show) {
        localVideoShown = show;
        refresh();
    }

    /** Also called when a user joins or changes. */
    public void refresh() {
        if (null == adapter) {
            return;
        }
        List<String> rows = new ArrayList<String>();
        TBConfMgr confMgr = ConfSdk.getInstance().getConfControl().h();
        CTBUserEx self = ConfSdk.getInstance().getUserModule().a();
        for (CTBUserEx user : ConfSdk.getInstance().getUserModule().getUsers()) {
            // String.valueOf writes null as text for a user without a name instead of failing.
            StringBuilder row = new StringBuilder(String.valueOf(user.name));
            if (confMgr.ConfIsHostUid(user.uid)) {
                row.append(' ').append(getString(R.string.conf_user_host));
            }
            if (confMgr.ConfIsPresenterUid(user.uid)) {
                row.append(' ').append(getString(R.string.conf_user_presenter));
            }
            // On this client's own row the marker follows localVideoShown. On every other row, or
            // when no self user is known, it follows HasVideoTotal().
            if (null != self && user.uid == self.uid ? localVideoShown : user.HasVideoTotal()) {
                row.append(' ').append(getString(R.string.conf_user_video));
            }
            rows.add(row.toString());
        }
        // All rows are built before the adapter is touched, so it is cleared only after every SDK
        // read has succeeded.
        adapter.clear();
        adapter.addAll(rows);
    }
}
