package tb.mtguiengine.mtgui.model;

/**
 * One video source of a meeting user. status bits: 0x8 video open, 0x20 opened without permission
 * (paused), 0x1 closed by the host; permission and reqPermission bit 0x2 is video.
 */
public class MtgUserVideo {
    public int uid;
    public String sourceID;
    public String sourceName;
    public int status;
    public int permission;
    public int reqPermission;

    public String getSourceID() {
        return sourceID;
    }

    public boolean hasPermissionVideo() {
        return (permission & 2) != 0;
    }

    public boolean hasReqPermissionVideo() {
        return (reqPermission & 2) != 0;
    }

    public boolean isVideoEnabled() {
        return (status & 8) != 0;
    }

    /** Video is open and sending (not paused for lack of permission). */
    public boolean hasVideo() {
        return (status & 8) != 0 && (status & 0x20) == 0;
    }
}
