/*
 * Checks the app's search screens over the logged-in user's local database. Each test logs in
 * through the SDK and stores users, relations, groups or messages with BADataHelper. It then opens
 * a search screen, either directly or through a list screen's search bar, with the extras its
 * caller passes. It types a query and checks the rows and the intent or result a tapped row gives.
 * The helpers share the flow: search sets the text and advances the fake clock one second, text
 * scrolls a row into view before reading it, and click taps a row that is already laid out.
 */
package com.bellelin.imm.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.view.BAChatToDiscussActivity;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.ui.view.BAContactDiscussListActivity;
import com.bellelin.imm.ui.view.BAContactFriendListActivity;
import com.bellelin.imm.ui.view.BAContactGroupListActivity;
import com.bellelin.imm.ui.view.BAContactOrgListActivity;
import com.bellelin.imm.ui.view.BAGroupMembersActivity;
import com.bellelin.imm.ui.view.BAMassMsgActivity;
import com.bellelin.imm.ui.view.BAMassMsgListActivity;
import com.bellelin.imm.ui.view.BASearchMsgActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.util.PinyinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The search screens over the logged-in user's database, opened with the extras their callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest extends StandInTestBase {

    /**
     * The helper built after login is not kept, because its construction alone is what the main
     * screen's step needs.
     */
    private void login() throws Exception {
        logInThroughSdk("alice", "alice123");
        // As the main screen does once logged in.
        new BADataHelper(app);
    }

    /**
     * The initials go into nameSp and the full pinyin from PinyinUtil into nameAllSp. Every stored
     * row uses ssid "tenant".
     */
    private void storeUser(String id, String name, String initials) {
        BAUser user = new BAUser();
        user.setID(id);
        user.setName(name);
        user.setNameSp(initials);
        user.setNameAllSp(PinyinUtil.toPinyin(name));
        user.setSsid("tenant");
        BADataHelper.insertUser(app, user);
    }

    /**
     * extData1 holds the member's label, such as Carol's name in the group, or null when there is
     * none.
     */
    private void storeRelation(String type, String parentId, String userId, String label) {
        BARelation relation = new BARelation();
        relation.setType(type);
        relation.setParentID(parentId);
        relation.setUserID(userId);
        relation.setExtData1(label);
        relation.setSsid("tenant");
        BADataHelper.insertRelation(app, relation);
    }

    private void storeGroup(String id, String name, int type, String ownerId) {
        BAGroup group = new BAGroup();
        group.setID(id);
        group.setName(name);
        group.setType(type);
        group.setOwnerID(ownerId);
        group.setSsid("tenant");
        BADataHelper.insertGroup(app, group);
    }

    /**
     * Alice, her friend Bob and Carol; the sales group (type 1, Bob owns it, Carol is "Carrie" in
     * it) and the sales discussion (type 2).
     */
    private void storeContactsAndGroups() {
        storeUser("1001", "Alice Liu", "al");
        storeUser("1002", "Bob Chen", "bc");
        storeUser("1003", "陈小红", "cxh");
        // Relation type "2" under FG1 makes Bob Alice's friend. Type "3" rows below make all three
        // users members of G1, and only Carol has a label.
        storeRelation("2", "FG1", "1002", null);
        storeGroup("G1", "销售部", 1, "1002");
        storeGroup("D1", "销售讨论", 2, "1001");
        for (String member : new String[]{"1001", "1002", "1003"}) {
            storeRelation("3", "G1", member, member.equals("1003") ? "Carrie" : null);
        }
    }

    /** Taps the search bar of the list screen and shows the search screen it starts. */
    private <T extends Activity> T openSearch(Activity list, Class<T> screen) {
        // The click starts the search screen. The same intent is built into the activity so the
        // caller's extras reach it.
        list.findViewById(R.id.rl_search_view).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpens(Activity from, Class<?> screen, String key, String id) {
        // Pops the next started intent and checks its screen and the one string extra that
        // identifies the hit.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra(key));
    }

    /** The row's text, scrolled into the window as a user does. */
    private static String text(RecyclerView list, int position, int id) {
        // A row outside the laid-out window has no view holder, and
        // findViewHolderForAdapterPosition would return null. Scrolling and draining the looper
        // lay it out first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Types the query and lets the debounced search run and the window lay the list out. */
    private RecyclerView search(BaseSearchActivity screen, String query) {
        ((EditText) screen.findViewById(R.id.et_search_name)).setText(query);
        // One fake second covers the debounce delay, so the search runs and the list is laid out
        // before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen.findViewById(R.id.rv_search_contact_list);
    }

    private static void click(RecyclerView list, int position) {
        // The row must already be laid out, so callers tap rows near the top or first bring them
        // into view with text.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void userIsFoundByPartOfTheNameAndByPinyinInitialsAndOpens() throws Exception {
        login();
        // The organisation gives each user the pinyin initials of the name.
        storeUser("1009", "张小明", "zxm");
        SearchUserActivity screen = Robolectric.buildActivity(SearchUserActivity.class).setup().get();

        // Part of the Chinese name matches. "zx" matches as a prefix of the stored initials "zxm".
        RecyclerView list = search(screen, "小明");
        assertEquals(1, list.getAdapter().getItemCount());
        list = search(screen, "zx");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("张小明", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_item_name)).getText().toString());

        click(list, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BAUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the hit's user id as contactID.
        assertEquals("1009", detail.getStringExtra("contactID"));
        BAUserDetailActivity card = Robolectric.buildActivity(BAUserDetailActivity.class, detail).setup().get();
        assertEquals("张小明", ((TextView) card.findViewById(R.id.view_user_base_infos)
                .findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** A user's info from the server (as the user's card asks for it) carries the name's pinyin. */
    @Test
    public void userIsFoundByThePinyinInitialsTheServerGives() throws Exception {
        login();
        ImConfig.getInstance().loadFromSdk();
        BAIMManager.getInstance().getEntireOrg();
        await("getEntireOrgDone");
        // Opening the card for user 1004 makes the app fetch that user's info from the server, and
        // the fetch's event is awaited. The stored pinyin from that answer is what lets "lf" match
        // below.
        Robolectric.buildActivity(BAUserDetailActivity.class, new Intent(app, BAUserDetailActivity.class).putExtra("contactID", "1004")).setup();
        await("fetchUserInfos");
        RecyclerView list = search(Robolectric.buildActivity(SearchUserActivity.class).setup().get(), "lf");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("李飞", text(list, 0, R.id.tv_item_name));
    }

    /** The recent chats' search, as RecentMessageFragment opens it. */
    @Test
    public void messageIsFoundByAWordAndOpensItsChatAtIt() throws Exception {
        login();
        BANormalMsg msg = new BANormalMsg();
        msg.setId("7A01");
        msg.setFromID("1002");
        msg.setToID("1001");
        msg.setSubject("lunch at noon tomorrow");
        // The subject and the BTF body both hold the searched word. The fixed date gives the
        // message a stable order.
        msg.setBody("<BTF><Text>lunch at noon tomorrow</Text></BTF>");
        msg.setDate(1700000000000L);
        BADataHelper.insertNormalMsg(app, msg);
        storeUser("1002", "Bob Chen", "bc");
        SearchFromRecentActivity screen = Robolectric.buildActivity(SearchFromRecentActivity.class).setup().get();

        RecyclerView list = search(screen, "noon");
        // The personal messages' header, then the chat with Bob.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the personal messages' header, so row 1 is Bob's chat.
        click(list, 1);
        Intent hits = shadowOf(screen).getNextStartedActivity();
        assertEquals(BASearchMsgActivity.class.getName(), hits.getComponent().getClassName());

        BASearchMsgActivity hitScreen = Robolectric.buildActivity(BASearchMsgActivity.class, hits).setup().get();
        RecyclerView messages = hitScreen.findViewById(R.id.rv_meg_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.getAdapter().getItemCount());
        click(messages, 0);
        Intent chat = shadowOf(hitScreen).getNextStartedActivity();
        assertEquals(BAChatToPersonActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("contactID"));
        // anchorMsgID tells the chat which message to show. The chat's last item must be that
        // message.
        assertEquals("7A01", chat.getStringExtra("anchorMsgID"));
        BAChatToPersonActivity chatScreen = Robolectric.buildActivity(BAChatToPersonActivity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chatList = chatScreen.findViewById(R.id.chat_recyclerView);
        ChatAdapter chatAdapter = (ChatAdapter) chatList.getAdapter();
        assertEquals("7A01", chatAdapter.getMessage(chatAdapter.getItemCount() - 1).getId());
    }

    @Test
    public void emptyQueryShowsNothing() throws Exception {
        login();
        storeUser("1002", "Bob Chen", "bc");
        SearchFromRecentActivity screen = Robolectric.buildActivity(SearchFromRecentActivity.class).setup().get();
        // The contacts' header and Bob.
        assertEquals(2, search(screen, "Bob").getAdapter().getItemCount());
        // An empty query clears the list completely, headers included.
        assertEquals(0, search(screen, "").getAdapter().getItemCount());
    }

    /** Each list's search finds its own kind only, by name or pinyin initials, and opens the hit. */
    @Test
    public void eachListSearchFindsItsOwnKindAndOpensIt() throws Exception {
        login();
        storeContactsAndGroups();
        BANormalMsg mass = new BANormalMsg();
        mass.setId("M1");
        mass.setFromID("1002");
        mass.setFromName("Bob Chen");
        mass.setToID("1001");
        mass.setSubject("quarterly numbers");
        mass.setBody("<BTF><Text>quarterly numbers</Text></BTF>");
        // Type 1 marks the mass message. The chat message below keeps the default type, so the
        // mass search must skip it.
        mass.setType(1);
        mass.setDate(1700000000000L);
        BADataHelper.insertNormalMsg(app, mass);
        BANormalMsg chat = new BANormalMsg();
        chat.setId("M2");
        chat.setFromID("1002");
        chat.setFromName("Bob Chen");
        chat.setSubject("quarterly numbers again");
        chat.setBody("<BTF><Text>quarterly numbers again</Text></BTF>");
        chat.setDate(1700000001000L);
        BADataHelper.insertNormalMsg(app, chat);

        // "销售" names both the group and the discussion.
        SearchGroupActivity groups = openSearch(Robolectric.buildActivity(BAContactGroupListActivity.class).setup().get(), SearchGroupActivity.class);
        RecyclerView list = search(groups, "销售");
        // Both names hold the word, but the group search returns only type 1, the group.
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        assertOpens(groups, BAChatToGroupActivity.class, "contactID", "G1");

        SearchDiscussActivity discussions = openSearch(Robolectric.buildActivity(BAContactDiscussListActivity.class).setup().get(), SearchDiscussActivity.class);
        // "xstl" are the discussion's initials. The discussion was stored without initials, so the
        // screen must derive them from the name.
        list = search(discussions, "xstl");
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        assertOpens(discussions, BAChatToDiscussActivity.class, "contactID", "D1");

        // Carol's initials hold "c" too, but she is no friend.
        SearchFromFriendsActivity friends = openSearch(Robolectric.buildActivity(BAContactFriendListActivity.class).setup().get(), SearchFromFriendsActivity.class);
        // Carol's initials "cxh" and Bob's "bc" both hold "c", but only Bob is a friend.
        list = search(friends, "c");
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        assertOpens(friends, BAUserDetailActivity.class, "contactID", "1002");

        // Only the mass message, not the chat message with the same words.
        SearchMassMsgActivity massMessages = openSearch(Robolectric.buildActivity(BAMassMsgListActivity.class).setup().get(), SearchMassMsgActivity.class);
        list = search(massMessages, "quarterly");
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        assertOpens(massMessages, BAMassMsgActivity.class, BAMassMsgActivity.KEY_MSG_ID, "M1");
    }

    /**
     * The contacts tab's search shows contacts, groups and discussions, each under its header; the
     * send-to search leaves discussions out and returns the tapped row's kind and id.
     */
    @Test
    public void combinedSearchesShowEachKindUnderItsHeader() throws Exception {
        login();
        storeContactsAndGroups();
        SearchFromContactActivity contacts = Robolectric.buildActivity(SearchFromContactActivity.class).setup().get();
        // Carol's initials, the group's (xsb) and the discussion's (xstl).
        RecyclerView list = search(contacts, "x");
        // Three headers, each followed by one hit. Alice ("al") and Bob ("bc") hold no "x", so
        // neither appears.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.im_text_contacter), text(list, 0, R.id.tv_recent_sub_name));
        assertEquals("陈小红", text(list, 1, R.id.tv_item_name));
        assertEquals(app.getString(R.string.im_contact_item_group), text(list, 2, R.id.tv_recent_sub_name));
        assertEquals("销售部", text(list, 3, R.id.tv_item_name));
        assertEquals(app.getString(R.string.im_contact_item_discuss), text(list, 4, R.id.tv_recent_sub_name));
        assertEquals("销售讨论", text(list, 5, R.id.tv_item_name));

        SearchFromSendToActivity sendTo = Robolectric.buildActivity(SearchFromSendToActivity.class).setup().get();
        list = search(sendTo, "x");
        // Without discussions there are four rows: contacts header, Carol, groups header, and the
        // group at index 3.
        assertEquals(4, list.getAdapter().getItemCount());
        click(list, 3);
        Intent result = shadowOf(sendTo).getResultIntent();
        // Tapping the group returns type 4 and its id G1, then finishes the search screen.
        assertEquals(4, result.getIntExtra("RESULT_TYPE", -1));
        assertEquals("G1", result.getStringExtra("RESULT_ID"));
        assertTrue(sendTo.isFinishing());
    }

    /** Picking a new owner: members match by their name in the group, the owner is left out. */
    @Test
    public void groupMemberSearchUsesTheNameInTheGroupAndLeavesOutTheExcluded() throws Exception {
        login();
        ImConfig.getInstance().loadFromSdk();
        storeContactsAndGroups();
        BAGroupMembersActivity members = Robolectric.buildActivity(BAGroupMembersActivity.class, new Intent()
                .putExtra("contactID", "G1").putExtra("selectMode", BAGroupMembersActivity.MODE_CHANGE_OWNER)).setup().get();
        SearchGroupMemberActivity screen = openSearch(members, SearchGroupMemberActivity.class);
        // Bob Chen, the owner, matches too.
        RecyclerView list = search(screen, "C");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carrie", text(list, 0, R.id.tv_item_name));
        click(list, 0);
        // The result carries the member's user id, 1003, and not the label shown in the row.
        assertEquals("1003", shadowOf(screen).getResultIntent().getStringExtra(BaseSearchActivity.RESULT_ID));
    }

    /** Picking people (a discussion's members): the user chosen in the search goes back to the list. */
    @Test
    public void multiplePickSearchReturnsTheChosenUsers() throws Exception {
        login();
        ImConfig.getInstance().loadFromSdk();
        storeContactsAndGroups();
        // selectMode 2, contactType 2 and an empty contactID are the extras a discussion's member
        // picker passes.
        BAContactOrgListActivity org = Robolectric.buildActivity(BAContactOrgListActivity.class, new Intent()
                .putExtra("selectMode", 2).putExtra("contactID", "").putExtra("contactType", 2)).setup().get();
        SearchBackMultiFromContactOrgActivity screen = openSearch(org, SearchBackMultiFromContactOrgActivity.class);
        RecyclerView list = search(screen, "Bob");
        // The tap selects Bob. The confirm control then shows the "ensure" text, and pressing it
        // returns RESULT_OK with his id alone.
        click(list, 0);
        TextView confirm = screen.findViewById(R.id.tv_search_esc);
        assertEquals(app.getString(R.string.im_text_ensure), confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(java.util.Arrays.asList("1002"), shadowOf(screen).getResultIntent()
                .getStringArrayListExtra(SearchBackMultiUserActivity.SELECT_USER_ID_LIST_BACK));
    }

    /** Logged out, a contact's row shows the offline status. */
    @Test
    public void contactFoundWhileLoggedOutShowsOffline() throws Exception {
        login();
        storeUser("1002", "Bob Chen", "bc");
        // The logout's event is awaited, so the search below runs with the user logged out.
        BAIMManager.getInstance().logout();
        await("ActiveLogout");
        SearchUserActivity screen = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        RecyclerView list = search(screen, "Bob");
        // The status line wraps the offline status string in square brackets.
        assertEquals("[" + app.getString(R.string.im_user_status_0) + "]", text(list, 0, R.id.tv_item_name_info));
    }
}
