package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A group whose messages are blocked, and how.
 */
public class BAShield implements Serializable {
    private String groupID;
    private int blockType;

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
