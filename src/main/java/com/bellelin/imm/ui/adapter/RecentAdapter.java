package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.contact.RecentListLoader;
import com.bellelin.imm.ui.holder.RecentItemHolder;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Recent-session rows. Each row's layout and counters depend on BARecent.getType().
 */
public class RecentAdapter extends RecyclerView.Adapter {

    public OnItemClickListener listener;
    private Context context;
    private List<BARecent> recents;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public RecentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself. Rows deleted during binding are removed from this same
     * list.
     */
    public void setRecents(List<BARecent> recents) {
        this.recents = recents;
    }

    public List<BARecent> getRecents() {
        return recents;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BARecent getRecent(int position) {
        if (position > recents.size())
            return null;
        return recents.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecentItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return recents == null ? 0 : recents.size();
    }

    public RecentItemHolder inflateHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(context).inflate(R.layout.im_item_recent, parent, false);
        holderView.setBackgroundResource(R.drawable.im_recent_click);
        return new RecentItemHolder(holderView);
    }

    public void bindHolder(RecentItemHolder holder, int position) {
        // Uses the layout position so the row matches the holder's current place.
        BARecent recent = getRecent(holder.getLayoutPosition());
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));

        // 置顶会话
        if (recent.getTop() == 0) {
            holder.top.setVisibility(View.GONE);
        } else {
            holder.top.setVisibility(View.VISIBLE);
        }
        // Recycled holders keep earlier state. The badge, subtitle, tag and time are reset here
        // because setBadge never hides the badge and most types set only some of these views.
        holder.point.setVisibility(View.GONE);
        holder.subName.setVisibility(View.INVISIBLE);
        holder.nameTag.setVisibility(View.GONE);
        holder.time.setText("");

        BANormalMsg chatMessage;
        // Types 4 and 10 use the same steps except for the icon loading options. Unlisted types
        // keep only the reset state.
        switch (recent.getType()) {
            case 1:
                // Type 1 is a one-to-one chat keyed by the peer's session id.
                String userId = ImConfig.getInstance().getUserId();
                BAUser user = BADataHelper.getUserById(context, recent.getID());
                chatMessage = RecentListLoader.findLastChatMessage(context, userId, recent.getID());
                if (user != null) {
                    holder.name.setText(user.getName());
                } else if (chatMessage != null) {
                    user = new BAUser();
                    if (chatMessage.getDirection() == 0) {
                        holder.name.setText(chatMessage.getFromName());
                        user.setID(chatMessage.getFromID());
                        user.setName(chatMessage.getFromName());
                    } else {
                        holder.name.setText(chatMessage.getToName());
                        user.setID(chatMessage.getToID());
                        user.setName(chatMessage.getToName());
                    }
                    BAIMManager.getInstance().updateMessage(user.getID(), BAUser.UPDATE_TYPE_NEED_UPDATE_USER);
                } else {
                    // 该联系人已不存在,删除recent
                    BADataHelper.deleteRecent(context, recent);
                    recents.remove(recent);
                    notifyDataSetChanged();
                }

                if (user != null) {
                    AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
                    // Every peer shown here is passed to addContact.
                    BAIMManager.getInstance().addContact(user.getID());
                }

                // A draft wins over the last message only when its status is 1 and its text is
                // non-empty. The draft prefix is shown in red through Html.fromHtml.
                if (recent.getDraftStatus() == 1 && !TextUtils.isEmpty(recent.getDraft())) {
                    String draft = recent.getDraft();
                    holder.subName.setVisibility(View.VISIBLE);
                    String subname = context.getString(R.string.im_msg_subject_pre_draft);
                    String spannableString = "<font color='#FF0000'>" + subname + "</font>"
                            + "<font>" + replaceSmileys(draft) + "</font>";
                    holder.subName.setText(Html.fromHtml(spannableString));
                    // 草稿时间
                    holder.time.setText(DateUtil.formatTime(recent.getDraftTime()));
                    // 获取该条会话得未读数
                    int number = RecentListLoader.countUnreadMessages(context, userId,
                            recent.getID());
                    setBadge(holder.point, number);

                } else {
                    if (chatMessage != null) {
                        holder.subName.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.formatTime(chatMessage.getDate(true)));
                        holder.subName.setText(replaceSmileys(chatMessage.getSubject()));

                        // 获取该条会话得未读数
                        int number = RecentListLoader.countUnreadMessages(context, userId,
                                recent.getID());
                        setBadge(holder.point, number);
                    }
                }
                break;
            case 2:
                BAGroup group = BADataHelper.getGroupById(context, recent.getID());
                BAGroupMsg lastChatMessage = RecentListLoader.findLastGroupMessage(context,
                        recent.getID());

                if (group != null) {
                    holder.name.setText(group.getName());
                    AvatarLoader.getInstance().displayAvatar(context, group, holder.photo);
                    // Only group type 1 shows the name tag. Other types keep the GONE set during
                    // the reset.
                    if (group.getType() == 1) {
                        holder.nameTag.setImageResource(R.drawable.im_recent_name_tag);
                        holder.nameTag.setVisibility(View.VISIBLE);
                    }

                    if (recent.getDraftStatus() == 1 && !TextUtils.isEmpty(recent.getDraft())) {
                        String draft = recent.getDraft();
                        holder.subName.setVisibility(View.VISIBLE);
                        String subname = context.getString(R.string.im_msg_subject_pre_draft);
                        String spannableString = "<font color='#FF0000'>" + subname + "</font>"
                                + "<font>" + replaceSmileys(draft) + "</font>";
                        holder.subName.setText(Html.fromHtml(spannableString));
                        holder.time.setText(DateUtil.formatTime(recent.getDate()));

                    } else if (null != lastChatMessage) {

                        holder.subName.setVisibility(View.VISIBLE);
                        holder.subName.setText(replaceSmileys(lastChatMessage.getSubject()));
                        holder.time.setText(DateUtil.formatTime(lastChatMessage.getDate(true)));
                    }

                    // Groups on not-disturb show that icon and get no unread badge.
                    if (BAUtils.isNotDisturb(group.getID())) {
                        holder.notDisturb.setVisibility(View.VISIBLE);
                    } else {
                        holder.notDisturb.setVisibility(View.GONE);
                        // 获取该条会话得未读数
                        int number = RecentListLoader.countPendingGroupMessages(context,
                                recent.getID());
                        setBadge(holder.point, number);
                    }

                } else {
                    // 该群已不存在
                    BADataHelper.deleteRecent(context, recent);
                }
                break;
            case 3:
                BAGroup group2 = BADataHelper.getGroupById(context, recent.getID());
                if (group2 != null) {
                    holder.name.setText(group2.getName());
                    holder.photo.setImageResource(R.drawable.im_recent_discuss_icon);
                    BAGroupMsg lastChatMessage2 = RecentListLoader.findLastGroupMessage(context,
                            recent.getID());

                    if (recent.getDraftStatus() == 1 && !TextUtils.isEmpty(recent.getDraft())) {
                        String draft = recent.getDraft();
                        holder.subName.setVisibility(View.VISIBLE);
                        String subname = context.getString(R.string.im_msg_subject_pre_draft);
                        String spannableString = "<font color='#FF0000'>" + subname + "</font>" + "<font>"
                                + replaceSmileys(draft) + "</font>";
                        holder.subName.setText(Html.fromHtml(spannableString));
                        // 草稿时间
                        holder.time.setText(DateUtil.formatTime(recent.getDate()));

                    } else if (null != lastChatMessage2) {

                        holder.subName.setVisibility(View.VISIBLE);
                        holder.subName.setText(replaceSmileys(lastChatMessage2.getSubject()));
                        holder.time.setText(DateUtil.formatTime(lastChatMessage2.getDate(true)));
                    }

                    if (BAUtils.isNotDisturb(group2.getID())) {
                        holder.notDisturb.setVisibility(View.VISIBLE);
                    } else {
                        holder.notDisturb.setVisibility(View.GONE);
                        // 获取该条会话得未读数
                        int number = RecentListLoader.countPendingGroupMessages(context,
                                recent.getID());
                        setBadge(holder.point, number);
                    }
                } else {
                    // 该多人会话已不存在
                    BADataHelper.deleteRecent(context, recent);
                }
                break;
            case 4:
                String sessionId = recent.getID();
                // ext must hold an app_data element. Otherwise parseApp returns null and the next
                // line fails.
                BAApp app = parseApp(recent.getExt());
                BAMessage msg = BADataHelper.getLatestAppMsg(context, sessionId);
                holder.name.setText(app.getAppName());
                String iconUrl = app.getIconUrl();
                com.bumptech.glide.Glide.with(holder.photo)
                        .load(iconUrl.replace("[webserver]", ImConfig.getInstance().getWebServer())).into(holder.photo);
                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                if (null != msg) {
                    holder.subName.setText(replaceSmileys(msg.getSubject()));
                    holder.subName.setVisibility(View.VISIBLE);
                }
                int num = BADataHelper.countAppMsgs(context, sessionId);
                setBadge(holder.point, num);
                break;
            case 5:
                holder.name.setText(R.string.im_recent_item_multi_sent);
                holder.photo.setImageResource(R.drawable.im_recent_multi_sent_icon);
                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                // The badge counts pending contacts, even though the variable is called name.
                int name = RecentListLoader.countPendingContacts(context);
                setBadge(holder.point, name);
                break;
            case 6:
                holder.name.setText(R.string.im_self_item_av_meeting);
                holder.photo.setImageResource(R.drawable.im_recent_meeting_icon);
                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                // Meeting and live rows count pending commands by name, "MeetReq" and
                // "LiveMeetReq".
                int pendingMeetingCmds = RecentListLoader.countPendingCommands(context,
                        "MeetReq");
                setBadge(holder.point, pendingMeetingCmds);
                break;
            case 8:
                holder.name.setText(R.string.im_self_item_av_live);
                holder.photo.setImageResource(R.drawable.im_recent_living_icon);
                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                int pendingLiveCmds = RecentListLoader.countPendingCommands(context, "LiveMeetReq");
                setBadge(holder.point, pendingLiveCmds);
                break;
            case 9:
                // Friend requests are reloaded on every bind of this row.
                BADataHelper.getInvitations(context);
                holder.name.setText(R.string.im_text_new_friend);
                holder.photo.setImageResource(R.drawable.im_recent_friend_icon);
                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                int numTask = RecentListLoader.countPendingTasks(context);
                setBadge(holder.point, numTask);
                break;
            case 7:
                // syncOrg runs on every bind of this row.
                BAIMManager.getInstance().getLoginInfo().syncOrg();

                holder.name.setText(R.string.im_text_my_pc);
                holder.photo.setImageResource(R.drawable.im_recent_my_pc_icon);
                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                int number = RecentListLoader.countSelfMessages(context);
                setBadge(holder.point, number);

                BANormalMsg mPCMsg = RecentListLoader.findLastPeerMessage(context,
                        recent.getID(), recent.getID());
                if (recent.getDraftStatus() == 1 && !TextUtils.isEmpty(recent.getDraft())) {
                    String draft = recent.getDraft();
                    holder.subName.setVisibility(View.VISIBLE);

                    String subname = context.getString(R.string.im_msg_subject_pre_draft);
                    String spannableString = "<font color='#FF0000'>" + subname + "</font>" + "<font>"
                            + replaceSmileys(draft) + "</font>";
                    holder.subName.setText(Html.fromHtml(spannableString));
                    holder.time.setText(DateUtil.formatTime(recent.getDate()));
                } else {
                    if (mPCMsg != null) {
                        // Unlike the other rows, this subject is shown without replacing smileys.
                        holder.subName.setText(mPCMsg.getSubject());
                        holder.subName.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 10:

                String sessionId2 = recent.getID();
                BAApp app2 = parseApp(recent.getExt());
                BAMessage msg2 = BADataHelper.getLatestAppMsg(context, sessionId2);
                holder.name.setText(app2.getAppName());
                String iconUrl2 = app2.getIconUrl();
                // Same as type 4, but with load-failure and default images and an extra request
                // option.
                com.bumptech.glide.Glide.with(holder.photo)
                               .load(iconUrl2.replace("[webserver]",
                                       ImConfig.getInstance().getWebServer()))
                               .error(R.drawable.im_image_load_failed)
                               .placeholder(R.drawable.im_image_default)
                               .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                               .into(holder.photo);

                holder.time.setText(DateUtil.formatTime(recent.getDate()));
                if (null != msg2) {
                    holder.subName.setText(replaceSmileys(msg2.getSubject()));
                     holder.subName.setVisibility(View.VISIBLE);
                }
                int num2 = BADataHelper.countAppMsgs(context, sessionId2);
                setBadge(holder.point, num2);
                break;
            default:
                break;
        }
    }

    private void onItemClick(RecentItemHolder holder, View v) {
        listener.onItemClick(v, holder.getLayoutPosition());
    }

    @Override
    public int getItemViewType(int position) {
        // Pinned rows get view type 1 and others 2. An empty list also gives 2. onCreateViewHolder
        // ignores the type, so both inflate the same layout.
        int resource;
        if (!recents.isEmpty()) {
            BARecent rawRecent = getRecent(position);
            if (rawRecent.getTop() == 0) {
                resource = 2;
            } else {
                resource = 1;
            }
        } else {
            resource = 2;
        }
        return resource;
    }

    /**
     * 设置Badge的值和显示状态
     */
    private void setBadge(TextView badge, int number) {
        // Zero leaves the badge untouched, so callers depend on the earlier reset to hide it. 5
        // shows "5", 99 shows "99", and 100 or more shows "99+".
        if (number != 0) {
            String numberStr = "";
            numberStr += number;
            if (number > 99) {
                numberStr = "99+";
            }
            badge.setVisibility(View.VISIBLE);
            badge.setText(numberStr);
        }
    }

    // 去掉文字内容中的表情语义
    private String replaceSmileys(String source) {
        // Each smiley entry is used as a replaceAll regex pattern, and the replacement text also
        // goes through replaceAll's $ and backslash handling. A null source is returned unchanged.
        String[] res = context.getResources().getStringArray(R.array.smiley_array);
        for (int i = 0; i < res.length; i++) {
            String str = res[i];
            if (source != null && source.contains(str)) {
                source = source.replaceAll(str, ""
                        + context.getString(R.string.im_msg_subject_pre_smiley));
            }
        }
        return source;
    }

    /**
     * 将appdata中的属性写入BAApp
     *
     * @param appData xml的appdata内容
     * @return BAApp
     */
    public static BAApp parseApp(String appData) {
        // The BAApp is created at the app_data start tag, so app_data must come before any child
        // tag. appData must not be null. XML or read errors return null.
        BAApp app = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(appData));

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {

                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("app_data")) {
                            app = new BAApp();
                        } else if (name.equals("app_name")) {
                            app.setAppName(parser.nextText());
                        } else if (name.equals("app_code")) {
                            app.setAppId(parser.nextText());
                        } else if (name.equals("url_mobile")) {
                            // url_mobile fills the package name, desc the category, and title the
                            // download URL.
                            app.setPackageName(parser.nextText());
                        } else if (name.equals("target_type")) {
                            String targetType = parser.nextText();
                            // A non-numeric target_type throws NumberFormatException, which these
                            // catch blocks do not handle.
                            app.setAppStatus(Integer.valueOf(targetType));
                        } else if (name.equals("desc")) {
                            app.setAppCategory(parser.nextText());
                        } else if (name.equals("icon")) {
                            app.setIconUrl(parser.nextText());
                        } else if (name.equals("title")) {
                            app.setDownloadUrl(parser.nextText());
                        } else if (name.equals("ext")) {
                            app.setAppExtra(parser.nextText());
                        }
                }
                type = parser.next();
            }
            return app;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
