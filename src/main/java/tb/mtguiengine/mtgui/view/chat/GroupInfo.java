package tb.mtguiengine.mtgui.view.chat;

public class GroupInfo {
    public int bRoomsOpening;//是否开放讨论
    public int bAutoRoom;//是否自动加入讨论
    public int bToMain;//是否允许自动返回
    public int bNotifyBeforeClose;//是否提醒即将关闭
    public int meetingDuration;//会议时长
    public int countDown;//倒计时
    public long openTimestamp;//分组开启时间戳
    public long closeTimestamp;//分组关闭时间戳
    public int imHost;//是否是主会场
    public int roomLastNum;//分组数量

    public GroupInfo() {
        clear();
    }

    public GroupInfo(int bToMain, long openTimestamp, int bRoomsOpening) {
        this.bRoomsOpening = bRoomsOpening;
        this.bToMain = bToMain;
        this.openTimestamp = openTimestamp;
    }

    public void clear() {
        this.bRoomsOpening = 0;//是否开放讨论
        this.bAutoRoom = 0;//是否自动加入讨论
        this.bToMain = 0;//是否允许自动返回
        this.bNotifyBeforeClose = 0;//是否提醒即将关闭
        this.meetingDuration = 0;//会议时长
        this.countDown = 0;//倒计时
        this.openTimestamp = 0;//分组开启时间戳
        this.closeTimestamp = 0;//分组关闭时间戳
        this.imHost = 0;//是否是主会场
        this.roomLastNum = 0;//分组数量
    }
}
