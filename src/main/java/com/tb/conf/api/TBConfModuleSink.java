/*
 * Forwards conference engine events (meetings, users, streams, annotations, mobile media,
 * education) to whichever of six listeners is registered for that category. Each forwarding
 * handler checks its listener for null and returns that listener's boolean result, or false when
 * no listener is set. Handlers with empty bodies return false, apart from the one that returns
 * true. For changes to the local user, the user listener is updated first, and then the value from
 * its a() is passed to the conference listener's b(...). Before any presenter change arrives,
 * setConfApi must have been called with a non-null control, because that handler uses the stored
 * manager directly.
 */
package com.tb.conf.api;

import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CAntBgPicInfo;
import com.tb.conf.api.struct.ant.CAntWBBgPicInfo;
import com.tb.conf.api.struct.ant.CTBAntObj;
import com.tb.conf.api.struct.ant.CTBAntObjText;
import com.tb.conf.api.struct.video.ScreenProperty;
import com.tb.conf.api.struct.video.TBConfPrimaryVideoInfo;

import renmelio.core.b.AntListener;
import renmelio.core.b.AudioListener;
import renmelio.core.b.ConfListener;
import renmelio.core.b.EduListener;
import renmelio.core.b.UserListener;
import renmelio.core.b.VideoListener;

public class TBConfModuleSink {
	
	/**
	 * Every listener starts null and stays null until its setter runs. Handlers test the listener
	 * before calling it, so an unset category just produces false and drops the event.
	 */
	private ConfListener mlistenerConf = null;
	private AntListener mlistenerAnt = null;
	private VideoListener mlistenerVideo = null;
	private EduListener mlistenerEDU = null;
	private AudioListener mlistenerAudio = null;
	private UserListener mlistenerUser = null;

	private int mnRecordPort;

	
	/**
	 * Keeps the manager returned by apiConf.h() and clears it when apiConf is null.
	 * TbConfSink_OnRecvModifyPresenter calls this manager with no null check, so a cleared or
	 * never-set manager makes that handler throw.
	 */
	public void setConfApi(renmelio.core.confcontrol.ConfControl apiConf)
	{
		if (null == apiConf) {
			mTbConfMgr = null;
		}
		else {
			mTbConfMgr = apiConf.h();
		}
	}

	/**
	 * Each setter replaces the previous listener. The setters can run in any order. Passing null
	 * switches off forwarding for that category from the next event on.
	 */
	public void setConfSink(ConfListener listenerConf) {
		this.mlistenerConf = listenerConf;
	}
	public void setAntSink(AntListener listenerAnt){
		this.mlistenerAnt = listenerAnt;
	}
	public void setEDUSink(EduListener listenerEDU){
		this.mlistenerEDU = listenerEDU;
	}
	public void setVideoSink(VideoListener listenerVideo){
		this.mlistenerVideo = listenerVideo;
	}
	public void setAudioSink(AudioListener listenerAudio){
		this.mlistenerAudio = listenerAudio;
	}

	public void setUserEventSink(UserListener listenerUser){
		this.mlistenerUser = listenerUser;
	}

	/**********************************************************************************************
	 *			混音 图片录制
	 */

	public boolean TbConfSink_OnMeetingRecordAudioPort(int nPort) {
		// Hands the recording audio port to the audio listener's a(int) and returns its answer, or
		// false when no audio listener is registered.
		boolean ret = false;
		if(mlistenerAudio!= null) {
			ret = mlistenerAudio.a(nPort);
		}

		return ret;
	}
	
