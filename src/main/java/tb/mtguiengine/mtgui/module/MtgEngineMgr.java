/*
 * Keeps one process-wide copy of the meeting state the engine reports: the self user, the list of
 * users, the host, presenter and syncer uids, the screen and whiteboard share info, and several
 * flags. The on* callbacks update that state, and some of them go on to call the engine or post an
 * EventBus permission request. The do* methods drive the engine for audio, local video, server
 * recording and screen share subscriptions. They keep the local video items' isSubscribe and
 * isAddCanvas flags consistent. The engine kits are fetched lazily and cached, and clear() and
 * onDisconnect() reset the state between meetings. onJoinMeeting must run before the self-based
 * checks give true, and onMeetingReady enables server recording from onModifyPresenter.
 */
package tb.mtguiengine.mtgui.module;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tb.mtgengine.mtg.IMtgSvrRecordEvHandler;
import tb.mtgengine.mtg.MtgAudioDeviceMgrKit;
import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.MtgLiveKit;
import tb.mtgengine.mtg.MtgScreenShareKit;
import tb.mtgengine.mtg.MtgSvrRecordKit;
import tb.mtgengine.mtg.util.MTGLOG;
import tb.mtguiengine.mtgui.event.EventBusTypeOnRequestPermission;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.MtgSvrRecordStartLayout;
import tb.mtguiengine.mtgui.model.MtgUIMeetingConfig;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.model.RoomInfo;
import tb.mtguiengine.mtgui.model.Size;
import tb.mtguiengine.mtgui.module.video.MtgUIDataInfo;
import tb.mtguiengine.mtgui.utils.LocalTRCLOG;
import tb.mtguiengine.mtgui.utils.MtgPermissionUtil;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.utils.TRCLOG;
import tb.mtguiengine.mtgui.view.chat.GroupInfo;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;

/**
 * 底层引擎管理类<br/>
 * 功能介绍：<br/>
 * 1. 管理底层引擎事件，并根据底层事件信息做相关处理 2. 管理底层引擎的Kit
 * 接口，即部分功能引擎提供单独的接口，即Kit接口，此类主要包括控制Kit接口、屏幕共享Kit接口、直播Kit接口、音频设备Kit接口、服务器录制Kit接口
 * 等，初始化好这些接口供UI层面进行相关功能调用 3. 提供部分功能的接口进行功能调用，这些功能的接口，由于功能比较繁琐，
 * 外加功能调用处比较多，不便于在同一处多次写引擎调用相关代码， <br/>
 * 因此需要提供接口进行管理调用 4. 管理音视频相关参数配置以及音视频订阅信息等 5.
 * 管理当前会议实体类的一些信息（当前与会的用户，每个用户音视频状态等信息） <br/>
 */
public final class MtgEngineMgr {

    /**
     * Created eagerly, so every caller shares one instance for the whole process. Its state
     * outlives a meeting, which is why clear() and p_clearData() must reset it.
     */
    private static MtgEngineMgr sInstance = new MtgEngineMgr();
    /**
     * Built once in the constructor and only cleared afterwards, never replaced. onJoinMeeting
     * adds this same object to mListUser, so changes to self show up in both places.
     */
    private MtgUser mSelfUser;

    /**
     * Uid 0 means no holder for this role. Every is*Uid and isSelf* check rejects 0 on both sides,
     * so an unset role never matches an unset uid.
     */
    private int mPresenterUid = 0;
    private int mHostUid = 0;
    private int mSyncerUid = 0;
    /**
     * Set by onJoinMeeting and reset to 0 by p_uninitUserList. Until then, isSelfHost,
     * isSelfPresenter and isSelfSyncer all return false.
     */
    private int mSelfUid = 0;
    private RoomInfo mRoomInfo = new RoomInfo(0, "");
    private GroupInfo mGroupInfo = new GroupInfo();
    /**
     * Holds self after onJoinMeeting plus the remote users from onUserJoin. Every lookup here is a
     * linear scan that stops at the first uid match.
     */
    private List<MtgUser> mListUser = new ArrayList<>();
    /**
     * Set by onJoinMeeting and cleared by p_clearData. setAppEnterBackground skips the self update
     * and the engine call while it is false.
     */
    private boolean mbOnline = false;
    /**
     * Derived from whether mHostUid is found in mListUser. It is recomputed by onModifyHost and
     * onMeetingReady and adjusted by onUserJoin and onUserLeave.
     */
    private boolean mbIsHostOnLine = false;
    // 同步类型
    private int mSyncType = 2;
    // 跟随主讲的类型
    private int mFollowPresenterType = 2;
    private boolean mAppEnterBackground = false;
    /**
     * Set by doOpenLocalVideoByItem when self is in the background, and cleared by
     * closeVideoByItem on an unsubscribed item and by p_clearData. The recovery that reads it lies
     * outside this class.
     */
    public boolean isNeedRecoverLocalVideoOpenStatus = false;  // APP在后台时无法打开本地视频，回到前台后需要恢复本地视频的打开状态

    /**
     * Holds one UI item per local capture source. The caller owns adding and removing items.
     * selfUIDataInfo treats index 0 as the self item. p_clearData empties the list but does not
     * touch the items' views.
     */
    private List<MtgUIDataInfo> mListLocalVideoItem = new ArrayList<>();
    /**
     * The kit fields are filled on first use by their getters and set back to null by
     * p_uninitModule, so the next meeting fetches fresh kits from the engine.
     */
    private MtgControlKit mMtgControlKit = null;    // 会议控制接口
    private MtgScreenShareKit mMtgScreenShareKit = null; // 屏幕共享接口
    private MtgLiveKit mMtgLiveKit = null;    // 直播接口
    private MtgAudioDeviceMgrKit mMtgAudioDeviceKit = null;    // 音频设备管理接口
    private MtgSvrRecordKit _mtgSvrRecordKit = null;   //服务器 录制接口
    private MtgUIMeetingConfig mMtgUIMeetingConfig = new MtgUIMeetingConfig();
    /**
     * Written only by the handler that initSvrRecord installs, and reset by p_clearData.
     */
    private boolean mbHasStartRecord = false;  // 服务器视频录制是否开始了
    /*!@brief 会议是否准备好了*/
    private boolean _bMeetingReady = false;
    private boolean mIsGroupingMeeting = false;   //是否是分组会议
    private boolean mIsOpenWaterMark = false;  // 是否开启水印显示，若果是该值表示服务器控制了全局显示水印
    /**
     * Changed only by onModifyGlobalControl, and read by onModifyGlobalPermission to decide
     * whether to request video permission.
     */
    private boolean mIsAutoOpenVideo = false;   // 是否允许发送视频，若果是该值表示服务器控制了全局自动允许发送视频

