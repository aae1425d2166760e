/*
 * Steps that write group changes to storage and report them, keyed by group id strings.
 */
package com.bellelin.basdk.listener;

import com.bellelin.basdk.data.BAGroup;
import java.util.List;

/**
 * The group handler's steps that store a group change and report it.
 */
public interface GroupListener {
    /**
     * Member ids and names arrive as two separate lists, not as pairs.
     */
    void saveGroupUsers(String groupID, List<String> uids, List<String> names);
    void saveGroup(BAGroup group);
    void removeGroup(String groupID);
    void onUsersRemovedFromGroup(String gid, List<String> ids);
    void updateGroupFields(BAGroup group);
    void updateGroupOwner(String gid, String ownerID, String ssid);
    /**
     * One boolean applies to every id in the list.
     */
    void updateUsersAdmin(String gid, List<String> ids, boolean setAdmin);
    void saveGroupMute(String muteIds, String groupID, String muteType);
}
