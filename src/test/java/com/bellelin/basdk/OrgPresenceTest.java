package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;

import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.crypto.FieldCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;

import imstub.Packet;

/**
 * After login: the organisation tree, the other users' status, the own password and friend
 * groupings, through BAIMManager against the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgPresenceTest extends StandInTestBase {

    @Test
    public void orgTreeIsStoredAfterLogin() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login2(params("alice", "alice123"));
        await("loginOKII");

        assertEquals(0, manager.getEntireOrg2());
        await("getEntireOrgDone");
        List<BAOrganize> departments = BADataHelper.getOrganizesByParentId(app, "");
        assertEquals(2, departments.size());
        assertEquals("Sales", departments.get(0).getName());
        assertEquals("Carol Wang", BADataHelper.getUserById(app, "1003").getName());
        assertEquals(2, BADataHelper.getUsersByParentId(app, departments.get(0).getID(), new java.util.HashMap<String, BAUser>()).size());

        // The app asks for the org state at start: the app list comes.
        manager.getOrgState();
        await("getAppList");
    }

    @Test
    public void anotherUsersLoginChangesTheirStatus() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login2(params("alice", "alice123"));
        await("loginOKII");
        assertEquals(0, manager.deleteGroup("1002"));

        // Bob logs in (a raw protocol client) with status 10: Alice is told.
        Socket bob = new Socket("127.0.0.1", server.getPort());
        Packet login = new Packet(8);
        login.param("").param("").param("").param("").param("bob").param("").param(FieldCodec.encode("bob123")).param("");
        login.prop("OpData", 10).prop("UserDevice", 1);
        bob.getOutputStream().write(login.toBytes());
        read(new DataInputStream(bob.getInputStream()), 8);
        assertEquals("1002", await("onUserStatusChanged").getStringExtra("childID"));
        assertEquals(10, manager.deleteGroup("1002"));
        bob.close();
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login2(params("carol", "carol123"));
        await("loginOKII");

        assertEquals(0, manager.updateNickname("wrong", "carol456"));
        await("onPwdChangeFailed");
        assertEquals(0, manager.updateNickname("carol123", "carol456"));
        await("onPwdChangeSuccess");

        manager.logout();
        await("ActiveLogout");
        manager.login2(params("carol", "carol456"));
        await("loginOKII");
    }

    @Test
    public void friendGroupingIsCreatedAndRenamed() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login2(params("alice", "alice123"));
        await("loginOKII");

        assertEquals(0, manager.getGroupInfo("Close"));
        String id = await("OnFriendGroupingCreateOK").getStringExtra("groupingID");
        assertEquals("Close", BADataHelper.getAllFriendGroupings(app).get(0).getName());
        assertEquals(0, manager.updateGroupMember(id, "Closest"));
        await("OnRenameFriendGroupingOK");
        assertEquals("Closest", BADataHelper.getAllFriendGroupings(app).get(0).getName());
    }

    @Test
    public void userInfoIsFetchedIntoTheDatabase() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login2(params("alice", "alice123"));
        await("loginOKII");

        assertEquals(0, manager.updateMessage("1003", BAUser.DEFAULT_FIELDS));
        await("fetchUserInfos");
        BAUser carol = BADataHelper.getUserById(app, "1003");
        assertEquals("Carol Wang", carol.getName());
        assertEquals("carol", carol.getLogin());
    }
}
