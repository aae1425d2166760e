package tb.mtgengine.mtg;

/**
 * Stand-in (native meeting engine): server-recording events; the app overrides what it needs.
 */
public class IMtgSvrRecordEvHandler {
    public void onSvrRecordStart() {
    }

    public void onSvrRecordPause() {
    }

    public void onSvrRecordResume() {
    }

    public void onSvrRecordStop() {
    }
}
