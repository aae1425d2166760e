package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.fragment.WebFragment;
import com.bellelin.imm.util.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import imstub.Packet;

/**
 * The official-account screens and the apps tab against the web server stand-in (stubs/imstub/
 * officials.txt: alice follows "Company News" (1), not "IT Helpdesk" (2)).
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsTest extends StandInTestBase {

    @Before
    public void login() throws Exception {
        // Logs in through the SDK, not the login screen, so the config that screen fills is set by
        // hand below.
        logInThroughSdk("alice", "alice123");
        // As the login screen does once logged in.
        ImConfig.getInstance().setAccount("alice");
        ImConfig.getInstance().loadFromSdk();
    }

    @Test
    public void listsShowTheAccountsAndFollowFromTheList() throws Exception {
        BAOfficialListActivity followed = Robolectric.buildActivity(BAOfficialListActivity.class).setup().get();
        RecyclerView list = followed.findViewById(R.id.im_official_list);
        // The followed list holds one row, Company News, once loaded.
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Company News"), rows(list));
        // A row opens the account's detail screen with what it needs: the account and its Base64 intro.
        list.getChildAt(0).performClick();
        // The started intent is read, not launched: its BAApp carries the account as appDesc
        // "gzh:1" and its intro, still Base64, as appCategory.
        BAApp opened = shadowOf(followed).getNextStartedActivity().getParcelableExtra("BAApp");
        assertEquals("gzh:1", opened.getAppDesc());
        assertEquals("TmV3cyBhbmQgbm90aWNlcyBmcm9tIHRoZSBjb21wYW55", opened.getAppCategory());
        // The title bar's right button opens the list of all accounts.
        followed.findViewById(R.id.tv_title_right_fun1).performClick();
        assertEquals(BAOfficialAllListActivity.class.getName(), shadowOf(followed).getNextStartedActivity().getComponent().getClassName());

        BAOfficialAllListActivity all = Robolectric.buildActivity(BAOfficialAllListActivity.class).setup().get();
        RecyclerView allList = all.findViewById(R.id.im_official_list);
        until(() -> allList.getAdapter().getItemCount() == 4);
        // Four rows: a group header over the followed account and another over the unfollowed one.
        assertEquals(Arrays.asList("[已关注]", "Company News", "[未关注]", "IT Helpdesk"), rows(allList));
        // The follow icon on the unfollowed row follows it; the list reloads with it followed.
        allList.getChildAt(3).findViewById(R.id.official_list_img).performClick();
        until(() -> allList.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("[已关注]", "Company News", "IT Helpdesk"), rows(allList));
        allList.getChildAt(2).performClick();
        Intent detail = shadowOf(all).getNextStartedActivity();
        assertEquals(BAOfficialDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent names the account both as account_id "2" and in BAApp as "gzh:2".
        assertEquals("2", detail.getStringExtra("account_id"));
        assertEquals("gzh:2", ((BAApp) detail.getParcelableExtra("BAApp")).getAppDesc());
    }

    @Test
    public void detailFollowsAndUnfollows() throws Exception {
        BAApp app = new BAApp();
        app.setAppDesc("gzh:2");
        app.setAppId("gzh:2");
        app.setIconUrl("");
        app.setAppName("IT Helpdesk");
        // The intro is passed Base64 with NO_WRAP and shown decoded; the shown text is trimmed
        // before comparing.
        app.setAppCategory(android.util.Base64.encodeToString("Tips".getBytes(), android.util.Base64.NO_WRAP));
        Intent intent = new Intent(this.app, BAOfficialDetailActivity.class).putExtra("BAApp", app)
                .putExtra("deptName", "Engineering").putExtra("account_id", "2");
        BAOfficialDetailActivity detail = Robolectric.buildActivity(BAOfficialDetailActivity.class, intent).setup().get();
        Button primary = detail.findViewById(R.id.official_detail_btn1);
        Button secondary = detail.findViewById(R.id.official_detail_btn2);
        View history = detail.findViewById(R.id.ll_official_history);
        assertEquals("Tips", ((TextView) detail.findViewById(R.id.tv_official_introduction)).getText().toString().trim());
        // Unfollowed state: no secondary button and no history entry; until waits since the state
        // comes from the server.
        until(() -> secondary.getVisibility() == View.GONE && history.getVisibility() == View.GONE);
        assertEquals("Follow", primary.getText().toString());

        primary.performClick();
        until(() -> secondary.getVisibility() == View.VISIBLE);
        assertEquals("Enter", primary.getText().toString());
        assertEquals(View.VISIBLE, history.getVisibility());
        // The server's own list now has account 2 followed, with dept_name taken from the intent's
        // deptName extra and the intro as the server stores it.
        assertTrue(followList().contains("\"account_id\":\"2\",\"account_name\":\"IT Helpdesk\",\"account_icon\":\"\",\"account_intro\":\"VGlwcyBhbmQgc2VydmljZSBub3RpY2VzIGZyb20gSVQ=\",\"dept_name\":\"Engineering\",\"is_follow\":\"1\""));
        // Once followed, the primary button enters the account screen.
        primary.performClick();
        Intent account = shadowOf(detail).getNextStartedActivity();
        assertEquals(BAOfficialActivity.class.getName(), account.getComponent().getClassName());

        // The secondary button unfollows: it hides, the primary reads Follow again and the
        // server's entry shows is_follow 0.
        secondary.performClick();
        until(() -> secondary.getVisibility() == View.GONE);
        assertEquals("Follow", primary.getText().toString());
        assertTrue(followList().contains("\"dept_name\":\"Engineering\",\"is_follow\":\"0\""));
    }

    @Test
    public void historyShowsTheArticlesAndOpensOne() throws Exception {
        Intent intent = new Intent(app, BAOfficialHistoryActivity.class).putExtra("accountId", "1")
                .putExtra("officialPhoto", "").putExtra("officialName", "Company News").putExtra("officialDesc", "");
        BAOfficialHistoryActivity history = Robolectric.buildActivity(BAOfficialHistoryActivity.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Five items: the header row, three articles and the end row; idling lays out the visible
        // rows before they are read.
        until(() -> list.getAdapter().getItemCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<String>();
        for (int i = 1; i < 4; i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.official_article_history_text)).getText().toString());
        }
        // Newest block first, each block's articles in order.
        assertEquals(Arrays.asList("Sales results", "Year-end party", "New office"), titles);
        assertEquals("Company News", ((TextView) list.getChildAt(0).findViewById(R.id.official_history_name)).getText().toString());

        // Child 2 is the second article.
        list.getChildAt(2).performClick();
        Intent page = shadowOf(history).getNextStartedActivity();
        assertEquals(BAOfficialWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Year-end party", page.getStringExtra("articleTitle"));
        BAOfficialWebActivity article = Robolectric.buildActivity(BAOfficialWebActivity.class, page).setup().get();
        WebView webView = ((WebFragment) article.getSupportFragmentManager().findFragmentById(R.id.ll_fragment)).getWebView();
        // The article screen's WebFragment loads HomeUrl; fetching that URL directly shows the
        // server serves that article.
        assertEquals(page.getStringExtra("HomeUrl"), shadowOf(webView).getLastLoadedUrl());
        String html = HttpUtils.httpGet(page.getStringExtra("HomeUrl"), "");
        assertTrue(html, html.contains("<h1>Year-end party</h1>"));
        // The one short page ends with the end-of-history row.
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.official_history_end).getVisibility());
    }

    @Test
    public void accountScreenShowsItsArticlesAndMenus() throws Exception {
        // The account publishes an article: an app message (type 3) to alice, relayed by the IM server.
        Socket publisher = new Socket("127.0.0.1", server.getPort());
        rawLogin(publisher, "bob", "bob123");
        // Addressed to 1001@imstub as message type 3 with a Text/Xml body: app_data for app code
        // gzh:1, whose desc is JSON for account 1 with block 12 holding article 121.
        Packet message = new Packet(601).param("1001@imstub").param("").prop("MsgID", "G-1").prop("Subject", "Sales results")
                .prop("MsgType", 3).prop("MsgFlag", 0).prop("Content-Type", "Text/Xml");
        message.content = ("<app_data><app_code>gzh:1</app_code><desc>{\"account_id\":\"1\",\"account_name\":\"Company News\","
                + "\"block_id\":\"12\",\"article_list\":[{\"article_id\":\"121\",\"article_title\":\"Sales results\","
                + "\"article_cover\":\"\",\"article_intro\":\"\"}]}</desc></app_data>").getBytes("UTF-8");
        publisher.getOutputStream().write(message.toBytes());
        // Waiting for msgReceived makes sure alice's client has the article before the account
        // screen opens.
        await("msgReceived");
        publisher.close();

        BAApp app = new BAApp();
        app.setAppDesc("gzh:1");
        app.setAppId("gzh:1");
        app.setAppName("Company News");
        Intent intent = new Intent(this.app, BAOfficialActivity.class).putExtra("BAApp", app)
                .putExtra("deptName", "Sales").putExtra("account_id", "1");
        BAOfficialActivity account = Robolectric.buildActivity(BAOfficialActivity.class, intent).setup().get();
        TextView first = account.findViewById(R.id.tv_official_bh);
        TextView second = account.findViewById(R.id.tv_official_sh);
        // Menu labels come from the server: the first two read Latest and More and the third slot
        // is hidden.
        until(() -> "Latest".equals(first.getText().toString()));
        assertEquals("More", second.getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.tv_official_fe).getVisibility());
        RecyclerView articles = account.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // One article row, the one just published.
        assertEquals(1, articles.getChildCount());
        assertEquals("Sales results", ((TextView) articles.getChildAt(0).findViewById(R.id.official_article_title)).getText().toString());

        // Tapping Latest opens a page straight away, and the page served at its HomeUrl is the
        // published article.
        first.performClick();
        Intent page = shadowOf(account).getNextStartedActivity();
        assertEquals(BAOfficialWebActivity.class.getName(), page.getComponent().getClassName());
        String html = HttpUtils.httpGet(page.getStringExtra("HomeUrl"), "");
        assertTrue(html, html.contains("<h1>Sales results</h1>"));

        // "More" has sub-menus: they show in a popup, and one opens its page.
        second.performClick();
        PopupWindow popup = shadowOf(this.app).getLatestPopupWindow();
        RecyclerView subMenu = popup.getContentView().findViewById(R.id.list_official_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // Two sub-menu rows.
        assertEquals(2, subMenu.getChildCount());
        // The list takes the popup's width, and each item's name shows whole.
        assertEquals(popup.getWidth(), subMenu.getWidth());
        TextView office = subMenu.getChildAt(1).findViewById(R.id.official_menu_item_text);
        assertEquals(1, office.getLayout().getLineCount());
        // The item's text must fit on one line, its laid-out width within the view's width minus
        // left and right padding.
        assertTrue(office.getLayout().getLineWidth(0) <= office.getWidth() - office.getTotalPaddingLeft() - office.getTotalPaddingRight());
        subMenu.getChildAt(1).performClick();
        // The sub-menu's page opens with the item's name as the Title extra.
        assertEquals("Office", shadowOf(account).getNextStartedActivity().getStringExtra("Title"));
    }

    @Test
    public void appsTabLoadsTheAppsPageForTheUserAndItsBridgeOpensTheAccounts() throws Exception {
        BAMainActivity main = Robolectric.buildActivity(BAMainActivity.class).setup().get();
        WebFragment apps = null;
        // The main screen's WebFragment is the apps tab; the loop keeps the last one found.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment) {
                apps = (WebFragment) fragment;
            }
        }
        WebView webView = apps.getWebView();
        until(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The add-in index with uid, session ssid, auth token, client id, display name and login
        // name; the name holds a raw space, so it becomes %20 before the page is fetched.
        String url = ImConfig.getInstance().getWebServer() + "/index.php/Addin/index/index?uid=1001&ssid="
                + BAIMManager.getInstance().getLoginInfo().getSsid() + "&token=" + BAIMManager.getInstance().getLoginInfo().getAuthToken()
                + "&clientid=1001&uname=Alice Liu&loginname=alice";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The served page must offer the official accounts entry.
        assertTrue(HttpUtils.httpGet(url.replace(" ", "%20"), "").contains("Official accounts"));

        // The page's link to the official accounts goes through the IMClient bridge.
        Object bridge = shadowOf(webView).getJavascriptInterface("IMClient");
        Method function = bridge.getClass().getMethod("function", String.class);
        function.setAccessible(true);
        // startGzh with no params and no callback opens the followed-accounts list.
        function.invoke(bridge, "{\"fun\":\"startGzh\",\"params\":[],\"callback\":\"\"}");
        assertEquals(BAOfficialListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeGivesAPageTheUserWithoutThePassword() throws Exception {
        BAWebActivity page = Robolectric.buildActivity(BAWebActivity.class, new Intent(app, BAWebActivity.class)
                .setData(Uri.parse(ImConfig.getInstance().getWebServer() + "/index.php/Addin/index/index"))).setup().get();
        WebView webView = ((WebFragment) page.getSupportFragmentManager().findFragmentById(R.id.ll_fragment)).getWebView();
        Object bridge = shadowOf(webView).getJavascriptInterface("IMClient");
        Method function = bridge.getClass().getMethod("function", String.class);
        function.setAccessible(true);
        // getUserInfo echoes its first parameter back as id; the answer comes as a javascript: URL
        // calling the named callback with a JSON string.
        function.invoke(bridge, "{\"fun\":\"getUserInfo\",\"params\":[\"7\"],\"callback\":\"gotUser\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The exact match shows the answer holds only account, ssid and id, with no password
        // field.
        assertEquals("javascript:gotUser('{\"account\":\"alice\",\"ssid\":\"" + ImConfig.getInstance().getSsid() + "\",\"id\":\"7\"}')",
                shadowOf(webView).getLastLoadedUrl());
    }

    /** The web server's list of accounts as this user sees it. */
    private static String followList() {
        // Requests the web server's account-list API with module=appliance plus the auth
        // parameters; each entry carries is_follow for this user.
        return HttpUtils.httpGet(ImConfig.getInstance().getWebServer() + "/index.php/ServiceAccount/ServiceAccApi/getServiceAccList",
                "module=appliance" + HttpUtils.buildAuthParams());
    }

    /** The rows of an official list: a group header as [name], an account by its name. */
    private static List<String> rows(RecyclerView list) {
        // Idles first so the adapter's latest data is laid out; only laid-out children are read,
        // so a long list gives just its visible rows.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tab = row.findViewById(R.id.official_list_item_tab);
            TextView name = row.findViewById(R.id.official_list_text);
            rows.add(tab.getVisibility() == View.VISIBLE ? "[" + tab.getText() + "]" : name.getText().toString());
        }
        return rows;
    }

    /** Runs the main looper until the screen's background requests have answered. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks with a 25 ms sleep, about 5 seconds, idling the looper before each
        // sleep so posted callbacks run; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
