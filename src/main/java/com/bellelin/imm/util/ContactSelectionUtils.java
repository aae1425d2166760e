/*
 * Builds BAContact rows for contact-picker screens from organizations, users, groups and friend
 * groupings. It also edits a selection held in two caller-owned id lists, one for organizations
 * and one for users. The selection methods keep these lists compact. Choosing an organization
 * drops its selected descendants. When every direct child of an organization is selected,
 * checkAllChildSelected replaces those children with the organization itself. Deselecting
 * something inside a selected organization first expands that organization into its direct
 * children, level by level. Ancestry comes from getParentsPath, which keeps root-to-node id paths
 * in a static map that is not evicted.
 */
package com.bellelin.imm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactSelectionUtils {

    /* Cache of organization parent paths */
    private static Map<String, List<String>> parentPathCache;
    private static Map<String, Integer> indexCache = new HashMap<>();
    private static boolean initialized = false;
    
    
    /**
     * Get all contacts of the first level organization
     */
    public static List<BAContact> getAllOrganizeContacts(Context context) {
        List<BAContact> contacts = new ArrayList<>();
        List<BAOrganize> organizes;
        // A null parent id is how the top level is requested here. Each result becomes an ITEM_ORG
        // row.
        organizes = BADataHelper.getOrganizesByParentId(context, null);
        for (BAOrganize organize : organizes) {
            BAContact contact = new BAContact(BAContact.ITEM_ORG);
            contact.setID(organize.getID());
            contact.setSsid(organize.getSsid());
            contact.setIndex(organize.getIndex());
            contact.setName(organize.getName());
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Get contacts, including organize and user.
     */
    public static List<BAContact> getContactsInOrganize(Context context, String fatherId) {
        List<BAContact> contacts = new ArrayList<>();

        // Organizations are added before users, so sub-organizations are listed ahead of the
        // members of fatherId.
        List<BAOrganize> organizes = BADataHelper.getOrganizesByParentId(context, fatherId);
        List<BAUser> users = BADataHelper.getUsersByParentId(context, fatherId, BADataHelper.reloadUserCache(context));

        for (BAOrganize organize : organizes) {
            BAContact contact = new BAContact(BAContact.ITEM_ORG);
            contact.setID(organize.getID());
            contact.setSsid(organize.getSsid());
            contact.setIndex(organize.getIndex());
            contact.setName(organize.getName());
            contacts.add(contact);
        }

        for (BAUser user : users) {
            BAContact contact = new BAContact(user);
            contacts.add(contact);
        }

        return contacts;
    }

    public static List<BAContact> getOrganizeContacts(Context context, String fatherId) {
        List<BAContact> contacts = new ArrayList<>();
        List<BAOrganize> organizes;
        organizes = BADataHelper.getOrganizesByParentId(context, fatherId);
        // Same mapping as the top-level list, but for the children of fatherId and typed
        // ITEM_ORG_ONLY, with no user rows.
        for (BAOrganize organize : organizes) {
            BAContact contact = new BAContact(BAContact.ITEM_ORG_ONLY);
            contact.setID(organize.getID());
            contact.setSsid(organize.getSsid());
            contact.setIndex(organize.getIndex());
            contact.setName(organize.getName());
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Get my groups
     */
    public static List<BAContact> getGroupContacts(Context context) {
        List<BAContact> contacts = new ArrayList<>();

        // Each section gets an ITEM_TITLE header only when it has groups, so with no groups at all
        // the result is empty. A row carries the user count as text and the description as its sub
        // name.
        List<BAGroup> groups = getMyGroups(context);
        if (groups != null && groups.size() != 0) {
            BAContact title = new BAContact(BAContact.ITEM_TITLE);
            title.setName(context.getString(R.string.im_contact_group_title_mine));
            contacts.add(title);

            for (BAGroup group : groups) {
                BAContact contact = new BAContact(BAContact.ITEM_PROGROUP);
                contact.setID(group.getID());
                contact.setName(group.getName());
                contact.setSsid(group.getSsid());
                contact.setIndex(group.getIndex());
                contact.setItemInfo(String.valueOf(group.getUserCount()));
                contact.setItemSubName(group.getDesc());
                contact.setPic(group.getPic());
                contacts.add(contact);
            }
        }

        groups = getJoinedGroups(context);
        if (groups != null && groups.size() != 0) {
            BAContact title = new BAContact(BAContact.ITEM_TITLE);
            title.setName(context.getString(R.string.im_contact_group_title_join));
            contacts.add(title);

            for (BAGroup group : groups) {
                BAContact contact = new BAContact(BAContact.ITEM_PROGROUP);
                contact.setID(group.getID());
                contact.setName(group.getName());
                contact.setSsid(group.getSsid());
                contact.setIndex(group.getIndex());
                contact.setItemInfo(String.valueOf(group.getUserCount()));
                contact.setItemSubName(group.getDesc());
                contact.setPic(group.getPic());
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Get my creation groups
     */
    private static List<BAGroup> getMyGroups(Context context) {
        return queryGroups(context, true);
    }

    /**
     * Get my joined groups
     */
    private static List<BAGroup> getJoinedGroups(Context context) {
        return queryGroups(context, false);
    }

    /**
     * Query groups
     *
     * @param isMine true.my group, other joined groups
     */
    private static List<BAGroup> queryGroups(Context context, boolean isMine) {
        List<BAGroup> groups = new ArrayList<>();

        String uid = ImConfig.getInstance().getUserId();
        ContentResolver resolver = context.getContentResolver();
        // For isMine it becomes "(TYPE=? OR TYPE=?) AND OWNERID=?" with arguments "0", "1" and the
        // current user id. Otherwise the owner test becomes != to give joined groups. Rows come
        // oldest first by CREATEDATE.
        String selection = "(TYPE=? OR TYPE=?) AND OWNERID";
        if (isMine) {
            selection += "=?";
        } else {
            selection += "!=?";
        }
        String[] selectionArgs = {"0", "1", uid};
        Cursor cursor = resolver.query(BAProvider.Groups.contentUri, BAProvider.Groups.columns, selection, selectionArgs, "CREATEDATE asc");

        // A null cursor yields an empty list rather than null, so callers can iterate without
        // checks.
        if (cursor == null) {
            return groups;
        }

        // moveToFirst is false on an empty cursor, so the loop is skipped and the cursor is still
        // closed.
        boolean hasItem = cursor.moveToFirst();
        while (hasItem) {
            BAGroup group = cursorToGroup(cursor);
            groups.add(group);
            hasItem = cursor.moveToNext();
        }
        cursor.close();
        return groups;
    }

    /**
     * Convert cursor to BAGroup
     */
    private static BAGroup cursorToGroup(Cursor cursor) {
        // Columns are read by name, so each one read here must be in BAProvider.Groups.columns.
        BAGroup group = new BAGroup();
        group.setID(cursor.getString(cursor.getColumnIndex("_id")));
        group.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));
        group.setIndex(cursor.getInt(cursor.getColumnIndex("ITEMINDEX")));
        group.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        group.setOwnerID(cursor.getString(cursor.getColumnIndex("OWNERID")));
        group.setUserCount(cursor.getInt(cursor.getColumnIndex("USERCOUNT")));
        group.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));
        group.setPic(cursor.getString(cursor.getColumnIndex("PIC")));
        return group;
    }

    /**
     * Get conference contacts
     */
    public static List<BAContact> getTypedGroupContacts(Context context) {
        List<BAContact> contacts = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        String selection = "TYPE=?";
        // Only groups of type 2 are listed, as ITEM_DISCUSS rows. MEMBERCOUNT is shown in
        // parentheses, so 5 members gives "(5)".
        String[] selectionArgs = {"2"};
        Cursor cursor = resolver.query(BAProvider.Groups.contentUri, BAProvider.Groups.columns, selection, selectionArgs, "CREATEDATE asc");

        if (cursor == null) {
            return contacts;
        }

        boolean hasItem = cursor.moveToFirst();

        while (hasItem) {
            BAContact contact = new BAContact(BAContact.ITEM_DISCUSS);
            contact.setID(cursor.getString(cursor.getColumnIndex("_id")));
            contact.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            contact.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));
            contact.setIndex(cursor.getInt(cursor.getColumnIndex("ITEMINDEX")));
            String info = "(" + cursor.getInt(cursor.getColumnIndex("MEMBERCOUNT")) + ")";
            contact.setItemNameInfo(info);
            contacts.add(contact);
            hasItem = cursor.moveToNext();
        }
        cursor.close();

        return contacts;
    }

    /*
     * Friends group
     */

    /**
     * Get friend grouping contacts
     */
    public static List<BAContact> getFriendGroupingContacts(Context context) {
        List<BAContact> contacts = new ArrayList<>();
        List<BAFriendGrouping> groupings = BADataHelper.getAllFriendGroupings(context);
        for (BAFriendGrouping grouping : groupings) {
            BAContact contact = new BAContact(BAContact.ITEM_FRIEND_GROUPING);
            contact.setID(grouping.getID());
            // The grouping with an empty id gets the localized default name instead of its stored
            // one.
            if (TextUtils.isEmpty(grouping.getID()))
                contact.setName(context.getString(R.string.im_contact_friend_grouping_default));
            else
                contact.setName(grouping.getName());
            contact.setSsid(grouping.getSsid());
            // One extra friend lookup runs per grouping, only to fill the member count shown as
            // item info.
            List<BAUser> users = BADataHelper.getFriendsOfGroup(context, grouping.getID());
            contact.setItemInfo(String.valueOf(users.size()));
            contacts.add(contact);
        }
        return contacts;
    }
    
    
    /**
     * Get friend group contacts
     */
    public static List<BAContact> getFriendContactsOf(Context context, String groupId) {
        List<BAContact> contacts = new ArrayList<>();
        // Each friend in groupId becomes a user row, in the order the lookup returns them.
        List<BAUser> users = BADataHelper.getFriendsOfGroup(context, groupId);
        for(BAUser user : users) {
            contacts.add(new BAContact(user));
        }
        return contacts;
    }

    /****************************************************************************
     * Select contacts
     ***************************************************************************/

    /*
     * BAContact selection relationship: 1. Select OrgB, the children of organization OrgB will be disabled.
     * 2. If users in OrgB are deselected later, then select all descendants of SrgA which is parent of OrgB
     * and disable all child of OrgB, finally deselect OrgB Optimize the relationship: Shield user
     * selection relationship 1. Select the organization OrgA, and if there are selected children among the descendants,
     * delete 2.If there is no selected parent node in the tree, select it.
     */

    /**
     * Select user
     * 
     * 1. if there is a selected parent organization in parents, do not perform Logic.
     * 2. If all the children in the immediate parent are selected, the parent is selected
     *    (recursive with previous policy), otherwise only the user is selected.
     */
    public static void selectUser(Context context, String id, List<String> selectedOrgs, List<String> selectedUsers) {
        Log.i("ContactHelper", "selectUser: ");
        // The user is added first. Then each of the user's organizations is walked from the bottom
        // of its path upward. Every level whose direct children are now all selected collapses
        // into its parent. Example: with path [A, B, B], a complete B replaces its children with
        // B, and the duplicate entry is skipped. A is checked next.
        selectedUsers.add(id);
        List<BAOrganize> organizes = BADataHelper.getOrganizesByUserId(context, id);
        for (BAOrganize user : organizes) {
            List<String> parentsID = getParentsPath(context, user.getID());
            for (int i = parentsID.size() - 1; i >= 0; i--) {
                String parentID = parentsID.get(i);
                // The path ends with the user's organization twice; it is checked once.
                if (i < parentsID.size() - 1 && parentID.equals(parentsID.get(i + 1))) {
                    continue;
                }
                if (checkAllChildSelected(context, parentID, selectedOrgs, selectedUsers)) {
                } else {
                    // The first incomplete level ends the whole method, so organizations of the
                    // same user that come later in the list are not examined.
                    return;
                }
            }
        }
    }

    /**
     * Deselect user.
     *
     * 1. If there are selected users among the descendants of the ancestor organization of a user, delete.
     *    Instead, in the parent nodes of user, all children selected the parent is removed(recursive with
     *    previous policy), the parent selected. Deselect the parent if there any unselected allStepIntoCount
     *    in all descendants of those anestor, otherwise remove user self.
     */
    public static void unselectUser(Context context, String id, List<String> selectedOrgs, List<String> selectedUsers) {
        Log.i("ContactHelper", "unselectUser: ");
        // A directly selected user is simply removed. Otherwise the user is covered by a selected
        // ancestor, which has to be split up.
        if (selectedUsers.contains(id)) {
            selectedUsers.remove(id);
        } else {
            List<BAOrganize> organizes2 = BADataHelper.getOrganizesByUserId(context, id);
            for (BAOrganize user : organizes2) {
                List<String> parentsID = getParentsPath(context, user.getID());
                Log.i("ContactHelper", "unselectUser: " + parentsID);
                // Walks from the root down. Example: A is selected and the user sits in C under B
                // under A, so the path is [A, B, C, C]. A is expanded into B and its siblings. B
                // is expanded into C. C is expanded into its users, and this user is then removed.
                for (int i = 0; i < parentsID.size(); i++) {
                    if (selectedOrgs.contains(parentsID.get(i))) {
                        selectAllChildren(context, parentsID.get(i), selectedOrgs, selectedUsers);
                        selectedOrgs.remove(parentsID.get(i)); // delete selected
                        if (selectedUsers.contains(id)) {
                            selectedUsers.remove(id);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 组织选择
     * 1. 就近（对于本组织）原则，就近选择，远点的子节点直接删除
     * 2. 所有相邻父组织的子节点都被选择，选取父组织
     */
    public static void selectOrg(Context context, String id, List<String> selectedOrgs, List<String> selectedUsers) {
        // The new org is added first, so it must not already be in the list if a single entry is
        // expected.
        Log.i("ContactHelper", "selectOrg: ");
        // add orgid to selecteds
        selectedOrgs.add(id);

        List<String> removeOrg = new ArrayList<>();
        for (String orgID : selectedOrgs) {
        	// Each selected id must resolve to an organization, since the result is dereferenced.
        	// A selected org whose parent path contains id is a descendant of id and is dropped.
        	// The parent's path includes the parent itself, so direct children match too.
        	BAOrganize orgnize = BADataHelper.getOrganizeById(context, orgID);
            if (!TextUtils.isEmpty(orgnize.getParentID())) {
                List<String> path = getParentsPath(context, orgnize.getParentID());
                if (path.contains(id)) {
                    removeOrg.add(orgID);
                    continue;
                }
            }
        }
        // Removal happens after the loop because removing from selectedOrgs while iterating over
        // it would throw ConcurrentModificationException.
        selectedOrgs.removeAll(removeOrg);
        removeOrg.clear();
        for (String userID : selectedUsers) {
        	BAUser user = BADataHelper.getUserById(context, userID);
            // Users are matched through their department only. A user with no department stays
            // selected.
            if (!TextUtils.isEmpty(user.getDepartment())) {
                List<String> path = getParentsPath(context, user.getDepartment());
                if (path.contains(id)) {
                    removeOrg.add(userID);
                    continue;
                }
            }
        }
        selectedUsers.removeAll(removeOrg);
        // After pruning, the ancestors of id are walked upward, and each complete level collapses
        // into its parent until the first incomplete one.
        List<String> parents = getParentsPath(context, id);
        for (int i = parents.size() - 1; i >= 0; i--) {
            String parent = parents.get(i);
            // The path ends with id itself, which is already selected.
            if (parent.equals(id)) {
                continue;
            }
            if (checkAllChildSelected(context, parent, selectedOrgs, selectedUsers)) {
            } else {
                break;
            }
        }
    }

    /**
     * Deselect the organizaiton
     */
    public static void unselectOrg(Context context, String id, List<String> selectedOrgs, List<String> selectedUsers) {
        Log.i("ContactHelper", "unselectOrg: ");
        // A directly selected org is just removed. Otherwise it is covered by a selected ancestor
        // found on the path of its parent.
        if (selectedOrgs.contains(id)) {
            selectedOrgs.remove(id);
        } else {
        	BAOrganize organize = BADataHelper.getOrganizeById(context, id);
            List<String> parents = getParentsPath(context, organize.getParentID());
            for (int i = 0; i < parents.size(); i++) {
                if (selectedOrgs.contains(parents.get(i))) {
                    // The ancestor is removed before its direct children are added, and the walk
                    // then continues down to the next level. Example: A is selected and D is under
                    // A, so the parent path is [A, A]. A is replaced by its children, D among
                    // them, and then D is removed.
                    selectedOrgs.remove(parents.get(i));
                    selectAllChildren(context, parents.get(i), selectedOrgs, selectedUsers);
                    if (selectedOrgs.contains(id)) {
                        selectedOrgs.remove(id);
                        return;
                    }
                }
            }
        }
    }

    /*
     * Returns the path of organization ids from the root down to the given organization, cached.
     */
    private static List<String> getParentsPath(Context context, String orgnize_id) {
        // The map is created on first use. Cached lists are returned as they are, and the callers
        // here only read them. Entries are not evicted, so a path reflects the tree as it was when
        // first built.
        if (parentPathCache == null) {
            parentPathCache = new HashMap<>();
        }
        
        if (parentPathCache.containsKey(orgnize_id)) {
            return parentPathCache.get(orgnize_id);
        }
    	return dbGetParentsPath(context, orgnize_id);
    }

    /**
     * Builds the parent path from the database and stores it in the cache.
     */
    private static List<String> dbGetParentsPath(Context context, String organizeId) {
        Log.i("ContactHelper", "getParentsPath: ");
        // Trace for X under root R: start with [X], find X and prepend it to get [X, X], then find
        // R and prepend it to get [R, X, X]. R has an empty parent, so the loop stops. The node
        // therefore ends the path twice. An id that is not found gives just [X].
        LinkedList<String> parentsID = new LinkedList<>();
        parentsID.add(organizeId);
        BAOrganize user;
        String parentId = organizeId;
        do {
            user = BADataHelper.getOrganizeById(context, parentId);
            if (user != null) {
                parentsID.addFirst(user.getID());
                parentId = user.getParentID();
            }
        } while (user != null && !TextUtils.isEmpty(parentId));
        parentPathCache.put(organizeId, parentsID);
        return parentsID;
    }
    
    public static boolean isSelectedOrAncestorSelected(Context context, String userId, List<String> selectedOrgs, List<String> selectedUsers) {
        // A direct selection answers at once. With no selected organizations, no ancestor can be
        // selected, so the lookups are skipped.
        if (selectedUsers.contains(userId)) {
           return true;
        }
        if (selectedOrgs.size() == 0) {
            return false;
        }
        List<BAOrganize> organizes = BADataHelper.getOrganizesByUserId(context, userId);
        for (BAOrganize orgnize : organizes) {
            List<String> parentsId = getParentsPath(context, orgnize.getID());
            // Any selected organization on the path of any of the user's organizations counts,
            // including the user's own organization.
            for (String parentId : parentsId) {
                if (selectedOrgs.contains(parentId)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean hasSelectedParent(Context context, String orgId, List<String> selectedOrgs) {
        // The org itself counts as selected. A top-level org with an empty parent id is otherwise
        // false without reading its path.
        if (selectedOrgs.contains(orgId)) {
            return true;
        }
        BAOrganize organize = BADataHelper.getOrganizeById(context, orgId);
        if (TextUtils.isEmpty(organize.getParentID())) {
            return false;
        }
        List<String> path = getParentsPath(context, orgId);
        for (String parentId : path) {
            if (selectedOrgs.contains(parentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merge all descendants
     */
    public static void selectAllChildren(Context context, String orgId, List<String> selectedOrgs, List<String> selectedUsers) {
        Log.i("ContactHelper", "selectAllChildContact: ");
        // Adds only the direct child organizations and users, skipping ids already present. Deeper
        // levels are covered by their child organization ids. orgId itself is left in place for
        // the caller to remove.
        List<BAOrganize> organizes = BADataHelper.getOrganizesByParentId(context, orgId);
        List<BAUser> users = BADataHelper.getUsersByParentId(context, orgId, BADataHelper.reloadUserCache(context));
        for (BAOrganize organize : organizes) {
            if (!selectedOrgs.contains(organize.getID())) {
                selectedOrgs.add(organize.getID());
            }
        }
        for (BAUser user : users) {
            if (!selectedUsers.contains(user.getID())) {
                selectedUsers.add(user.getID());
            }
        }
    }
    
    public static boolean checkAllChildSelected(Context context, String orgId, List<String> selectedOrgs, List<String> selectedUsers) {
        Log.i("ContactHelper", "checkAllChildSelect: ");
        // Checks direct children only and returns false at the first unselected one, before any
        // list is changed. On success the children are swapped for orgId. An organization with no
        // children counts as complete and is added.
        List<BAOrganize> organizes = BADataHelper.getOrganizesByParentId(context, orgId);
        List<BAUser> users = BADataHelper.getUsersByParentId(context, orgId, BADataHelper.reloadUserCache(context));
        List<String> children = new ArrayList<>();
        for (BAOrganize organize : organizes) {
            if (!selectedOrgs.contains(organize.getID())) {
                return false;
            }
            children.add(organize.getID());
        }

        List<String> childUsers = new ArrayList<>();
        for (BAUser user : users) {
            if (!selectedUsers.contains(user.getID())) {
                return false;
            }
            childUsers.add(user.getID());
        }
        
        selectedOrgs.removeAll(children);
        selectedUsers.removeAll(childUsers);
        selectedOrgs.add(orgId);
        return true;
    }
}
