package tb.mtguiengine.mtgui.event;

/**
 *  @ class: 主持人让分组成员回到主会场
 */
public class EventBusBackHomeMeeting {
}