    /**
     * Both share objects are changed in place and never replaced, so a reference returned by
     * screenShareInfo or whiteBoardInfo always reflects later updates.
     */
    private MtgUIShareInfo mScreenShareInfo = new MtgUIShareInfo();
    private MtgUIShareInfo mWhiteBoardInfo = new MtgUIShareInfo();

    private MtgEngineMgr() {
        p_initUserList();
    }

    /*!@brief 是否开启水印显示*/
    public boolean isOpenWaterMark() {
        return mIsOpenWaterMark;
    }

    public boolean isAutoOpenVideo() {
        return mIsAutoOpenVideo;
    }

    /*!@brief 获取自身的视频信息 */
    public MtgUserVideo selfUserVideoInfo(String sourceID) {
        // Scans only the self user's video entries and returns null when no entry has this
        // sourceID.
        for (MtgUserVideo user : mSelfUser.getVctVideoInfo()) {
            if (user.getSourceID().equals(sourceID)) {
                return user;
            }
        }
        return null;
    }

    /*!@brief 根据uid获取用户的信息 */
    public MtgUser userInfo(int uid) {
        for (MtgUser user : mListUser) {
            if (user.getUid() == uid) {
                return user;
            }
        }
        return null;
    }

    /*!@brief 获取自己的信息 */
    public MtgUser selfUserInfo() {
        return mSelfUser;
    }

    /*!@brief 是否是主持人 */
    public boolean isHostUid(int uid) {
        // Example: with mHostUid 0 and uid 0 this returns false, because a missing host must not
        // match a missing uid.
        return uid != 0 && mHostUid != 0 && uid == mHostUid;
    }

    /*!@brief 是否是主讲人 */
    public boolean isPresenterUid(int uid) {
        return uid != 0 && mPresenterUid != 0 && uid == mPresenterUid;
    }

    /*!@brief 是否是同步主持人 */
    public boolean isSyncerUid(int uid) {
        return uid != 0 && mSyncerUid != 0 && uid == mSyncerUid;
    }

    /*!@brief 自己的Uid */
    public int selfUid() {
        return mSelfUid;
    }

    /*!@brief 获取房间信息*/
    public RoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    /*!@brief 添加信息到内存中*/
    public void setRoomInfo(RoomInfo roomInfo){
        mRoomInfo = roomInfo;
    }

    /*!@brief 获取组信息*/
    public GroupInfo getGroupInfo() {
        return mGroupInfo;
    }

    /*!@brief 添加信息到内存中*/
    public void setGroupInfo(GroupInfo groupInfo){
        mGroupInfo = groupInfo;
    }

    /*!@brief 是否是自身的uid*/
    public boolean isSelfUid(int uid) {
        return uid != 0 && mSelfUid != 0 && uid == mSelfUid;
    }

    /*!@brief 自身是否是主讲人*/
    public boolean isSelfPresenter() {
        return mSelfUid != 0 && mPresenterUid != 0 && mSelfUid == mPresenterUid;
    }

    /*!@brief 自身是否是同步主持人*/
    public boolean isSelfSyncer() {
        return mSelfUid != 0 && mSyncerUid != 0 && mSelfUid == mSyncerUid;
    }

    /*!@brief 是否是分组会议*/
    public boolean isGroupingMeeting() {
        return mIsGroupingMeeting;
    }

    /*!@brief 是否是主持人*/
    public boolean isSelfHost() {
        return mSelfUid != 0 && mHostUid != 0 && mSelfUid == mHostUid;
    }

    /*!@brief 自身是否是助手或者主持人 */
    public boolean isSelfMeetingController() {
        // Host comes from the uid comparison, while assistant status comes from the self user
        // object, so this checks two independent sources.
        return isSelfHost() || mSelfUser.isAssister();
    }

    /*!@brief 我申请当同步主持人*/
    public boolean iWantToBecomeSyncer() {
        // Only asks the engine to change the syncer. mSyncerUid itself changes later, when the
        // engine reports back through onModifySyncer. Returns false without any call when self is
        // not a controller or is already the syncer.
        if (isSelfMeetingController() && !isSelfSyncer()) {
            mMtgControlKit.setSyncer(mSelfUid);
        } else {
            return false;
        }
        return true;
    }

    /*!@brief 主持人是否在线*/
    public boolean isHostOnLine() {
        return mbIsHostOnLine;
    }

    /*!@brief 获取主持人的Uid*/
    public int getHostUid() {
        return mHostUid;
    }

    /*!@brief 是否已经进入了会议*/
    public boolean isOnLine() {
        return mbOnline;
    }

    /*!@brief 是否是自身发起的屏幕共享*/
    public boolean isSelfStartScreener() {
        // Becomes true only after self has joined, since isSelfUid rejects a mSelfUid of 0.
        return isSelfUid(mScreenShareInfo.uid);
    }


    /*!@brief 新建、修改屏幕共享信息*/
    public void modifyScreenShareInfo(boolean isExist, int uid, long docId, long startTime) {
        mScreenShareInfo.isExist = isExist;
        mScreenShareInfo.uid = uid;
        mScreenShareInfo.docId = docId;
        mScreenShareInfo.startTime = startTime;
    }

    /**
     * 仅仅修改所有者和文档id
     */
    public void modifyScreenShareInfoDocId(int uid, long docID) {
        // Leaves isExist and startTime as they are, so an ongoing share keeps its existence flag
        // and its start time.
        mScreenShareInfo.uid = uid;
        mScreenShareInfo.docId = docID;
    }

    /*!@brief 获取屏幕共享信息*/
    public MtgUIShareInfo screenShareInfo() {
        return mScreenShareInfo;
    }

