package com.bellelin.imm.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.ui.view.BASearchMsgActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;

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

    private void login() throws Exception {
        BAIMManager.getInstance().login2(params("alice", "alice123"));
        await("loginOKII");
        // As the main screen does once logged in.
        new BADataHelper(app);
    }

    private void storeUser(String id, String name, String initials) {
        BAUser user = new BAUser();
        user.setID(id);
        user.setName(name);
        user.setNameSp(initials);
        user.setSsid("tenant");
        BADataHelper.insertUser(app, user);
    }

    /** Types the query, lets the debounced search run and lays the list out. */
    private RecyclerView search(BaseSearchActivity screen, String query) {
        ((EditText) screen.findViewById(R.id.et_search_name)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = screen.findViewById(R.id.rv_search_contact_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void userIsFoundByPartOfTheNameAndByPinyinInitialsAndOpens() throws Exception {
        login();
        // The organisation gives each user the pinyin initials of the name.
        storeUser("1009", "张小明", "zxm");
        SearchUserActivity screen = Robolectric.buildActivity(SearchUserActivity.class).setup().get();

        RecyclerView list = search(screen, "小明");
        assertEquals(1, list.getAdapter().getItemCount());
        list = search(screen, "zx");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("张小明", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_item_name)).getText().toString());

        click(list, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BAUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1009", detail.getStringExtra("contactID"));
        BAUserDetailActivity card = Robolectric.buildActivity(BAUserDetailActivity.class, detail).setup().get();
        assertEquals("张小明", ((TextView) card.findViewById(R.id.view_user_base_infos)
                .findViewById(R.id.tv_user_name)).getText().toString());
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
        msg.setBody("<BTF><Text>lunch at noon tomorrow</Text></BTF>");
        msg.setDate(1700000000000L);
        BADataHelper.insertNormalMsg(app, msg);
        storeUser("1002", "Bob Chen", "bc");
        SearchFromRecentActivity screen = Robolectric.buildActivity(SearchFromRecentActivity.class).setup().get();

        RecyclerView list = search(screen, "noon");
        // The personal messages' header, then the chat with Bob.
        assertEquals(2, list.getAdapter().getItemCount());
        click(list, 1);
        Intent hits = shadowOf(screen).getNextStartedActivity();
        assertEquals(BASearchMsgActivity.class.getName(), hits.getComponent().getClassName());

        BASearchMsgActivity hitScreen = Robolectric.buildActivity(BASearchMsgActivity.class, hits).setup().get();
        RecyclerView messages = hitScreen.findViewById(R.id.rv_meg_list);
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 2000);
        assertEquals(1, messages.getAdapter().getItemCount());
        click(messages, 0);
        Intent chat = shadowOf(hitScreen).getNextStartedActivity();
        assertEquals(BAChatToPersonActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("contactID"));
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
        assertEquals(0, search(screen, "").getAdapter().getItemCount());
    }
}
