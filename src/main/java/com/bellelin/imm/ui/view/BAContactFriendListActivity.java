/*
 * Friend groupings screen with two levels. The top level lists what contactId and contactType
 * load. Tapping a grouping replaces the list with its members, using the item's own type, and
 * changes the title. Back then returns to the top level instead of closing. groupingId is the
 * shared state between these steps: it equals contactId at the top level and holds a grouping id
 * after drilling in. User rows open BAUserDetailActivity and carry a swipe delete item that sends
 * the user id with the current groupingId. An OnDeleteFriendFromGroupingOK broadcast reloads the
 * current grouping.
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
import android.widget.LinearLayout;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.search.SearchFromFriendsActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BAContactFriendListActivity extends BABaseContactListActivity {
    /**
     * Equals contactId at the top level and a grouping's id after one is tapped; onBackPressed
     * compares the two.
     */
    private String groupingId;
    private BroadcastReceiver friendGroupingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.OnDeleteFriendFromGroupingOK".equals(intent.getAction())) {
                // Reloads the current groupingId with the fixed type 9, whichever level is
                // showing.
                contactAdapter.setContacts(contactDataManager.loadContacts(groupingId, 9));
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe menu is set up before the first load, so rows get their menus as soon as they
        // appear.
        setupSwipeMenu();
        loadContacts(contactId,contactType);
        initSelectMode(contactId, contactType);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a stopped state reloads the top level and, through initSelectMode, resets
        // groupingId to contactId.
        loadContacts(contactId, contactType);
        initSelectMode(contactId, contactType);
    }

    @Override
    public void onNavigateClick(BAContact contact) {
    }


    @Override
    protected void initSelectMode(String contactId, int selectMode) {
        super.initSelectMode(contactId, selectMode);
        titleLayout = (LinearLayout) findViewById(R.id.rl_search_view);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BAContactFriendListActivity.this, SearchFromFriendsActivity.class);
                startActivity(intent);
            }
        });
        // Puts the screen back at the top level of groupings.
        groupingId = contactId;
        titleName.setText(R.string.im_contact_friend_grouping);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setText(R.string.im_contact_friend_manage);

        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }

                Intent intent = new Intent(BAContactFriendListActivity.this,BAFriendGroupingsActivity.class);
                startActivity(intent);

            }
        });

        ImConfig.getInstance().getClientFlag();

        contactAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int viewType = contactAdapter.getItemViewType(position);
                BAContact item = contactAdapter.getContact(position);
                switch (viewType) {
                    case BAContact.ITEM_FRIEND_GROUPING: {
                        groupingId = item.getID();
                        // Drills into the tapped grouping using its id and item type; the list now
                        // shows its members.
                        contactAdapter.setContacts(contactDataManager.loadContacts(item.getID(), item.getItemType()));
                        titleName.setText(item.getName());
                    }
                    break;

                    case BAContact.ITEM_USER: {
                        Intent intent = new Intent(BAContactFriendListActivity.this.context, BAUserDetailActivity.class);
                        intent.putExtra("contactID", item.getID());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnDeleteFriendFromGroupingOK");
        registerReceiver(friendGroupingReceiver, filter);

    }

    private void setupSwipeMenu() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu smLeftMenu, SwipeMenu smRightMenu, int position) {

                // Only user rows get a right-side delete item. The missing break only falls into
                // default, which adds nothing.
                switch (contactAdapter.getItemViewType(position))
                {
                    case BAContact.ITEM_USER:
                    {
                        buildDeleteMenu(smRightMenu, getString(R.string.im_text_delete));
                    }
                    default:
                        break;
                }
            }

            private void buildDeleteMenu(SwipeMenu smRightMenu, String text) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(BAContactFriendListActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(AppUtils.dpToPx(BAContactFriendListActivity.this, 90));
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setText(text);
                deleteItem.setTextSize(18);
                // MATCH_PARENT makes the delete item as tall as the row.
                deleteItem.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                smRightMenu.addMenuItem(deleteItem);
            }
        };

        OnItemMenuClickListener menuItemListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // The menu is closed before acting, so the row doesn't stay swiped open.
                menuBridge.closeMenu();
                BAContact item = contactAdapter.getContact(adapterPosition);
                switch (item.getItemType()) {
                    case BAContact.ITEM_USER:
                    {
                        List<String> userIds = new ArrayList<>(1);
                        userIds.add(item.getID());
                        // Sends the current groupingId with the one user id. The list is not
                        // refreshed here; it reloads when OnDeleteFriendFromGroupingOK arrives.
                        BAIMManager.getInstance().removeGroupAdmins(groupingId, userIds);
                    }
                    break;
                }
            }
        };
        swipeContactsRecyclerView.setOnItemMenuClickListener(menuItemListener);
        swipeContactsRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
    }

    @Override
    public void onBackPressed() {
        // Inside a grouping whenever groupingId differs from contactId. Example: contactId "root"
        // with groupingId "g7" reloads the top level instead of closing; equal ids, or a null
        // groupingId, close the screen normally.
        if (groupingId != null && (contactId == null || !contactId.equals(groupingId))) {
            contactAdapter.setContacts(contactDataManager.loadContacts(contactId, contactType));
            titleName.setText(R.string.im_contact_friend_grouping);
            groupingId = contactId;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initSelectMode.
        unregisterReceiver(friendGroupingReceiver);
    }
}
