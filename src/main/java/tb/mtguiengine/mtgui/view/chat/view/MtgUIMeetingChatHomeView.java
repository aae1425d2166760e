package tb.mtguiengine.mtgui.view.chat.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriro.jupiter.callback.OnSendMsgCallbackListener;
import com.talriro.jupiter.client.WDMessage;
import com.talriro.jupiter.core.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.utils.MtgUIToastUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.chat.Partner;
import tb.mtguiengine.mtgui.view.chat.PartnerAdapter;
import tb.mtguiengine.mtgui.view.chat.jupiter.MtgUIToolBarRedInterface;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.BaseMessage;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.ChatAttachment;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.GeneralMessage;

/**
 * The meeting chat: messages of the meeting's chat group (and questions of the ask room), an
 * input to send to everyone or privately to one participant. A message is JSON
 * {"name","text","attach":ChatAttachment}; a private one shows only to its sender and receiver.
 * Arriving messages are shown on the next refresh tick.
 */
public class MtgUIMeetingChatHomeView extends MtgUIBasePopupContent {
    private final List<String> mPending = new ArrayList<>();
    private final List<String> mShown = new ArrayList<>();
    private final List<Partner> mPartners = new ArrayList<>();
    private MtgUIToolBarRedInterface mRedInterface;
    private MtgUIMeetingConnectView.IMConnectFailedListener mConnectFailedListener;
    private MtgUIMeetingConnectView mConnectView;
    private LinearLayout mMessages;
    private EditText mInput;
    private TextView mTarget;
    private PartnerAdapter mPartnerAdapter;
    private MtgUIUser mSelf;
    private Partner mTo;
    private boolean mLoggedIn;
    private boolean mLoginFailed;
    private int mChatPermission;

    public MtgUIMeetingChatHomeView(Context context) {
        mContext = context;
    }

    public void setMtgUIToolBarRedInterface(MtgUIToolBarRedInterface redInterface) {
        mRedInterface = redInterface;
    }

