package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import imstub.Packet;

/**
 * Groups through BAIMManager against the IM stand-in; the other members are raw protocol clients.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends StandInTestBase {

    @Test
    public void createdGroupReachesTheMembersAndCarriesMessages() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        manager.getEntireOrg();
        await("getEntireOrgDone");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        Socket carol = new Socket("127.0.0.1", server.getPort());
        DataInputStream carolIn = rawLogin(carol, "carol", "carol123");

        assertEquals(0, manager.createGroup(Arrays.asList("1002", "1003"), "Project", "about", "welcome"));
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        await("OnFetchGroupInfo");
        BAGroup group = BADataHelper.getGroupById(app, groupId);
        assertEquals("Project", group.getName());
        assertEquals(3, group.getMemberCount());
        for (DataInputStream member : new DataInputStream[]{bobIn, carolIn}) {
            Packet notice = read(member, 803);
            assertEquals("EGC", notice.arg(0));
            assertEquals(groupId, notice.arg(1));
            assertEquals("3", notice.arg(9));
        }

        manager.sendGroupMessage("hello team", group);
        await("onGMsgSendOK");
        Packet push = read(bobIn, 804);
        assertEquals("1001", push.arg(1));
        assertEquals(push.arg(3), read(carolIn, 804).arg(3));
        bob.getOutputStream().write(new Packet(420).param(push.arg(3)).param(groupId).param(1).toBytes());
        assertTrue(new String(read(bobIn, 420).content, "UTF-8").contains("hello team"));

        // Alice renames it (as the app's rename screen does): her copy and the members follow.
        assertEquals(0, manager.renameGroup(groupId, "Launch"));
        await("onRenameGroup");
        assertEquals("Launch", BADataHelper.getGroupById(app, groupId).getName());
        Packet renamed = read(carolIn, 803);
        assertEquals("EGM", renamed.arg(0));
        assertEquals("Launch", renamed.arg(2));

        // The notice, as the app's notice screen sets it.
        SdkManager.getInstance().getGroupHandler().requestSetNotice(groupId, "Ship on Friday");
        await("OnSetGroupNoticeOK");
        assertEquals("Launch", read(bobIn, 803).arg(2));
        Packet notice = read(bobIn, 803);
        assertEquals("NNC", notice.arg(0));
        assertEquals("Ship on Friday", notice.props.get("notice"));

        // The group list (400) replaces the stored groups with the server's.
        SdkManager.getInstance().getGroupHandler().requestGroupList();
        await("getAllGroupsDone");
        assertEquals(3, BADataHelper.getGroupById(app, groupId).getMemberCount());
        assertEquals("Launch", BADataHelper.getGroupById(app, groupId).getName());
        bob.close();
        carol.close();
    }

    @Test
    public void onlyTheOwnerRemovesMembersAndDeletesTheGroup() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        manager.getEntireOrg();
        await("getEntireOrgDone");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        Socket carol = new Socket("127.0.0.1", server.getPort());
        DataInputStream carolIn = rawLogin(carol, "carol", "carol123");
        manager.createGroup(Arrays.asList("1002", "1003"), "Project", "about", "welcome");
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        await("OnFetchGroupInfo");
        read(bobIn, 803);
        read(carolIn, 803);

        // Bob is no admin: his removal of Carol is refused.
        bob.getOutputStream().write(new Packet(418).param(groupId).param("").prop("ssid1_userinfos", "1003;Carol Wang").toBytes());
        assertEquals(1, read(bobIn, 418).result);

        // Alice makes Bob an admin (as the member screen does) and sets her nickname in the group.
        assertEquals(0, manager.setGroupAdmins(groupId, Arrays.asList("1002"), true));
        assertTrue(await("OnSetGroupManagerOK").getBooleanExtra("isManager", false));
        Packet role = read(bobIn, 803);
        assertEquals("NRO", role.arg(0));
        assertEquals("1002", role.arg(2));
        assertEquals("NRO", read(carolIn, 803).arg(0));
        assertEquals(0, manager.setGroupNickname(groupId, "1001", "Boss"));
        assertEquals("Boss", await("OnSetGroupNickName").getStringExtra("nickName"));

        // Alice removes Carol and adds her back.
        BAGroup group = BADataHelper.getGroupById(app, groupId);
        SdkManager.getInstance().getGroupHandler().requestRemoveGroupUsers(group,
                Arrays.asList(BADataHelper.getUserById(app, "1003")));
        await("onDeleteMembers");
        Packet removed = notice(carolIn, "ERA");
        assertEquals("1003", removed.arg(2));
        await("OnFetchGroupInfo");
        assertEquals(2, BADataHelper.getGroupById(app, groupId).getMemberCount());
        assertEquals(0, manager.addGroupMembers(groupId, Arrays.asList("1003")));
        await("onAddMembers");
        assertEquals("EGC", read(carolIn, 803).arg(0));

        // Bob quits: Alice's list loses him.
        bob.getOutputStream().write(new Packet(402).param(groupId).param("Project").toBytes());
        assertEquals(0, read(bobIn, 402).result);
        assertEquals(Arrays.asList("1002"), await("onGroupRemoveMembers").getStringArrayListExtra("userIDList"));

        // Alice deletes the group: it is gone for her and for Carol.
        SdkManager.getInstance().getGroupHandler().requestQuitGroup(group);
        await("onDeleteGroup");
        assertNull(BADataHelper.getGroupById(app, groupId));
        assertEquals(groupId, notice(carolIn, "NRA").arg(1));
        bob.close();
        carol.close();
    }

    @Test
    public void membersMutesNicknamesAndTheOwnersHandOver() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        manager.getEntireOrg();
        await("getEntireOrgDone");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        Socket carol = new Socket("127.0.0.1", server.getPort());
        DataInputStream carolIn = rawLogin(carol, "carol", "carol123");
        manager.createGroup(Arrays.asList("1002", "1003"), "Project", "about", "welcome");
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        await("OnFetchGroupInfo");

        // The member list (416), as the group chat asks for it when it opens.
        assertEquals(0, manager.fetchGroupMembers(groupId));
        await("onGetGroupMembers");
        List<BAUser> members = new ArrayList<BAUser>();
        BADataHelper.loadGroupMembers(app, groupId, members, null, null, null);
        assertEquals(3, members.size());

        // Carol is no admin: her mute is refused. Alice mutes Bob as the member screen does; the
        // notice reaches Bob and marks him in Alice's copy.
        carol.getOutputStream().write(new Packet(463).param("1003").param("").param("").prop("groupid", groupId)
                .prop("muteids", "1002").prop("mutetype", "1").toBytes());
        assertEquals(1, read(carolIn, 463).result);
        manager.muteGroupMember("1001", manager.getLoginInfo().getSsid(), groupId, "Project", "1002", 1);
        Intent muted = await("onGroupMuteNotice");
        assertEquals("1002", muted.getStringExtra("childID"));
        assertEquals("1", muted.getStringExtra("muteStatus"));
        assertTrue(BADataHelper.isMemberApproved(app, groupId, "1002"));
        assertEquals("1002", notice(bobIn, "MUTE").props.get("muteids"));

        // Bob names himself in the group (803 NNN reaches Alice); Carol's nickname is not his to set.
        bob.getOutputStream().write(new Packet(456).param(groupId).param("Bobby").param("1003").toBytes());
        assertEquals(1, read(bobIn, 456).result);
        bob.getOutputStream().write(new Packet(456).param(groupId).param("Bobby").param("1002").toBytes());
        Intent nick = await("OnSetGroupNickName");
        assertEquals("1002", nick.getStringExtra("childID"));
        Map<String, String> nickNames = new HashMap<String, String>();
        BADataHelper.loadGroupMembers(app, groupId, null, null, nickNames, null);
        assertEquals("Bobby", nickNames.get("1002"));

        // Alice hands the group to Bob (as the member screen does): the others learn it, and she
        // may no longer set the notice.
        assertEquals(0, manager.transferGroupOwner(groupId, "1002"));
        assertEquals(groupId, await("onChangeOwner").getStringExtra("groupID"));
        assertEquals("1002", BADataHelper.getGroupById(app, groupId).getOwnerID());
        assertEquals("1002", notice(carolIn, "EGT").arg(2));
        SdkManager.getInstance().getGroupHandler().requestSetNotice(groupId, "Mine");
        await("OnSetGroupNoticeFail");
        bob.close();
        carol.close();
    }
}
