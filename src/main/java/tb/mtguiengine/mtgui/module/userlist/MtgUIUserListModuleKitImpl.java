/*
 * Maintains mUsers, one MtgUIUser per uid, and renders it as popup content. Join callbacks add or
 * update an entry. Each status, permission or name callback re-copies that user through sync and
 * then rebuilds the rows. Host, presenter and global-permission changes only rebuild, because host
 * markers and action buttons are worked out at draw time. The row buttons only issue control-kit
 * calls and change no list state themselves.
 */
package tb.mtguiengine.mtgui.module.userlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * Keeps the participant list in step with the meeting (each user's state is copied from
 * MtgEngineMgr, which the engine callbacks update first) and shows it as popup content: one row a
 * user with name and state, and for the host the actions make host, mute, ask to open video and
 * remove; a raised hand can be put down.
 */
public class MtgUIUserListModuleKitImpl implements IMtgUIUserListModuleKit {
    private final Context mContext;
    /**
     * Kept in join order with no duplicate uids, because add updates an existing entry instead of
     * adding another.
     */
    private final List<MtgUIUser> mUsers = new ArrayList<>();
    private MtgUIUser mSelf;
    private IMtgUIUserListModuleListener mListener;
    private int mAudioNumber;
    /**
     * Created in initModule and dropped by destroyView; while it is null, refreshes and filter
     * changes do nothing.
     */
    private UserListContent mContent;

    public MtgUIUserListModuleKitImpl(Context context) {
        mContext = context;
    }

    @Override
    public void initModule() {
        mContent = new UserListContent();
    }

    @Override
    public void unInitModule() {
        // Clears the data and the listener but not the content view, which destroyView handles.
        mUsers.clear();
        mSelf = null;
        mListener = null;
    }

    @Override
    public void destroyView() {
        if (mContent != null) {
            mContent.destroyView();
            mContent = null;
        }
    }

    @Override
    public void setUserListModuleListener(IMtgUIUserListModuleListener listener) {
        mListener = listener;
    }

    @Override
    public void setAudioNumber(int audioNumber) {
        mAudioNumber = audioNumber;
    }

    @Override
    public MtgUIBasePopupContent getPopupContent() {
        return mContent;
    }

    @Override
    public MtgUIUser getSelfUserInfo() {
        return mSelf;
    }

    @Override
    public MtgUIUser getUserInfoByUid(int uid) {
        for (MtgUIUser user : mUsers) {
            if (user.uid == uid) {
                return user;
            }
        }
        return null;
    }

    @Override
    public List<MtgUIUser> getUsersList() {
        // Returns the live list, not a copy, so callers see later joins and leaves.
        return mUsers;
    }

