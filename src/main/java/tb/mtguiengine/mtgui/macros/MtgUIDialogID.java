/*
 * Integer ids naming the dialogs the meeting UI can show. They range from permission requests and
 * reconnect prompts to whiteboard, screen-share and grouping-meeting dialogs.
 */
package tb.mtguiengine.mtgui.macros;

public class MtgUIDialogID {
    /**
     * All values are distinct and run from 0x01 to 0x1E, with 0x0E skipped. Switching on an id
     * therefore selects exactly one dialog.
     */
    public static final int DLG_ID_REQ_AUDIO_PERMISSION              = 0x01; //申请音频权限
    public static final int DLG_ID_REQ_VIDEO_PERMISSION              = 0x02; //申请视频权限
    public static final int DLG_ID_CANCEL_REQ_AUDIO                  = 0x03; //取消音频申请
    public static final int DLG_ID_CANCEL_REQ_VIDEO                  = 0x04; //取消视频申请
    public static final int DLG_ID_RECONNECT                         = 0x05; //重新连接提示
    public static final int DLG_ID_RECONNECT_WAITTING                = 0x06; //重新登录
    public static final int DLG_ID_KICKOUT                           = 0x07; //被踢出房间
    /**
     * This id carries the same comment as the one above but has its own value, so code can tell
     * the two kick-out cases apart.
     */
    public static final int DLG_ID_KICKOUT_BYHOST                    = 0x08; //同上
    public static final int DLG_ID_LEAVE_MEETING                     = 0x09; //离开会议
    public static final int DLG_ID_CLOSE_MEETING                     = 0x0A; //结束会议
    /**
     * One id covers both the host and the server closing the meeting, so both paths lead to the
     * same dialog.
     */
    public static final int DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER    = 0x0B; //主持人结束会议；服务器结束会议
    public static final int DLG_ID_DISCONNECT_DUPLICATE_UID          = 0x0C; //相同uid登录踢掉断开
    public static final int DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION = 0x0D; //申请音视频设备权限
    public static final int DLG_ID_WB_CLEAR_ALL                      = 0x0F; //白板清空
    public static final int DLG_ID_WB_CLOSE                          = 0x10; //白板关闭
    public static final int DLG_ID_MAX_ATTENDEES_IN_ROOM             = 0x11; //会议超限
    public static final int DLG_ID_APP_KEY_LICENSE_EXPIRE            = 0x12; //appkey或授权许可过期
    public static final int DLG_ID_APP_FLOAT_WINDOW_PERMISSION       = 0x13; //检查悬浮窗权限
    public static final int DLG_ID_START_SHARE                       = 0x14; //开始共享屏幕
    public static final int DLG_ID_VIDEO_FULL                        = 0x15; //摄像头占用
    public static final int DLG_ID_AUDIO_FULL                        = 0x16; //麦克风占用

    /**
     * The ids from here on relate to grouping meetings and host-help invitations, continuing the
     * sequence at 0x17.
     */
    public static final int DLG_ID_GROUPING_MEETING_EXIT             = 0x17;//分组会议退出
    public static final int DLG_ID_GROUPING_MEETING_LEAVE            = 0x18;//分组会议离开
    public static final int DLG_ID_INVITE_GROUPING_MEETING           = 0x19;//申请分组会议主持人
    public static final int DLG_ID_JOIN_GROUPING_MEETING             = 0x1A;//加入会议室
    public static final int DLG_ID_INVITE_HOST_HELP                  = 0x1B;//Host invite help
    public static final int DLG_ID_INVITE_HOST_HELP_REJECT           = 0x1C;//Host help rejected
    public static final int DLG_ID_INVITE_HOST_EXIST                 = 0x1D;//Have host exist
    /**
     * This is the highest id, 0x1E, so the next free value is 0x1F.
     */
    public static final int DLG_ID_IM_USER_KICKED_OFF                = 0x1E;//IM User Kicked Off
}
