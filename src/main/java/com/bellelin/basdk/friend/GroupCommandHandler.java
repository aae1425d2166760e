/*
 * Sends group commands to the server and applies server responses and pushed notices to the local
 * group and member tables, then reports each result to the BAResponseListener. Each request method
 * fills a model object, wraps it in a command and hands it to sendCommand from BaseHandler.
 * handleCommand routes incoming responses by command code to private handlers. Code 803 goes on to
 * handleNotifyResponse, which picks a notice handler by the response's first parameter. Group rows
 * live at BAProvider.Groups.contentUri and member rows at BAProvider.UserRelations.contentUri with
 * TYPE "3", where ExtData holds the admin flag and ExtData1 the group nickname.
 */
package com.bellelin.basdk.friend;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.model.AddGroupUsersRequest;
import com.bellelin.basdk.cmd.model.AddUserRequest;
import com.bellelin.basdk.cmd.model.CancelFileTransferParams;
import com.bellelin.basdk.cmd.model.DeleteMessageParams;
import com.bellelin.basdk.cmd.model.GetGroupRequest;
import com.bellelin.basdk.cmd.model.GetUserListParams;
import com.bellelin.basdk.cmd.model.GroupCreatorInfo;
import com.bellelin.basdk.cmd.model.GroupListRequest;
import com.bellelin.basdk.cmd.model.GroupUsersRequest;
import com.bellelin.basdk.cmd.model.ModifyGroupRequest;
import com.bellelin.basdk.cmd.model.PairInfo;
import com.bellelin.basdk.cmd.model.SendNoticeParams;
import com.bellelin.basdk.cmd.model.SetGroupNameRequest;
import com.bellelin.basdk.cmd.model.TitleInfo;
import com.bellelin.basdk.cmd.model.TokenInfo;
import com.bellelin.basdk.cmd.model.UpdateGroupRequest;
import com.bellelin.basdk.cmd.request.HeartbeatRequest;
import com.bellelin.basdk.cmd.request.SendNotify;
import com.bellelin.basdk.cmd.request.QueryGroupInfo;
import com.bellelin.basdk.cmd.request.QueryContactList;
import com.bellelin.basdk.cmd.request.QueryFriendRelation;
import com.bellelin.basdk.cmd.request.SendFileMessage;
import com.bellelin.basdk.cmd.request.CancelFileTransfer;
import com.bellelin.basdk.cmd.request.DeleteMessage;
import com.bellelin.basdk.cmd.request.UpdateContact;
import com.bellelin.basdk.cmd.request.GroupCreateCommand;
import com.bellelin.basdk.cmd.request.MuteGroupMembers;
import com.bellelin.basdk.cmd.request.SendGroupMessage;
import com.bellelin.basdk.cmd.request.GetUserList;
import com.bellelin.basdk.cmd.request.QueryMemberRole;
import com.bellelin.basdk.cmd.request.SendNotice;
import com.bellelin.basdk.cmd.request.UpdateProfile;
import com.bellelin.basdk.cmd.request.QueryOwner;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseGCT;
import com.bellelin.basdk.cmd.response.BAResponseGDT;
import com.bellelin.basdk.cmd.response.BAResponseGET;
import com.bellelin.basdk.cmd.response.BAResponseGGI;
import com.bellelin.basdk.cmd.response.BAResponseGGMF;
import com.bellelin.basdk.cmd.response.BAResponseGGN;
import com.bellelin.basdk.cmd.response.BAResponseGIU;
import com.bellelin.basdk.cmd.response.BAResponseGLT;
import com.bellelin.basdk.cmd.response.BAResponseGLU;
import com.bellelin.basdk.cmd.response.BAResponseGMF;
import com.bellelin.basdk.cmd.response.BAResponseGMUTE;
import com.bellelin.basdk.cmd.response.BAResponseGRU;
import com.bellelin.basdk.cmd.response.BAResponseGSM;
import com.bellelin.basdk.cmd.response.BAResponseGSMN;
import com.bellelin.basdk.cmd.response.BAResponseGSMNI;
import com.bellelin.basdk.cmd.response.BAResponseGSN;
import com.bellelin.basdk.cmd.response.BAResponseGST;
import com.bellelin.basdk.cmd.response.BAResponseGUO;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_EGC;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_EGF;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_EGM;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_EGT;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_ERA;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_EUA;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_NNC;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_NRA;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_NRO;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GROUP_NUA;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupCreator;
import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.GroupListener;
import com.bellelin.basdk.manager.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields of its own; every method works through the listener and context held by
 * BaseHandler. The GroupListener overrides near the end are the targets of handleNotifyResponse.
 */
