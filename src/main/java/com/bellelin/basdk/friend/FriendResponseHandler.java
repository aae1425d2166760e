/*
 * Sends friend and grouping commands to the server and applies the server's replies and
 * notifications to the local content provider. Each send method fills a parameter object, wraps it
 * in a request and passes it to the inherited sendCommand. Replies come back through
 * handleCommand, which picks a typed response wrapper by command code and calls the matching
 * callback. Each callback updates local data through BADataHelper or a batch of provider
 * operations, sends an ack where the response carries one, and only then tells the listener, so
 * listeners see the stored state. Notifications all arrive under one code and are routed by a
 * string operation name in dispatchNotify.
 */
package com.bellelin.basdk.friend;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.model.ChangeGroupParams;
import com.bellelin.basdk.cmd.model.ForwardMessageParams;
import com.bellelin.basdk.cmd.model.GroupIdData;
import com.bellelin.basdk.cmd.model.GroupInfoData;
import com.bellelin.basdk.cmd.model.GroupInviteReplyData;
import com.bellelin.basdk.cmd.model.GroupMemberData;
import com.bellelin.basdk.cmd.model.GroupQuitData;
import com.bellelin.basdk.cmd.model.JoinGroupParams;
import com.bellelin.basdk.cmd.model.QueryGroupMembersParams;
import com.bellelin.basdk.cmd.model.SyncDataParams;
import com.bellelin.basdk.cmd.model.UpdateGroupInfoParams;
import com.bellelin.basdk.cmd.request.ChangeGroup;
import com.bellelin.basdk.cmd.request.ForwardMessage;
import com.bellelin.basdk.cmd.request.GroupInfoCommand;
import com.bellelin.basdk.cmd.request.GroupInviteReplyCommand;
import com.bellelin.basdk.cmd.request.GroupMemberCommand;
import com.bellelin.basdk.cmd.request.GroupQueryCommand;
import com.bellelin.basdk.cmd.request.GroupQuitCommand;
import com.bellelin.basdk.cmd.request.JoinGroup;
import com.bellelin.basdk.cmd.request.LoginRequest;
import com.bellelin.basdk.cmd.request.QueryGroupMembers;
import com.bellelin.basdk.cmd.request.UpdateGroupInfo;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseAORF;
import com.bellelin.basdk.cmd.response.BAResponseAUR;
import com.bellelin.basdk.cmd.response.BAResponseCGR;
import com.bellelin.basdk.cmd.response.BAResponseDF;
import com.bellelin.basdk.cmd.response.BAResponseDLG;
import com.bellelin.basdk.cmd.response.BAResponseGUL;
import com.bellelin.basdk.cmd.response.BAResponseIF;
import com.bellelin.basdk.cmd.response.BAResponseMVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_NEG;
import com.bellelin.basdk.cmd.response.BAResponseNF_NIVR;
import com.bellelin.basdk.cmd.response.BAResponseNF_NIVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_NREM;
import com.bellelin.basdk.cmd.response.BAResponseNF_PIVR;
import com.bellelin.basdk.cmd.response.BAResponseNF_PIVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_REG;
import com.bellelin.basdk.cmd.response.BAResponseNF_REM;
import com.bellelin.basdk.cmd.response.BAResponseNF_RIG;
import com.bellelin.basdk.cmd.response.BAResponseRMU;
import com.bellelin.basdk.cmd.response.BAResponseRNG;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAFriendInvitation;
import com.bellelin.basdk.data.BAFriendMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.FriendResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class FriendResponseHandler extends BaseHandler implements
		FriendResponseCallback {

	/**
	 * Kept here as well as being passed to the superclass, for content resolver and BADataHelper
	 * calls.
	 */
	private Context context;

	public FriendResponseHandler(BAResponseListener listener, Context context) {
		super(listener, context);
		this.context = context;
	}

	/**
	 * A non-empty accountId sets range "0", while a null or empty one sets range "1". Either value
	 * is sent through a LoginRequest built from SyncDataParams.
	 */
	public void sendGroupName(String accountId) {
		String bRange = "1";
		if (!TextUtils.isEmpty(accountId)) {
			bRange = "0";
		}
		SyncDataParams iMParams = new SyncDataParams();
		iMParams.setRange(bRange);
		iMParams.setAccountId(accountId);
		LoginRequest request = new LoginRequest(iMParams);
		sendCommand(request);
	}

	public void sendAddToGrouping(String groupId, List<String> userIds) {
		GroupIdData data = new GroupIdData();
		data.setGroupId(groupId);
		// Joins the ids with ';' separators, so ["a","b"] gives "a;b;" and then "a;b" once the
		// last character is removed. userIds must be non-empty: with no ids the builder stays
		// empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		StringBuilder ids = new StringBuilder();
		for (String id : userIds) {
			ids.append(id).append(";");
		}
		ids.deleteCharAt(ids.length() - 1);
		data.setAccount(ids.toString());
		GroupQueryCommand query = new GroupQueryCommand(data);
		sendCommand(query);
	}

	public void sendRemoveFromGrouping(String groupId, List<String> userIds) {
		QueryGroupMembersParams queryGroupMembersParams = new QueryGroupMembersParams();
		queryGroupMembersParams.setGroupId(groupId);
		// Builds the same ';'-joined id string as sendAddToGrouping and has the same non-empty
		// requirement on userIds.
		StringBuilder ids = new StringBuilder();
		for (String id : userIds) {
			ids.append(id).append(";");
		}
		ids.deleteCharAt(ids.length() - 1);
		queryGroupMembersParams.setUserId(ids.toString());
		QueryGroupMembers queryGroupMembers = new QueryGroupMembers(
				queryGroupMembersParams);
		sendCommand(queryGroupMembers);
	}

	public void sendCreateGrouping(String name) {
		GroupInfoData groupInfoData = new GroupInfoData();
		// The name argument is stored through setGroupId; no separate name field is set on the
		// data object.
		groupInfoData.setGroupId(name);
		GroupInfoCommand groupInfoCommand = new GroupInfoCommand(groupInfoData);
		sendCommand(groupInfoCommand);
	}

	public void sendRename(String groupId, String newName) {
		JoinGroupParams joinGroupParams = new JoinGroupParams();
		joinGroupParams.setGroupName(newName);
		joinGroupParams.setGroupId(groupId);
		JoinGroup joinGroup = new JoinGroup(joinGroupParams);
		sendCommand(joinGroup);
	}

	public void sendDeleteGrouping(String groupingId) {
		GroupQuitData groupQuitData = new GroupQuitData();
		groupQuitData.setGroupId(groupingId);
		GroupQuitCommand groupQuitCommand = new GroupQuitCommand(groupQuitData);
		sendCommand(groupQuitCommand);
	}

	public void sendCreateGroup(String accountId, String groupName,
			List<String> userIds) {
		// accountId goes into the single userId field, while the member list goes into userIds as
		// a ';'-joined string. That string needs at least one id, or deleteCharAt throws.
		ChangeGroupParams changeGroupParams = new ChangeGroupParams();
		changeGroupParams.setGroupName(groupName);
		changeGroupParams.setUserId(accountId);
		StringBuilder ids = new StringBuilder();
		for (String id : userIds) {
			ids.append(id).append(";");
		}
		ids.deleteCharAt(ids.length() - 1);
		changeGroupParams.setUserIds(ids.toString());
		ChangeGroup changeGroup = new ChangeGroup(changeGroupParams);
		sendCommand(changeGroup);
	}

	public void sendFriendInfo(String accountId, String accountName,
			String groupId, String addDate, String orderIdx) {
		UpdateGroupInfoParams updateGroupInfoParams = new UpdateGroupInfoParams();
		updateGroupInfoParams.setUserId(accountId);
		updateGroupInfoParams.setAccountName(accountName);
		updateGroupInfoParams.setGroupId(groupId);
		updateGroupInfoParams.setAddDate(addDate);
		updateGroupInfoParams.setOrderIndex(orderIdx);
		UpdateGroupInfo updateGroupInfo = new UpdateGroupInfo(
				updateGroupInfoParams);
		sendCommand(updateGroupInfo);
	}

	/**
	 * The token is passed through unchanged, together with the account and group ids.
	 */
	public void sendFriendGroup(String accountId, String groupId, String token) {
		GroupMemberData groupMemberData = new GroupMemberData();
		groupMemberData.setUserId(accountId);
		groupMemberData.setGroupId(groupId);
		groupMemberData.setToken(token);
		GroupMemberCommand groupMemberCommand = new GroupMemberCommand(
				groupMemberData);
		sendCommand(groupMemberCommand);
	}

	public void sendFriendMsg(BAFriendMsg friendMsg) {
		// Fields of the message are copied across by position: the sender id becomes the user id,
		// the receiver id becomes the session id, the content becomes the reason, and the message
		// type becomes the reply status.
		GroupInviteReplyData groupInviteReplyData = new GroupInviteReplyData();
		groupInviteReplyData.setUserId(friendMsg.getSenderId());
		groupInviteReplyData.setSessionId(friendMsg.getReceiverId());
		groupInviteReplyData.setSenderName(friendMsg.getSenderName());
		groupInviteReplyData.setReason(friendMsg.getContent());
		groupInviteReplyData.setSendDate(friendMsg.getSendDate());
		groupInviteReplyData.setExtData(friendMsg.getExtData());
		groupInviteReplyData.setReplyStatus(friendMsg.getMsgType());
		groupInviteReplyData.setGroupId(friendMsg.getGroupId());
		GroupInviteReplyCommand groupInviteReplyCommand = new GroupInviteReplyCommand(
				groupInviteReplyData);
		sendCommand(groupInviteReplyCommand);
	}

	/**
	 * Returns true when the command was consumed and false so other handlers can try it. Responses
	 * with codes 500 to 508 and 510 get a typed wrapper and a callback, and 819 goes to
	 * dispatchNotify. Any other code, 509 included, falls through to false.
	 */
	@Override
	public boolean handleCommand(BaseCommand response) {
		if (response instanceof BAResponse) {
			BAResponse command = (BAResponse) response;
			switch (command.getCmdCode()) {
			case 500:
				onGroupUserList(new BAResponseGUL(command));
				return true;
			case 501:
				onAddUsersResponse(new BAResponseAUR(command));
				return true;
			case 502:
				onRemoveUsersResponse(new BAResponseRMU(command));
				return true;
			case 503:
				onChangeGroupResponse(new BAResponseCGR(command));
				return true;
			case 504:
				onRenameGroupResponse(new BAResponseRNG(command));
				return true;
			case 505:
				onDeleteGroupResponse(new BAResponseDLG(command));
				return true;
			case 506:
				onMoveUsersResponse(new BAResponseMVU(command));
				return true;
			case 507:
				onInviteFriendResponse(new BAResponseIF(command));
				return true;
			case 508:
				onAcceptRejectFriendResponse(new BAResponseAORF(command));
				return true;
			case 510:
				onDeleteFriendResponse(new BAResponseDF(command));
				return true;
			case 819:
				dispatchNotify(command);
				return true;
			}
		} else if (response instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
			com.bellelin.basdk.cmd.request.BaseCommand request = (com.bellelin.basdk.cmd.request.BaseCommand) response;
			switch (request.getCmdCode()) {
			case 500:
				return true;
			case 501:
				return true;
			case 502:
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the whole local grouping tree with the server's copy. All Organizations rows and
	 * all UserRelations rows of TYPE 2 are deleted first, and then each grouping and relation from
	 * the response is inserted, all in one batch.
	 */
	@Override
	public void onGroupUserList(BAResponseGUL response) {
		if (!response.isCorrect()) {
			return;
		}

		// Order matters: the deletes sit at the head of the list so the inserts that follow are
		// not removed by them.
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation ops;

		ops = ContentProviderOperation
				.newDelete(BAProvider.Organizations.contentUri).build();
		operationList.add(ops);
		String[] args = { "2" };
		ops = ContentProviderOperation
				.newDelete(BAProvider.UserRelations.contentUri)
				.withSelection("TYPE=?", args)
				.build();
		operationList.add(ops);
		for (BAFriendGrouping grouping : response.getGroupingList()) {
			// Each grouping is stamped with the ssid of the current login before it is stored.
			// Relations, by contrast, keep the ssid and type they arrived with.
			grouping.setSsid(SdkManager.getInstance().getConnectionHandler()
					.getLoginInfo().getSsid());
			ContentValues values = new ContentValues();
			values.put("_id", grouping.getID());
			values.put("NAME", grouping.getName());
			values.put("CREATEDATE",
					grouping.getCreateDate());
			values.put("SAASID",
					grouping.getSsid());
			ops = ContentProviderOperation
					.newInsert(BAProvider.Organizations.contentUri)
					.withValues(values).build();
			operationList.add(ops);
		}
		for (BARelation relation : response.getRelationList()) {
			ContentValues values = new ContentValues();
			values.put("PARENTID",
					relation.getParentID());
			values.put("SAASID",
					relation.getSsid());
			values.put("TYPE", relation.getType());
			values.put("USERID",
					relation.getUserID());
			values.put("ITEMINDEX",
					relation.getIndex());
			values.put("ExtData",
					relation.getExtData());
			ops = ContentProviderOperation
					.newInsert(BAProvider.UserRelations.contentUri)
					.withValues(values).build();
			operationList.add(ops);
		}

		// A failing batch is only printed, so the listener below is still notified even when
		// nothing was stored.
		try {
			context.getContentResolver().applyBatch(
					BAProvider.authority, operationList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		listener.onAllFriendsFetched(response);
	}

	/**
	 * Adds one TYPE 2 relation per returned user under the returned group. Empty ids are skipped,
	 * so a list like ["u1","","u2"] gives two inserts.
	 */
	@Override
	public void onAddUsersResponse(BAResponseAUR response) {
		if (!response.isCorrect()) {
			return;
		}

		for (String accountId : response.getUserIDs()) {
			if (TextUtils.isEmpty(accountId)) {
				continue;
			}
			BARelation relation = new BARelation();
			relation.setType("2");
			relation.setParentID(response.getGroupID());
			relation.setUserID(accountId);
			BADataHelper.insertRelation(context, relation);
		}
		listener.onFriendAddedToGrouping(response);
	}

	/**
	 * Mirrors onAddUsersResponse, but deletes the relation rows for each non-empty user id
	 * instead.
	 */
	@Override
	public void onRemoveUsersResponse(BAResponseRMU response) {
		if (!response.isCorrect()) {
			return;
		}

		for (String accountId : response.getUserIDs()) {
			if (TextUtils.isEmpty(accountId)) {
				continue;
			}
			BARelation relation = new BARelation();
			relation.setType("2");
			relation.setParentID(response.getGroupID());
			relation.setUserID(accountId);
			BADataHelper.deleteRelation(context, relation);
		}
		listener.onFriendRemovedFromGrouping(response);
	}

	@Override
	public void onChangeGroupResponse(BAResponseCGR response) {
		if (!response.isCorrect()) {
			return;
		}

		BADataHelper.insertFriendGrouping(context, response.getGrouping());
		listener.onFriendGroupingCreated(response);
	}

	@Override
	public void onRenameGroupResponse(BAResponseRNG response) {
		if (!response.isCorrect()) {
			return;
		}

		BADataHelper.updateFriendGroupingName(context, response.getGroupID(), response.getGroupName());
		listener.onFriendGroupingRenamed(response);
	}

	/**
	 * The grouping row is deleted first. The helper is then asked to move entries from the deleted
	 * grouping id to an empty grouping id, with no account given.
	 */
	@Override
	public void onDeleteGroupResponse(BAResponseDLG response) {
		if (!response.isCorrect()) {
			return;
		}

		BADataHelper.deleteFriendGrouping(context, response.getGroupID());
		BADataHelper.moveFriendToGrouping(context, null, response.getGroupID(),
				"");
		listener.onFriendGroupingDeleted(response);
	}

	/**
	 * Performs the same local steps as onDeleteGroupResponse, but it is driven by a notification
	 * and not by a reply to this client's own request.
	 */
	@Override
	public void onNotifyRig(BAResponseNF_RIG response) {
		if (!response.isCorrect()) {
			return;
		}

		String groupId = response.getGroupId();
		BADataHelper.deleteFriendGrouping(context, groupId);
		BADataHelper.moveFriendToGrouping(context, null, groupId, "");
		listener.onFriendGroupingRemoved(response);
	}

	/**
	 * Moves each non-empty account from the old grouping to the new one, one helper call per
	 * account.
	 */
	@Override
	public void onMoveUsersResponse(BAResponseMVU response) {
		if (!response.isCorrect()) {
			return;
		}

		for (String account : response.getUserIDs()) {
			if (TextUtils.isEmpty(account))
				continue;
			BADataHelper.moveFriendToGrouping(context, account,
					response.getOldGroupID(), response.getNewGroupID());
		}
		listener.onFriendMoved(response);
	}

	/**
	 * Nothing is stored locally here; the handler only acks and then notifies the listener.
	 */
	@Override
	public void onInviteFriendResponse(BAResponseIF response) {
		if (!response.isCorrect()) {
			return;
		}

		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		listener.onFriendInvited(response);
	}

	/**
	 * The ack goes out before the relations are deleted, and the listener is told last.
	 */
	@Override
	public void onDeleteFriendResponse(BAResponseDF response) {
		if (!response.isCorrect()) {
			return;
		}

		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		BADataHelper.deleteFriendRelations(context, response.getUserId());
		listener.onFriendDeleted(response);
	}

	/**
	 * Runs without the isCorrect gate used by the command replies. OpraDate must parse as a long,
	 * or Long.valueOf throws NumberFormatException before anything is saved.
	 */
	@Override
	public void onNotifyNivu(BAResponseNF_NIVU response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		// Writes a recent entry with the fixed id "-5" and type 9, dated in seconds: an opraDate
		// of "1500000000000" divides by 1000 to 1500000000. The invitation saved below keeps the
		// raw opraDate string.
		BARecent recent = new BARecent();
		recent.setID("-5");
		recent.setType(9);
		recent.setDate(Long.valueOf(response.getOpraDate()) / 1000);
		BADataHelper.saveRecent(context, recent);

		BAFriendInvitation invitation = new BAFriendInvitation();
		invitation.setInviteId(response.getgID());
		invitation.setInviterId(response.getUserID());
		invitation.setInviterName(response.getUserName());
		invitation.setGroupId(response.getGroupID());
		invitation.setInvitationTime(response.getOpraDate());
		invitation.setMessage(response.getDesc());
		// New invitations are saved with state 1000 and status 3. dispatchNotify later sets the
		// state to 10001 when a PIVR reply arrives.
		invitation.setState(1000);
		invitation.setStatus(3);
		BADataHelper.saveInvitation(context, invitation);
		listener.onInviteFriendNotice(response);
	}

	/**
	 * The invitation status is updated for every reply. A relation is added only when replyStatus
	 * is 0, which puts the user in the invited group.
	 */
	@Override
	public void onAcceptRejectFriendResponse(BAResponseAORF response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}

		BADataHelper.updateInvitationStatus(context, response.getUserId(),
				response.getReplyStatus());

		if (response.getReplyStatus() == 0) {
			BARelation relation = new BARelation();
			relation.setType("2");
			relation.setParentID(response.getInvitedGroupId());
			relation.setUserID(response.getUserId());
			BADataHelper.insertRelation(context, relation);
		}

		listener.onInviteReplied(response);
	}

	/**
	 * Only acks and notifies the listener; nothing is stored locally.
	 */
	@Override
	public void onNotifyPivu(BAResponseNF_PIVU response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		listener.onInviteFriendSynced(response);
	}

	/**
	 * Adds a TYPE 2 relation for the invited user under the group id only when replyStatus is 0.
	 * No invitation status is changed here.
	 */
	@Override
	public void onNotifyNivr(BAResponseNF_NIVR response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		if (response.getReplyStatus() == 0) {
			BARelation relation = new BARelation();
			relation.setType("2");
			relation.setParentID(response.getGroupId());
			relation.setUserID(response.getInvitedUerId());
			BADataHelper.insertRelation(context, relation);
		}
		listener.onInviteReplyNotice(response);
	}

	/**
	 * The relations for this notice are deleted in dispatchNotify before this runs, so this method
	 * only acks and notifies.
	 */
	@Override
	public void onNotifyNrem(BAResponseNF_NREM response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		listener.onFriendDeletedNotice(response);
	}

	/**
	 * As with NREM, dispatchNotify has already deleted the user's relations before calling this.
	 */
	@Override
	public void onNotifyRem(BAResponseNF_REM response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		listener.onFriendRemovedByOther(response);
	}

	@Override
	public void onNotifyPivr(BAResponseNF_PIVR response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}

		listener.onInviteReplySynced(response);
	}

	/**
	 * Stores the grouping carried by the notice, using the same helper as onChangeGroupResponse.
	 */
	@Override
	public void onNotifyNeg(BAResponseNF_NEG response) {
		if (!TextUtils.isEmpty(response.getAck())) {
			sendAck(response.getAck());
		}
		BADataHelper.insertFriendGrouping(context, response.getGrouping());
		listener.onFriendGroupingCreatedNotice(response);
	}

	/**
	 * Sends no ack, unlike the other notification callbacks, and then renames the local grouping.
	 */
	@Override
	public void onNotifyReg(BAResponseNF_REG response) {
		BADataHelper.updateFriendGroupingName(context, response.getGroupID(),
				response.getGroupName());
		listener.onFriendGroupingRenamedNotice(response);
	}

	/**
	 * Reads the operation name from parameter 0, maps it to a type code, and builds the matching
	 * notification wrapper. An unknown name leaves type at -1, which matches no case, so nothing
	 * happens.
	 */
	private void dispatchNotify(BAResponse response) {
		String op = response.getParam(0);
		int type = -1;

		switch (op) {
		case "PIVR":
			type = 4;
			break;
		case "NIVR":
			type = 2;
			break;
		case "PIVU":
			type = 1;
			break;
		case "NIVU":
			type = 0;
			break;
		case "RIG":
			type = 5;
			break;
		case "NREM":
			type = 3;
			break;
		case "REM":
			type = 6;
			break;
		case "NEG":
			type = 7;
			break;
		case "REG":
			type = 8;
			break;
		}

		BAResponseNF_NEG nf_neg;
		BAResponseNF_REG nf_reg;
		BAResponseNF_RIG nf_rig;
		BAResponseNF_REM nf_rem;
		// For types 3, 4 and 6, the local database changes are made here before the callback runs,
		// while the other types leave all storage to their callbacks.
		switch (type) {
		case 0: // receive a new invite of friend
			BAResponseNF_NIVU responseNF_NIVU = new BAResponseNF_NIVU(response);
			onNotifyNivu(responseNF_NIVU);
			break;
		case 1:
			BAResponseNF_PIVU responseNF_PIVU = new BAResponseNF_PIVU(response);
			onNotifyPivu(responseNF_PIVU);
			break;
		case 2:
			BAResponseNF_NIVR responseNF_NIVR = new BAResponseNF_NIVR(response);
			onNotifyNivr(responseNF_NIVR);
			break;
		case 3:// receive remove notify
			BAResponseNF_NREM nf_nrem = new BAResponseNF_NREM(response);
			BADataHelper
					.deleteFriendRelations(context, nf_nrem.getUserId());
			onNotifyNrem(nf_nrem);
			break;
		case 4:// invite reply: accept/reject
			BAResponseNF_PIVR nf_pivr = new BAResponseNF_PIVR(response);
			// An accepted reply (status 0) first adds the relation. Then, for accepted and
			// rejected replies alike, the invitation status and the state 10001 are written before
			// the listener is told.
			if (nf_pivr.getReplyStatus() == 0) {
				BARelation relation = new BARelation();
				relation.setType("2");
				relation.setParentID(nf_pivr.getGroupId());
				relation.setUserID(nf_pivr.getUserId());
				BADataHelper.insertRelation(context, relation);
			}
			BADataHelper.updateInvitationStatus(context,
					nf_pivr.getUserId(), nf_pivr.getReplyStatus());
			BADataHelper.updateInvitationState(context, nf_pivr.getUserId(),
					10001);
			onNotifyPivr(nf_pivr);

			break;
		case 5:// group delete notify
			nf_rig = new BAResponseNF_RIG(response);
			onNotifyRig(nf_rig);
			break;
		case 6:// remove one friend notify
			nf_rem = new BAResponseNF_REM(response);
			BADataHelper.deleteFriendRelations(context, nf_rem.getUserId());
			onNotifyRem(nf_rem);
			break;
		case 7:// create group notify
			nf_neg = new BAResponseNF_NEG(response);
			onNotifyNeg(nf_neg);
			break;
		case 8:// rename group notify
			nf_reg = new BAResponseNF_REG(response);
			onNotifyReg(nf_reg);
			break;
		}
	}


}
