/*
 * Lists the stored friend invitations in a swipeable list in which each row can be deleted, and
 * opens BAHandleInviteActivity for a tapped invitation. On creation it loads the invitations from
 * the database, writes the state of new ones back, and only then builds the adapter. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy reloads the whole list whenever
 * either of two invitation actions is broadcast.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellelin.basdk.data.BAFriendInvitation;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.FriendInvitationAdapter;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

public class BAFriendInviteActivity extends BABaseActivity {
    /**
     * The activity itself. It is set in onCreate before initList, which uses it for menu items,
     * database calls and resources.
     */
    private Context context;
    private SwipeRecyclerView recyclerView;
    private ArrayList<BAFriendInvitation> invitations;
    /**
     * Sent with each start of BAHandleInviteActivity so its result can be told apart from other
     * requests.
     */
    public static final int REQUEST_CODE = 11000;
    private FriendInvitationAdapter adapter;

    /**
     * Records whether inviteReceiver was registered, so registration happens at most once and
     * unregistering is attempted only after it.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_friend_invite);

        context = BAFriendInviteActivity.this;
        initTitleBar(findViewById(R.id.invite_title_view));
        titleName.setText(R.string.im_text_new_friend);

        initList();

        // Registers inviteReceiver once, guarded by receiverRegistered; onDestroy unregisters it.
        registerInviteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initList() {
        recyclerView = findViewById(R.id.swipeRecyclerView);
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // The background colour and the width come from resources; getDimension returns
                // pixels, which are cut to an int.
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.colorSwipeMenuDelete)));
                //列宽
                deleteItem.setWidth((int) context.getResources().getDimension(R.dimen.recent_swipe_menu_normal_width));
                deleteItem.setText(R.string.im_text_delete);
                deleteItem.setTextSize(16);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        // Deletes the invitation from the database by inviter id and from the in-memory list, so
        // list positions stay aligned with the rows.
        recyclerView.setOnItemMenuClickListener((menuBridge, position) -> onDeleteMenuClick(menuBridge, position));

        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);

        // 加载数据库数据
        invitations = BADataHelper.getInvitations(context);

        // Runs before the adapter is built. Invitations with state 1000 are written back as
        // 10001, and the in-memory list keeps the old value.
        markInvitationsSeen();

        adapter = new FriendInvitationAdapter(this, invitations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener((view, position) -> onInviteItemClick(view, position));
    }

    private void onDeleteMenuClick(SwipeMenuBridge menuBridge, int position) {
        BAFriendInvitation invitation = invitations.get(position);
        BADataHelper.deleteInvitation(context, invitation.getInviterId());
        invitations.remove(position);
        // Redraws the whole list after the removal, because the row at this position is gone from
        // invitations.
        adapter.notifyDataSetChanged();
    }

    private void onInviteItemClick(View view, int position) {
        Intent intent = new Intent(this, BAHandleInviteActivity.class);
        // The invitation object itself goes into the extra, so BAFriendInvitation has to be
        // Serializable or Parcelable for putExtra to accept it.
        intent.putExtra("friendInvitation", invitations.get(position));

        startActivityForResult(intent, BAFriendInviteActivity.REQUEST_CODE);
    }

    private void markInvitationsSeen() {
        int count = invitations.size();
        for (int i = 0; i < count; i++) {
            BAFriendInvitation friendInvitation = invitations.get(i);
            // Only the exact state 1000 is rewritten; every other invitation is left untouched.
            if (friendInvitation.getState() == 1000) {
                BADataHelper.updateInvitationState(context, friendInvitation.getInviterId(), 10001);
            }
        }
    }

    /**
     * Ignores which action arrived and handles both in the same way.
     */
    BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

            // Replaces the field with a new list, so later delete and tap positions index the
            // reloaded list that the adapter is given below.
            invitations = BADataHelper.getInvitations(BAFriendInviteActivity.this);
            adapter.setInvitations(invitations);
        }
    };

    private void registerInviteReceiver() {
        if (receiverRegistered) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.allowOrRefuseInvite");
        filter.addAction("com.bellelin.imm.inviteFriendPIVR");

        registerReceiver(inviteReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterInviteReceiver() {
        // Skips the call when registration never happened, because unregisterReceiver throws for a
        // receiver that is not registered.
        if (receiverRegistered) unregisterReceiver(inviteReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterInviteReceiver();
    }

}
