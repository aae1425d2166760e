package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts screens after a login against the IM stand-in, opened with the extras that their
 * callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest extends StandInTestBase {

    private void loginWithOrg(String account, String password) throws Exception {
        BAIMManager.getInstance().login2(params(account, password));
        await("loginOKII");
        // As the login screen does on login.
        ImConfig.getInstance().loadFromSdk();
        BAIMManager.getInstance().getEntireOrg2();
        await("getEntireOrgDone");
    }

    @Test
    public void orgScreenWalksIntoADepartment() throws Exception {
        loginWithOrg("alice", "alice123");
        // The contacts tab opens the company row (type 2) with its empty id.
        Intent intent = new Intent(app, BAContactOrgListActivity.class).putExtra("contactID", "").putExtra("contactType", 2);
        BAContactOrgListActivity screen = Robolectric.buildActivity(BAContactOrgListActivity.class, intent).setup().get();
        assertEquals(2, screen.contactAdapter.getItemCount());
        assertEquals("Sales", screen.contactAdapter.getContact(0).getName());

        screen.swipeContactsRecyclerView.measure(0, 0);
        screen.swipeContactsRecyclerView.layout(0, 0, 480, 1600);
        screen.swipeContactsRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sales", screen.titleName.getText().toString());
        assertEquals(2, screen.contactAdapter.getItemCount());
        assertEquals("Alice Liu", screen.contactAdapter.getContact(0).getName());
        assertEquals("Bob Chen", screen.contactAdapter.getContact(1).getName());
    }

    @Test
    public void userDetailShowsNameAndDepartment() throws Exception {
        loginWithOrg("alice", "alice123");
        Intent intent = new Intent(app, BAUserDetailActivity.class).putExtra("contactID", "1003");
        BAUserDetailActivity screen = Robolectric.buildActivity(BAUserDetailActivity.class, intent).setup().get();
        assertEquals("Carol Wang", ((TextView) screen.findViewById(R.id.view_user_base_infos).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Engineering", ((TextView) screen.findViewById(R.id.view_user_dept_item).findViewById(R.id.tv_item_info)).getText().toString());
    }
}
