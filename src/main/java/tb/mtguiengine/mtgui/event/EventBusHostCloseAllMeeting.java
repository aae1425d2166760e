package tb.mtguiengine.mtgui.event;

/**
 *  @ class: 主持人批量关闭子会议室
 */
public class EventBusHostCloseAllMeeting {
}
