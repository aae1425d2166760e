/*
 * Builds the ordered row list for the contacts screen from local data. The rows are the company
 * and the user's own department, a spacer, group and discussion counts, another spacer, a friends
 * count, a title row, then one row per distinct friend or a single empty placeholder. loadContacts
 * does all the querying and must run before getContacts, which returns null until then. The friend
 * list is computed once and drives both the friends count and the user rows, so the two always
 * agree.
 */
package com.bellelin.imm.ui.contact;

import android.content.Context;
import android.text.TextUtils;

import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.util.ContactSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListBuilder {

    /**
     * Application context, taken in the constructor so the builder does not keep an activity
     * alive; used for string resources and every data lookup.
     */
    private Context context;

    /**
     * Result of the last load; null until loadContacts first runs.
     */
    private List<BAContact> contacts;

    public ContactListBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<BAContact> getContacts() {
        return contacts;
    }

    public void loadContacts() {
        if (contacts != null) {
            // Emptying the old list before replacing it means a caller still holding the earlier
            // getContacts reference sees zero rows, not stale ones, and must call getContacts
            // again to get the new list.
            contacts.clear();
        }
        contacts = new ArrayList<>();

        contacts.add(createCompanyItem());
        contacts.add(createSelfDepartItem());
        contacts.add(createSpaceItem());

        contacts.add(createGroupItem());
        contacts.add(createDiscussItem());
        contacts.add(createSpaceItem());

        // The same deduplicated, sorted list sets the count on the friends row and produces the
        // user rows below the title, e.g. 4 distinct friends give info "4" and four user rows.
        List<BAUser> distinctList = loadDistinctUsers();
        contacts.add(createMyFriendsItem(distinctList));
        contacts.add(createAllFriendsItem());
        // With no friends, the title row is followed by one placeholder row instead of nothing.
        if (distinctList == null || distinctList.size() == 0) {
            contacts.add(createEmptyItem());
        } else {
            for (BAUser user : distinctList) {
                contacts.add(createUserItem(user));
            }
        }
    }

    // 创建公司联系人条目
    private BAContact createCompanyItem() {
        BAContact contact = new BAContact(BAContact.ITEM_COMPANY);
        contact.setName(context.getString(R.string.im_contact_item_company));
        contact.setItemInfo(ImConfig.getInstance().getScName());
        return contact;
    }

    // 创建个人所在部门条目
    private BAContact createSelfDepartItem() {
        BAContact contact = new BAContact(BAContact.ITEM_SELF_DEPT);
        contact.setName(context.getString(R.string.im_contact_item_self_depart));
        // Prefers the department id on the user's own record. It falls back to the first
        // organization the user belongs to only when the user is not found or has an empty
        // department. If the department id is set but no organization matches it, the row keeps no
        // info or id and the fallback is not tried.
        BAUser user = BADataHelper.getUserById(context, ImConfig.getInstance().getUserId());
        List<BAOrganize> list = BADataHelper.getOrganizesByUserId(context, ImConfig.getInstance().getUserId());
        if (user != null && !TextUtils.isEmpty(user.getDepartment())) {
            BAOrganize organize = BADataHelper.getOrganizeById(context, user.getDepartment());
            if (organize != null) {
                contact.setItemInfo(organize.getName());
                contact.setID(organize.getID());
            }
        } else if (list != null && list.size() != 0) {
            // Fallback example: organizations [A, B] give the row A's name and A's id.
            contact.setItemInfo(list.get(0).getName());
            contact.setID(list.get(0).getID());
        }
        return contact;
    }

    private BAContact createSpaceItem() {
        return new BAContact(BAContact.ITEM_SPACE);
    }

    // 创建全部的朋友条目
    private BAContact createAllFriendsItem() {
        BAContact contact = new BAContact(BAContact.ITEM_TITLE);
        contact.setName(context.getString(R.string.im_contact_all_friends));
        return contact;
    }

    // 创建群组条目
    private BAContact createGroupItem() {
        BAContact contact = new BAContact(BAContact.ITEM_GROUPING_GROUP);
        contact.setName(context.getString(R.string.im_contact_item_group));
        // Groups of types 0 and 1 are summed into one count, e.g. 3 and 2 give "5"; type 2 is
        // counted separately by the discussion row.
        int number = BADataHelper.countGroupsByType(context, 0) + BADataHelper.countGroupsByType(context, 1);
        contact.setItemInfo(number + "");
        return contact;
    }

    // 创建讨论组条目
    private BAContact createDiscussItem() {
        BAContact contact = new BAContact(BAContact.ITEM_GROUPING_DISCUSS);
        contact.setName(context.getString(R.string.im_contact_item_discuss));
        int number = BADataHelper.countGroupsByType(context, 2);
        contact.setItemInfo(number + "");
        return contact;
    }

    // 创建用户条目
    private BAContact createUserItem(BAUser user) {
        return new BAContact(user);
    }

    // 去重：同一个人只显示一次
    private List<BAUser> loadDistinctUsers() {
        // The same user can appear more than once here. Keying by ID means a later entry replaces
        // an earlier one with the same ID, so rows u1, u2, u1 collapse to two users.
        List<BAUser> userList = BADataHelper.getFriendsOfGroup(context, null);
        Map<String, BAUser> friendsMap = new HashMap<>();
        for (BAUser user : userList) {
            friendsMap.put(user.getID(), user);
        }
        // The helper's list object is reused: cleared and refilled with the map's values, whose
        // HashMap order is arbitrary, which is why the sort follows.
        userList.clear();
        userList.addAll(friendsMap.values());
        // Returns whatever list the sorter hands back, not necessarily the same object.
        userList = ContactSorter.sortUsers(userList);
        return userList;
    }

    // 创建我的朋友条目
    private BAContact createMyFriendsItem(List<BAUser> users) {
        BAContact contact = new BAContact(BAContact.ITEM_GROUPING_FRIEND);
        contact.setName(context.getString(R.string.im_contact_item_my_friends));
        // A null list gives "0"; otherwise the size is shown as decimal text.
        contact.setItemInfo(users != null ? users.size() + "" : "0");
        return contact;
    }

    // 列表为空时的占位条目
    private BAContact createEmptyItem() {
        return new BAContact(BAContact.ITEM_LIST_EMPTY);
    }

}