    /*!@brief 新建、修改白板共享信息*/
    public void modifyWhiteBoardInfo(boolean isExist, int uid, long docId) {
        mWhiteBoardInfo.isExist = isExist;
        mWhiteBoardInfo.uid = uid;
        mWhiteBoardInfo.docId = docId;
        // Whiteboard info has no start time here, so it is always stored as 0.
        mWhiteBoardInfo.startTime = 0;
    }

    public void setIsGroupingMeeting(boolean isGroupingMeeting){
        this.mIsGroupingMeeting = isGroupingMeeting;
    }

    /*!@brief 获取白板共享信息*/
    public MtgUIShareInfo whiteBoardInfo() {
        return mWhiteBoardInfo;
    }

    /*!@brief 获取Token参数配置类*/
    public MtgUIMeetingConfig getMtgToken() {
        // Returns the live config object, not a copy. clear() resets it through its own clear().
        return mMtgUIMeetingConfig;
    }

    /*!@brief 初始化用户信息*/
    private void p_initUserList() {
        mSelfUser = new MtgUser();
    }

    /*!@brief 重置用户信息*/
    private void p_uninitUserList() {
        // Resets only the user data. The role uids and the flags are reset separately by
        // p_clearData.
        mListUser.clear();
        mSelfUser.clear();
        mSelfUid = 0;
    }

    public void onModifyHost(int oldHost, int newHost) {
        // oldHost is not used. Whether the host is online depends on the host already being in
        // mListUser. If the host has not joined yet, this gives false until onUserJoin sees that
        // uid.
        mHostUid = newHost;
        // 判断当前的新的host是否是在线的
        mbIsHostOnLine = null != userInfo(mHostUid);
    }

    public void onModifyPresenter(int oldPre, int newPre) {
        // Server recording is started here only when the presenter role moves from nobody to self
        // and the meeting is already ready. Otherwise onMeetingReady starts it.
        mPresenterUid = newPre;

        // 当前没有主讲人的时候才会开启
        if (oldPre == 0 && isSelfPresenter()) {
            if (_bMeetingReady) {
                doStartSvrRecord();
            }
        }
    }

    public void onModifySyncer(int oldSyncer, int newSyncer) {
        mSyncerUid = newSyncer;
    }

    public void onJoinMeeting(int uid, byte clientType, String nickName,
                              String account, byte userType) {
        // Must come before the remote user events. It sets mSelfUid, which all the self checks and
        // the role checks depend on.
        mbOnline = true;
        mSelfUid = uid;
        mSelfUser.uid = uid;
        mSelfUser.displayName = nickName;
        mSelfUser.clientType = clientType;
        mSelfUser.userName = account;
        mSelfUser.userType = userType;
        // The shared mSelfUser object is appended to the list, so self is found by
        // userInfo(selfUid) like any remote user.
        mListUser.add(mSelfUser);

        // Video entries created before joining carry uid 0, because onLocalVideoStatus copies
        // mSelfUser.uid at creation. They get the real uid here.
        for (MtgUserVideo video : mSelfUser.vctVideoInfo) {
            video.uid = mSelfUid;
        }
    }

    public void onMeetingReady() {
        /*!@brief 会议是否准备好了*/
        _bMeetingReady = true;
        // Recomputed because the host role may have been reported before or after that user's join
        // event.
        mbIsHostOnLine = null != userInfo(mHostUid);
        // Called unconditionally here. doStartSvrRecord itself checks the serverRecord parameter
        // before it sends anything.
        doStartSvrRecord();
    }

    public void onCloseMeeting(int retCode) {
    }

    public void onLeaveMeeting(int retCode) {
        // Clears only the user list. mSelfUser, the role uids and the flags stay until clear()
        // runs.
        mListUser.clear();
    }

    /**
     * Drops all users and removes self's permissions, the 0x10 and 0x80 status bits, and the
     * per-source bits and permissions. The video entries themselves are kept. p_clearData(true)
     * then resets the meeting fields but keeps the room, the group and the grouping flag.
     */
    public void onDisconnect(int retCode) {
        mListUser.clear();
        mSelfUser.reqPermission = 0;
        mSelfUser.permission = 0;
        mSelfUser.status &= ~0x10;
        mSelfUser.status &= ~0x80;

        for (MtgUserVideo video : mSelfUser.vctVideoInfo) {
            video.status &= ~0x20;
            video.status &= ~1;
            video.permission = 0;
            video.reqPermission = 0;
        }
        p_clearData(true);
    }

    public void onUserJoin(int uid, byte clientType, String nickName,
                           String account, byte userType) {
        // A new user object is always appended. A repeated join for the same uid is not merged,
        // and lookups return the first match.
        MtgUser user = new MtgUser();
        user.uid = uid;
        user.userName = account;
        user.displayName = nickName;
        user.userType = userType;
        user.clientType = clientType;

        mListUser.add(user);

        // The host role can be known before the host joins, so the online flag is set on arrival.
        if (isHostUid(uid)) {
            mbIsHostOnLine = true;
        }
    }

    public void onUserLeave(int uid, int retCode) {
        // The removal inside the for-each is followed at once by break, so iteration never
        // continues over the list after it has changed.
        for (MtgUser user : mListUser) {
            if (uid == user.uid) {
                mListUser.remove(user);
                break;
            }
        }

        if (isHostUid(uid)) {
            mbIsHostOnLine = false;
        }
    }

    public void onModifyDisplayName(int uid, String oldName, String newName) {
        for (MtgUser user : mListUser) {
            if (uid == user.uid) {
                user.displayName = newName;
                break;
            }
        }
    }