	/**********************************************************************************************
	 *									通用事件
	 */
	public final boolean TbConfSink_OnMeetingJoined(int nJoinedResult, boolean isAs, int confModulePermission) {
		// The join result, the isAs flag and the permission value are passed through unchanged in
		// the same order.
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(nJoinedResult,isAs,confModulePermission);
		}
		return ret;
	}
	public final boolean TbConfSink_OnMeetingLeft(int leftReason, boolean netClosed) {
		// Uses the (int, boolean) overload of the conference listener's a, which Java picks from
		// the static argument types.
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(leftReason,netClosed);
		}
		return ret;
	}
	public final boolean TbConfSink_OnUserJoined(CTBUserEx user) {
		// The user listener's d(user) runs first and its result is ignored. The conference
		// listener then sees the same user object, and only its result is returned.
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.d(user);
		}

		if(mlistenerConf != null) {
			ret = mlistenerConf.a(user);
		}
		return ret;
	}
	public final boolean TbConfSink_OnUserJoinedCompleted(CTBUserEx user) {
		// Has no listener call and always reports false.
		boolean ret = false;
		return ret;
	}
	public final boolean TbConfSink_OnUserLeft(CTBUserEx user, boolean isSelf) {
		// Follows the same order as a join: the user listener's e(user) runs, then the conference
		// listener receives the user together with isSelf.
		boolean ret = false;

		if(mlistenerUser != null) {
			mlistenerUser.e(user);
		}
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(user,isSelf);
		}

		return ret;
	}
	public final boolean TbConfSink_OnMyKickoutByHost() {
		// Uses the conference listener's no-argument a() and returns whatever it reports.
		boolean ret = false;
		if(mlistenerConf != null) {
			ret= mlistenerConf.a();
		}
		return ret;
	}

	
	/**********************************************************************************************
	 *									流事件
	 */
	public final boolean TbConfSink_OnMyAudioReqRejectByHost(int nAVOpenRejectReason) {
		// The rejection reason is sent only to the audio listener, not to the conference listener.
		boolean ret = false;
		if(mlistenerAudio != null) {
			ret =  mlistenerAudio.b(nAVOpenRejectReason);
		}
		return ret;
	}

	public final boolean TbConfSink_OnMyVideoReqRejectByHost(byte videoType, int videoIndex, int nAVOpenRejectReason) {
		// The video type, index and reason go to the video listener's a(byte, int, int).
		boolean ret = false;
		if(mlistenerVideo != null) {
			ret = mlistenerVideo.a(videoType, videoIndex, nAVOpenRejectReason);
		}
		return ret;
	}

	public boolean TbConfSink_OnUserAudioReqRejectByHost(CTBUserEx user, int nAVOpenRejectReason) {
		// Rejections for remote users are not forwarded anywhere and always give false.
		boolean ret = false;
		return ret;
	}

	public boolean TbConfSink_OnUserVideoReqRejectByHost(CTBUserEx user, int videoIndex, int nAVOpenRejectReason) {
		boolean ret = false;
		return ret;
	}
	
	
	public boolean OnMyAudioEnabled() {
		// Local audio enable and disable go to the conference listener's b() and c(), not to the
		// audio listener.
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.b();
		}
		return ret;
	}
	public boolean OnMyAudioDisabled() {
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.c();
		}
		return ret;
	}
	public boolean OnMyVideoEnabled(byte videoType, int videoIndex) {
		// The byte and int arguments pick the (byte, int) overloads a and b on the conference
		// listener.
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(videoType, videoIndex);
		}

		return ret;
	}
	public boolean OnMyVideoDisabled(byte videoType, int videoIndex) {
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.b(videoType, videoIndex);
		}
		return ret;
	}
	public boolean OnRemoteAudioDataAcceptByMe() {
		// Remote audio accept and reject both return false without calling anything.
		boolean ret = false;
		return ret;
	}
	public boolean OnRemoteAudioDataRejectByMe() {
		boolean ret = false;
		return ret;
	}
	
	public boolean OnMyMicDeviceInsert() {
		// Runs only when both the user and conference listeners are set. The user listener's b()
		// runs first so that the value returned by its a() already reflects the insertion when it
		// goes to the conference listener. The result is false whatever the listeners do.
		boolean ret =false;		
		if(mlistenerUser != null && mlistenerConf != null) {
			mlistenerUser.b();
			mlistenerConf.b(mlistenerUser.a());
		}
			
		return ret;
	}
	public boolean OnMyMicDeviceRemove() {
		boolean ret =false;
		if(mlistenerUser != null && mlistenerConf != null) {
			mlistenerUser.c();
			mlistenerConf.b(mlistenerUser.a());
		}
		return ret;
	}
	public boolean OnMySpeakerDeviceInsert() {
		// Unlike the other device handlers, the user listener's d() still runs when no conference
		// listener is set; only the push to the conference listener needs both.
		boolean ret = false;
		if(mlistenerUser != null)
			mlistenerUser.d();
		if(mlistenerUser != null && mlistenerConf != null)
			mlistenerConf.b(mlistenerUser.a());
		return ret;
	}
	public boolean OnMySpeakerDeviceRemove() {
		// Uses the same two-listener guard and order as the mic handlers, with e() as the
		// user-side call.
		boolean ret =false;
		if(mlistenerUser != null && mlistenerConf != null) {
			mlistenerUser.e();
			mlistenerConf.b(mlistenerUser.a());
		}
		return ret;
	}
	public boolean OnMyVideoDeviceInsert(byte videoType, int nVideoID) {
		// Device insert and remove call the user listener's a or b with the video type and ID,
		// then push the refreshed a() value to the conference listener.
		boolean ret = false;
		if(mlistenerUser != null && mlistenerConf != null) {
			mlistenerUser.a(videoType, nVideoID);
			mlistenerConf.b(mlistenerUser.a());
		}
		return ret;
	}
	public boolean OnMyVideoDeviceRemove(byte videoType, int nVideoID) {
		boolean ret = false;
		if(mlistenerUser != null && mlistenerConf != null) {
			mlistenerUser.b(videoType, nVideoID);
			mlistenerConf.b(mlistenerUser.a());
		}
		return ret;
	}

	public boolean OnMyVideoHostSubscribe(int nTargetID) {
		// Host subscription events for the local video are ignored.
		return false;
	}
	
	public boolean OnMyVideoHostUnsubscribe(int nTargetID) {
		return false;
	}

	public boolean OnMyFollowStatusChanged(boolean isFollowed, boolean bNetBreak) {
		// Follow status changes are not forwarded.
		boolean ret = false;
		return ret;
	}
	public boolean OnMyWeightChanged(int oldWeight, int newWeight) {
		boolean ret = false;
		// The XOR is nonzero only when the two values differ. For example, old 5 with new 5 gives
		// 0 and nothing happens, while old 5 with new 6 gives 3 and newWeight is forwarded. Only
		// the new weight reaches the user listener.
		if ((oldWeight ^ newWeight) != 0) {
			if(mlistenerUser != null && mlistenerConf != null) {
				mlistenerUser.a(newWeight);
				mlistenerConf.b(mlistenerUser.a());
			}
		}
		return ret;
	}
	public final boolean TbConfSink_OnMyStatusChanged(int oldStatus, int newStatus, int reason) {
		boolean ret = false;

		// The same XOR test drops repeated values. Both listener calls run only on a real change,
		// yet the method returns false even when they run.
		if ((oldStatus ^ newStatus) != 0) {

			if(mlistenerUser != null) {
				mlistenerUser.a(oldStatus, newStatus, reason);
			}

			if(mlistenerConf != null) {
				// The refreshed user value goes to the conference listener before a(old, new), so
				// the conference side already has the updated local user when the status change
				// arrives.
				if(mlistenerUser != null) mlistenerConf.b(mlistenerUser.a());
				mlistenerConf.a(oldStatus, newStatus);
			}
		}
		return ret;
	}
	
	public final boolean TbConfSink_OnMyPermissionChanged(int oldPermission, int newPermission) {
		boolean ret = false;
		// The user listener receives only the new permission, while the conference listener's b
		// receives both the old and new values.
		if ((oldPermission ^ newPermission) != 0) {

			if(mlistenerUser != null) {
				mlistenerUser.b(newPermission);
			}

			if(mlistenerConf != null) {
				if(mlistenerUser != null) mlistenerConf.b(mlistenerUser.a());
				mlistenerConf.b(oldPermission, newPermission);
			}
		}
		return ret;
	}

	public boolean OnMyVideoStatusChanged(byte videoType, int videoIndex, int oldStatus, int newStatus) {
		boolean ret = false;
		// This equality check guards only the user-side update and refresh. The conference
		// listener's a(...) below runs even when the old and new status are the same, and its
		// result becomes the return value.
		if ((oldStatus ^ newStatus) != 0) {
			if(mlistenerUser != null) {
				mlistenerUser.a(videoType, videoIndex, oldStatus, newStatus);
			}

			if(mlistenerUser != null && mlistenerConf != null) {
				mlistenerConf.b(mlistenerUser.a());
			}
		}
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(videoType, videoIndex, oldStatus, newStatus);
		}

		return ret;
	}
	public final boolean TbConfSink_OnMyDisplayNameChanged(String oldName) {
		// There is no equality check here. The previous name is handed to the user listener, and
		// then the refreshed user value is pushed to the conference listener.
		boolean ret = false;

		if(mlistenerUser != null) {
			mlistenerUser.a(oldName);
		}
		if(mlistenerUser != null && mlistenerConf != null) {
			mlistenerConf.b(mlistenerUser.a());
		}

		return ret;
	}
	public boolean OnUserWeightChanged(CTBUserEx user, byte invisble) {
		// For events about remote users, a user listener method specific to the event runs first.
		// The conference listener then receives the remote user object itself through b(user), and
		// the result is always false.
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.f(user);
		}
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		return ret;
	}
	
	public boolean OnUserAudioEnabled(CTBUserEx user) {
		boolean ret = false;
		return ret;
	}
	
	public boolean OnUserAudioDisabled(CTBUserEx user, boolean serverForce) {
		// Returns false whatever serverForce holds.
		boolean ret = false;
		if (serverForce) {
		}
		return ret;
	}

	public boolean OnUserStatusChanged(CTBUserEx user, int nOldStatus) {
		// The old status reaches only the user listener. The conference listener gets just the
		// user object, whose current state it reads.
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.a(user, nOldStatus);
		}
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		return ret;
	}

	public boolean OnUserPermissionChanged(CTBUserEx user, int nOldPermission) {
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.g(user);
		}
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		return ret;
	}

	public boolean OnUserNicknameChanged(CTBUserEx user) {
		// Nickname changes use the user listener's h(user), then conf b(user).
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.h(user);
		}

		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}

		return ret;
	}
	public boolean OnUserVideoNameChanged(CTBUserEx user, int nVideoID) {
		// The order is reversed here: the conference listener gets b(user) before the video
		// listener's a(user, nVideoID).
		boolean ret = false;
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		if(mlistenerVideo != null) {
			mlistenerVideo.a(user, nVideoID);
		}
		return ret;
	}
	public boolean OnUserVideoStatusChanged(CTBUserEx user, byte videoType, int videoIndex, int oldStatus, int newStatus) {
		// The old and new video status are forwarded without the change check used for the local
		// user.
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.a(user, videoType, videoIndex, oldStatus, newStatus);
		}
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		return ret;
	}
	
	public boolean OnUserVideoEnabled(CTBUserEx user, byte videoType, int videoIndex) {
		// Enable and disable for a remote user's video rely only on the conference listener, and
		// its result is returned.
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(user, videoType, videoIndex);
		}

		return ret;
	}
	
	public boolean OnUserVideoDisabled(CTBUserEx user, byte videoType, int videoIndex, boolean serverForce) {
		boolean ret = false;
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(user, videoType, videoIndex, serverForce);
		}
		return ret;
	}
	
	public boolean OnUserVideoDataAcceptByMe(CTBUserEx user, int videoType) {
		// Accepting or rejecting a remote user's video data is not forwarded.
		boolean ret = false;
		return ret;
	}
	public boolean OnUserVideoDataRejectByMe(CTBUserEx user, int videoType) {
		boolean ret = false;
		return ret;
	}
	public boolean OnUserAudioDeviceInsert(CTBUserEx user) {
		// Audio device insert and remove map to the user listener's i and j, each followed by conf
		// b(user).
		boolean ret = false;

		if(mlistenerUser != null) {
			mlistenerUser.i(user);
		}
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}

		return ret;
	}
	public boolean OnUserAudioDeviceRemove(CTBUserEx user) {
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.j(user);
		}
		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		return ret;
	}
	public boolean OnUserVideoDeviceInsert(CTBUserEx user, byte videoType, int videoId) {
		// Uses the user listener's a(user, byte, int) for insertion and b(user, byte, int) for
		// removal.
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.a(user, videoType, videoId);
		}

		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}

		return ret;
	}
	
	public boolean OnUserVideoDeviceRemove(CTBUserEx user, byte videoType, int videoId) {
		boolean ret = false;
		if(mlistenerUser != null) {
			mlistenerUser.b(user, videoType, videoId);
		}

		if(mlistenerConf != null) {
			mlistenerConf.b(user);
		}
		return ret;
	}
	
	public boolean OnUserVideoHostSubscribe(CTBUserEx user, byte videoType, int videoID) {
		// Host subscription events for a remote user's video are ignored.
		boolean ret = false;
		return ret;
	}
	
	public boolean OnUserVideoHostUnsubscribe(CTBUserEx user, byte videoType, int videoID) {
		boolean ret = false;
		return ret;
	}

	public boolean OnUserClientTypeChanged(CTBUserEx user, short oldClientType) {
		// Client type and primary video changes for a remote user are not forwarded.
		boolean ret = false;
		return ret;
	}

	public boolean OnUserPrimaryVideoChanged(CTBUserEx user) {
		boolean ret = false;

		return ret;
	}
	public boolean OnBindPstnStatusChanged(CTBUserEx callee, CTBUserEx caller, boolean bInvited) {
		// This handler returns the user listener's result, not the conference listener's.
		boolean ret = false;
		if(mlistenerUser != null) {
			ret = mlistenerUser.a(callee, caller, bInvited);
		}
		return ret;
	}

	public boolean OnQuerySwitchVoipToPstn() {
		// Always answers false without calling any listener.
		boolean ret = false;

		return ret;
	}
	
	public boolean OnMyPrimaryVideoChanged() {
		// Reports true without calling any listener, unlike the other handlers with empty bodies,
		// which report false.
		boolean ret = true;

		return ret;
	}

	/**********************************************************************************************
	 *			聊天信息
	 */
	public boolean TbConfSink_OnRecvChatData(byte[] buffer, short senderId) {
		// Chat data is not forwarded, and the buffer is left untouched.
		boolean ret = false;
		return ret;
	}
	/**********************************************************************************************
	 *			讲话和举手
	 */
	public final boolean TbConfSink_OnRecvHostHandclap() {
		// Host handclap events are ignored.
		boolean ret = false;
		return ret;
	}
	
	/**********************************************************************************************
	 * 			播放器同步
	 */
	public boolean OnRecvConfSynchrChanged() {
		boolean ret = false;
		// Uses the conference listener's no-argument d().
		if(mlistenerConf != null) {
			ret = mlistenerConf.d();
		}
		return ret;
	}
	
	public boolean TbConfSink_OnSyncInfoChanged(TBSyncInfo oldSyncInfo, TBSyncInfo newSyncInfo) {
		boolean ret = false;
		// The old and new sync objects are passed as received, in that order.
		if(mlistenerConf != null) {
			ret = mlistenerConf.a(oldSyncInfo,newSyncInfo);
		}
		return ret;
	}
	
	public boolean OnBeforeModifyHost(short oldHostSeatId, short newHostSeatId) {
		// Both pre-change hooks for the host and presenter are empty and return false.
		boolean ret = false;		
		return ret;
	}
	public boolean OnBeforeModifyPresenter(short oldPresenterSeatId, short newPresenterSeatId) {
		boolean ret = false;
		return ret;
	}
	public final boolean TbConfSink_OnRecvModifyHost(short oldHostSeatId, short newHostSeatId) {
		boolean ret = false;
		// The user listener's f() runs before the conference listener sees the host change. The
		// two short seat IDs select the (short, short) overload of a.
		if(mlistenerUser != null) {
			mlistenerUser.f();
		}

		if(mlistenerConf != null) {
			ret = mlistenerConf.a(oldHostSeatId,newHostSeatId);
		}
		
		return ret;
	}

	public boolean TbConfSink_OnRecvServerTimeOut(int isTimeOut){
		boolean ret = false;
		return ret;
	}
	public final boolean TbConfSink_OnRecvModifyPresenter(short oldPresenterSeatId, short newPresenterSeatId) {
		boolean ret = false;
		if(mlistenerUser != null) {
			// The order is user listener g(), then lowering of the local hand, then the conference
			// listener. This way the conference listener sees the presenter change after the hand
			// has already been lowered.
			mlistenerUser.g();
		}

		// mTbConfMgr must be non-null here. It is dereferenced directly, so setConfApi with a
		// non-null control has to come before any presenter change.
		if(mTbConfMgr.ConfIsSelfPresenter()) {
			mTbConfMgr.ConfHandsDown();
		}

		if(mlistenerConf != null) {
			ret = mlistenerConf.b(oldPresenterSeatId,newPresenterSeatId);
		}

		return ret;
	}
	public final boolean TbConfSink_OnRecvModifyGlobalPermission(int oldGlobalPermission, int newGlobalPermission) {
		// Changes to global permission, role weight, active module, video sync and subscription
		// start and stop are all ignored and report false.
		boolean ret = false;

		return ret;
	}
	public boolean OnRecvModifyGlobalRoleWeight() {
		boolean ret = false;
		return ret;
	}
	public boolean OnRecvModifyActiveModule(TBSyncInfo syncInfo, boolean wasActive, boolean netReset) {
		boolean ret = false;
		return ret;
	}

	public boolean OnRecVideoSynchr(ScreenProperty property) {
		boolean ret = false;
		return ret;
	}

	public boolean OnRecvVSubscribeStart() {
		boolean ret = false;
		return ret;
	}

	public boolean OnRecvVSubscribeStop() {
		boolean ret = false;
		return ret;
	}

	/**
	 * Holds the manager set by setConfApi. It is the only state here besides the listeners, and
	 * only the presenter handler reads it.
	 */
	private TBConfMgr mTbConfMgr = null;
	
	
	public boolean OnRecvModifyConfPrimaryVideoInfo(TBConfPrimaryVideoInfo oldPrimary, TBConfPrimaryVideoInfo newPrimary) {
		// Primary video info changes are ignored.
		boolean ret = false;

		return ret;
	}	
	
	public boolean OnRecvModifyGlobalControl(int globalControl, int oldControl) {
		boolean ret = false;
		// The new control value comes first and the old one second, and both reach c(int, int) in
		// that same order.
		if(mlistenerConf != null) {
			ret = mlistenerConf.c(globalControl, oldControl);
		}
		return ret;
	}
	
	/**********************************************************************************************
	 *			文档事件
	 */
	
	public boolean TbAntSink_OnDocInfoChanged_CurPage(int docId, int pageId, int pageOrder, int pageCount) {
		// Current page updates for documents are not forwarded.
		boolean ret = false;
		return ret;
	}
	
	
	public boolean TbAntSink_OnAntDocAdd(int antId, int docId) {
		boolean ret = false;
		// Document add and delete use the annotation listener's a and b with two ints.
		if(mlistenerAnt!=null){
		ret=mlistenerAnt.a(antId,docId);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntDocDel(int antId, int docId) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.b(antId,docId);
		}
		return ret;
	}
	public boolean TbAntSink_OnAntPageAdd(int antId, int docId, int pageId) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			// With three ints, a, b and c stand for page add, page delete and clear screen
			// respectively.
			ret=mlistenerAnt.a(antId,docId,pageId);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntPageDel(int antId, int docId, int pageId) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.b(antId,docId,pageId);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntPageClearscreen(int antId, int docId, int pageId) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.c(antId,docId,pageId);
		}
		return ret;
	}
	

	public boolean TbAntSink_OnAntStrokeAdd(int docId, int pageId, int antId, CTBAntObjText obj) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			// The overload is chosen by the static type of obj. Adding passes a CTBAntObjText,
			// while modify and delete pass a CTBAntObj.
			ret=mlistenerAnt.a(docId,pageId,antId, obj);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntStrokeModify(int docId, int pageId, int antId, CTBAntObj obj) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.a(docId,pageId,antId,obj);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntStrokeDel(int docId, int pageId, int antId, CTBAntObj obj) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.b(docId,pageId,antId,obj);
		}
		return ret;
	}

	public boolean TbAntSink_OnAntBgPicAdd(CAntBgPicInfo info, String strPicName) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			// The background picture name is forwarded together with its info object.
			ret=mlistenerAnt.a(info,strPicName);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntBgPicDel(CAntBgPicInfo info) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			// This a(info) and the whiteboard one below share a name and are told apart only by
			// their declared parameter types, CAntBgPicInfo and CAntWBBgPicInfo.
			ret=mlistenerAnt.a(info);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAntWbBgPicAdd(CAntWBBgPicInfo info) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.a(info);
		}
		return ret;
	}
	public boolean TbAntSink_OnAntWbBgPosModify(CAntWBBgPicInfo info) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			// Whiteboard background add, position change and delete use a, b and c, all taking
			// CAntWBBgPicInfo.
			ret=mlistenerAnt.b(info);
		}
		return ret;
	}
	public boolean TbAntSink_OnAntWbBgPicDel(CAntWBBgPicInfo info) {
		boolean ret= false;
		if(mlistenerAnt!=null){
			ret=mlistenerAnt.c(info);
		}
		return ret;
	}

	public boolean TbAntSink_OnAsAntStatusChanged(boolean bSelfShare) {
		boolean ret = false;
		if(mlistenerAnt != null) {
			// The self-share flag goes to the annotation listener's a(boolean).
			ret = mlistenerAnt.a(bSelfShare);
		}
		return ret;
	}
	
	public boolean TbAntSink_OnAsAntStartPlayVideo() {
		boolean ret = false;
		if(mlistenerAnt != null) {
			// Video start and stop use the no-argument a() and b() on the annotation listener.
			ret = mlistenerAnt.a();
		}
		return ret;
	}

	public boolean TbAntSink_OnAsAntStopPlayVideo() {
		boolean ret = false;
		if(mlistenerAnt != null) {
			ret = mlistenerAnt.b();
		}
		return ret;
	}

	public boolean TbAntSink_OnAsAntVideoDataSizeChange(int nWidth, int nHeight) {
		boolean ret = false;
		if(mlistenerAnt != null) {
			// Width and height are passed unchanged. This handler uses c(int, int), while the
			// scanner size change further down uses d(int, int).
			ret = mlistenerAnt.c(nWidth,nHeight);
		}
		return ret;
	}

	public boolean TbAntSink_OnAsAntASContentPartialHiding() {
		boolean ret = false;
		if(mlistenerAnt != null) {
			// The partial-hiding notice uses the no-argument c().
			ret = mlistenerAnt.c();
		}
		return ret;
	}

	public boolean TbAntSink_OnScanerVideoStartPlayVideo(short nSeatId, int nVideoIndex) {
		boolean ret = false;
		if(mlistenerAnt != null) {
			// The seat ID is kept as a short, which separates these a and b overloads from the
			// page and document ones.
			ret = mlistenerAnt.a(nSeatId,nVideoIndex);
		}
		return ret;
	}

	public boolean TbAntSink_OnScanerVideoStopPlayVideo(short nSeatId, int nVideoIndex) {
		boolean ret = false;
		if(mlistenerAnt != null) {
			ret = mlistenerAnt.b(nSeatId,nVideoIndex);
		}
		return ret;
	}

	public boolean TbAntSink_OnScanerVideoDataSizeChange(int nWidth, int nHeight) {
		boolean ret = false;
		if(mlistenerAnt != null) {
			ret = mlistenerAnt.d(nWidth,nHeight);
		}
		return ret;
	}
	
	/**************************************************************************************************
	 *			手机媒体事件
	 */
	public boolean TbConfMobileMediaEv_OnDownStreamAlert(int alertType, int lostRatePercent) {
		// Downstream alerts are not forwarded.
		boolean ret = false;
		
		return ret;
	}
	
	public boolean TbConfMobileMediaEv_OnRecvSubVideoResult(short errCode, int seatId, byte videoType, int videoId) {
		boolean ret = false;
		if(mlistenerVideo != null) {
			// The error code, seat, type and video ID go to the video listener in that order.
			ret = mlistenerVideo.a(errCode, seatId, videoType, videoId);
		}
		return ret;
	}
	
	public boolean TbConfMobileMediaEv_OnConfPrimaryVideoChanged(boolean bSelf, short newUserSeat, int nNewVideoID, String strNewDes) {
		// Changes to the conference primary video are ignored.
		boolean ret = false;

		return ret;
	}

	public boolean TbConfMobileMediaEv_OnConfAudioStatusChanged(short userId, boolean bOpen) {
		boolean ret = false;
		// The short user ID and open flag go to the audio listener's a(short, boolean).
		if(mlistenerAudio != null) {
			ret = mlistenerAudio.a(userId, bOpen);
		}
		return ret;
	}
	
	public boolean TbConfMobileMediaEv_OnConfAudioDataRecv(byte audioLevel, int nUserIndex) {
		// Audio level data is not forwarded.
		boolean ret = false;
	
		return ret;
	}
	
	public boolean TbConfMobileMediaEv_OnVideoSend(short nIsSend, int videoType, boolean isDirectResponse) {
		boolean ret = false;
		// isDirectResponse is forwarded along with the send flag and the video type.
		if(mlistenerVideo != null) {
			ret = mlistenerVideo.a(nIsSend, videoType, isDirectResponse);
		}
		return ret;
	}
	
	public boolean TbConfMobileMediaEv_OnHostVideoPollStatus(boolean open) {
		boolean ret = false;
		// The poll flag goes to the video listener's a(boolean).
		if(mlistenerVideo != null) {
			ret = mlistenerVideo.a(open);
		}
		return ret;
	}
	public boolean TbConfMobileMediaEv_OnCheckDownBitrateChange(int tag, String tagName, int bitrate) {
		boolean ret = false;
		if(mlistenerVideo != null) {
			// The downstream bitrate change passes a tag, its name and a bitrate. The upstream one
			// below passes three ints: previous, current and key bitrate.
			ret = mlistenerVideo.a(tag, tagName, bitrate);
		}
		return ret;
	}

	public boolean TbConfMobileMediaEv_OnCheckUpBitrateChange(int preBitrate, int curBitrate, int keyBitrate) {
		boolean ret = false;
		if(mlistenerVideo != null) {
			ret = mlistenerVideo.a(preBitrate, curBitrate, keyBitrate);
		}
		return ret;
	}

	public boolean TbConfMobileMediaEv_OnConfPrimaryVideoDataRecv(boolean bPrimaryVideoRecved) {
		// Primary video receipt and changes to the video collection are ignored.
		boolean ret = false;

		return ret;
	}
	
	public boolean TbConfMobileMediaEv_OnConfVideoCollectionItemAdd(short userId, int videoType, byte videoId, String info, int createType, boolean bAdded) {
		boolean ret = false;

		return ret;		
	}	
	
	public boolean TbConfMobileMediaEv_OnConfVideoCollectionItemRemove(short userId, int videoType, byte videoId, boolean bRemoved) {
		boolean ret = false;

		return ret;
	}
	/**************************************************************************************************
	 *			EDU/双师
	 */

	public boolean TbConfEduEv_OnRecvModifyMtgStatus(int mtgId, int mTgStatus, long rollStartTime) {
		boolean ret = false;
		// The long roll start time is forwarded unchanged together with the meeting ID and status.
		if(mlistenerEDU != null) {
			ret = mlistenerEDU.a(mtgId, mTgStatus, rollStartTime);
		}
		return ret;
	}
	
	public boolean TbConfEduEv_OnRecvCallRollStart(short callerId, int roleType) {
		boolean ret = false;
		// Roll call start passes the caller and role type, while stop passes only the caller, to
		// different a overloads.
		if(mlistenerEDU != null) {
			ret = mlistenerEDU.a(callerId, roleType);
		}
		return ret;
	}
	
	public boolean TbConfEduEv_OnRecvCallRollStop(short callerId) {
		boolean ret = false;
		if(mlistenerEDU != null) {
			ret = mlistenerEDU.a(callerId);
		}
		return ret;
	}
	
	/**********************************************************************************************
	 *							服务器消息
	 */
	public boolean TbConfSink_OnRecvDbQueryResult(int nRequestID, String strData) {
		// Database results and raw message data from the server are not forwarded, and both report
		// false.
		boolean ret = false;
		return ret;
	}
	
	public boolean TbConfSink_OnRecvMsgData(byte[] RecvData, short nSeatID) {
		boolean ret = false;
		return ret;
	}	

}
