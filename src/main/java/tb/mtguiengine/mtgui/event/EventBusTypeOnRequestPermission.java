package tb.mtguiengine.mtgui.event;

/**
 * Asks the meeting activity to check or request a permission: 102 audio, 103 one camera source
 * (sourceID), 104 all local video.
 */
public class EventBusTypeOnRequestPermission {
    public int requestCode;
    public String sourceID;

    public EventBusTypeOnRequestPermission(int requestCode) {
        this(requestCode, null);
    }

    public EventBusTypeOnRequestPermission(int requestCode, String sourceID) {
        this.requestCode = requestCode;
        this.sourceID = sourceID;
    }
}
