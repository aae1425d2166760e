/*
 * Builds search results as SearchInfo rows whose type code decides how SearchResultAdapter lays
 * them out: 0 for a contact, 1 a one-to-one conversation, 2 a group conversation, 4 a group, 5 a
 * discussion group, 6 a system message. Contacts are found with a LIKE query on the users content
 * provider, and conversations come from cursors returned by BADataHelper. Groups, discussions,
 * group files, system messages and group members are loaded as lists and matched in memory against
 * the text, its full pinyin and its pinyin initials. Every method is static and returns a new
 * list, empty rather than null when nothing matches.
 */
package com.bellelin.imm.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.imm.data.BAGroupResource;
import com.bellelin.imm.util.ContactSorter;
import com.bellelin.imm.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchQueries {
    /**
     * Joins column tests into "(A LIKE ? ESCAPE '/') or (B LIKE ? ESCAPE '/')". The built clause
     * must open with "(" and close with " LIKE ? ESCAPE '/')".
     */
    private static String LIKE_SEPARATOR = " LIKE ? ESCAPE '/') or (";

    /**
     * 从所有的联系人里根据关键字搜索联系人
     * 只搜索NAME、NAMEALLSP、NAMESP、MOBILE
     * 只最前的30个返回
     */
    public static List<SearchInfo> searchContacts(Context context, String keyword) {
        List<SearchInfo> searchInfos = new ArrayList<>();
        // Escapes the LIKE wildcard % with the '/' escape named in the clause; '/' is doubled
        // first so the slashes added for % are not doubled too. For a%b the argument becomes
        // %a/%b%.
        keyword = keyword.replaceAll("/", "//").replaceAll("%", "/%");
        // Each of the four tests takes one argument, in the same order as selectionArgs.
        String where = "(NAME" + LIKE_SEPARATOR
                + "NAMEALLSP" + LIKE_SEPARATOR
                + "NAMESP" + LIKE_SEPARATOR
                + "MOBILE LIKE ? ESCAPE '/')";
        // Each argument wraps the keyword in % so a match anywhere in the column counts.
        String[] selectionArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
        Cursor cursor = context.getContentResolver().query(BAProvider.Users.contentUri, BAProvider.Users.columns, where, selectionArgs, null, null);
        // A null cursor gives an empty list.
        if (cursor == null) return searchInfos;
        int count = cursor.getCount();
        int index = 0;
        boolean hasData = cursor.moveToFirst();
        // Every row is walked but only the first 30 are converted, so at most 30 results come
        // back; with 45 matching rows index reaches 45 and the list holds rows 0 to 29.
        while (count > 0 && hasData) {
            if (index < 30) {
                searchInfos.add(toSearchInfo(cursor));
            }
            index++;
            hasData = cursor.moveToNext();
        }
        cursor.close();
        return searchInfos;
    }

    /**
     * Maps a users-table row by column name; each contact result gets type 0, which the adapter
     * shows with the contact layout.
     */
    private static SearchInfo toSearchInfo(Cursor cursor) {
        SearchInfo info = new SearchInfo();
        info.setId(cursor.getString(cursor.getColumnIndex("_id")));
        info.setPic(cursor.getString(cursor.getColumnIndex("PIC")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("NAME")));
        info.setSubtitle(cursor.getString(cursor.getColumnIndex("NOTE")));
        info.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        info.setType(0);
        return info;
    }

    /**
     * Builds the same type 0 result from a loaded BAUser, so provider hits and in-memory hits look
     * alike to the adapter.
     */
    private static SearchInfo toSearchInfo(BAUser user) {
        SearchInfo info = new SearchInfo();
        info.setId(user.getID());
        info.setPic(user.getPic());
        info.setTitle(user.getName());
        info.setSubtitle(user.getNote());
        info.setStatus(user.getStatus());
        info.setType(0);
        return info;
    }

    /**
     * 通过查询聊天记录，搜索与某人的聊天会话
     */
    public static List<SearchInfo> queryRecentChats(String keyword) {
        List<SearchInfo> lista = new ArrayList<>();
        Cursor conversations = BADataHelper.searchConversations(keyword);
        if (conversations == null) return lista;
        // moveToFirst is only called when the cursor has rows; hasData then drives the walk.
        boolean hasData = conversations.getCount() != 0 && conversations.moveToFirst();
        SearchInfo info;
        while (hasData) {
            info = new SearchInfo();
            String mId = BAIMManager.getInstance().getLoginInfo().getUserID();
            String toId = conversations.getString(conversations.getColumnIndex("TOID"));
            // Picks the conversation partner: if TOID is the logged-in user's ID or is empty,
            // FROMID is used, otherwise TOID.
            if (mId.equals(toId) || TextUtils.isEmpty(toId)) {
                info.setId(conversations.getString(conversations.getColumnIndex("FROMID")));
            } else {
                info.setId(conversations.getString(conversations.getColumnIndex("TOID")));
            }
            // _count becomes the number shown in the tip, and the keyword is kept in extra so the
            // row can quote it and SearchMsgActivity can search the conversation with it again.
            info.setCount(conversations.getInt(conversations.getColumnIndex("_count")));
            info.setTime(conversations.getLong(conversations.getColumnIndex("DATE")));
            info.setExtra(keyword);
            info.setType(1);
            // IDs containing a comma are left out of the results.
            if (!info.getId().contains(",")) {
                lista.add(info);
            }

            hasData = conversations.moveToNext();
        }
        conversations.close();
        return lista;
    }

    /**
     * 通过查询聊天记录，搜索与某群的聊天会话
     */
    public static List<SearchInfo> queryRecentGroupChats(String keyword) {
        List<SearchInfo> lista = new ArrayList<>();
        Cursor conversations = BADataHelper.searchGroupConversations(keyword);
        if (conversations == null) return lista;
        boolean hasData = conversations.getCount() != 0 && conversations.moveToFirst();
        SearchInfo info;
        while (hasData) {
            info = new SearchInfo();

            // Each row becomes a type 2 result keyed by GROUPID; no rows are filtered out here.
            info.setCount(conversations.getInt(conversations.getColumnIndex("_count")));
            info.setId(conversations.getString(conversations.getColumnIndex("GROUPID")));
            info.setTime(conversations.getLong(conversations.getColumnIndex("DATE")));
            info.setExtra(keyword);
            info.setType(2);

            lista.add(info);
            hasData = conversations.moveToNext();
        }
        conversations.close();
        return lista;
    }

    /**
     * 搜索群名
     */
    public static List<SearchInfo> searchGroups(Context context, String keyword) {
        List<SearchInfo> results = new ArrayList<>();
        // An empty keyword returns no groups rather than all of them.
        if (TextUtils.isEmpty(keyword)) return results;
        List<BAGroup> groups = BADataHelper.getAllGroups(context);
        for (BAGroup group : groups) {
            String groupName = group.getName();
            String groupNamePinyin = PinyinUtil.toPinyin(groupName);
            String groupFirstPinyin = PinyinUtil.toPinyinAbbr(groupName);
            // Type 2 groups are skipped here because searchDiscussions covers them; the match is a
            // case-sensitive substring test on the name, its full pinyin and its pinyin initials.
            if (group.getType() != 2 && (groupName.contains(keyword) || groupNamePinyin.contains(keyword) || groupFirstPinyin.contains(keyword))) {
                results.add(toSearchInfo(group));
            }
        }
        return results;
    }

    /**
     * 在群文件列表中筛选匹配的文件
     *
     * @param keyword 匹配的关键字
     * @param list    原来的群文件列表
     */
    public static ArrayList<BAGroupResource.DataBean.ListBean> filterFiles(String keyword, List<BAGroupResource.DataBean.ListBean> list) {
        ArrayList<BAGroupResource.DataBean.ListBean> filterList = new ArrayList<>();
        // Only the keyword and the file name are lowercased, so file names match regardless of
        // case while the creator name is compared as stored.
        String token = keyword.toLowerCase();
        // An empty keyword yields an empty list.
        if (TextUtils.isEmpty(token)) return filterList;

        for (BAGroupResource.DataBean.ListBean listBean : list) {
            String resourceName = listBean.getFile_name().toLowerCase();
            String createUserName = listBean.getCreate_user_name();
            // The file-name pinyin is computed from the lowercased name.
            String resourceNamePinyin = PinyinUtil.toPinyin(resourceName);
            String resourceNameFirstPinyin = PinyinUtil.toPinyinAbbr(resourceName);
            String createUserNamePinyin = PinyinUtil.toPinyin(createUserName);
            String createUserNameFirstPinyin = PinyinUtil.toPinyinAbbr(createUserName);
            if (resourceName.contains(token) || createUserName.contains(token) || resourceNamePinyin.contains(token) || resourceNameFirstPinyin.contains(token) || createUserNamePinyin.contains(token) || createUserNameFirstPinyin.contains(token)) {
                filterList.add(listBean);
            }
        }
        return filterList;
    }

    /**
     * 搜索讨论组
     */
    public static List<SearchInfo> searchDiscussions(Context context, String keyword) {
        List<SearchInfo> results = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) return results;
        // Only groups of type 2 are loaded, the ones searchGroups skips.
        List<BAGroup> groups = BADataHelper.getGroupsByType(context, 2);
        for (BAGroup group : groups) {
            String groupName = group.getName();
            String groupNamePinyin = PinyinUtil.toPinyin(groupName);
            String groupFirstPinyin = PinyinUtil.toPinyinAbbr(groupName);

            if (groupName.contains(keyword) || groupNamePinyin.contains(keyword) || groupFirstPinyin.contains(keyword)) {
                // Discussions become type 5 results; the adapter shows their member count in
                // brackets.
                results.add(toDiscussionInfo(group));
            }
        }
        return results;
    }

    private static SearchInfo toSearchInfo(BAGroup group) {
        SearchInfo info = new SearchInfo();
        info.setId(group.getID());
        info.setTitle(group.getName());
        info.setPic(group.getPic());
        // order carries the group type and count carries the member count.
        info.setOrder(group.getType());
        info.setCount(group.getMemberCount());
        info.setType(4);
        return info;
    }

    private static SearchInfo toDiscussionInfo(BAGroup group) {
        SearchInfo info = new SearchInfo();
        info.setId(group.getID());
        info.setTitle(group.getName());
        info.setPic(group.getPic());
        info.setOrder(group.getType());
        info.setCount(group.getMemberCount());
        info.setType(5);
        return info;
    }

    public static List<SearchInfo> searchUsers(Context context, String keyword) {
        List<SearchInfo> result = new ArrayList<>();
        // Matching is left to BADataHelper.searchFriends; the hits are reordered by ContactSorter
        // before conversion, so the result follows that order.
        List<BAUser> contacts = BADataHelper.searchFriends(context, null, keyword);
        for (BAUser user : ContactSorter.sortUsers(contacts)) {
            result.add(toSearchInfo(user));
        }
        return result;
    }

    /**
     * 检索从系统消息产生的记录
     */
    public static List<SearchInfo> searchMessages(Context context, String keyword) {
        List<SearchInfo> result = new ArrayList<>();
        // Only system messages are searched; a null or empty list gives an empty result.
        List<BANormalMsg> messages = BADataHelper.getSystemNormalMsgs(context);
        if (messages != null && messages.size() != 0) {
            for (BANormalMsg msg : messages) {
                String nameInPinyin = msg.getFromName();
                String namePinyin = PinyinUtil.toPinyin(nameInPinyin);
                String nameFirstPinyin = PinyinUtil.toPinyinAbbr(nameInPinyin);
                // A message matches on its sender name, that name's pinyin or initials, its
                // subject or its body.
                if (nameInPinyin.contains(keyword) || namePinyin.contains(keyword) || nameFirstPinyin.contains(keyword) || msg.getSubject().contains(keyword) || msg.getBody().contains(keyword)) {
                    SearchInfo info = toSearchInfo(msg);
                    // Type 6 is set here because the shared converter sets none; the adapter reads
                    // the sender ID from detail to show that user.
                    info.setType(6);
                    result.add(info);
                }
            }
        }
        return result;
    }

    private static SearchInfo toSearchInfo(BANormalMsg msg) {
        SearchInfo info = new SearchInfo();
        info.setId(msg.getId());
        info.setDetail(msg.getFromID());
        info.setTitle(msg.getFromName());
        info.setSubtitle(msg.getSubject());
        info.setTime(msg.getDate(true).longValue());
        return info;
    }

    /**
     * Searches the members of one group by display name and leaves out IDs in excludedUserIds; a
     * null exclusion list counts as empty, and an empty keyword returns nothing.
     */
    public static List<SearchInfo> searchUsersExcluding(Context context, String groupID, ArrayList<String> excludedUserIds, String keyword) {
        List<SearchInfo> result = new ArrayList();
        if (excludedUserIds == null) {
            excludedUserIds = new ArrayList<>();
        }
        if (TextUtils.isEmpty(keyword)) return result;
        List<BAUser> contacts = new ArrayList<>();
        Map<String, String> maps = new HashMap<>();
        // loadGroupMembers fills contacts with the members and maps with member ID to a name; a
        // non-empty entry there replaces the user's own name below.
        BADataHelper.loadGroupMembers(context, groupID, contacts, null, maps, null);
        for (BAUser contact : contacts) {
            if (excludedUserIds.contains(contact.getID())) continue;
            String realName = contact.getName();
            if (maps.containsKey(contact.getID()) && !TextUtils.isEmpty(maps.get(contact.getID()))) {
                realName = maps.get(contact.getID());
            }
            String namePinyin = PinyinUtil.toPinyinAbbr(realName);
            String realNamePinyin = PinyinUtil.toPinyin(realName);
            if (realName.contains(keyword) || namePinyin.contains(keyword) || realNamePinyin.contains(keyword)) {
                // The chosen name is written back onto the BAUser so the type 0 result's title
                // shows it.
                contact.setName(realName);
                result.add(toSearchInfo(contact));
            }
        }
        return result;
    }
}
