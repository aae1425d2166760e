/*
 * Declares the operations the SDK's service offers and a Stub base class that a service extends to
 * provide them. Every method declares RemoteException. Most return an int, four return a boolean
 * state, three return nothing and getLoginInfo returns a BALoginInfo. The Stub is itself the
 * Binder: its constructor registers it under DESCRIPTOR, asBinder returns it, and asInterface
 * recovers it from an IBinder by the same descriptor. Stub implements none of the service methods,
 * so a concrete service must supply all of them.
 */
package com.bellelin.basdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAFriendMsg;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupCreator;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAUser;
import java.util.List;

/**
 * The SDK service's interface, as BAIMManager calls it. The service runs in the app's process, so
 * its Stub is a local Binder that hands out itself.
 */
public interface BAIMainService extends IInterface {
    /**
     * The int results are whatever the implementing service returns. Nothing in this interface
     * gives them a meaning or a range.
     */
    int addCollect(BACollect collection) throws RemoteException;
    int fetchCollects() throws RemoteException;
    int removeCollect(String collectId) throws RemoteException;
    int getMessageCode(String password, String domainName) throws RemoteException;
    int setOnline(boolean online) throws RemoteException;
    int getOrgState() throws RemoteException;
    /**
     * targetType is an int chosen by the caller and applies to every id in targetIds. props and
     * body are passed as strings.
     */
    int sendMessageToTargets(int targetType, List<String> targetIds, String props, String body) throws RemoteException;
    int sendGroupNotice(String noticeTitle, String viewUrl, String body) throws RemoteException;
    int uploadAttachment(String receiverId, String receiverType, String uri, String tag) throws RemoteException;
    /**
     * One of the three void operations. No result comes back, so a caller learns of a failure only
     * through RemoteException or later state.
     */
    void resetSession() throws RemoteException;
    int setGroupAdmins(String groupID, List<String> memberIDs, boolean isAdmin) throws RemoteException;
    int setGroupNickname(String groupID, String userID, String nickname) throws RemoteException;
    int setMessageType(String status, int isSignIn) throws RemoteException;
    int syncGroupMembers(String friendID) throws RemoteException;
    /**
     * Takes the group both by id and by name, together with the user, the ssid, a muteId and an
     * int muteType.
     */
    int muteGroupMember(String userId, String ssid, String groupId, String groupName, String muteId, int muteType) throws RemoteException;
    int markRead(String currentChatID, boolean isActive) throws RemoteException;
    int refreshToken() throws RemoteException;
    int login(BALoginParams params) throws RemoteException;
    /**
     * These boolean queries, along with isUpdatingOrg, return state directly instead of an int
     * code.
     */
    boolean isLoggedIn() throws RemoteException;
    boolean isOnline() throws RemoteException;
    boolean isReady() throws RemoteException;
    int getUnreadCount() throws RemoteException;
    int getNetworkState() throws RemoteException;
    int getEntireOrg() throws RemoteException;
    boolean isUpdatingOrg() throws RemoteException;
    /**
     * Takes only a message id, unlike sendMessageToUser and sendMessageToGroup, which take the
     * message object.
     */
    int sendNormalMessage(String msgID) throws RemoteException;
    int sendMessageToUser(BAMessage message, BAUser user) throws RemoteException;
    int sendMessageToGroup(BAMessage message, String groupID) throws RemoteException;
    int sendGroupMessage(String msgID) throws RemoteException;
    BALoginInfo getLoginInfo() throws RemoteException;
    int addContacts(List<String> users) throws RemoteException;
    int logout() throws RemoteException;
    int getVersion() throws RemoteException;
    int sendCustomMessage(String userID, String alias) throws RemoteException;
    int updateMessage(String userId, String password) throws RemoteException;
    int getUserStatus(String userId) throws RemoteException;
    void reloadSettings() throws RemoteException;
    int changePassword(String oldPassword, String newPassword) throws RemoteException;
    int getTotalCount() throws RemoteException;
    int disconnect() throws RemoteException;
    int createGroup(BAGroupCreator group) throws RemoteException;
    int fetchGroupMembers(String groupID) throws RemoteException;
    /**
     * Unlike addMembers below, this takes no owner argument.
     */
    int addGroupMembers(String groupID, List<String> users) throws RemoteException;
    int deleteContacts(String groupID, List<String> users) throws RemoteException;
    int transferGroupOwner(String groupID, String ownerID) throws RemoteException;
    int quitGroup(String groupID) throws RemoteException;
    int getGroupInfo(String groupID) throws RemoteException;
    int renameGroup(String groupID, String name) throws RemoteException;
    int saveGroup(BAGroup group) throws RemoteException;
    int clearCache() throws RemoteException;
    int sendGroupMessageRead(String msgID) throws RemoteException;
    int sendMessageRead(BANormalMsg message) throws RemoteException;
    int addToFriendGrouping(String groupingID, List<String> friendIDs) throws RemoteException;
    int deleteFriendGrouping(String groupingID) throws RemoteException;
    int createFriendGrouping(String name) throws RemoteException;
    int addMembers(String groupID, String owner, List<String> users) throws RemoteException;
    int sendTextRecord(String email, String name, String phone, String birthday, String location) throws RemoteException;
    int updateGroupMember(String msgID, String userID, String name) throws RemoteException;
    int sendFriendMessage(BAFriendMsg msg) throws RemoteException;
    int sendAvCommand(BAAVCmd cmd) throws RemoteException;
    int replyAVCmd(BAAVCmd cmd) throws RemoteException;
    int removeFromFriendGrouping(String groupingID, List<String> friendIDs) throws RemoteException;
    int renameFriendGrouping(String groupingID, String name) throws RemoteException;
    int sendGroupAVCmd(BAAVCmd cmd) throws RemoteException;
    int sendAudioRecord(String name, String phoneId, String phone, String email, String remark) throws RemoteException;
    int sendFullRecord(String nickName, String avatar, String sign, String email, String tel, String remark) throws RemoteException;
    int sendPhotoRecord(String title, String content, String date, String remark) throws RemoteException;
    int sendLocalRecord(String title, String url, String img, String body, int behavior) throws RemoteException;
    int setRecordRead(String jidName, String jidAlias) throws RemoteException;
    int revokeMessage(BARevokeMsg msg) throws RemoteException;
    void clearUnread() throws RemoteException;

    /**
     * Abstract: it supplies only the binding plumbing and leaves every operation above to the
     * subclass.
     */
    abstract class Stub extends Binder implements BAIMainService {
        /**
         * Used both to register and to look up. The two uses must match, or asInterface returns
         * null for the service's own binder.
         */
        private static final String DESCRIPTOR = "com.bellelin.basdk.service.BAIMainService";

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, which is what lets
            // queryLocalInterface return it.
            attachInterface(this, DESCRIPTOR);
        }

        public static BAIMainService asInterface(IBinder binder) {
            // A null binder gives null. Otherwise queryLocalInterface returns the object attached
            // under DESCRIPTOR only for a binder in this process. A binder from another process,
            // or one with another descriptor, yields null, because no proxy class is declared
            // here.
            return binder == null ? null : (BAIMainService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // Returns this, so asInterface on the result gets the same object back.
            return this;
        }
    }
}
