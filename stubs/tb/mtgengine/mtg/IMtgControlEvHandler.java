package tb.mtgengine.mtg;

import tb.mtgengine.mtg.sync.MtgSyncLayout;

/**
 * Stand-in (native meeting engine): meeting-control events; the app overrides what it needs.
 */
public class IMtgControlEvHandler {
    public void onQuerySortedUserList(String displayName) {
    }

    public void onModifyHost(int oldHostUid, int newHostUid) {
    }

    public void onModifyPresenter(int oldPresenterUid, int newPresenterUid) {
    }

    public void onModifySyncer(int oldSyncerUid, int newSyncerUid) {
    }

    public void onModifyGlobalPermission(int oldMask, int newMask) {
    }

    public void onModifyGlobalControl(int oldMask, int newMask) {
    }

    public void onModifyPermission(int uid, int oldMask, int newMask, boolean notify) {
    }

    public void onModifyVideoPermission(int uid, String sourceId, int oldMask, int newMask, boolean notify) {
    }

    public void onModifyReqVideoPermission(int uid, String sourceId, int oldMask, int newMask) {
    }

    public void onModifyReqPermission(int uid, int oldMask, int newMask) {
    }

    public void onModifyDisplayName(int uid, String oldName, String newName) {
    }

    public void onModifyMeetingSyncType(int type) {
    }

    public void onModifyFollowPresenterType(int type) {
    }

    public void onModifyMeetingSyncLayout(MtgSyncLayout layout) {
    }

    public void onCheckHostPwdResult(int result) {
    }

    public void onLocalVideoToOpenByHost(int uid, String sourceId) {
    }

    public void onLocalVideoToCloseByHost(int uid, String sourceId) {
    }

    public void onLocalAudioToCloseByHost(int uid, boolean byHost) {
    }

    public void onLocalAudioToOpenByHost(int uid, boolean byHost) {
    }

    public void onHandsUpStatus(int uid, boolean open, long timestamp) {
    }

    public void onAppEnterBackgroundStatus(int uid, boolean isBackground) {
    }

    public void onLockMeeting(int ret) {
    }

    public void onUnlockMeeting(int ret) {
    }

    public void onLockMeetingStatus(boolean flag) {
    }

    public void onModifyMeetingAntPermission(int uid, boolean enable) {
    }
}
