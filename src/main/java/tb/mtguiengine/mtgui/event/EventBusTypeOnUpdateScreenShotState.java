package tb.mtguiengine.mtgui.event;

/**
 *  @ class: 共享状态变化，需要刷新是否允许截屏
 */
public class EventBusTypeOnUpdateScreenShotState {
}
