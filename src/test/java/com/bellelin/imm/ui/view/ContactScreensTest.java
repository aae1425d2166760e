/*
 * Drives the contact screens under Robolectric after a real login through the SDK. Each test logs
 * Alice in and may open raw socket clients for Bob that write protocol packets. It waits on named
 * SDK events with await, then builds an activity from an intent carrying its callers' extras and
 * checks what its lists and views show. The helpers tapRow and rowName idle the main looper first
 * so RecyclerView holders are bound before they are looked up by position. The HTTP proxy
 * properties set for the company lookup are cleared in a finally block.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.net.Socket;
import java.time.Duration;

import imstub.Packet;

/**
 * The contacts screens after a login against the IM stand-in, opened with the extras that their
 * callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest extends StandInTestBase {

    /**
     * Logs in through the SDK and loads ImConfig, then requests the whole organisation and waits
     * for getEntireOrgDone, so departments and users are stored before any screen or BADataHelper
     * call reads them; the test that needs the tree unfetched calls logInThroughSdk directly
     * instead.
     */
    private void loginWithOrg(String account, String password) throws Exception {
        logInThroughSdk(account, password);
        // As the login screen does on login.
        ImConfig.getInstance().loadFromSdk();
        BAIMManager.getInstance().getEntireOrg();
        await("getEntireOrgDone");
    }

    @Test
    public void orgScreenWalksIntoADepartment() throws Exception {
        loginWithOrg("alice", "alice123");
        // Bob comes online with status 10 (BAUser.DEFAULT_STATUS).
        Socket bob = rawClient();
        // The params are positional: the fifth is the account, the seventh the FieldCodec-encoded
        // password, and OpData carries status 10, which the later [Online] check depends on.
        bob.getOutputStream().write(new Packet(8).param("").param("").param("").param("").param("bob").param("")
                .param(FieldCodec.encode("bob123")).param("").prop("OpData", 10).toBytes());
        // The contacts tab opens the company row (type 2) with its empty id.
        Intent intent = new Intent(app, BAContactOrgListActivity.class).putExtra("contactID", "").putExtra("contactType", 2);
        // setup() takes the activity through create, start and resume, so the adapter is already
        // filled from storage when get() returns.
        BAContactOrgListActivity screen = Robolectric.buildActivity(BAContactOrgListActivity.class, intent).setup().get();
        // Two rows at company level with Sales first; count and order come from the organisation
        // fetched in loginWithOrg.
        assertEquals(2, screen.contactAdapter.getItemCount());
        assertEquals("Sales", screen.contactAdapter.getContact(0).getName());

        // The tap reloads this same activity's list with the department's members, which is why
        // the title and adapter are checked on screen itself.
        tapRow(screen.swipeContactsRecyclerView, 0);
        assertEquals("Sales", screen.titleName.getText().toString());
        assertEquals(2, screen.contactAdapter.getItemCount());
        assertEquals("Alice Liu", screen.contactAdapter.getContact(0).getName());
        assertEquals("Bob Chen", screen.contactAdapter.getContact(1).getName());
        // His row shows the status that the SDK heard.
        await("onUserStatusChanged");
        // The status event may land after the rows were bound; idling delivers posted work and
        // notifyDataSetChanged rebinds row 1 so its sub name reflects Bob's status.
        shadowOf(Looper.getMainLooper()).idle();
        screen.contactAdapter.notifyDataSetChanged();
        assertEquals("Bob Chen", rowName(screen.swipeContactsRecyclerView, 1));
        // The holder exists here only because rowName just idled the looper and let the layout
        // pass run.
        TextView status = screen.swipeContactsRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_sub_name);
        assertTrue(status.getText().toString().startsWith("[Online]"));
        bob.close();
    }

    @Test
    public void userDetailShowsNameAndDepartment() throws Exception {
        loginWithOrg("alice", "alice123");
        // contactID alone selects the user, read from the organisation stored by loginWithOrg.
        Intent intent = new Intent(app, BAUserDetailActivity.class).putExtra("contactID", "1003");
        BAUserDetailActivity screen = Robolectric.buildActivity(BAUserDetailActivity.class, intent).setup().get();
        assertEquals("Carol Wang", ((TextView) screen.findViewById(R.id.view_user_base_infos).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Engineering", ((TextView) screen.findViewById(R.id.view_user_dept_item).findViewById(R.id.tv_item_info)).getText().toString());
    }

    @Test
    public void scannedUserNotStoredYetOpensAndIsShownOnceFetched() throws Exception {
        // Logged in, the organisation not fetched yet: Bob's QR code opens his card by id.
        logInThroughSdk("alice", "alice123");
        // ImConfig is loaded but getEntireOrg is never called, so user 1002 is absent from storage
        // when his card opens.
        ImConfig.getInstance().loadFromSdk();
        Intent intent = new Intent(app, BAUserDetailActivity.class).putExtra("contactID", "1002");
        BAUserDetailActivity screen = Robolectric.buildActivity(BAUserDetailActivity.class, intent).setup().get();
        // Waiting for fetchUserInfos lets the fetched user reach the screen before its name is
        // read.
        await("fetchUserInfos");
        assertEquals("Bob Chen", ((TextView) screen.findViewById(R.id.view_user_base_infos).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void emptyGroupsListStaysOpenThroughAStatusChange() throws Exception {
        loginWithOrg("alice", "alice123");
        // Type 5 with an empty id opens the groups list; Alice is in no group, so the empty-state
        // image shows.
        Intent intent = new Intent(app, BAContactGroupListActivity.class).putExtra("contactID", "").putExtra("contactType", 5);
        BAContactGroupListActivity screen = Robolectric.buildActivity(BAContactGroupListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_contact_null).getVisibility());
        // Bob comes online; the screen refreshes its list half a second after the status change.
        Socket bob = rawClient();
        rawLogin(bob, "bob", "bob123");
        await("onUserStatusChanged");
        // idleFor advances the paused main looper's clock by one second, past the half-second
        // delayed refresh, and runs it; the list must then still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, screen.contactAdapter.getItemCount());
        bob.close();
    }

    /** Taps the list's row at the position, as the window laid it out. */
    private static void tapRow(RecyclerView list, int position) {
        // Without this idle a pending layout may not have bound the holder and
        // findViewHolderForAdapterPosition returns null; the idle after the click runs whatever
        // the click posted, such as a list reload.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads tv_item_name from the bound holder, so it checks what is drawn rather than the
     * adapter's data.
     */
    private static String rowName(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_item_name)).getText().toString();
    }

    @Test
    public void acceptedInvitationPutsTheInviterInTheFriendsList() throws Exception {
        loginWithOrg("alice", "alice123");
        // Alice has a grouping, which the invitation screen preselects.
        BAIMManager.getInstance().createFriendGrouping("Team");
        await("OnFriendGroupingCreateOK");
        // Bob (a raw protocol client) invites Alice.
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        // The packet addresses Alice by id 1001 with an empty GroupID and the text hi; awaiting
        // inviteFriendNotice makes sure Alice's SDK took it before the new friends screen loads.
        bob.getOutputStream().write(new Packet(507).param("1001").prop("GroupID", "").prop("Desc", "hi").toBytes());
        await("inviteFriendNotice");

        // Alice opens the new friends screen, taps the invitation and agrees.
        BAFriendInviteActivity invites = Robolectric.buildActivity(BAFriendInviteActivity.class).setup().get();
        tapRow((RecyclerView) invites.findViewById(R.id.swipeRecyclerView), 0);
        // Robolectric records the started intent instead of launching it, so the handling screen
        // is built by hand from that intent.
        Intent handle = shadowOf(invites).getNextStartedActivity();
        BAHandleInviteActivity screen = Robolectric.buildActivity(BAHandleInviteActivity.class, handle).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.handle_user_agree).getVisibility());
        screen.findViewById(R.id.handle_user_agree).performClick();
        // The reply event carries replyStatus 0 for an acceptance; -1 only appears if the extra is
        // missing.
        assertEquals(0, await("allowOrRefuseInvite").getIntExtra("replyStatus", -1));
        // The 819 packet Bob reads carries NIVR as its first argument, showing Alice's answer
        // reached him.
        assertEquals("NIVR", read(bobIn, 819).arg(0));
        bob.close();

        // The contacts tab opens "my friends" (type 7); its grouping holds Bob.
        Intent intent = new Intent(app, BAContactFriendListActivity.class).putExtra("contactType", 7);
        // The friends list opens on groupings; tapping row 0 replaces them with that grouping's
        // members.
        BAContactFriendListActivity friends = Robolectric.buildActivity(BAContactFriendListActivity.class, intent).setup().get();
        tapRow(friends.swipeContactsRecyclerView, 0);
        assertEquals("Bob Chen", friends.contactAdapter.getContact(0).getName());
    }

    @Test
    public void invitationIsAcceptedFromItsRowButton() throws Exception {
        loginWithOrg("alice", "alice123");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        bob.getOutputStream().write(new Packet(507).param("1001").prop("GroupID", "").prop("Desc", "hi").toBytes());
        await("inviteFriendNotice");

        BAFriendInviteActivity invites = Robolectric.buildActivity(BAFriendInviteActivity.class).setup().get();
        RecyclerView list = invites.findViewById(R.id.swipeRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the inviter's name and the invitation text after the label the layout
        // prefixes.
        assertEquals("Bob Chen", ((TextView) row.findViewById(R.id.invite_name)).getText().toString());
        assertEquals("验证信息: hi", ((TextView) row.findViewById(R.id.invite_info)).getText().toString());
        // The row's own button accepts without opening the handling screen; the fourth argument of
        // the 819 packet, 0, matches replyStatus 0.
        row.findViewById(R.id.invite_btn).performClick();
        assertEquals(0, await("allowOrRefuseInvite").getIntExtra("replyStatus", -1));
        Packet told = read(bobIn, 819);
        assertEquals("NIVR", told.arg(0));
        assertEquals("0", told.arg(3));
        bob.close();
    }

    @Test
    public void addFriendScreenSendsTheInvitation() throws Exception {
        loginWithOrg("alice", "alice123");
        // The user detail puts the user in as it is (a Serializable BAUser).
        Intent intent = new Intent(app, BAAddFriendActivity.class).putExtra("contact", BADataHelper.getUserById(app, "1002"));
        BAAddFriendActivity screen = Robolectric.buildActivity(BAAddFriendActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.add_desc)).setText("hello bob");
        // The title button sends the invitation with the typed description, and the screen is
        // finishing once inviteFriend has arrived.
        screen.titleRightFun1.performClick();
        await("inviteFriend");
        assertTrue(screen.isFinishing());

        Socket bob = new Socket("127.0.0.1", server.getPort());
        // Bob logs in only after the invitation was sent and still receives the 819 notice, whose
        // second argument is the description.
        Packet notice = read(rawLogin(bob, "bob", "bob123"), 819);
        assertEquals("hello bob", notice.arg(1));
        bob.close();
    }

    @Test
    public void plusMenuOffersAddFriendAndAnInvitationSentIsAccepted() throws Exception {
        loginWithOrg("alice", "alice123");
        BAMainActivity main = Robolectric.buildActivity(BAMainActivity.class).setup().get();
        // The title's right button opens a popup; the shadow application exposes the latest
        // PopupWindow so its add friend item can be reached.
        main.findViewById(R.id.view_msg_fragment_title).findViewById(R.id.tv_title_right_fun1).performClick();
        View addFriend = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_add_friend);
        assertEquals(View.VISIBLE, addFriend.getVisibility());
        addFriend.performClick();
        // Clicking add friend starts BAFriendInviteActivity, checked by class name on the next
        // started intent.
        assertEquals(BAFriendInviteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Bob's card offers to add him; the invitation goes out and Bob (a raw client) accepts it.
        BAUserDetailActivity card = Robolectric.buildActivity(BAUserDetailActivity.class,
                new Intent(app, BAUserDetailActivity.class).putExtra("contactID", "1002")).setup().get();
        card.findViewById(R.id.btn_user_info_add_friend).performClick();
        BAAddFriendActivity add = Robolectric.buildActivity(BAAddFriendActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        add.titleRightFun1.performClick();
        await("inviteFriend");
        Socket bob = rawClient();
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        Packet invitation = read(bobIn, 819);
        // Bob's reply echoes the invitation's seventh argument, arg(6), and ReplyStatus 0 accepts
        // it.
        bob.getOutputStream().write(new Packet(508).param("1001").param("").param(invitation.arg(6)).prop("ReplyStatus", 0).toBytes());
        assertEquals(0, await("inviteFriendNIVR").getIntExtra("replyStatus", -1));
        // isFriend reads storage, so this shows the acceptance was saved and not only announced.
        assertTrue(BADataHelper.isFriend(app, "1002"));
        bob.close();
    }

    @Test
    public void myFriendsShowsTheDefaultGroupingAndWhatTheServerKeepsAfterALoginWithDataCleared() throws Exception {
        logInFromLauncher("alice", "alice123");
        // getAllFriendDone marks the end of the friends fetch that the launcher login starts.
        await("getAllFriendDone");
        BAIMManager.getInstance().createFriendGrouping("Team");
        await("OnFriendGroupingCreateOK");
        // Alice invites Bob without choosing a grouping; Bob (a raw client) accepts.
        Intent add = new Intent(app, BAAddFriendActivity.class).putExtra("contact", BADataHelper.getUserById(app, "1002"));
        Robolectric.buildActivity(BAAddFriendActivity.class, add).setup().get().titleRightFun1.performClick();
        await("inviteFriend");
        Socket bob = rawClient();
        Packet invitation = read(rawLogin(bob, "bob", "bob123"), 819);
        bob.getOutputStream().write(new Packet(508).param("1001").param("").param(invitation.arg(6)).prop("ReplyStatus", 0).toBytes());
        await("inviteFriendNIVR");
        bob.close();
        // Checked once before logout so the second check after clearing proves the data came back
        // rather than survived.
        assertMyFriendsHoldBobAndTeam();

        // Logged out, the app's data cleared: the next login brings friends and groupings back.
        BAIMManager.getInstance().logout();
        await("ActiveLogout");
        // Deleting all organisations and the user relations with TYPE 2 empties the local copy, so
        // the later check passes only if the login refetches from the server.
        app.getContentResolver().delete(BAProvider.Organizations.contentUri, null, null);
        app.getContentResolver().delete(BAProvider.UserRelations.contentUri, "TYPE=?", new String[]{"2"});
        // Empties Robolectric's queue of started intents, leaving only those the second login
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        logInFromLauncher("alice", "alice123");
        await("getAllFriendDone");
        assertMyFriendsHoldBobAndTeam();
    }

    /** Contacts' "my friends" (type 7): the default grouping, holding Bob, then Team. */
    private void assertMyFriendsHoldBobAndTeam() {
        Intent intent = new Intent(app, BAContactFriendListActivity.class).putExtra("contactType", 7);
        BAContactFriendListActivity friends = Robolectric.buildActivity(BAContactFriendListActivity.class, intent).setup().get();
        // The default grouping's name comes from the string resource and is listed before Team.
        assertEquals(app.getString(R.string.im_contact_friend_grouping_default), rowName(friends.swipeContactsRecyclerView, 0));
        assertEquals("Team", rowName(friends.swipeContactsRecyclerView, 1));
        // After the tap the same list shows the default grouping's members, so row 0 becomes Bob.
        tapRow(friends.swipeContactsRecyclerView, 0);
        assertEquals("Bob Chen", rowName(friends.swipeContactsRecyclerView, 0));
    }

    @Test
    public void newGroupingAppearsAndIsRenamed() throws Exception {
        loginWithOrg("alice", "alice123");
        BAFriendGroupingsActivity screen = Robolectric.buildActivity(BAFriendGroupingsActivity.class).setup().get();
        // This opens a name dialog; enterInLatestDialog types into it and confirms.
        screen.tvCreateNewGrouping.performClick();
        enterInLatestDialog("Close");
        await("OnFriendGroupingCreateOK");
        assertEquals("Close", rowName(screen.rvFriendGroupingList, 0));

        // Tapping an existing grouping opens the rename dialog, filled the same way.
        tapRow(screen.rvFriendGroupingList, 0);
        enterInLatestDialog("Closest");
        await("OnRenameFriendGroupingOK");
        assertEquals("Closest", rowName(screen.rvFriendGroupingList, 0));
    }

    @Test
    public void groupingManagerStaysOpenWhenAFriendIsPutIntoAGrouping() throws Exception {
        loginWithOrg("alice", "alice123");
        BAIMManager.getInstance().createFriendGrouping("Team");
        await("OnFriendGroupingCreateOK");
        // The friends list opens the manager; Bob's card then opens the grouping choice for him.
        BAFriendGroupingsActivity manager = Robolectric.buildActivity(BAFriendGroupingsActivity.class).setup().get();
        // mode 1 with a userID opens the same activity as a grouping chooser for that user.
        Intent choice = new Intent(app, BAFriendGroupingsActivity.class).putExtra("mode", 1).putExtra("userID", "1002");
        BAFriendGroupingsActivity select = Robolectric.buildActivity(BAFriendGroupingsActivity.class, choice).setup().get();
        assertEquals("Team", rowName(select.rvFriendGroupingList, 0));
        tapRow(select.rvFriendGroupingList, 0);
        await("OnAddFriendToGroupingOK");
        // The manager opened first is still alive and still lists Team after the change.
        assertEquals("Team", rowName(manager.rvFriendGroupingList, 0));
        // The icon on the Team row is visible once Bob has been put in it.
        assertEquals(View.VISIBLE, select.rvFriendGroupingList.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_item_icon).getVisibility());
    }

    static void enterInLatestDialog(String text) {
        // Takes the newest dialog, so it must be called right after the click that opens it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        // The EditText is the first child of appcompat's custom view area; the positive button is
        // pressed only after its text is set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void companyListComesOverHttpAndOpensACompany() throws Exception {
        loginWithOrg("alice", "alice123");
        // The lookup's host is reached through the HTTP proxy setting, pointed at the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port comes from the web server URL the SDK reports, so plain HTTP requests to any
        // host reach that port on localhost.
        System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(BAUtils.getWebServerUrl()).getPort()));
        try {
            BACompanyMembersActivity screen = Robolectric.buildActivity(BACompanyMembersActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_member_list);
            // The adapter is set only after the HTTP response arrives; 200 polls of 25 ms allow
            // about five seconds, each idling the looper so posted results run.
            for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getItemCount());
            // Row 1 is the second company; its tap starts BACompanyContentActivity, built next
            // from the recorded intent.
            tapRow(list, 1);
            Intent content = shadowOf(screen).getNextStartedActivity();
            BACompanyContentActivity company = Robolectric.buildActivity(BACompanyContentActivity.class, content).setup().get();
            assertEquals("Harbor Logistics", ((TextView) company.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("913100000000000022", ((TextView) company.findViewById(R.id.taxCode)).getText().toString());
        } finally {
            // Cleared in finally so the proxy does not carry into later tests when an assertion
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
