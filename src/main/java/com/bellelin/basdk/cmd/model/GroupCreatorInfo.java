/*
 * Builds a read-only snapshot of group-creation settings from a BAGroupCreator and exposes its
 * text values as strings that are never null. The constructor copies each value once. The getters
 * then swap null or empty text for an empty string, so callers can use the results directly. The
 * member list is the only value handed back as stored.
 */
package com.bellelin.basdk.cmd.model;

import android.text.TextUtils;

import com.bellelin.basdk.data.BAGroupCreator;
import com.bellelin.basdk.data.BAUser;

import java.util.List;

public class GroupCreatorInfo {

    private String groupName;
    private String description;
    private String groupTag;
    private String creatorId;
    private String groupCount;

    private String groupNotice;

    private List<BAUser> members;
    private String groupPic;

    public GroupCreatorInfo(BAGroupCreator configWrapper) {
        // Concatenating with an empty string turns whatever getCreatorId returns into text, so a
        // value of 42 becomes "42"; the group count is converted the same way.
        this.creatorId = configWrapper.getCreatorId() + "";
        this.description = configWrapper.getDescription();
        this.groupName = configWrapper.getGroupName();
        this.groupPic = configWrapper.getGroupPic();
        this.groupNotice = configWrapper.getGroupNotice();
        this.groupCount = configWrapper.getGroupCount() + "";
        this.groupTag = configWrapper.getGroupTag();
        // Stores the same list reference the wrapper returns; it may be null, and getMembers hands
        // it back without any empty fallback.
        this.members = configWrapper.getMembers();
    }

    public String getGroupName() {
        // TextUtils.isEmpty is true for both null and zero-length text, so either case returns the
        // empty string here and in the getters below.
        if (TextUtils.isEmpty(groupName)) {
            return "";
        } else {
            return groupName;
        }
    }

    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            return "";
        } else {
            return description;
        }
    }

    public String getGroupTag() {
        if (TextUtils.isEmpty(groupTag)) {
            return "";
        } else {
            return groupTag;
        }
    }

    public String getGroupNotice() {
        if (TextUtils.isEmpty(groupNotice)) {
            return "";
        } else {
            return groupNotice;
        }
    }

    public String getCreatorId() {
        if (TextUtils.isEmpty(creatorId)) {
            return "";
        } else {
            return creatorId;
        }
    }

    public String getGroupCount() {
        if (TextUtils.isEmpty(groupCount)) {
            return "";
        } else {
            return groupCount;
        }
    }

    public List<BAUser> getMembers() {
        return members;
    }

    public String getGroupPic() {
        if (TextUtils.isEmpty(groupPic)) {
            return "";
        } else {
            return groupPic;
        }
    }

}
