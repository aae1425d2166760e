package tb.mtguiengine.mtgui.event;

/**
 *  @ class: 聊天账号在别处登录，被踢下线
 */
public class EventBusIMKicked {
}
