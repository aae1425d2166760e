package tb.mtguiengine.mtgui.event;

/**
 *  @ class: 直播转码状态变化
 */
public class EventBusOnLiveTranscoding {
}
