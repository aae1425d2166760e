/*
 * Search screen that filters contacts, groups, discussions or messages as the user types, then
 * opens or returns whatever the user taps. The intent sets the search type, the selection mode and
 * optional member scope and id lists. Each text change cancels the pending search and reposts it
 * 200 ms later. The posted runnable picks a SearchDataProvider query by search type and fills the
 * adapter. A tap either opens a detail or chat screen, returns the chosen item through setResult,
 * or toggles an id in selectIdList. In multi mode the cancel label counts the selected ids and
 * turns into a confirm button.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bellelin.basdk.data.BAMessage;
import com.bellelin.imm.R;
import com.bellelin.imm.manager.SessionManager;
import com.bellelin.imm.callback.SelectionCallback;
import com.bellelin.imm.data.BASearchInfo;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.utils.SearchDataProvider;
import com.bellelin.imm.ui.adapter.SearchAdapter;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class BASearchActivity extends BABaseActivity implements TextWatcher,
        SelectionCallback, SearchAdapter.ItemClickListener {
    /**
     * Values a caller puts under SEARCH_TAG. The default of 0 matches no case, so such a screen
     * never searches and taps do nothing.
     */
    public static final int SEARCH_TYPE_RECENT = 101;
    public static final int SEARCH_TYPE_USER = 102;
    public static final int SEARCH_TYPE_GROUPS = 103;
    public static final int SEARCH_TYPE_DISCUSS = 104;
    public static final int SEARCH_TYPE_MSG = 105;
    public static final int SEARCH_TYPE_FRIEND = 106;
    public static final int SEARCH_TYPE_ORGANIZE = 107;
    public static final int SEARCH_TYPE_MSG_AND_USER = 108;

    /**
     * Selection mode read from the intent, defaulting to SELECT_MODE_NORMAL. Any mode other than
     * normal or multi takes the single-pick return branch on tap.
     */
    public static final String SEARCH_MODE = "SEARCH_MODE";
    public static final int SELECT_MODE_NORMAL = 0;
    public static final int SELECT_MODE_SINGLE = 1;
    public static final int SELECT_MODE_MULTI = 2;
    public static final String SEARCH_TAG = "SEARCH_TYPE";

    /**
     * Keys for the result intent (SELECT_ID_LIST_BACK, SELECT_ID_SINGLE) and for optional incoming
     * extras.
     */
    public static final String SELECT_ID_LIST_BACK = "SELECT_ID_LIST_BACK";
    public static final String SELECT_ID_OFFICIAL = "SELECT_ID_OFFICIAL";
    public static final String SELECT_ID_LIST = "SELECT_ID_LIST";
    public static final String EXSELECT_ID_LIST = "EXSELECT_ID_LIST";
    public static final String SELECT_ID_SINGLE = "SELECT_ID_SINGLE";
    public static final String SELECT_ID_FORWARD = "SELECT_ID_FORWARD";

    /**
     * INTENT_KEY_SPECIAL carries MASS_MEMBERS or GROUP_MEMBERS, which scopes a user search to the
     * members of the entity named by INTENT_KEY_ID.
     */
    public static final String INTENT_KEY_SPECIAL = "SPECIAL";
    public static final String INTENT_KEY_OFFICIAL = "OFFICIAL";
    public static final String INTENT_KEY_ID = "SEARCH_ID";
    public static final String INTENT_KEY_FORWARD = "FORWARD";
    public static final String INTENT_KEY_MASS_MEMBERS = "MASS_MEMBERS";
    public static final String INTENT_KEY_GROUP_MEMBERS = "GROUP_MEMBERS";
    /**
     * Ids picked in multi mode, toggled by taps and sent back on confirm. exSelectIdList holds ids
     * that taps must not toggle.
     */
    ArrayList<String> selectIdList;
    ArrayList<String> exSelectIdList;
    String selectIdSingle;
    private BAClearEditText searchEdit;
    private TextView cancelText;
    private RecyclerView contactList;
    private SearchAdapter adapter;
    private Context context;

    private int searchType;
    private int searchMode;
    private String special;
    private String searchId;

    /**
     * The handler is created in onCreate on the UI thread, so the search runs on the main thread
     * after the delay.
     */
    private Handler handler;
    private BASearchActivity.SearchRunnable searchRunnable;
    /**
     * Latest field text, written by onTextChanged and read when searchRunnable runs.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_search);
        context = this;
        initData();
        initView();
    }

    private void initData() {
        // These must exist before initView, because the text watcher registered there reposts
        // searchRunnable on the handler.
        handler = new Handler();
        searchRunnable = new BASearchActivity.SearchRunnable();
        selectIdList = new ArrayList<String>();
        exSelectIdList = new ArrayList<String>();
    }

    private void initView() {
        searchEdit = (BAClearEditText) findViewById(R.id.et_search_name);
        cancelText = (TextView) findViewById(R.id.tv_search_esc);
        contactList = (RecyclerView) findViewById(R.id.rv_search_contact_list);

        Intent getIntent = getIntent();
        searchType = getIntent.getIntExtra(SEARCH_TAG, 0);
        searchMode = getIntent.getIntExtra(SEARCH_MODE, SELECT_MODE_NORMAL);
        special = getIntent.getStringExtra(INTENT_KEY_SPECIAL);
        searchId = getIntent.getStringExtra(INTENT_KEY_ID);
        // These replace the lists made in initData with whatever the intent carries.
        // exSelectIdList can therefore be null, and isInExcludedList treats null as nothing
        // excluded.
        selectIdList = getIntent.getStringArrayListExtra(SELECT_ID_LIST);
        exSelectIdList = getIntent.getStringArrayListExtra(EXSELECT_ID_LIST);
        selectIdSingle = getIntent.getStringExtra(SELECT_ID_SINGLE);
        contactList.setLayoutManager(new LinearLayoutManager(context));
        DividerDecoration dividerDecoration = new DividerDecoration(context, 1);
        contactList.addItemDecoration(dividerDecoration);
        // The adapter starts with no data. The activity passes itself as the SelectionCallback, so
        // rows can ask about the mode and about selected or excluded ids.
        adapter = new SearchAdapter(context, null, this, searchMode);
        contactList.setAdapter(adapter);
        searchEdit.addTextChangedListener(this);
        adapter.setOnSearchItemClickListener(this);
        // In multi mode the button returns a result even when it reads as cancel. In every mode it
        // hides the keyboard and closes the screen.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchMode == SELECT_MODE_MULTI) {
                    String text = getString(R.string.im_text_ensure);
                    Intent intent = new Intent();

                    // The label contains the confirm text only after updateEnsureButton saw a
                    // nonempty selection. Any other label, including the one set when the field is
                    // emptied, clears the selection before it is returned.
                    if (!cancelText.getText().toString().contains(text)) {
                        selectIdList.clear();
                    }

                    intent.putStringArrayListExtra(SELECT_ID_LIST_BACK, selectIdList);
                    setResult(RESULT_OK, intent);
                }
                hideKeyboard();
                finish();
            }
        });
        // Returning true consumes the keyboard's action key, so only text changes trigger a
        // search.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Debounces searching: typing "ab" quickly posts for "a", then removes that post and posts
     * again for "ab", so one search runs 200 ms after the last keystroke.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString();
        handler.removeCallbacks(searchRunnable);
        if (keyword.length() > 0) {
            handler.postDelayed(searchRunnable, 200);
            if (searchMode == SELECT_MODE_MULTI) {
                updateEnsureButton();
            }
        } else {
            // An empty field drops the results at once and resets the label to cancel, even when
            // ids are still selected.
            adapter.setData(null, -1);
            cancelText.setText(R.string.im_text_cancel);
        }
    }

    /**
     * Also clears results whenever the final text is empty, the same as the empty branch in
     * onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable.toString())) {
            adapter.setData(null, -1);
        }
    }

    /**
     * Handles a tap by search type and selection mode. Items are read from the adapter at the
     * tapped position, so results must not change between the tap and this call.
     */
    @Override
    public void onSearchItemClick(int position) {
        String loginId = SessionManager.getInstance().getLoginUserId();
        Intent intent;
        switch (searchType) {
            case SEARCH_TYPE_RECENT:
                openResultByType(position);

                break;
            case SEARCH_TYPE_USER:
                if (searchMode == SELECT_MODE_MULTI) {
                    // The refusal check comes before the exclusion check, so a refused id only
                    // shows a toast and never enters the list.
                    if (AppUtils.isSelectRefused(this, adapter.getItem(position).getId())) {
                        AppUtils.showToast(this, R.string.im_text_select_refuse);
                        return;
                    }

                    // Excluded ids are ignored silently. Other ids toggle: a tap on a selected id
                    // removes it, and any other tap adds it. The label and rows are then redrawn.
                    if (!isInExcludedList(adapter.getItem(position).getId())) {
                        if (isSelected(adapter.getItem(position).getId())) {
                            selectIdList.remove(adapter.getItem(position).getId());
                        } else {
                            selectIdList.add(adapter.getItem(position).getId());
                        }
                        updateEnsureButton();
                        adapter.notifyDataSetChanged();
                    }
                } else if (searchMode == SELECT_MODE_NORMAL) {
                    // A nonempty SELECT_ID_OFFICIAL extra turns this screen into a picker that
                    // returns the tapped id under INTENT_KEY_OFFICIAL.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra(SELECT_ID_OFFICIAL))) {
                        Intent intent1 = new Intent();
                        intent1.putExtra(INTENT_KEY_OFFICIAL, adapter.getItem(position).getId());
                        setResult(RESULT_OK, intent1);
                        finish();
                    } else {
                        if (loginId.equals(adapter.getItem(position).getId())) {
                            AppUtils.showToast(context, R.string.im_can_not_chat_to_self);
                            return;
                        }
                        // When a message to forward was passed in, the whole tapped item goes back
                        // under INTENT_KEY_FORWARD instead of the detail screen opening.
                        BAMessage mess = getIntent().getParcelableExtra(SELECT_ID_FORWARD);
                        if (mess != null) {
                            hideKeyboard();
                            Intent intent1 = new Intent();
                            intent1.putExtra(INTENT_KEY_FORWARD, adapter.getItem(position));
                            setResult(RESULT_OK, intent1);
                            finish();
                            return;
                        } else {
                            intent = new Intent(context, BAUserDetailActivity.class);
                            intent.putExtra("contactID", adapter.getItem(position).getId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Single-pick mode returns only the tapped id under SELECT_ID_SINGLE.
                    Intent intent1 = new Intent();
                    intent1.putExtra(SELECT_ID_SINGLE, adapter.getItem(position).getId());
                    setResult(RESULT_OK, intent1);
                    finish();
                }
                break;
            case SEARCH_TYPE_GROUPS:
                // Groups and discussions follow the same forward-or-open rule as users, without
                // the self check.
                BAMessage mess = getIntent().getParcelableExtra(SELECT_ID_FORWARD);
                if (mess != null) {
                    hideKeyboard();
                    Intent intent1 = new Intent();
                    intent1.putExtra(INTENT_KEY_FORWARD, adapter.getItem(position));
                    setResult(RESULT_OK, intent1);
                    finish();
                    return;
                } else {
                    intent = new Intent(context, BAChatToGroupActivity.class);
                    intent.putExtra("contactID", adapter.getItem(position).getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the
                    // target from the back stack instead of stacking a new copy.
                    startActivity(intent);
                }
                break;

            case SEARCH_TYPE_DISCUSS:
                mess = getIntent().getParcelableExtra(SELECT_ID_FORWARD);
                if (mess != null) {
                    hideKeyboard();
                    Intent intent1 = new Intent();
                    intent1.putExtra(INTENT_KEY_FORWARD, adapter.getItem(position));
                    setResult(RESULT_OK, intent1);
                    finish();
                    return;
                } else {
                    intent = new Intent(context, BAChatToDiscussActivity.class);
                    intent.putExtra("contactID", adapter.getItem(position).getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            // Message results open the mass-message screen with the item id as msgID.
            case SEARCH_TYPE_MSG:
                BASearchInfo searchInfo = adapter.getItem(position);
                String xid = searchInfo.getId();
                intent = new Intent(context, BAMassMsgActivity.class);
                intent.putExtra("msgID", xid);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case SEARCH_TYPE_FRIEND:
                if (loginId.equals(adapter.getItem(position).getId())) {
                    AppUtils.showToast(context, R.string.im_can_not_chat_to_self);
                    return;
                }
                intent = new Intent(context, BAUserDetailActivity.class);
                intent.putExtra("contactID", adapter.getItem(position).getId());
                startActivity(intent);
                break;

            case SEARCH_TYPE_ORGANIZE:
                intent = new Intent(context, BAUserDetailActivity.class);
                intent.putExtra("contactID", adapter.getItem(position).getId());
                startActivity(intent);
                break;
            case SEARCH_TYPE_MSG_AND_USER:
                // Item type 0 is a user. Types 1 and 2 both open BASearchMsgActivity and pass the
                // type along with the whole item. Other item types do nothing.
                switch (adapter.getItem(position).getType()) {
                    case 0:
                        intent = new Intent(context, BAUserDetailActivity.class);
                        intent.putExtra("contactID", adapter.getItem(position).getId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(context, BASearchMsgActivity.class);
                        intent.putExtra("searchInfo", adapter.getItem(position));
                        intent.putExtra("type", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, BASearchMsgActivity.class);
                        intent.putExtra("searchInfo", adapter.getItem(position));
                        intent.putExtra("type", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    // Runs the search for the current keyword and hands the results to the adapter
    class SearchRunnable implements Runnable {

        @Override
        public void run() {
            // Friend and organize results are passed to the adapter as SEARCH_TYPE_USER, so they
            // show as user rows. Groups and discussions share one query split by filterByType.
            switch (searchType) {
                case SEARCH_TYPE_RECENT:
                    //通讯录快速查询接口->最近聊天联系人的查询
                    adapter.setData(SearchDataProvider.searchRecent(context, keyword), SEARCH_TYPE_RECENT);
                    break;

                case SEARCH_TYPE_USER:
                    //通讯录快速查询接口->用户的查询
                    if (!TextUtils.isEmpty(special) && !TextUtils.isEmpty(searchId)) {
                        // A special value other than the two member keys leaves the adapter's data
                        // as it was.
                        if (INTENT_KEY_MASS_MEMBERS.equals(special)) {
                            adapter.setData( SearchDataProvider.searchMassMembers(context, searchId, keyword), SEARCH_TYPE_USER);
                        } else if (INTENT_KEY_GROUP_MEMBERS.equals(special)) {
                            adapter.setData( SearchDataProvider.searchGroupMembers(context, searchId,
                                    exSelectIdList, keyword), SEARCH_TYPE_USER);
                        }
                    } else {
                        adapter.setData( SearchDataProvider.searchUsers(context, keyword), SEARCH_TYPE_USER);
                    }
                    break;


                case SEARCH_TYPE_GROUPS:
                case SEARCH_TYPE_DISCUSS:
                    adapter.setData(filterByType(context, keyword, searchType), searchType);
                    break;

                case SEARCH_TYPE_MSG:
                    //全文搜索接口
                    adapter.setData( SearchDataProvider.searchMessages(context, keyword), SEARCH_TYPE_MSG);
                    break;
                // Friend results use the user display type. A tap is still handled by the friend
                // case, which opens the user detail without clearing the top.
                case SEARCH_TYPE_FRIEND:
                    //平台好友查询接口
                    adapter.setData( SearchDataProvider.searchFriends(context, keyword), SEARCH_TYPE_USER);
                    break;

                case SEARCH_TYPE_ORGANIZE:
                    adapter.setData( SearchDataProvider.searchUsers(context, keyword), SEARCH_TYPE_USER);
                    break;
                case SEARCH_TYPE_MSG_AND_USER:
                    //通讯录快速查询加全文搜索接口
                    adapter.setData( SearchDataProvider.searchUsersAndMessages(context, keyword), SEARCH_TYPE_MSG_AND_USER);
                    break;
            }
        }
    }

    // Groups keep items whose item type is not 2, discussions keep those whose item type is 2
    private List<BASearchInfo> filterByType(Context context, String keyWord, int type) {
        List<BASearchInfo> list = new ArrayList<BASearchInfo>();
        // Queries through the activity's own context field. For items of type 1, 2 and 3, groups
        // keep 1 and 3 and discussions keep 2. Any other type yields an empty list.
        List<BASearchInfo> result = SearchDataProvider.searchGroupsAndDiscussions(this.context, keyWord);
        switch (type) {
            case SEARCH_TYPE_GROUPS:
                for (BASearchInfo info : result) {
                    if (info.getItemType() != 2) {
                        list.add(info);
                    }
                }
                break;
            case SEARCH_TYPE_DISCUSS:
                for (BASearchInfo info : result) {
                    if (info.getItemType() == 2) {
                        list.add(info);
                    }
                }
                break;
        }
        return list;
    }

    //打开聊天
    private void openResultByType(int position) {
        Intent intent;
        BASearchInfo searchInfo = adapter.getItem(position);
        // Maps a recent item's type to a screen: 1 user detail, 2 group chat, 3 discussion chat, 4
        // a web page, 5 the mass-message list. Other types do nothing.
        switch (searchInfo.getType()) {
            case 1:
                intent = new Intent(context, BAUserDetailActivity.class);
                intent.putExtra("contactID", searchInfo.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(context, BAChatToGroupActivity.class);
                intent.putExtra("contactID", searchInfo.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(context, BAChatToDiscussActivity.class);
                intent.putExtra("contactID", searchInfo.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(context, BAWebActivity.class);
                // The bracketed placeholders in this URL template go through
                // AppUtils.replaceUrlParams before the string is parsed into the intent's data
                // URI.
                intent.setData(Uri.parse(AppUtils.replaceUrlParams("[webserver]/index.php/" +
                        "Addin/board/m_list?uid=[uid]&ssid=[ssid]&token=[token]&clientid=[uid]&uname=[uname]&loginname=[loginname]")));
                startActivity(intent);
                break;
            case 5:
                //群发消息
                startActivity(new Intent(context, BAMassMsgListActivity.class));
                break;
        }
    }

    /**
     * With three ids selected the label becomes the confirm text followed by "(3)". With none it
     * goes back to cancel, which the cancel handler treats as discard.
     */
    private void updateEnsureButton() {
        if (selectIdList.size() != 0) {
            String ensure = '(' + String.valueOf(selectIdList.size()) + ')';
            String text = getString(R.string.im_text_ensure) + ensure;
            cancelText.setText(text);
        } else {
            cancelText.setText(R.string.im_text_cancel);
        }
    }

    @Override
    public int getSelectMode() {
        return searchMode;
    }

    /**
     * Lets adapter rows mark ids the caller excluded. A null list excludes nothing.
     */
    @Override
    public boolean isInExcludedList(String cid) {
        return exSelectIdList == null ? false : exSelectIdList.contains(cid);
    }

    /**
     * Membership test used by the adapter to draw checked rows and by the tap handler to decide
     * between removing and adding.
     */
    @Override
    public boolean isSelected(String cid) {
        return selectIdList.contains(cid);
    }

    /**
     * Back in multi mode always discards the selection and still returns RESULT_OK with an empty
     * list, consuming the key. In other modes back behaves as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getSelectMode() == SELECT_MODE_MULTI) {
            selectIdList.clear();
            Intent intent = new Intent();
            intent.putStringArrayListExtra(SELECT_ID_LIST_BACK, selectIdList);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the cancel label's window token. It is called just before finish so the keyboard does
     * not linger on the next screen.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(cancelText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
