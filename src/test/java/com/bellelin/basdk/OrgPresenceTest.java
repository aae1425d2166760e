/*
 * Drives a logged-in BAIMManager against a local ImServer. Each result is checked twice: once
 * through the broadcast the SDK sends, and once through what BADataHelper then finds in the app's
 * database. Each test logs in with logInThroughSdk, calls a manager method whose return value is
 * asserted to be 0, then lets await run the main looper until the named broadcast arrives. Some
 * tests also open a raw socket as a second user, write Packet frames by command code and pick out
 * replies with read. This exercises presence and friend invitations from both ends. Users are
 * looked up in the database only after getEntireOrgDone has arrived.
 */
package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellelin.basdk.data.BAFriendInvitation;
import com.bellelin.basdk.data.BAFriendMsg;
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
        BAIMManager manager = logInThroughSdk("alice", "alice123");

        assertEquals(0, manager.getEntireOrg());
        await("getEntireOrgDone");
        // Top-level departments are those whose parent id is the empty string; the tree must hold
        // exactly two, with Sales first.
        List<BAOrganize> departments = BADataHelper.getOrganizesByParentId(app, "");
        assertEquals(2, departments.size());
        assertEquals("Sales", departments.get(0).getName());
        assertEquals("Carol Wang", BADataHelper.getUserById(app, "1003").getName());
        // An empty map is passed as the third argument; the first department must hold two users
        // directly.
        assertEquals(2, BADataHelper.getUsersByParentId(app, departments.get(0).getID(), new java.util.HashMap<String, BAUser>()).size());

        // The app asks for the org state at start: the app list comes.
        manager.getOrgState();
        await("getAppList");
    }

    @Test
    public void anotherUsersLoginChangesTheirStatus() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        // Before the second client logs in, Bob (user 1002, as the broadcast below shows) reads as
        // status 0.
        assertEquals(0, manager.getUserStatus("1002"));

        // Bob logs in (a raw protocol client) with status 10: Alice is told.
        Socket bob = new Socket("127.0.0.1", server.getPort());
        // Command 8 is the login, with eight params: account at index 4 and the encoded password
        // at index 6. OpData carries the status Bob logs in with.
        Packet login = new Packet(8);
        login.param("").param("").param("").param("").param("bob").param("").param(FieldCodec.encode("bob123")).param("");
        login.prop("OpData", 10).prop("UserDevice", 1);
        bob.getOutputStream().write(login.toBytes());
        // Waiting for Bob's own login reply makes sure the server has handled his login before
        // Alice's side is checked.
        read(new DataInputStream(bob.getInputStream()), 8);
        assertEquals("1002", await("onUserStatusChanged").getStringExtra("childID"));
        // The stored status is the OpData value Bob sent, 10.
        assertEquals(10, manager.getUserStatus("1002"));
        bob.close();
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        BAIMManager manager = logInThroughSdk("carol", "carol123");

        // A wrong old password still returns 0 here; the refusal only shows as the
        // onPwdChangeFailed broadcast.
        assertEquals(0, manager.changePassword("wrong", "carol456"));
        await("onPwdChangeFailed");
        assertEquals(0, manager.changePassword("carol123", "carol456"));
        await("onPwdChangeSuccess");

        // Logging out and back in with the new password proves the server kept the change.
        // logInThroughSdk fails with an AssertionError if loginOKII never comes.
        manager.logout();
        await("ActiveLogout");
        logInThroughSdk("carol", "carol456");
    }

    @Test
    public void friendGroupingIsCreatedAndRenamed() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");

        assertEquals(0, manager.createFriendGrouping("Close"));
        // The grouping id exists only in this broadcast extra; every later grouping call uses it.
        String id = await("OnFriendGroupingCreateOK").getStringExtra("groupingID");
        // get(0) assumes Close is the first grouping the database returns.
        assertEquals("Close", BADataHelper.getAllFriendGroupings(app).get(0).getName());
        assertEquals(0, manager.renameFriendGrouping(id, "Closest"));
        await("OnRenameFriendGroupingOK");
        assertEquals("Closest", BADataHelper.getAllFriendGroupings(app).get(0).getName());

        // A friend is put into the grouping and taken out; the grouping is deleted.
        manager.getEntireOrg();
        // The grouping calls below name user 1002, so the organisation is fetched and stored
        // first.
        await("getEntireOrgDone");
        assertEquals(0, manager.addToFriendGrouping(id, java.util.Collections.singletonList("1002")));
        await("OnAddFriendToGroupingOK");
        assertEquals("1002", BADataHelper.getFriendsOfGroup(app, id).get(0).getID());
        assertEquals(0, manager.removeFromFriendGrouping(id, java.util.Collections.singletonList("1002")));
        await("OnDeleteFriendFromGroupingOK");
        // After removal the friend list of the grouping is empty rather than null.
        assertTrue(BADataHelper.getFriendsOfGroup(app, id).isEmpty());
        assertEquals(0, manager.deleteFriendGrouping(id));
        await("OnDeleteFriendGroupingOK");
        assertTrue(BADataHelper.getAllFriendGroupings(app).isEmpty());
    }

    @Test
    public void userInfoIsFetchedIntoTheDatabase() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");

        // The fetch must store both the display name and the login of user 1003 for the checks
        // below to pass.
        assertEquals(0, manager.updateMessage("1003", BAUser.DEFAULT_FIELDS));
        await("fetchUserInfos");
        BAUser carol = BADataHelper.getUserById(app, "1003");
        assertEquals("Carol Wang", carol.getName());
        assertEquals("carol", carol.getLogin());
    }

    @Test
    public void acceptedInvitationMakesBothFriends() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        manager.getEntireOrg();
        await("getEntireOrgDone");
        // The invitation names this grouping, so it must exist before the invite is sent.
        manager.createFriendGrouping("Team");
        String grouping = await("OnFriendGroupingCreateOK").getStringExtra("groupingID");

        // Alice invites Bob as the add-friend screen does (id, name, grouping, remark); Bob, offline,
        // is told at login.
        assertEquals(0, manager.sendTextRecord("1002", "Bob Chen", grouping, "hello there"));
        await("inviteFriend");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        // rawLogin has already consumed Bob's login reply, so the next read starts with what the
        // server sends after login.
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        Packet notice = read(bobIn, 819);
        // For this notice kind, arg 1 carries the remark and arg 4 the inviter's id (Alice is
        // 1001).
        assertEquals("NIVU", notice.arg(0));
        assertEquals("hello there", notice.arg(1));
        assertEquals("1001", notice.arg(4));
        // Bob answers with command 508: the inviter's id, an empty param and the value from arg 6
        // of the notice, with ReplyStatus 0 for acceptance.
        bob.getOutputStream().write(new Packet(508).param("1001").param("").param(notice.arg(6)).prop("ReplyStatus", 0).toBytes());
        assertEquals(0, read(bobIn, 508).result);
        // getIntExtra defaults to -1, so a broadcast without replyStatus fails this check.
        assertEquals(0, await("inviteFriendNIVR").getIntExtra("replyStatus", -1));
        assertEquals("1002", BADataHelper.getFriendsOfGroup(app, grouping).get(0).getID());

        // The friend list from the server holds each in the other's.
        assertEquals(0, manager.getVersion());
        await("getAllFriendDone");
        // Reloading the friend list from the server must keep Bob in the grouping chosen at the
        // invite.
        assertEquals("1002", BADataHelper.getFriendsOfGroup(app, grouping).get(0).getID());
        bob.getOutputStream().write(new Packet(500).param("1").toBytes());
        // Bob's own list (command 500, param "1") is searched as text for a user entry with
        // Alice's id.
        assertTrue(new String(read(bobIn, 500).content, "UTF-8").contains("<u s1=\"1001\""));
        bob.close();
    }

    @Test
    public void rejectedInvitationAddsNoFriend() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");

        // Command 507 is Bob's invitation to 1001, with an empty GroupID and the remark in Desc.
        bob.getOutputStream().write(new Packet(507).param("1001").prop("GroupID", "").prop("Desc", "hi").toBytes());
        await("inviteFriendNotice");
        BAFriendInvitation invitation = BADataHelper.getInvitations(app).get(0);
        assertEquals("1002", invitation.getInviterId());

        // Alice ignores it as the invitation screen does.
        BAFriendMsg answer = new BAFriendMsg();
        // The answer refers to the invitation by its invite id and names the inviter as its
        // sender.
        answer.setExtData(invitation.getInviteId());
        answer.setSenderId(invitation.getInviterId());
        answer.setSenderName(invitation.getInviterName());
        // Result 1 is echoed back as replyStatus 1 in the broadcast and as "1" in arg 3 of Bob's
        // NIVR notice.
        answer.setResult(1);
        answer.setGroupId("");
        assertEquals(0, manager.sendFriendMsg(answer));
        assertEquals(1, await("allowOrRefuseInvite").getIntExtra("replyStatus", -1));
        Packet told = read(bobIn, 819);
        assertEquals("NIVR", told.arg(0));
        assertEquals("1", told.arg(3));
        // When queried with a null grouping id, the friend list is empty.
        assertTrue(BADataHelper.getFriendsOfGroup(app, null).isEmpty());
        bob.close();
    }
}
