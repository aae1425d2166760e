package tb.mtguiengine.mtgui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A meeting user. status bits: 0x4 audio open, 0x10 audio opened without permission, 0x80 hand
 * up, 0x100 app in background; permission bits: 0x1 audio, 0x2 video, 0x8 whiteboard, 0x10
 * screen share. userType 2 is an assistant, clientType 3 a live-stream viewer.
 */
public class MtgUser {
    public int uid;
    public String userName;
    public String displayName;
    public byte clientType;
    public byte userType;
    public int status;
    public int permission;
    public int reqPermission;
    public long handUpTime;
    public List<MtgUserVideo> vctVideoInfo = new ArrayList<>();

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<MtgUserVideo> getVctVideoInfo() {
        return vctVideoInfo;
    }

    public MtgUserVideo getVideoInfoBySourceId(String sourceId) {
        for (MtgUserVideo video : vctVideoInfo) {
            if (video.sourceID != null && video.sourceID.equals(sourceId)) {
                return video;
            }
        }
        return null;
    }

    public boolean isAudioEnabled() {
        return (status & 4) != 0;
    }

    public boolean hasPermissionAudio() {
        return (permission & 1) != 0;
    }

    public boolean hasPermissionVideo() {
        return (permission & 2) != 0;
    }

    /** Any of the user's video sources is open. */
    public boolean hasVideoEnable() {
        for (MtgUserVideo video : vctVideoInfo) {
            if (video.isVideoEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHandsUp() {
        return (status & 0x80) != 0;
    }

    public boolean isAppEnterBackGround() {
        return (status & 0x100) != 0;
    }

    public boolean isAssister() {
        return userType == 2;
    }

    public boolean isLiveUser() {
        return clientType == 3;
    }

    public void clear() {
        uid = 0;
        userName = null;
        displayName = null;
        clientType = 0;
        userType = 0;
        status = 0;
        permission = 0;
        reqPermission = 0;
        handUpTime = 0;
        vctVideoInfo.clear();
    }
}
