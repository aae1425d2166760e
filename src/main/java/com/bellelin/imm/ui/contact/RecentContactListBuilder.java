/*
 * Builds the row list for a picker screen: a row for choosing a contact and one for choosing a
 * group, a spacer, a header, then rows for recent conversations resolved from local data, or an
 * empty placeholder. loadContacts must run before getContacts returns anything but null, and each
 * call replaces the list. Each recent entry becomes a group or user row by its type, and entries
 * that resolve to nothing are dropped.
 */
package com.bellelin.imm.ui.contact;

import android.content.Context;

import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.data.BAContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactListBuilder {

    private Context context;
    private List<BAContact> contacts;

    public RecentContactListBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<BAContact> getContacts() {
        return contacts;
    }

    public void loadContacts() {
        if (contacts != null) {
            // Clearing the old list before replacing it leaves any caller holding the previous
            // reference with zero rows until it calls getContacts again.
            contacts.clear();
        }
        contacts = new ArrayList<>();

        contacts.add(createSelectContactItem());
        contacts.add(createSelectGroupItem());
        contacts.add(createSpaceItem());

        contacts.add(createRecentHeaderItem());

        RecentListLoader loader = new RecentListLoader(context);
        // Passes 10 to the loader; how that limit is applied is up to the loader.
        List<BARecent> recentList = loader.getRecentList(10);
        // The placeholder is chosen from the raw recent list, so it is added only when the loader
        // returns nothing, not when every entry is dropped below.
        if (recentList == null || recentList.size() == 0) {
            contacts.add(createEmptyItem());
        } else {
            for (BARecent recent : recentList) {
                BAContact contact = createRecentItem(recent);
                // Null means the entry's type is not 1 or 2, or its user is not in local data.
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }
    }

    // 创建最近联系人条目：类型 2 为群组，类型 1 为单个用户，其余忽略
    private BAContact createRecentItem(BARecent recent) {
        BAContact contact;
        if (recent.getType() == 2) {
            contact = new BAContact(BADataHelper.getGroupById(context, recent.getID()));
        } else if (recent.getType() == 1) {
            // A user missing from local data yields null, so that recent entry gets no row.
            BAUser user = BADataHelper.getUserById(context, recent.getID());
            if (user == null) {
                return null;
            }
            contact = new BAContact(user);
        } else {
            return null;
        }

        return contact;
    }

    // 创建选择联系人条目
    private BAContact createSelectContactItem() {
        // Reuses the ITEM_COMPANY row type; the name comes from a string literal rather than a
        // resource.
        BAContact contact = new BAContact(BAContact.ITEM_COMPANY);
        contact.setName("\u9009\u62e9\u8054\u7cfb\u4eba");
        return contact;
    }

    // 创建选择群组条目
    private BAContact createSelectGroupItem() {
        BAContact contact = new BAContact(BAContact.ITEM_GROUPING_GROUP);
        contact.setName("\u9009\u62e9\u7fa4\u7ec4");
        return contact;
    }

    private BAContact createSpaceItem() {
        return new BAContact(BAContact.ITEM_SPACE);
    }

    // 创建最近头部条目
    private BAContact createRecentHeaderItem() {
        BAContact contact = new BAContact(BAContact.ITEM_TITLE);
        contact.setName("\u6700\u8fd1");
        return contact;
    }

    // 列表为空时的占位条目
    private BAContact createEmptyItem() {
        return new BAContact(BAContact.ITEM_LIST_EMPTY);
    }

}