public class GroupCommandHandler extends BaseHandler implements GroupListener {

	/**
	 * Both arguments go straight to BaseHandler, which holds the listener that every handler below
	 * reports to and the context whose ContentResolver they write through.
	 */
	public GroupCommandHandler(BAResponseListener listener
			, Context context) {
		super(listener, context);
	}

	/**
	 * Sends a HeartbeatRequest with no data; the reply that handleCommand routes to saveGroupList
	 * arrives under code 400.
	 */
	public void requestGroupList() {
		HeartbeatRequest getGroupList = new HeartbeatRequest();
		this.sendCommand(getGroupList);
	}

	/**
	 * Only delegates to onReady, which is empty here, so calling this has no effect of its own.
	 */
	public void initialize() {
		this.onReady();
	}

	/**
	 * Replaces the whole local group table with the server list: the batch begins with an
	 * unfiltered delete of every group row, then adds one insert per group.
	 */
	private void saveGroupList(BAResponseGLT lst) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		//delete all
		ops.add(ContentProviderOperation.newDelete(BAProvider.Groups.contentUri
		).build());

		// Each group becomes one row keyed by its id in "_id"; an empty list leaves the table
		// empty after the batch runs.
		for (BAGroup g : lst.getGroupList()) {
			ContentValues values = new ContentValues();
			values.put("_id", g.getID());
			values.put("NAME", g.getName());
			values.put("SSID", g.getSsid());
			values.put("ITEMINDEX", g.getIndex());
			values.put("TYPE", g.getType());
			values.put("OWNERID", g.getOwnerID());
			values.put("OWNERNAME", g.getOwnerName());
			values.put("PIC", g.getPic());
			values.put("USERCOUNT", g.getUserCount());
			values.put("FLAG", g.getFlag());
			values.put("VISITERACE", g.getVisitAccess());
			values.put("CREATEDATE", g.getCreateDate());
			values.put("MEMBERCOUNT", g.getMemberCount());
			values.put("NOTE", g.getNote());
			values.put("DESC", g.getDesc());
			values.put("TAG", g.getTag());
			ops.add(ContentProviderOperation.newInsert(BAProvider.Groups.contentUri
			).withValues(values).build());
		}
		// A failing batch is only printed, so the listener below is still told the list was
		// fetched even when the table was not rewritten.
		try {
			this.context.getContentResolver().applyBatch(BAProvider.authority, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.listener.onGroupListFetched(lst);
	}

	/**
	 * Sends the group id inside a SendNotify command; handleCommand does not route that command's
	 * reply by name, so check the response code it comes back with before relying on a callback.
	 */
	public void requestGroupInfo(String groupId) {
		GetGroupRequest req = new GetGroupRequest();
		req.setData(groupId);
		SendNotify gget = new SendNotify(req);
		this.sendCommand(gget);
	}

	/**
	 * isAdmin is sent as "1" or "0", the same values saveUserAdminFlag later stores in ExtData.
	 */
	public void requestSetAdmins(String groupID, List<String> ids, boolean isAdmin) {
		GetUserListParams param = new GetUserListParams();
		param.setGroupId(groupID);
		param.setWithName(isAdmin ? "1" : "0");
		// Joins the ids with "|" and then drops the trailing separator, so ["a", "b"] gives "a|b|"
		// and then "a|b".
		StringBuilder userBuilder = new StringBuilder();
		for (String id : ids) {
			userBuilder.append(id).append("|");
		}
		String user = userBuilder.toString();
		// An empty id list yields an empty builder, and then no command is sent at all.
		if (userBuilder.length() != 0) {
			user = user.substring(0, user.length() - 1);
			param.setUsers(user);
			GetUserList getuser = new GetUserList(param);
			this.sendCommand(getuser);
		}
	}

	/**
	 * The nickname travels in the request's role field; the reply under code 456 is stored by
	 * saveUserNickname.
	 */
	public void requestSetNickname(String groupID, String userID, String nickname) {
		ModifyGroupRequest req = new ModifyGroupRequest();
		req.setGroupId(groupID);
		req.setRole(nickname);
		req.setUserId(userID);
		QueryMemberRole cgf = new QueryMemberRole(req);
		this.sendCommand(cgf);
	}

	public void requestCreateGroup(BAGroupCreator creator) {
		GroupCreatorInfo pair = new GroupCreatorInfo(creator);
		GroupCreateCommand req = new GroupCreateCommand(pair);
		this.sendCommand(req);
	}

	/**
	 * Sends the new group's id through requestDeleteGroup before notifying the listener; the local
	 * table is not written here.
	 */
	private void saveCreatedGroup(BAResponseGCT lst) {
		this.requestDeleteGroup(lst.getGroup().getID());
		this.listener.onGroupCreated(lst);
	}

	/**
	 * Sends a QueryGroupInfo command with the group id as its token. saveCreatedGroup,
	 * onUsersAdded, onUsersRemoved and handleGroupMemberModify all call it after a group changes,
	 * so altering what it sends affects all of them.
	 */
	public void requestDeleteGroup(String groupID) {
		TokenInfo req = new TokenInfo();
		req.setToken(groupID);
		QueryGroupInfo gds = new QueryGroupInfo(req);
		this.sendCommand(gds);
	}

	/**
	 * Inserts the group when no row with its id exists and updates it otherwise, so repeated
	 * replies for the same group keep one row.
	 */
	private void saveGroupInfo(BAResponseGGI lst) {
		if (BADataHelper.getGroupById(context, lst.getGroup().getID()) == null) {
			BADataHelper.insertGroup(context, lst.getGroup());
		} else {
			BADataHelper.updateGroup(context, lst.getGroup());
		}

		this.listener.onGroupInfoFetched(lst);
	}

	/**
	 * The group's id and name go out as the prefix and suffix of a PairInfo inside a
	 * QueryContactList command.
	 */
	public void requestUpdateGroup(BAGroup group) {
		PairInfo info = new PairInfo();
		info.setPrefix(group.getID());
		info.setSuffix(group.getName());
		QueryContactList QueryContactList = new QueryContactList(info);
		this.sendCommand(QueryContactList);
	}

	/**
	 * Reply 402 removes the group together with its member relations before the listener hears of
	 * it.
	 */
	private void onGroupExited(BAResponseGET lst) {
		BADataHelper.deleteGroupAndRelations(this.context, lst.getGroupID());
		this.listener.onGroupExited(lst);
	}

	public void requestChangeGroupName(String groupID, String name) {
		SetGroupNameRequest req = new SetGroupNameRequest();
		req.setId(groupID);
		req.setName(name);
		UpdateContact gmf = new UpdateContact(req);
		this.sendCommand(gmf);
	}

	/**
	 * Reply 403 writes only the new name into the stored row.
	 */
	private void onGroupRenamed(BAResponseGMF lst) {
		BADataHelper.updateGroupName(this.context, lst.getGroupID(), lst.getNewName());
		this.listener.onGroupRenamed(lst);
	}

	/**
	 * The group's id and name travel as the title and detail of a TitleInfo.
	 */
	public void requestQuitGroup(BAGroup group) {
		TitleInfo info = new TitleInfo();
		info.setTitle(group.getID());
		info.setDetail(group.getName());
		QueryFriendRelation fdx = new QueryFriendRelation(info);
		this.sendCommand(fdx);
	}

	/**
	 * Reply 404 clears the group and its relations the same way an exit does.
	 */
	private void onGroupDeleted(BAResponseGDT lst) {
		BADataHelper.deleteGroupAndRelations(this.context, lst.getGroupID());
		this.listener.onGroupDeleted(lst);
	}

	/**
	 * The request's user-id field carries the group id, while the owner fields carry the new
	 * owner's id, name and ssid.
	 */
	public void requestTransferOwner(String groupID, BAUser newOwner) {
		AddUserRequest r = new AddUserRequest();
		r.setUserId(groupID);
		r.setOwnerId(newOwner.getID());
		r.setOwnerName(newOwner.getName());
		r.setOwnerSsid(newOwner.getSsid());
		QueryOwner sgs = new QueryOwner(r);
		this.sendCommand(sgs);
	}

	/**
	 * Changes only the owner id, and only when the group is stored locally; the listener is called
	 * in both cases.
	 */
	private void onGroupOwnerChanged(BAResponseGUO lst) {
		BAGroup group = BADataHelper.getGroupById(this.context, lst.getGroupID());
		if (group != null) {
			group.setOwnerID(lst.getOwnerID());
			BADataHelper.updateGroup(this.context, group);
		}

		this.listener.onGroupOwnerChanged(lst);
	}

	public void requestSetNotice(String groupID, String notice) {
		SendNoticeParams req = new SendNoticeParams();
		req.setGroupId(groupID);
		req.setNotice(notice);
		SendNotice sgs = new SendNotice(req);
		this.sendCommand(sgs);
	}

	/**
	 * Reply 413 touches no local table and only forwards the response.
	 */
	private void onGroupSetting(BAResponseGSN lst) {
		this.listener.onGroupNoticeSet(lst);
	}

	/**
	 * The group id goes out as the message id of a DeleteMessage command.
	 */
	public void requestGroupMembers(String groupID) {
		DeleteMessageParams pair = new DeleteMessageParams();
		pair.setMessageId(groupID);
		DeleteMessage ggu = new DeleteMessage(pair);
		this.sendCommand(ggu);
	}

	/**
	 * Copies the notice content into the stored group's NOTE column when the group exists; a
	 * missing group is skipped, but the listener still fires.
	 */
	private void onGroupNoticeChanged(BAResponseGGN lst) {
		BAGroup group = BADataHelper.getGroupById(this.context, lst.getNotice().getGroupID());
		if (group != null) {
			group.setNote(lst.getNotice().getContent());
			BADataHelper.updateGroup(this.context, group);
		}
		this.listener.onGroupNoticeFetched(lst);
	}

	/**
	 * The group id goes out as the file id of a CancelFileTransfer command.
	 */
	public void requestMemberList(String groupId) {
		CancelFileTransferParams params = new CancelFileTransferParams();
		params.setFileId(groupId);
		CancelFileTransfer cgd = new CancelFileTransfer(params);
		this.sendCommand(cgd);
	}

	/**
	 * Replaces this group's member rows from a code 416 reply: one delete filtered by group, then
	 * an insert per relation in the reply.
	 */
	private void saveGroupRelations(BAResponseGLU lst) {
		BARelation rel = new BARelation();
		rel.setParentID(lst.getGroupID());
		rel.setType("3");
		String selection;
		String[] selectArgs;
		// rel has only its parent id and type set here, so the delete widens or narrows according
		// to whether getUserID on it comes back empty.
		if (TextUtils.isEmpty(rel.getUserID())) {
			selection = "PARENTID=? and TYPE=?";
			selectArgs = new String[]{rel.getParentID(), rel.getType()};
		} else {
			selection = "PARENTID=? and USERID=? and TYPE=?";
			selectArgs = new String[]{rel.getParentID(), rel.getUserID(), rel.getType()};
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		//delete this group's member relations
		ops.add(ContentProviderOperation.newDelete(BAProvider.UserRelations.contentUri
		).withSelection(selection, selectArgs).build());
		// Rows are copied from the reply as they come, TYPE included, so later lookups that filter
		// on TYPE "3" find them only if the server sent that type.
		for (BARelation r : lst.getRelationList()) {
			ContentValues values = new ContentValues();
			values.put("PARENTID", r.getParentID());
			values.put("SAASID", r.getSsid());
			values.put("TYPE", r.getType());
			values.put("USERID", r.getUserID());
			values.put("ITEMINDEX", r.getIndex());
			values.put("ExtData", r.getExtData());
			values.put("ExtData1", r.getExtData1());
			values.put("ExtData2", r.getExtData2());
			ops.add(ContentProviderOperation.newInsert(BAProvider.UserRelations.contentUri
			).withValues(values).build());
		}
		// As in saveGroupList, a failed batch is only printed and the listener is still told the
		// members were fetched.
		try {
			this.context.getContentResolver().applyBatch(BAProvider.authority, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.listener.onGroupMembersFetched(lst);
	}

	public void requestAddGroupUsers(BAGroup group, List<BAUser> users) {
		GroupUsersRequest req = new GroupUsersRequest();
		req.setGroupId(group.getID());
		req.setGroupName(group.getName());
		req.setUsers(users);
		SendFileMessage fadd = new SendFileMessage(req);
		this.sendCommand(fadd);
	}

	/**
	 * Reply 417 stores no members itself; it only sends requestDeleteGroup for the group and then
	 * notifies the listener.
	 */
	private void onUsersAdded(BAResponseGIU lst) {
		this.requestDeleteGroup(lst.getGroupID());
		this.listener.onGroupMembersAdded(lst);
	}

	public void requestRemoveGroupUsers(BAGroup group, List<BAUser> users) {
		AddGroupUsersRequest req = new AddGroupUsersRequest();
		req.setGroupId(group.getID());
		req.setGroupName(group.getName());
		req.setUsers(users);
		SendGroupMessage fdel = new SendGroupMessage(req);
		this.sendCommand(fdel);
	}

	/**
	 * Reply 418 follows the same steps as onUsersAdded: it sends requestDeleteGroup for the group
	 * and then notifies the listener.
	 */
	private void onUsersRemoved(BAResponseGRU lst) {
		this.requestDeleteGroup(lst.getGroupID());
		this.listener.onGroupMembersRemoved(lst);
	}

	/**
	 * The group id goes into the user-id field, and the number fields are turned into text by
	 * string concatenation, so a user count of 12 is sent as "12".
	 */
	public void requestUpdateGroupInfo(BAGroup group) {
		UpdateGroupRequest req = new UpdateGroupRequest();
		req.setUserId(group.getID());
		req.setNickname(group.getName());
		req.setUserCount("" + group.getUserCount());
		req.setIndex("" + group.getIndex());
		req.setDesc(group.getDesc());
		req.setFlag("" + group.getFlag());
		req.setNote(group.getNote());
		req.setPic(group.getPic());
		req.setTag(group.getTag());
		req.setViAce("" + group.getVisitAccess());
		UpdateProfile usr = new UpdateProfile(req);
		this.sendCommand(usr);
	}

	/**
	 * Mutes (muteType 1) or unmutes (0) a member, as the group members screen calls it through
	 * BAIMManager.muteGroupMember: the caller's id and ssid, the group, its name, the member.
	 */
	public void requestMuteMember(String userId, String ssid, String groupId, String groupName, String muteIds, int muteType) {
		GroupListRequest request = new GroupListRequest();
		request.setGroupId(groupId);
		request.setMuteType(String.valueOf(muteType));
		// The type is fixed at 5 for every mute request, while muteType is sent twice, once as
		// text and once as the relation type.
		request.setType(5);
		request.setMuteIds(muteIds);
		request.setGroupName(groupName);
		request.setSsid(ssid);
		request.setRelationType(muteType);
		MuteGroupMembers command = new MuteGroupMembers(request);
		this.sendCommand(command);
	}

	/**
	 * Returns true when this handler takes the command and false for anything else.
	 */
	@Override
	public boolean handleCommand(BaseCommand cmd) {
		// Server replies are matched on their command code and rebuilt as the specific response
		// class before being handled.
		if (cmd instanceof BAResponse) {
			BAResponse res = (BAResponse) cmd;
			switch (res.getCmdCode()) {
				// Codes 409 and 456 update member rows, and 803 carries a pushed notice that is
				// decoded further in handleNotifyResponse.
				case 409:
					this.saveUserAdminFlag(new BAResponseGSM(res));
					return true;
				case 456:
					this.saveUserNickname(new BAResponseGSMN(res));
					return true;
				case 803:
					this.handleNotifyResponse(res);
					return true;
				// Only the group list is checked with isCorrect; the other codes are passed on
				// without any check.
				case 400:
					BAResponseGLT lst = new BAResponseGLT(res);
					if (lst.isCorrect())
						this.saveGroupList(lst);
					return true;
				case 401:
					this.saveCreatedGroup(new BAResponseGCT(res));
					return true;
				case 402:
					this.onGroupExited(new BAResponseGET(res));
					return true;
				case 403:
					this.onGroupRenamed(new BAResponseGMF(res));
					return true;
				case 404:
					this.onGroupDeleted(new BAResponseGDT(res));
					return true;
				case 405:
					this.saveGroupInfo(new BAResponseGGI(res));
					return true;
				// Code 406 only tells the listener the group is gone, without touching the local
				// table.
				case 406:
					this.onGroupDismissed(new BAResponseGST(res).getGroupID());
					return true;
				case 407:
					this.onGroupOwnerChanged(new BAResponseGUO(res));
					return true;
				case 413:
					this.onGroupSetting(new BAResponseGSN(res));
					return true;
				case 414:
					this.onGroupNoticeChanged(new BAResponseGGN(res));
					return true;
				case 412:
					this.onGroupNameChangedNotify(new BAResponseGGMF(res));
					return true;
				case 416:
					this.saveGroupRelations(new BAResponseGLU(res));
					return true;
				case 417:
					this.onUsersAdded(new BAResponseGIU(res));
					return true;
				case 418:
					this.onUsersRemoved(new BAResponseGRU(res));
					return true;
			}
		} else if (cmd instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
			// Outgoing request commands with these codes are claimed with true and nothing else is
			// done; 406, 409, 412, 456 and 803 are not in the list and fall through to false.
			switch (((com.bellelin.basdk.cmd.request.BaseCommand) cmd).getCmdCode()) {
				case 400:
				case 401:
				case 402:
				case 403:
				case 404:
				case 405:
				case 407:
				case 413:
				case 414:
				case 416:
				case 417:
				case 418:
					return true;
			}
		}
		return false;
	}

	/**
	 * Writes the admin flag into ExtData of each listed member's row in this group, one update per
	 * user.
	 */
	public void saveUserAdminFlag(BAResponseGSM m) {
		String where = "PARENTID=? and TYPE=? and USERID=?";
		String[] params = {m.getGroupID(), "3", ""};
		// The same params array is reused, and only the user slot changes on each pass, e.g. the
		// group id, "3" and then each uid.
		for (String uid : m.getUserList()) {
			params[2] = uid;
			ContentValues v = new ContentValues();
			v.put("ExtData", m.isAdmin() ? "1" : "0");
			this.context.getContentResolver().update(BAProvider.UserRelations.contentUri, v, where, params);
		}
		this.listener.onGroupManagerSet(m);
	}

	/**
	 * Reply 456 stores the nickname in ExtData1 of one member row matched by group, type "3" and
	 * user id.
	 */
	public void saveUserNickname(BAResponseGSMN m) {
		String where = "PARENTID=? and TYPE=? and USERID=?";
		String[] params = {m.getGroupID(), "3", m.getUserID()};
		ContentValues v = new ContentValues();
		v.put("ExtData1", m.getNickName());
		this.context.getContentResolver().update(BAProvider.UserRelations.contentUri, v, where, params);
		this.listener.onGroupNickNameSet(m);
	}

	/**
	 * Uses the same ExtData1 column as saveUserNickname but for pushed "NNN" notices, and reports
	 * through a separate listener callback.
	 */
	public void saveUserNicknameNotify(BAResponseGSMNI m) {
		String where = "PARENTID=? and TYPE=? and USERID=?";
		String[] params = {m.getGroupId(), "3", m.getUserId()};
		ContentValues v = new ContentValues();
		v.put("ExtData1", m.getNickName());
		this.context.getContentResolver().update(BAProvider.UserRelations.contentUri, v, where, params);
		this.listener.onGroupNickNameSetInfo(m);
	}

	/**
	 * Reply 412 changes nothing locally; it forwards the response to the listener's
	 * onShieldListFetched.
	 */
	public void onGroupNameChangedNotify(BAResponseGGMF m) {
		this.listener.onShieldListFetched(m);
	}

	/**
	 * Used both for reply 406 and from removeGroup, so the listener gets the same callback whether
	 * or not local rows were deleted.
	 */
	public void onGroupDismissed(String gid) {
		this.listener.onExitedGroupNotice(gid);
	}


	/**
	 * The first parameter names the notice type, and unknown types are ignored.
	 */
	private void handleNotifyResponse(BAResponse e) {
		String type = e.getParam(0);
		if (type.equals("EGC")) {
			BAResponseNTE_GROUP_EGC create = new BAResponseNTE_GROUP_EGC(e);
			// Most branches acknowledge the notice before applying it locally. "NNC" only sends
			// the ack, while "NNN" and "MUTE" send no ack.
			this.sendAck(create.getAck());
			this.saveGroup(create.getGroup());
		} else if (type.equals("EUA")) {
			BAResponseNTE_GROUP_EUA join = new BAResponseNTE_GROUP_EUA(e);
			this.sendAck(join.getAck());
			this.saveGroupUsers(join.getGroupID(), join.getUserIDs(), join.getUserNames());
		} else if (type.equals("NUA")) {
			BAResponseNTE_GROUP_NUA join = new BAResponseNTE_GROUP_NUA(e);
			this.sendAck(join.getAck());
			this.saveGroup(join.getGroup());
		} else if (type.equals("ERA")) {
			BAResponseNTE_GROUP_ERA deletedUsers = new BAResponseNTE_GROUP_ERA(e);
			this.sendAck(deletedUsers.getAck());
			this.onUsersRemovedFromGroup(deletedUsers.getGroupID(), deletedUsers.getUserIDs());
		} else if (type.equals("NRA")) {
			BAResponseNTE_GROUP_NRA delete = new BAResponseNTE_GROUP_NRA(e);
			this.sendAck(delete.getAck());
			this.removeGroup(delete.getGroupID());
		} else if (type.equals("EGM")) {
			BAResponseNTE_GROUP_EGM modify = new BAResponseNTE_GROUP_EGM(e);
			this.sendAck(modify.getAck());
			this.handleGroupMemberModify(modify);
		} else if (type.equals("EGT")) {
			BAResponseNTE_GROUP_EGT transfer = new BAResponseNTE_GROUP_EGT(e);
			this.sendAck(transfer.getAck());
			this.updateGroupOwner(transfer.getGroupID(), transfer.getOwnerID(), transfer.getSsid());
		} else if (type.equals("EGF")) {
			BAResponseNTE_GROUP_EGF f = new BAResponseNTE_GROUP_EGF(e);
			this.sendAck(f.getAck());
			this.removeGroup(f.getGroupID());
		} else if (type.equals("NNC")) {
			BAResponseNTE_GROUP_NNC notice = new BAResponseNTE_GROUP_NNC(e);
			this.sendAck(notice.getAck());
		} else if (type.equals("NRO")) {
			BAResponseNTE_GROUP_NRO nro = new BAResponseNTE_GROUP_NRO(e);
			this.sendAck(nro.getAck());
			this.updateUsersAdmin(nro.getGroupID(), nro.getUserIDs(), nro.isSetMgr());
		} else if (type.equals("NNN")) {
			BAResponseGSMNI nni = new BAResponseGSMNI(e);
			this.saveUserNicknameNotify(nni);
		} else if (type.equals("MUTE")) {
			BAResponseGMUTE resGroupMute = new BAResponseGMUTE(e);
			this.saveGroupMute(resGroupMute.getMuteIds(), resGroupMute.getGroupID(), resGroupMute.getMuteType());
		}
	}

	/**
	 * Decides what a group-change notice does by whether the group is stored and whether its
	 * status is 1.
	 */
	private void handleGroupMemberModify(BAResponseNTE_GROUP_EGM modify) {
		BAGroup currentGroup = BADataHelper.getGroupById(context, modify.getGroup().getID());
		// Status 1 with no local row sends requestDeleteGroup for the group; a local row with any
		// other status is removed.
		if (currentGroup == null && modify.getStatus() == 1) {
			this.requestDeleteGroup(modify.getGroup().getID());
		} else if (currentGroup != null && modify.getStatus() != 1) {
			// Every other case, including a stored group with status 1, and a missing group with a
			// status other than 1, goes to updateGroupFields; in the second case the update
			// matches no row, but the listener is still notified.
			this.removeGroup(modify.getGroup().getID());
		} else {
			this.updateGroupFields(modify.getGroup());
		}
	}

	/**
	 * Adds the pushed user ids as members of the stored group and hands both ids and names to the
	 * listener.
	 */
	@Override
	public void saveGroupUsers(String groupID, List<String> uids, List<String> names) {
		BADataHelper.addGroupMembers(this.context, BADataHelper.getGroupById(context, groupID), uids);
		this.listener.onGroupAddMembersNotice(groupID, uids, names);

	}

	/**
	 * Inserts without checking for an existing row, unlike saveGroupInfo, and is used for both
	 * "EGC" and "NUA" notices.
	 */
	@Override
	public void saveGroup(BAGroup group) {
		BADataHelper.insertGroup(this.context, group);
		this.listener.onJoinGroup(group);
	}

	/**
	 * Deletes the group with its relations and then raises onExitedGroupNotice, for "NRA", "EGF",
	 * a status change in "EGM" and the case where the current user is removed.
	 */
	@Override
	public void removeGroup(String groupID) {
		BADataHelper.deleteGroupAndRelations(this.context, groupID);
		this.listener.onExitedGroupNotice(groupID);
	}

	/**
	 * When only other members are removed, just their relation rows are deleted, and the listener
	 * gets onGroupMembersRemovedNotice. In the self-removal case it gets onExitedGroupNotice instead.
	 */
	@Override
	public void onUsersRemovedFromGroup(String gid, List<String> ids) {
		// the logged-in user was removed: drop the whole group locally
		if (ids.contains(SdkManager.getInstance().getLoginInfo().getUserID())) {
			// Returning here skips removeGroupMembers and onGroupMembersRemovedNotice.
			this.removeGroup(gid);
			return;
		}
		BADataHelper.removeGroupMembers(context, BADataHelper.getGroupById(context, gid), ids);
		this.listener.onGroupMembersRemovedNotice(gid, ids);
	}

	/**
	 * Overwrites only name, description, flag, note and picture in the stored row, and leaves
	 * owner, counts and the other columns as they are.
	 */
	@Override
	public void updateGroupFields(BAGroup group) {
		String where = "_id=?";
		String[] params = {group.getID()};
		ContentValues v = new ContentValues();
		v.put("NAME", group.getName());
		v.put("DESC", group.getDesc());
		v.put("FLAG", group.getFlag());
		v.put("NOTE", group.getNote());
		v.put("PIC", group.getPic());
		this.context.getContentResolver().update(BAProvider.Groups.contentUri, v, where, params);
		this.listener.onGroupInfoUpdated(group);
	}

	/**
	 * Sets the owner id and SSID of the group row from an "EGT" notice; a group with no local row
	 * is left untouched, but the listener is still told.
	 */
	@Override
	public void updateGroupOwner(String gid, String ownerID, String ssid) {
		String where = "_id=?";
		String[] params = {gid};
		ContentValues v = new ContentValues();
		v.put("OWNERID", ownerID);
		v.put("SSID", ssid);
		this.context.getContentResolver().update(BAProvider.Groups.contentUri, v, where, params);
		this.listener.onGroupOwnerChangeNotice(gid, ownerID, ssid);
	}

	/**
	 * Same ExtData admin flag as saveUserAdminFlag, written for "NRO" notices with one update per
	 * user id.
	 */
	@Override
	public void updateUsersAdmin(String gid, List<String> ids, boolean setAdmin) {
		String where = "PARENTID=? AND USERID=? and TYPE=?";
		for (String id : ids) {
			String[] args = {gid, id, String.valueOf("3")};
			ContentValues values = new ContentValues();
			values.put("ExtData", setAdmin ? "1" : "0");
			this.context.getContentResolver().update(BAProvider.UserRelations.contentUri, values, where, args);
		}
		this.listener.onGroupManagersChanged(gid, ids, setAdmin);
	}

	/**
	 * Passes the mute data to BADataHelper.setMemberExtData2 and then to the listener, in that
	 * order.
	 */
	@Override
	public void saveGroupMute(String muteIds, String groupID, String muteType) {
		BADataHelper.setMemberExtData2(this.context, muteIds, groupID, muteType);
		this.listener.onGroupMuted(muteIds, groupID, muteType);
	}

	/**
	 * Has no body; initialize is its only caller here.
	 */
	public void onReady() {

	}
}