    @Override
    public String getTalkingUsersNames(int[] uids) {
        // For example, uids {3, 8, 5}, where 3 is Red, 5 is Blue and 8 is unlisted, give "Red,
        // Blue"; an empty array or no matches gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int uid : uids) {
            MtgUIUser user = getUserInfoByUid(uid);
            if (user != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(user.displayName);
            }
        }
        return sb.toString();
    }

    /** Copies the meeting's state of uid into the list's user. */
    private MtgUIUser sync(int uid) {
        // Both the list entry and the meeting's record must exist. If either is missing nothing is
        // copied, yet the rows are still rebuilt and the entry, possibly null, is returned.
        MtgUIUser user = getUserInfoByUid(uid);
        MtgUser src = MtgEngineMgr.getInstance().userInfo(uid);
        if (user != null && src != null) {
            user.userName = src.userName;
            user.displayName = src.displayName;
            user.clientType = src.clientType;
            user.userType = src.userType;
            user.status = src.status;
            user.permission = src.permission;
            user.reqPermission = src.reqPermission;
            user.handUpTime = src.handUpTime;
            // The video list is the same object as the meeting record's, not a copy, so later
            // changes to that record's sources show here too.
            user.vctVideoInfo = src.vctVideoInfo;
        }
        refresh();
        return user;
    }

    private void syncAll() {
        // Iterates a snapshot so the loop is not disturbed if mUsers changes during a sync. Each
        // sync rebuilds the rows, so ten users mean ten rebuilds.
        for (MtgUIUser user : new ArrayList<>(mUsers)) {
            sync(user.uid);
        }
    }

    private void refresh() {
        if (mContent != null) {
            mContent.refresh();
        }
    }

    /**
     * Upserts by uid: a known uid keeps its entry object, and a new one is appended. The passed
     * names and role are set first and then overwritten by sync whenever MtgEngineMgr has the uid,
     * so they stand only when it does not.
     */
    private MtgUIUser add(int uid, String userName, String displayName, byte role, byte audioRight) {
        MtgUIUser user = getUserInfoByUid(uid);
        if (user == null) {
            user = new MtgUIUser();
            user.uid = uid;
            mUsers.add(user);
        }
        user.userName = userName;
        user.displayName = displayName;
        user.clientType = role;
        sync(uid);
        return user;
    }

    @Override
    public void onJoinMeetingSuccess(int uid, byte role, String userName, String displayName, byte audioRight) {
        // Self goes through the same add path, so getSelfUserInfo returns the same object that
        // sits in mUsers.
        mSelf = add(uid, userName, displayName, role, audioRight);
    }

    @Override
    public void onMeetingReady() {
        // Re-copies every user once the meeting is ready, taking whatever state MtgEngineMgr holds
        // by then.
        syncAll();
    }

    @Override
    public void onLeaveMeeting() {
        // Only the list is emptied; mSelf still refers to the old entry.
        mUsers.clear();
        refresh();
    }

    @Override
    public void onUserJoin(int uid, byte role, String userName, String displayName, byte audioRight) {
        add(uid, userName, displayName, role, audioRight);
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        MtgUIUser user = getUserInfoByUid(uid);
        if (user != null) {
            // An unknown uid is ignored without a rebuild.
            mUsers.remove(user);
            refresh();
        }
    }

    @Override
    public void onQuerySortedUserList(String displayName) {
        if (mContent != null) {
            mContent.setFilter(displayName);
        }
    }

    @Override
    public void onModifyHost(int oldHost, int newHost) {
        // Host and presenter markers and actions are worked out when rows are drawn, so a rebuild
        // is enough.
        refresh();
    }

    @Override
    public void onModifyPresenter(int oldPresenter, int newPresenter) {
        refresh();
    }

    @Override
    public void onModifyGlobalPermission(int oldMask, int newMask) {
        refresh();
    }

    @Override
    public void onModifyPermission(int uid, int oldMask, int newMask) {
        sync(uid);
    }

    @Override
    public void onModifyReqPermission(int uid, int oldMask, int newMask) {
        sync(uid);
    }

    @Override
    public void onModifyVideoPermission(int uid, String sourceId, int oldMask, int newMask) {
        sync(uid);
    }

    @Override
    public void onModifyReqVideoPermission(int uid, String sourceId, int oldMask, int newMask) {
        sync(uid);
    }

    @Override
    public void onModifyDisplayName(int uid, String oldName, String newName) {
        sync(uid);
    }

    @Override
    public void onLocalModifyVideoSourceName(String sourceId, String oldName, String newName) {
        // Local source and status events carry no uid, so self's uid is used; before the join they
        // do nothing.
        if (mSelf != null) {
            sync(mSelf.uid);
        }
    }

    @Override
    public void onModifyVideoSourceName(int uid, String sourceId, String oldName, String newName) {
        sync(uid);
    }

    @Override
    public void onLocalAudioStatus(int status) {
        if (mSelf != null) {
            sync(mSelf.uid);
        }
    }

    @Override
    public void onLocalVideoStatus(String sourceId, int status) {
        if (mSelf != null) {
            sync(mSelf.uid);
        }
    }

    @Override
    public void onRemoteAudioStatus(int uid, int status) {
        sync(uid);
    }

    @Override
    public void onRemoteVideoStatus(int uid, String sourceId, int status) {
        sync(uid);
    }

    @Override
    public void onHandsUpStatus(int uid, boolean handsUp, long time) {
        sync(uid);
    }

    @Override
    public void onAudioOpenFailedByAudioMax(int uid) {
        sync(uid);
    }

    @Override
    public void onVideoOpenFailedByVideoMax(int uid) {
        sync(uid);
    }

    @Override
    public void onRecordVolumeIndication(int volume) {
        if (mSelf != null) {
            // Volumes are stored on the entry without rebuilding the rows.
            mSelf.volume = volume;
        }
    }

    @Override
    public void onUserAudioVolumeIndication(int uid, int volume) {
        MtgUIUser user = getUserInfoByUid(uid);
        if (user != null) {
            user.volume = volume;
        }
    }

    /** The state words shown after a user's name. */
    String stateOf(MtgUIUser user) {
        // Each word gets a leading space, in the order host, me, audio, video, hand; for example,
        // self as host with audio on and no video gives the host, me and audio-on texts.
        StringBuilder sb = new StringBuilder();
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        if (mgr.isHostUid(user.uid)) {
            sb.append(' ').append(mContext.getString(R.string.mtgui_userlist_host));
        }
        if (mgr.isSelfUid(user.uid)) {
            sb.append(' ').append(mContext.getString(R.string.mtgui_userlist_me));
        }
        // Audio always shows, as either on or muted; the video and hand words appear only when
        // set.
        sb.append(' ').append(mContext.getString(user.isAudioEnabled() ? R.string.mtgui_userlist_audio_on : R.string.mtgui_userlist_muted));
        if (user.hasVideoEnable()) {
            sb.append(' ').append(mContext.getString(R.string.mtgui_userlist_video_on));
        }
        if (user.isHandsUp()) {
            sb.append(' ').append(mContext.getString(R.string.mtgui_userlist_hand_up));
        }
        return sb.toString();
    }

    /** The participant list as popup content. */
    final class UserListContent extends MtgUIBasePopupContent {
        private LinearLayout mList;
        private String mFilter;

        /**
         * Rebuilds at once; a null or empty filter shows everyone.
         */
        void setFilter(String filter) {
            mFilter = filter;
            refresh();
        }

        @Override
        protected View createView(Context context, ViewGroup parent) {
            // The rows live in a vertical layout inside a scroll view; refresh fills mList, so
            // nothing is drawn before this runs.
            ScrollView scroll = new ScrollView(context);
            scroll.setId(R.id.mtgui_userlist);
            mList = new LinearLayout(context);
            mList.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(mList);
            return scroll;
        }

        @Override
        public void onShow() {
            refresh();
        }

        void refresh() {
            if (mList == null) {
                return;
            }
            // Each refresh discards and recreates all rows, so the buttons match the current host
            // and user state.
            mList.removeAllViews();
            boolean selfHost = MtgEngineMgr.getInstance().isSelfHost();
            for (final MtgUIUser user : mUsers) {
                // Case-sensitive substring match on the display name; while a filter is set, users
                // with no display name are hidden. For example, filter "an" keeps "Plant" but not
                // "ANT".
                if (mFilter != null && !mFilter.isEmpty() && (user.displayName == null || !user.displayName.contains(mFilter))) {
                    continue;
                }
                LinearLayout row = new LinearLayout(mContext);
                row.setTag(user.uid);
                TextView name = new TextView(mContext);
                name.setText(user.displayName + stateOf(user));
                row.addView(name);
                boolean self = MtgEngineMgr.getInstance().isSelfUid(user.uid);
                // Host actions appear only for the host, and never on the host's own row.
                if (selfHost && !self) {
                    row.addView(action(R.string.mtgui_userlist_make_host, () -> kit().setHost(user.uid)));
                    // Mute is offered only when audio is on, and ask-for-video only when none of
                    // the user's sources is open.
                    if (user.isAudioEnabled()) {
                        row.addView(action(R.string.mtgui_userlist_mute, () -> kit().closeRemoteAudio(user.uid)));
                    }
                    if (!user.hasVideoEnable()) {
                        // Always asks for source id "video-default", whichever sources the user
                        // has.
                        row.addView(action(R.string.mtgui_userlist_ask_video, () -> kit().reqOpenRemoteVideo(user.uid, "video-default")));
                    }
                    row.addView(action(R.string.mtgui_userlist_remove, () -> kit().kickUser(user.uid)));
                }
                // A raised hand can be lowered by the host on any row, including the host's own,
                // or by a user on that user's own row.
                if (user.isHandsUp() && (selfHost || self)) {
                    row.addView(action(R.string.mtgui_userlist_hand_down, () -> kit().handsDown(user.uid)));
                }
                mList.addView(row);
            }
        }

        private MtgControlKit kit() {
            // Fetches the engine's interface 5 as MtgControlKit on each click rather than holding
            // it.
            return (MtgControlKit) MtgEngine.shareInstance().getInterface(5);
        }

        private Button action(int text, final Runnable r) {
            Button b = new Button(mContext);
            b.setText(text);
            // The button only runs its action; it changes no list state itself.
            b.setOnClickListener(v -> r.run());
            return b;
        }
    }
}