    public void setIMConnectFailedListener(MtgUIMeetingConnectView.IMConnectFailedListener listener) {
        mConnectFailedListener = listener;
        if (mConnectView != null) {
            mConnectView.setIMConnectFailedListener(listener);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mConnectView = new MtgUIMeetingConnectView(context);
        mConnectView.setIMConnectFailedListener(mConnectFailedListener);
        if (mLoggedIn) {
            mConnectView.showConnected();
        } else if (mLoginFailed) {
            mConnectView.showFailed();
        }
        root.addView(mConnectView);
        ScrollView scroll = new ScrollView(context);
        mMessages = new LinearLayout(context);
        mMessages.setId(R.id.mtgui_chat_messages);
        mMessages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mMessages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        for (String line : mShown) {
            addLine(line);
        }
        RecyclerView partners = new RecyclerView(context);
        partners.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mPartnerAdapter = new PartnerAdapter(context);
        mPartnerAdapter.setData(mPartners);
        mPartnerAdapter.setPartnerSelectListener(partner -> {
            mTo = partner.getUid() == 0 ? null : partner;
            updateTarget();
        });
        partners.setAdapter(mPartnerAdapter);
        root.addView(partners);
        mTarget = new TextView(context);
        root.addView(mTarget);
        updateTarget();
        LinearLayout bar = new LinearLayout(context);
        mInput = new EditText(context);
        mInput.setId(R.id.mtgui_chat_input);
        bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setId(R.id.mtgui_chat_send);
        send.setText(R.string.mtgui_chat_send);
        send.setOnClickListener(v -> send());
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    private void updateTarget() {
        if (mTarget != null) {
            mTarget.setText(mTo == null ? mContext.getString(R.string.mtgui_chat_to_everyone)
                    : mContext.getString(R.string.mtgui_chat_to, mTo.getUserName()));
        }
    }

    private void addLine(String line) {
        TextView tv = new TextView(mContext);
        tv.setText(line);
        mMessages.addView(tv);
    }

    private void send() {
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (!mLoggedIn || Jupiter.get().getChatId() <= 0) {
            MtgUIToastUtils.showShort(mContext, mContext.getString(R.string.mtgui_chat_not_connected));
            return;
        }
        boolean host = MtgEngineMgr.getInstance().isSelfMeetingController();
        if (mChatPermission == 1 && !host && (mTo == null || !MtgEngineMgr.getInstance().isHostUid(mTo.getUid()))) {
            MtgUIToastUtils.showShort(mContext, mContext.getString(R.string.mtgui_chat_host_only));
            return;
        }
        ChatAttachment attach = new ChatAttachment();
        attach.type = mTo == null ? "public" : "private";
        attach.priviteId = mTo == null ? 0 : mTo.getUid();
        attach.priviteName = mTo == null ? "" : mTo.getUserName();
        JSONObject content = new JSONObject();
        try {
            content.put("name", mSelf == null ? "" : mSelf.displayName);
            content.put("uid", MtgEngineMgr.getInstance().selfUid());
            content.put("text", text);
            content.put("attach", new JSONObject(attach.getJsonString()));
        } catch (JSONException e) {
            return;
        }
        mInput.setText("");
        Jupiter.get().sendGroupMessage(Jupiter.get().getChatId(), MsgType.TYPE_TXT, content.toString(), null, 0, false, "",
                new OnSendMsgCallbackListener() {
                    @Override
                    public void onMessageCreated(WDMessage wdMessage) {
                    }

                    @Override
                    public void onSendStatusUpdate(int messageId, int status) {
                    }

                    @Override
                    public void onSendSuccess(WDMessage wdMessage) {
                    }

                    @Override
                    public void onSendFailed(WDMessage wdMessage, int code, String message) {
                        MtgUIToastUtils.showShort(mContext, mContext.getString(R.string.mtgui_chat_send_failed));
                    }
                });
    }

    /** A chat-group message becomes a line ("name: text"), private ones only for their two ends. */
    public void onMessagePush(BaseMessage message) {
        if (!(message instanceof GeneralMessage)) {
            return;
        }
        WDMessage msg = ((GeneralMessage) message).wdMessage;
        if (message.messageType == 1 && msg.getGid() != Jupiter.get().getChatId()) {
            return;
        }
        try {
            JSONObject content = new JSONObject(msg.getContent());
            ChatAttachment attach = new ChatAttachment().parserByJson(content.optJSONObject("attach") == null
                    ? new JSONObject() : content.optJSONObject("attach"));
            int selfUid = MtgEngineMgr.getInstance().selfUid();
            if (attach.priviteId != 0 && attach.priviteId != selfUid && content.optInt("uid") != selfUid) {
                return;
            }
            String prefix = message.messageType == 2 ? mContext.getString(R.string.mtgui_chat_ask_prefix) : "";
            String privateMark = attach.priviteId != 0 ? mContext.getString(R.string.mtgui_chat_private_mark) : "";
            mPending.add(prefix + privateMark + content.optString("name") + ": " + content.optString("text"));
        } catch (JSONException e) {
            // not a chat message
        }
    }

    /** Shows the messages that arrived since the last tick; a hidden chat marks the toolbar. */
    public void refreshChatMsg() {
        if (mPending.isEmpty()) {
            return;
        }
        for (String line : mPending) {
            mShown.add(line);
            if (mMessages != null) {
                addLine(line);
            }
        }
        mPending.clear();
        if (isHidden() && mRedInterface != null) {
            mRedInterface.showRed();
        }
    }

    public void setSelfUserInfo(MtgUIUser self) {
        mSelf = self;
    }

    public void setUsersList(List<MtgUIUser> users) {
        mPartners.clear();
        mPartners.add(new Partner(0, mContext.getString(R.string.mtgui_chat_everyone)));
        for (MtgUIUser user : users) {
            if (!MtgEngineMgr.getInstance().isSelfUid(user.uid)) {
                mPartners.add(new Partner(user.uid, user.displayName));
            }
        }
        if (mTo != null) {
            boolean present = false;
            for (Partner p : mPartners) {
                present |= p.getUid() == mTo.getUid();
            }
            if (!present) {
                mTo = null;
                updateTarget();
            }
        }
        if (mPartnerAdapter != null) {
            mPartnerAdapter.notifyDataSetChanged();
        }
    }

    public void showIMLoading() {
        mLoginFailed = false;
        if (mConnectView != null) {
            mConnectView.showConnecting();
        }
    }

    public void loginIMSuccess() {
        mLoggedIn = true;
        mLoginFailed = false;
        if (mConnectView != null) {
            mConnectView.showConnected();
        }
    }

    public void loginIMFailed() {
        mLoggedIn = false;
        mLoginFailed = true;
        if (mConnectView != null) {
            mConnectView.showFailed();
        }
    }

    public void enterChatRoomSuccess() {
    }

    public void enterLiveRoomSuccess() {
    }

    public void onMeetingReady() {
    }

    /** 0 everyone may chat, 1 only with the host. */
    public void onChatPermission(int permission) {
        mChatPermission = permission;
    }

    public void onChatUserJoin(int uid, String name) {
    }

    public void onChatUserLeft(int uid, long reason) {
        if (mTo != null && mTo.getUid() == uid) {
            mTo = null;
            updateTarget();
        }
    }

    public void onChatCallInterruptionLeft(int uid) {
        for (Partner p : mPartners) {
            if (p.getUid() == uid) {
                mPending.add(mContext.getString(R.string.mtgui_chat_call_left, p.getUserName()));
            }
        }
    }

    public void onModifyDisplayName(int uid, String oldName, String newName) {
    }

    public void onModifyHost(int oldHost, int newHost) {
    }
}
