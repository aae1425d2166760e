/*
 * Tests the per-user database by storing users, a group with members, a message and a recent entry
 * through BADataHelper, then reading them back. Each test first picks a database name with
 * useDatabase, which points both the provider and the helper at that file. freshStore rebuilds the
 * settings singleton, so its values come from what is loaded for the current database. The second
 * test switches between two names to show that data and settings stay with their own file.
 */
package com.bellelin.basdk.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The per-user database behind BAProvider, through BADataHelper and the settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A device creates the manifest's providers at start; Robolectric does so on first use. */
    @Before
    public void startProvider() {
        // Acquiring and closing a client for this authority makes the provider exist before any
        // helper call reaches it.
        context.getContentResolver().acquireContentProviderClient("com.bellelin.imm.provider").close();
    }

    /**
     * Both names are set before the helper is constructed, so the provider and the helper work on
     * the same file.
     */
    private void useDatabase(String name) {
        BAProvider.setDbName(name);
        BADataHelper.setDbName(name);
        new BADataHelper(context);
    }

    /**
     * Releasing the singleton first means the next instance gets its settings through load rather
     * than keeping those of the previous instance.
     */
    private SettingsStore freshStore() {
        SettingsStore.getInstance().release();
        SettingsStore store = SettingsStore.getInstance();
        store.load(context);
        return store;
    }

    private static BAUser user(String id, String name) {
        BAUser user = new BAUser();
        user.setID(id);
        user.setName(name);
        user.setSsid("tenant");
        return user;
    }

    /**
     * Fixture shared by both tests; the group's members refer to the two users inserted just
     * before it.
     */
    private void storeUsersGroupAndMessage() throws Exception {
        BADataHelper.insertUser(context, user("1001", "Alice Liu"));
        BADataHelper.insertUser(context, user("1002", "Bob Chen"));

        BAGroup group = new BAGroup();
        group.setID("501");
        group.setName("Team");
        group.setSsid("tenant");
        BADataHelper.insertGroup(context, group);
        BADataHelper.addGroupMembers(context, group, Arrays.asList("1001", "1002"));

        BANormalMsg msg = new BANormalMsg();
        msg.setId("6F1C2A");
        msg.setFromID("1001");
        msg.setToID("1002");
        msg.setSubject("hello");
        msg.setBody("<BTF><Text>hello</Text></BTF>");
        msg.setDate(1700000000000L);
        BADataHelper.insertNormalMsg(context, msg);

        BARecent recent = new BARecent();
        recent.setID("1002");
        recent.setType(1);
        // The recent entry takes the message's date, so reading it back gives 1700000000000, as
        // the first test asserts.
        recent.setDate(msg.getDate(false));
        BADataHelper.saveRecent(context, recent);
    }

    @Test
    public void dataHelperKeepsUsersGroupsMessagesAndRecents() throws Exception {
        useDatabase("user_1001.db");
        storeUsersGroupAndMessage();

        assertEquals("Bob Chen", BADataHelper.getUserById(context, "1002").getName());
        assertEquals("Team", BADataHelper.getGroupById(context, "501").getName());
        List<BAUser> members = new ArrayList<BAUser>();
        // The fixture added members 1001 and 1002, so two users are loaded into the list.
        BADataHelper.loadGroupMembers(context, "501", members, null, null, null);
        assertEquals(2, members.size());
        BANormalMsg read = BADataHelper.getNormalMsgById(context, "6F1C2A");
        assertEquals("hello", read.getSubject());
        assertEquals("1002", read.getToID());
        List<BARecent> recents = BADataHelper.getRecentList(context, 20);
        assertEquals(1, recents.size());
        assertEquals("1002", recents.get(0).getID());
        assertEquals(1700000000000L, recents.get(0).getDate());
    }

    @Test
    public void eachUserHasASeparateDatabaseThatKeepsItsSettings() throws Exception {
        useDatabase("user_a.db");
        storeUsersGroupAndMessage();
        // Each freshStore call rebuilds the store, so the false read on the next line comes from
        // what setSound kept, not from the same object.
        freshStore().setSound(false);
        assertFalse(freshStore().getSound());

        // Another user's database is separate and starts empty, with the default settings.
        useDatabase("user_b.db");
        assertNull(BADataHelper.getGroupById(context, "501"));
        assertNull(BADataHelper.getNormalMsgById(context, "6F1C2A"));
        assertTrue(freshStore().getSound());

        // Returning to the first name must bring back both its settings and its message, showing
        // that the switch to user_b.db left them in place.
        useDatabase("user_a.db");
        assertFalse(freshStore().getSound());
        assertEquals("hello", BADataHelper.getNormalMsgById(context, "6F1C2A").getSubject());
    }
}
