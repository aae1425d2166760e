package tb.mtgengine.mtg;

/**
 * Stand-in (native meeting engine): meeting and media events; the app overrides what it needs.
 */
public class IMtgEngineEvHandler {
    public void onCloseMeeting(int result) {
    }

    /** nickName is the display name, account the user name. */
    public void onJoinMeeting(int uid, byte role, String nickName, String account, byte audioRight, int result) {
    }

    public void onLeaveMeeting(int result) {
    }

    public void onUserJoin(int uid, byte role, String nickName, String account, byte audioRight) {
    }

    public void onUserLeave(int uid, int reason) {
    }

    public void onMeetingReady() {
    }

    public void onLocalModifyVideoSourceName(String sourceId, String oldSourceName, String newSourceName) {
    }

    public void onModifyVideoSourceName(int uid, String sourceId, String oldSourceName, String newSourceName) {
    }

    public void onLocalOpenAudioResult(int result) {
    }

    public void onLocalOpenVideoResult(String sourceId, int result) {
    }

    public void onRemoteOpenAudioResult(int uid, int result) {
    }

    public void onRemoteOpenVideoResult(int uid, String sourceId, int result) {
    }

    public void onStartAudioError(int errorCode) {
    }

    public void onStartVideoError(String sourceId, int errorCode) {
    }

    public void onLocalAudioStatus(int status) {
    }

    public void onLocalVideoStatus(String sourceId, int status) {
    }

    public void onRemoteAudioStatus(int uid, int status) {
    }

    public void onRemoteVideoStatus(int uid, String sourceId, int status, int reason) {
    }

    public void onRecordVolumeIndication(int totalVolume) {
    }

    public void onUserFirstVideoFrame(int uid, String sourceId, int width, int height, int elapsed) {
    }

    public void onUserAudioVolumeIndication(int uid, int volume) {
    }

    public void onActiveSpeaker(int[] uids) {
    }

    public void onMeetingFailover(int reason) {
    }

    public void onDisconnect(int error) {
    }

    public void onNetworkQuality(int uplinkQuality, int downlinkQuality) {
    }

    public void onMessage(int uid, byte[] message, int len) {
    }
}