    /**
     * Acts only for self as an ordinary attendee. The host, presenter and assistant skip both the
     * auto-open request and the watermark update, so their watermark flag keeps its previous
     * value.
     */
    public void onModifyGlobalPermission(int oldPerm, int newPerm, Context context) {

        // 当前用户不是主持人并且也不是主讲人并且不是助手
        if (!isSelfHost()  && !isSelfPresenter() && !mSelfUser.isAssister()) {
            // 修改了摄像头权限，并且当前用户有摄像头权限且用户当前摄像头没有打开
            int changedBits = oldPerm ^ newPerm;
            // changedBits holds only the bits that changed: old 0x02 and new 0x42 give 0x40, so only the
            // watermark flag is touched. The auto open request needs bit 2 to have changed while
            // self has video permission and no video running.
            if (changedBits != 0 && mSelfUser.hasPermissionVideo()
                    && !mSelfUser.hasVideoEnable()) {
                // The request is posted only when the auto-open global control, recorded by
                // onModifyGlobalControl, is currently on.
                if ((changedBits & 2) != 0) {
                    boolean isAutoOpenVideo = MtgEngineMgr.getInstance().isAutoOpenVideo();
                    if (isAutoOpenVideo) {
                        EventBus.getDefault().post(new EventBusTypeOnRequestPermission(MtgPermissionUtil.PERMISSION_REQUEST_VIDEO_ALL));
                    }
                }
            }
            // Example: old 0x40 and new 0x00 give changedBits 0x40 and newPerm without 0x40, so
            // the watermark is turned off.
            if ((changedBits & 0x40) != 0) {
                if ((newPerm & 0x40) != 0) {
                    mIsOpenWaterMark = true;
                } else {
                    mIsOpenWaterMark = false;
                }
            }
        }
    }

    /**
     * Reacts only to a change in bit 2. Example: old 0 and new 2 give changedBits 2, so the flag
     * becomes true. Old 2 and new 2 give 0, so the flag is left alone.
     */
    public void onModifyGlobalControl(int oldCtrl, int newCtrl) {
        int changedBits = oldCtrl ^ newCtrl;
        if ((changedBits & 2) != 0) {
            if ((newCtrl & 2) != 0) {
                mIsAutoOpenVideo = true;
            } else {
                mIsAutoOpenVideo = false;
            }
        }
    }

    /**
     * Always stores the new permission on the matching user. For self, a change in bit 1 either
     * posts an audio permission request (when granted and isHasDeviceOpen) or closes audio (when
     * revoked). Example: old 1 and new 0 give changedBits 1 and a cleared bit, so doCloseAudio
     * runs.
     */
    public void onModifyPermission(int uid, int oldPerm, int newPerm, boolean isHasDeviceOpen) {
        for (MtgUser user : mListUser) {
            if (user.uid == uid) {
                user.permission = newPerm;
                break;
            }
        }
        if (mSelfUid == uid) {
            int changedBits = oldPerm ^ newPerm;
            if ((changedBits & 0x01) != 0) {
                if ((newPerm & 0x01) != 0) {
                    if (isHasDeviceOpen) {
                        EventBus.getDefault().post(new EventBusTypeOnRequestPermission(MtgPermissionUtil.PERMISSION_REQUEST_AUDIO));
                    }
                } else {
                    doCloseAudio();
                }
            }
        }
    }

    /**
     * Stores the new request permission on the first user with this uid. An unknown uid is
     * ignored.
     */
    public void onModifyReqPermission(int uid, int oldRperm, int newRperm) {
        for (MtgUser user : mListUser) {
            if (user.uid == uid) {
                user.reqPermission = newRperm;
                break;
            }
        }
    }

