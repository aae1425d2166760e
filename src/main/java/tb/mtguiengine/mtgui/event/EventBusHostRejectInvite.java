package tb.mtguiengine.mtgui.event;

/**
 *  @ class: 对方拒绝邀请申请主持人
 */
public class EventBusHostRejectInvite {
}
