/*
 * Declares the participant-list module: lifecycle and listener setup, lookups of self, of a user
 * by uid and of the whole list, and the popup content that shows them. The remaining methods are
 * meeting events the module folds into its list: joins and leaves, host, presenter and permission
 * changes, name changes, audio and video status, raised hands, failed opens and volume levels.
 */
package tb.mtguiengine.mtgui.module.userlist;

import java.util.List;

import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * The participant list: who is in the meeting with their audio, video and hand state, and the
 * host's actions on them.
 */
public interface IMtgUIUserListModuleKit {
    /** Told when the list wants a popup shown. */
    interface IMtgUIUserListModuleListener {
        /**
         * Receives the content the list wants shown in a popup.
         */
        void onPopupViewShow(MtgUIBasePopupContent content);
    }

    void initModule();

    void unInitModule();

    /**
     * Drops the popup's views while keeping the user data.
     */
    void destroyView();

    void setUserListModuleListener(IMtgUIUserListModuleListener listener);

    void setAudioNumber(int audioNumber);

    MtgUIBasePopupContent getPopupContent();

    MtgUIUser getSelfUserInfo();

    MtgUIUser getUserInfoByUid(int uid);

    List<MtgUIUser> getUsersList();

    /**
     * Display names of the given uids that are in the list, joined with a comma and a space;
     * unknown uids are skipped.
     */
    String getTalkingUsersNames(int[] uids);

    void onJoinMeetingSuccess(int uid, byte role, String userName, String displayName, byte audioRight);

    void onMeetingReady();

    void onLeaveMeeting();

    void onUserJoin(int uid, byte role, String userName, String displayName, byte audioRight);

    void onUserLeave(int uid, int reason);

    /**
     * Limits the shown rows to users whose display names contain the given text.
     */
    void onQuerySortedUserList(String displayName);

    void onModifyHost(int oldHost, int newHost);

    void onModifyPresenter(int oldPresenter, int newPresenter);

    void onModifyGlobalPermission(int oldMask, int newMask);

    void onModifyPermission(int uid, int oldMask, int newMask);

    void onModifyReqPermission(int uid, int oldMask, int newMask);

    void onModifyVideoPermission(int uid, String sourceId, int oldMask, int newMask);

    void onModifyReqVideoPermission(int uid, String sourceId, int oldMask, int newMask);

    void onModifyDisplayName(int uid, String oldName, String newName);

    void onLocalModifyVideoSourceName(String sourceId, String oldName, String newName);

    void onModifyVideoSourceName(int uid, String sourceId, String oldName, String newName);

    void onLocalAudioStatus(int status);

    void onLocalVideoStatus(String sourceId, int status);

    void onRemoteAudioStatus(int uid, int status);

    void onRemoteVideoStatus(int uid, String sourceId, int status);

    void onHandsUpStatus(int uid, boolean handsUp, long time);

    void onAudioOpenFailedByAudioMax(int uid);

    void onVideoOpenFailedByVideoMax(int uid);

    /**
     * Volume of the local microphone, stored on self.
     */
    void onRecordVolumeIndication(int volume);

    /**
     * Volume of a remote user, stored on that user if the user is listed.
     */
    void onUserAudioVolumeIndication(int uid, int volume);
}