    /*!@brief 修改采集源音视频名字*/
    public void onModifyVideoSourceName(int uid, String sourceID, String oldName, String newName) {
        // Stops at the first user with this uid even when that user has no entry for the source,
        // so an unknown source is silently ignored.
        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;
            MtgUserVideo info = user.getVideoInfoBySourceId(sourceID);
            if (info != null) {
                info.sourceName = newName;
            }
            break;
        }
    }

    /*!@brief 修改本地采集源音视频名字*/
    public void onLocalModifyVideoSourceName(String sourceID, String old, String newName) {
        // Updates self's entry directly, without going through mListUser, and ignores an unknown
        // source.
        MtgUserVideo info = mSelfUser.getVideoInfoBySourceId(sourceID);
        if (info != null) {
            info.sourceName = newName;
        }
    }

    /*!@brief 修改采集源音视频权限*/
    public void onModifyVideoPermission(int uid, String sourceID, int old_value, int new_value) {
        // Same lookup as the source name update. Only the permission of the matched source
        // changes.
        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;
            MtgUserVideo info = user.getVideoInfoBySourceId(sourceID);
            if (info != null) {
                info.permission = new_value;
            }
            break;
        }
    }

    /*!@brief 修改采集源音视频请求权限*/
    public void onModifyReqVideoPermission(int uid, String sourceID, int old_value, int new_value) {
        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;
            MtgUserVideo info = user.getVideoInfoBySourceId(sourceID);
            if (info != null) {
                info.reqPermission = new_value;
            }
            break;
        }
    }

    /**
     * Status 0 clears bits 4 and 0x10. Status 1 sets 4 and clears 0x10. Status 3 sets both. Any
     * other value leaves the status untouched.
     */
    public void onLocalAudioStatus(int status) {
        switch (status) {
            case 0: // stoped
                mSelfUser.status &= ~4;
                mSelfUser.status &= ~0x10;
                break;
            case 1: // started
                mSelfUser.status |= 4;
                mSelfUser.status &= ~0x10;
                break;
            case 3:
                mSelfUser.status |= 4;
                mSelfUser.status |= 0x10;
                break;
            default:
                break;
        }
    }

    /**
     * Updates the first matching user's bits the same way as onLocalAudioStatus. The subscribe
     * step below runs even when no user with this uid is found.
     */
    public void onRemoteAudioStatus(int uid, int status) {
        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;
            switch (status) {
                case 0: // stoped
                    user.status &= ~4;
                    user.status &= ~0x10;
                    break;
                case 1: // started
                    user.status |= 4;
                    user.status &= ~0x10;
                    break;
                case 3:
                    user.status |= 4;
                    user.status |= 0x10;
                    break;
                default:
                    break;
            }
            break;
        }
        // Status 3 subscribes and every other status, including 1 and unknown values,
        // unsubscribes. Both are skipped when self is a live user and the live status is not 2.
        if (status == 3) {
            if (!mSelfUser.isLiveUser() || (MtgLiveMgr.getInstance().liveStatus() == 2
                            && mSelfUser.isLiveUser())) {
                MtgEngine.shareInstance().subscribeAudio(uid);
            }
        } else {
            if (!mSelfUser.isLiveUser() || (MtgLiveMgr.getInstance().liveStatus() == 2
                            && mSelfUser.isLiveUser())) {
                MtgEngine.shareInstance().unsubscribeAudio(uid);
            }
        }
    }

    /**
     * The lookup happens before the status-0 branch, but that branch searches the list again and
     * never uses info.
     */
    public void onLocalVideoStatus(String sourceID, int status) {
        MtgUserVideo info = mSelfUser.getVideoInfoBySourceId(sourceID);

        // Status 0 clears the entry's open bits (it keeps its permission for the next open) and
        // returns, so no entry is created for a source that stops.
        if (0 == status) {
            for (MtgUserVideo video : mSelfUser.vctVideoInfo) {
                if (video.sourceID.equals(sourceID)) {
                    video.status &= ~(8 | 0x20);
                    break;
                }
            }
            return;
        }

        // Stopped sources were handled above, so an entry is created only for a nonzero status.
        // The uid copied here is 0 before joining, and onJoinMeeting fixes it later.
        if (info == null) {
            info = new MtgUserVideo();
            info.sourceID = sourceID;
            info.uid = mSelfUser.uid;
            mSelfUser.vctVideoInfo.add(info);
        }

        // Statuses other than 1 and 3 still create the entry when it is missing, but they leave
        // its bits unchanged.
        switch (status) {
            case 1: // started
                info.status |= 8;
                info.status &= ~0x20;
                break;
            case 3:
                info.status |= 8;
                info.status |= 0x20;
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the local case, status 0 removes the whole remote entry. Its return leaves the
     * method, not just the loop.
     */
    public void onRemoteVideoStatus(int uid, String sourceID, int status, int permission) {

        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;

            if (0 == status) {
                // stoped
                for (MtgUserVideo video : user.vctVideoInfo) {
                    if (video.sourceID.equals(sourceID)) {
                        user.vctVideoInfo.remove(video);
                        break;
                    }
                }
                return;
            }

            MtgUserVideo info = user.getVideoInfoBySourceId(sourceID);
            if (info == null) {
                info = new MtgUserVideo();
                info.sourceID = sourceID;
                info.uid = user.uid;
                user.vctVideoInfo.add(info);
            }

            switch (status) {
                case 1: // started
                    info.status |= 8;
                    info.status &= ~0x20;
                    // Only status 1 with permission 1 sets bit 1. Status 3 always clears it,
                    // whatever the permission.
                    if (permission == 1) {
                        info.status |= 1;
                    }
                    break;
                case 3:
                    info.status |= 8;
                    info.status |= 0x20;
                    info.status &= ~1;
                    break;
                default:
                    break;
            }
            break;
        }
    }

    /**
     * Does not open the camera directly. It posts a video permission request for this source, and
     * only when self has an entry for the source with permission but no video running.
     */
    public void onLocalVideoToOpenByHost(Context context, int uid, String  sourceID) {
        MtgUserVideo userVideo = mSelfUser.getVideoInfoBySourceId(sourceID);
        if (userVideo == null) {
            return;
        }

        boolean hasPermission = userVideo.hasPermissionVideo();
        boolean isVideoEnabled = userVideo.isVideoEnabled();
        if (hasPermission && !isVideoEnabled) {
            EventBus.getDefault().post(new EventBusTypeOnRequestPermission(MtgPermissionUtil.PERMISSION_REQUEST_VIDEO, sourceID));
        }
    }

    /**
     * Closes with reason 0, so closeVideoByItem does not set bit 1 on the entry. Nothing happens
     * unless the source has permission and video enabled.
     */
    public void onLocalVideoToCloseByHost(int uid, String sourceID) {
        MtgUserVideo userVideo = mSelfUser.getVideoInfoBySourceId(sourceID);
        if (userVideo == null) {
            return;
        }

        boolean hasPermission = userVideo.hasPermissionVideo();
        boolean isVideoEnable = userVideo.isVideoEnabled();
        if (hasPermission && isVideoEnable) {
            closeLocalVideoWithReason(sourceID, 0);
        }
    }

    /**
     * Sets or clears bit 0x80 and always stores handsUpTime, even when the hand is lowered.
     */
    public void onHandsUpStatus(int uid, boolean handsUp, long handsUpTime) {

        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;

            if (handsUp) {
                user.status |= 0x80;
            } else {
                user.status &= ~0x80;
            }

            user.handUpTime = handsUpTime;
            break;
        }
    }

    /**
     * Mirrors another user's background state into bit 0x100, the same bit that
     * setAppEnterBackground sets for self.
     */
    public void onAppEnterBackgroundStatus(int uid, boolean enterBackground) {
        for (MtgUser user : mListUser) {
            if (user.uid != uid) continue;

            if (enterBackground) {
                user.status |= 0x100;
            } else {
                user.status &= ~0x100;
            }

            break;
        }
    }

    /**
     * The flag is stored even while offline. The self status bit and the engine notification are
     * sent only after joining, since mbOnline gates them.
     */
    public void setAppEnterBackground(boolean appEnterBackground) {
        this.mAppEnterBackground = appEnterBackground;
        if (!isOnLine()) {
            return;
        }
        if (appEnterBackground) {
            mSelfUser.status |= 0x100;
        } else {
            mSelfUser.status &= ~0x100;
        }
        mtgControlKit().setAppEnterBackground(appEnterBackground);
    }

    public boolean isAppEnterBackground() {
        return mAppEnterBackground;
    }

    public void setMeetingSyncType(int syncType) {
        mSyncType = syncType;
    }

    public int meetingSyncType() {
        return mSyncType;
    }

    public void setFollowPresenterType(int followPresenterType) {
        this.mFollowPresenterType = followPresenterType;
    }

    /**
     * Checks run in order: the syncer never follows, the host and assistants always follow, and
     * others follow unless both types are 2. Example: sync type 2 with follow type 0 gives true.
     */
    public boolean isFollowSyncer() {
        if (isSelfSyncer()) {
            return false;
        }
        if (isSelfHost() || mSelfUser.isAssister()) {
            return true;
        }

        return mSyncType != 2 || mFollowPresenterType != 2;
    }

    /**
     * The syncer, presenter and assistants may always change the layout. The host may do so only
     * with follow type 2, and others only when both types are 2.
     */
    public boolean isCanChangeVideoLayout() {
        if (isSelfSyncer()) {
            return true;
        }
        if (isSelfPresenter()) {
            return true;
        }
        if (mSelfUser.isAssister()) {
            return true;
        }
        if (isSelfHost()) {
            return mFollowPresenterType == 2;
        }
        return mSyncType == 2 && mFollowPresenterType == 2;
    }

    /**
     * The presenter never follows itself. The host follows by sort only for follow type 1.
     */
    public boolean isFollowPresenterBySort() {
        if (isSelfPresenter()) {
            return false;
        }

        if (isSelfHost()) {
            return mFollowPresenterType == 1;
        }

        // With sync type 1, every attendee other than host and presenter follows by sort, whatever
        // the follow type.
        return mSyncType == 1 || mFollowPresenterType == 1;
    }

    /**
     * Same shape as isFollowPresenterBySort, with type 0 in place of type 1.
     */
    public boolean isFollowPresenterByLayout() {
        if (isSelfPresenter()) {
            return false;
        }

        if (isSelfHost()) {
            return mFollowPresenterType == 0;
        }

        return mSyncType == 0 || mFollowPresenterType == 0;
    }

    /**
     * 打开音频
     */
    public void doOpenAudio() {
        // Returns after logging when self audio is already enabled, so the engine is never asked
        // twice. For a failed open, the two codes checked below show the device permission dialog,
        // and any other code is only logged.
        if (mSelfUser.isAudioEnabled()) {
            TRCLOG.error("_openAudio,I has open aduio");
            return;
        }
        int ret = MtgEngine.shareInstance().openAudio();
        if (ret != 0) {
            TRCLOG.error("open audio fail, ret=" + ret);
            if (ret == 503 ||
                    ret == 10005) {
                MtgUIDialogMgr.getInstance().showReqAudioVideoPermissionDlg(MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION, null);
            }
        }
    }

    /**
     * 关闭音频
     */
    public void doCloseAudio() {
        // Skips the engine call when self audio is already off.
        if (!mSelfUser.isAudioEnabled()) {
            TRCLOG.error("_closeAudio,has close audio");
            return;
        }

        MtgEngine.shareInstance().closeAudio();
    }

    /**
     * 打开本地的所有视频
     */
    public void doOpenAllLocalVideo(Context context) {
        // Opens every local item whose source has permission but is not yet enabled. Each opening
        // goes through doOpenLocalVideoByItem with its subscribe and background checks.
        for (MtgUIDataInfo info : mListLocalVideoItem) {
            MtgUserVideo userVideo = info.userInfo.getVideoInfoBySourceId(info.sourceId);
            boolean hasPermission = userVideo.hasPermissionVideo();
            boolean isVideoEnabled = userVideo.isVideoEnabled();
            if (hasPermission && !isVideoEnabled) {
                doOpenLocalVideoByItem(context, info);
            }
        }
    }

    /**
     * 打开本地视频
     */
    public void doOpenLocalVideo(Context context, String sourceID) {
        // Ignores a sourceID without a local UI item. Otherwise it applies the same permission and
        // enabled checks as the open-all path.
        MtgUIDataInfo info = localVideoItemInfoBySourceID(sourceID);
        if (info == null) {
            return;
        }

        MtgUserVideo userVideo = info.userInfo.getVideoInfoBySourceId(info.sourceId);
        boolean hasPermission = userVideo.hasPermissionVideo();
        boolean isVideoEnabled = userVideo.isVideoEnabled();
        if (hasPermission && !isVideoEnabled) {
            doOpenLocalVideoByItem(context, info);
        }
    }

    /**
     * 打开本地视频
     */
    public void doOpenLocalVideoByItem(Context context, MtgUIDataInfo info) {
        // 设置信息并开启视频
        if (info.isSubscribe) {
            // isSubscribe marks an item that has already been opened, so a second open request for
            // it does nothing.
            return;
        }

        final MtgUser user = MtgEngineMgr.getInstance().selfUserInfo();
        // While the app is in the background the camera is not opened. The flag records that it
        // must be reopened later.
        if (user.isAppEnterBackGround()) {
            isNeedRecoverLocalVideoOpenStatus = true;
            return;
        }

        MtgUserVideo userVideo = MtgEngineMgr.getInstance().selfUserVideoInfo(info.sourceId);
        // Bits 0x20 and 1 are cleared on self's entry before opening, so the entry does not keep
        // the state from an earlier close.
        userVideo.status &= ~0x20;

        userVideo.status &= ~1;

        // The canvas is bound to the item's container before openVideo, with self's uid, the
        // item's render mode and a black background.
        MtgEngine.shareInstance().addOrUpdateVideoCanvas(info.dataWindowView.getDataContainer(), MtgEngineMgr.getInstance().selfUid()
                , info.renderMode, "#000000", info.sourceId);

        // 刷新当前单元
        info.dataWindowView.refreshAvStats(info);

        // Non-main windows are placed on top in z-order.
        MtgEngine.shareInstance().setZOrderVideoCanvas(info.dataWindowView.getDataContainer(), !info.dataWindowView.isMainWindowMode());

        // 检测发出视频规格
        int videoSize = SharedPereferencesUtils.getVideoProfileForAndroid(context, 3);
        // The stored profile defaults to 3 when none is saved, and it is capped at 3 before being
        // kept on the item.
        info.videoProfile = MtgEngineMgr.getInstance().checkMaxSendVideoProfile(videoSize);
        int ret = MtgEngine.shareInstance().openVideo(info.videoProfile, info.sourceId);

        if (ret != 0) {
            TRCLOG.error("open video fail,ret=" + ret);
            if (ret == 503 ||
                    ret == 10005) {
                MtgUIDialogMgr.getInstance().showReqAudioVideoPermissionDlg(MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION, null);
            }
        }

        // Both flags are set even when openVideo failed, so later open requests return early until
        // closeVideoByItem resets them.
        info.isAddCanvas = true;
        info.isSubscribe = true;
    }

    /**
     * Only a subscribed item is reopened, and only when the capped profile differs. Example:
     * definition 5 caps to 3, and when the item already uses 3 no engine call is made.
     */
    public void doSetVideoProfile(String sourceID, int definition) {
        for (MtgUIDataInfo info : mListLocalVideoItem) {
            if (info.sourceId.equals(sourceID)) {
                if (info.isSubscribe) {
                    int videoProfile = MtgEngineMgr.getInstance().checkMaxSendVideoProfile(definition);
                    if (videoProfile != info.videoProfile) {
                        info.videoProfile = videoProfile;
                        MtgEngine.shareInstance().openVideo(videoProfile, info.sourceId);
                    }
                }
                break;
            }
        }
    }

    /**
     * 关闭本地视频
     */
    public void closeLocalVideoWithReason(String sourceID, int reason) {
        // Ignores a sourceID without a local UI item.
        MtgUIDataInfo info = localVideoItemInfoBySourceID(sourceID);
        if (info == null) {
            return;
        }

        closeVideoByItem(info, reason);
    }

    /**
     * 关闭本地视频
     */
    public void closeVideoByItem(MtgUIDataInfo info, int reason) {
        // An unsubscribed item means the camera is already closed, so any pending background
        // recovery is cancelled.
        if (!info.isSubscribe) {
            // 此时当前的摄像头是被设置为关闭状态
            isNeedRecoverLocalVideoOpenStatus = false;
            return;
        }

        // Reason 1 sets bit 1 on self's entry first. A missing entry aborts the whole close, and
        // the engine is not called.
        if (reason == 1) {
            MtgUserVideo userVideo = MtgEngineMgr.getInstance().selfUserVideoInfo(info.sourceId);
            if (userVideo == null) {
                return;
            }
            userVideo.status |= 1;
        }

        // The engine closes the source before its canvas is removed and the container emptied.
        // Then both flags are reset so a later open can run again.
        MtgEngine.shareInstance().closeVideoWithReason(info.sourceId, reason);
        MtgEngine.shareInstance().removeVideoCanvas(info.dataWindowView.getDataContainer());
        info.dataWindowView.getDataContainer().removeAllViews();
        info.isAddCanvas = false;
        info.isSubscribe = false;
    }

    public int localVideoItemInfoCount() {
        return mListLocalVideoItem.size();
    }

    public MtgUIDataInfo localVideoItemInfoByIndex(int index) {
        // Returns null for an empty list or an index past the end.
        if (mListLocalVideoItem.size() > 0 && index <= mListLocalVideoItem.size() - 1) {
            return mListLocalVideoItem.get(index);
        }
        return null;
    }

    public MtgUIDataInfo selfUIDataInfo() {
        if (mListLocalVideoItem.size() > 0) {
            // Treats the first local item as self's own item, and returns null when no item
            // exists.
            return mListLocalVideoItem.get(0);
        }
        return null;
    }

    public MtgUIDataInfo localVideoItemInfoBySourceID(String sourceID) {
        for (MtgUIDataInfo info : mListLocalVideoItem) {
            if (info.sourceId.equals(sourceID)) {
                return info;
            }
        }
        return null;
    }

    public void addLocalVideoItemInfo(MtgUIDataInfo info) {
        mListLocalVideoItem.add(info);
    }

    public void removeLocalVideoItemInfo(MtgUIDataInfo info) {
        mListLocalVideoItem.remove(info);
    }

    /*!@brief 检测相机参数，Android的相机规格不能超过服务器的规格*/
    public void checkCameraVideoProfile(Context context) {
        // Both values default to -1 when unset. Example: server 2 and android -1 store 2. Android
        // 3 and server 2 store 2. With server -1, nothing changes.
        int serverProfile = SharedPereferencesUtils.getServerVideoProfile(context, -1);
        int androidProfile = SharedPereferencesUtils.getVideoProfileForAndroid(context, -1);

        if (-1 == androidProfile && -1 != serverProfile
                || (-1 != androidProfile && -1 != serverProfile && androidProfile > serverProfile)) {
            // 当前的Android的相机规格没有设置或超过了服务器的规格
            SharedPereferencesUtils.setVideoProfileForAndroid(context, serverProfile);
        }
    }

    public void initSvrRecord() {
        // Must be installed before recording events can update mbHasStartRecord. Start and resume
        // set the flag, and pause and stop clear it.
        mtgSvrRecordKit().setMtgSvrRecordHandler(new IMtgSvrRecordEvHandler() {

            @Override
            public void onSvrRecordStart() {
                super.onSvrRecordStart();

                LocalTRCLOG.debug("svr record start");
                mbHasStartRecord = true;
            }

            @Override
            public void onSvrRecordPause() {
                super.onSvrRecordPause();

                LocalTRCLOG.debug("svr record pause");
                mbHasStartRecord = false;
            }

            @Override
            public void onSvrRecordResume() {
                super.onSvrRecordResume();

                LocalTRCLOG.debug("svr record resume");
                mbHasStartRecord = true;
            }

            @Override
            public void onSvrRecordStop() {
                super.onSvrRecordStop();

                LocalTRCLOG.debug("svr record stop");
                mbHasStartRecord = false;
            }
        });
    }

    /*!@brief 开始录制*/
    public boolean doStartSvrRecord() {
        // Always returns true. The start request is sent only when the control kit's serverRecord
        // parameter is true, and it uses a JSON layout with the configured size and mp4 format.
        boolean isSvrRec = mtgControlKit().findParamBool("serverRecord", false);
        if (isSvrRec) {
            Size size = getMtgToken().getServerRecordClarity();

            MtgSvrRecordStartLayout layout = new MtgSvrRecordStartLayout();
            // Profile and Video are inner classes, so they are created through the layout
            // instance.
            MtgSvrRecordStartLayout.Profile profile = layout.new Profile();
            MtgSvrRecordStartLayout.Video video = layout.new Video();
            video.setWidth(size.width);
            video.setHeight(size.height);
            profile.setVideo(video);
            profile.setFormat("mp4");
            layout.setProfile(profile);
            Gson gson = new Gson();
            String layoutJson = gson.toJson(layout,MtgSvrRecordStartLayout.class);

            mtgSvrRecordKit().start(layoutJson, 0);
        }
        return true;
    }

    /*!@brief 结束录制*/
    public void doStopSvrRecord() {
        // Uses the same serverRecord check as the start path, so stop is not sent when recording
        // is not configured.
        boolean isSvrRec = mtgControlKit().findParamBool("serverRecord", false);
        if (isSvrRec) {
            mtgSvrRecordKit().stop();
        }
    }

    /*!@brief 服务器视频录制是否开始了*/
    public boolean hasStartRecord() {
        return mbHasStartRecord;
    }

    /**
     * 订阅收到第三方的屏幕共享流
     */
    public int doSubscribeSSStream(ViewGroup viewGroup, int uid, int subScreen) {
        // The canvas is added before subscribing. The method returns the canvas result, and the
        // subscribe result is logged only when the canvas step failed.
        int ret = mtgScreenShareKit().addOrUpdateCanvas(viewGroup, uid, 1, "#FFFFFFFF");
        int subscribeRet = getInstance().mtgScreenShareKit().subscribeScreenShare(uid, subScreen);

        if (0 != ret) {
            MTGLOG.error("screenshare,add canvas,ret=" + ret + ",subscribe ret=" + subscribeRet);
        }
        return ret;
    }

    /**
     * 取消订阅第三方的屏幕共享流
     */
    public int doUnsubscribeSSStream(ViewGroup viewGroup, int subScreen) {
        int ret;
        // Unsubscribes before the canvas is removed. The method returns the unsubscribe result,
        // and the removal result appears only in the log.
        ret = getInstance().mtgScreenShareKit().unsubscribeScreenShare(subScreen);
        int removeCanvasRet = getInstance().mtgScreenShareKit().removeCanvas(viewGroup);
        if (ret != 0) {
            MTGLOG.info("unsubscribe screenshare,ret=" + ret + ",remove canvas,ret=" + removeCanvasRet);
        }
        return ret;
    }

    /**
     * Full reset between meetings: the config, the users, all meeting data including the room and
     * group, and then the cached kits.
     */
    public void clear() {
        mMtgUIMeetingConfig.clear();
        p_uninitUserList();
        p_clearData(false);
        p_uninitModule();
    }

    /*!@brief 重置会议相关的参数*/
    private void p_clearData(boolean meeting) {
        mSyncType = 2;
        mFollowPresenterType = 2;
        mbOnline = false;
        mbHasStartRecord = false;
        whiteBoardInfo().clear();
        screenShareInfo().clear();

        mHostUid = 0;
        mPresenterUid = 0;
        mSyncerUid = 0;
        if (!meeting) {
            mIsGroupingMeeting = false;
            mRoomInfo.clear();
            mGroupInfo.clear();
        }

        mIsOpenWaterMark = false;
        mIsAutoOpenVideo = false;
        // Only the list is emptied. The items' canvases and views are not removed here.
        mListLocalVideoItem.clear();
        isNeedRecoverLocalVideoOpenStatus = false;
        _bMeetingReady = false;
        mbIsHostOnLine = false;
    }

    private void p_uninitModule() {
        // The getters refetch each kit from the engine on the next use.
        mMtgControlKit = null;
        mMtgScreenShareKit = null;
        mMtgLiveKit = null;
        mMtgAudioDeviceKit = null;
        _mtgSvrRecordKit = null;
    }

    /*!@brief 会议控制器*/
    public MtgControlKit mtgControlKit() {
        // Fetched on first use and cached. The cast assumes the engine returns this kit type for
        // the identifier passed.
        if (mMtgControlKit == null) {
            mMtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(5);
        }
        return mMtgControlKit;
    }

    /*!@brief 屏幕共享KIT*/
    public MtgScreenShareKit mtgScreenShareKit() {
        if (mMtgScreenShareKit == null) {
            mMtgScreenShareKit = (MtgScreenShareKit) MtgEngine.shareInstance().getInterface(4);
        }
        return mMtgScreenShareKit;
    }

    /*!@brief 直播 KIT*/
    public MtgLiveKit mtgLiveKit() {
        if (mMtgLiveKit == null) {
            mMtgLiveKit = (MtgLiveKit) MtgEngine.shareInstance().getInterface(6);
        }
        return mMtgLiveKit;
    }

    /*!@brief 音频设备控制接口*/
    public MtgAudioDeviceMgrKit audioDeviceKit() {
        if (mMtgAudioDeviceKit == null) {
            mMtgAudioDeviceKit = (MtgAudioDeviceMgrKit) MtgEngine.shareInstance().getInterface(1);
        }
        return mMtgAudioDeviceKit;
    }

    /*!@brief 服务器录制控制接口*/
    public MtgSvrRecordKit mtgSvrRecordKit() {
        if (_mtgSvrRecordKit == null) {
            _mtgSvrRecordKit = (MtgSvrRecordKit) MtgEngine.shareInstance().getInterface(3);
        }
        return _mtgSvrRecordKit;
    }

    /**
     * Returns the eagerly created instance, so it is never null.
     */
    public static MtgEngineMgr getInstance() {
        return sInstance;
    }

    /**
     * 检测最大可发送的码率
     */
    public int checkMaxSendVideoProfile(int profile) {
        // Caps the profile at 3 and passes lower or negative values through. Example: 5 gives 3,
        // and 2 gives 2.
        if (profile > 3) {
            return 3;
        }
        return profile;
    }

    /**
     * 检测最大可订阅的码率
     */
    public int checkMaxSubscribeVideoProfile(int profile) {
        // Same cap as the send path, applied to subscribed video.
        if (profile > 3) {
            return 3;
        }
        return profile;
    }

    /**
     * A non-static inner class whose fields are package-private and written only through the outer
     * class. Outside callers get only getters.
     */
    public final class MtgUIShareInfo {
        boolean isExist;
        int uid;
        long docId;
        long startTime;

        MtgUIShareInfo() {
            clear();
        }

        /**
         * Restores the no-share state: no existence flag, uid 0, and docId and start time 0. The
         * constructor uses it, and p_clearData calls it between meetings.
         */
        void clear() {
            isExist = false;
            uid = 0;
            docId = 0;
            startTime = 0;
        }

        public boolean isExist() {
            return isExist;
        }

        public int getUid() {
            return uid;
        }

        public long getDocId() {
            return docId;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
