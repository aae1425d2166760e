package com.bellelin.basdk.data;

import java.util.List;

/**
 * What a new group is created with: its name, description, notice and first members.
 */
public class BAGroupCreator {
    private String creatorId;
    private String groupName;
    private String description;
    private String groupNotice;
    private String groupPic;
    private String groupTag;
    private int groupCount;
    private List<BAUser> members;

    public void setInfo(String name, String description) {
        this.groupName = name;
        this.description = description;
    }

    /** Leaves the name empty, so that the group gets the server's default name. */
    public void useDefaultName() {
        this.groupName = "";
    }

    /**
     * The fourth argument of BAIMManager.createGroup, where the create screen hands the group's
     * uploaded picture; GroupCreatorInfo carries it as its tag, which the create command (401)
     * sends as prop pic.
     */
    public void setAnnouncement(String announcement) {
        this.groupTag = announcement;
    }

    public void setMembers(List<BAUser> members) {
        this.members = members;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupNotice() {
        return groupNotice;
    }

    public String getGroupPic() {
        return groupPic;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public List<BAUser> getMembers() {
        return members;
    }
}
