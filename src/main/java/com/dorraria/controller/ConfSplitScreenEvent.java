package com.dorraria.controller;

/**
 * What the split screen holds: the shown content module's split type (0 none, 4 whiteboard,
 * 8 document, 16 sharing) in the second pane, and the video count in the first. It gives the
 * SplitScreenLayout mode for them.
 */
public class ConfSplitScreenEvent {
    private int splitType = 0;
    private int videoCount = 0;

    public void setSplitType(int splitType) {
        this.splitType = splitType;
    }

    public int getSplitType() {
        return splitType;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public boolean hasFirstContent() {
        return videoCount > 0;
    }

    public int getSecondContentCount() {
        return splitType != 0 ? 1 : 0;
    }

    public boolean isSecondContentActive() {
        return splitType != 0;
    }

    /** 2 conference info only, 4 videos only, 3 content only, 18 videos left of the content. */
    public int getSplitMode() {
        if (hasFirstContent()) {
            return isSecondContentActive() ? 18 : 4;
        }
        return isSecondContentActive() ? 3 : 2;
    }
}
