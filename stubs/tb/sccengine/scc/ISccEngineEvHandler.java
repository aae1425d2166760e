// Stand-in for the call media engine's event handler (native engine, cannot be had): the
// callbacks the app overrides, with empty bodies; subclasses call super.
package tb.sccengine.scc;

public class ISccEngineEvHandler {
    public void onJoinRoom(long roomId, int uid, int result) {
    }

    public void onRoomReady() {
    }

    public void onLeaveRoom(int reason) {
    }

    public void onUserJoin(int uid, String name, String extra) {
    }

    public void onUserLeave(int uid, int reason) {
    }

    public void onUserAudioStart(int uid) {
    }

    public void onUserAudioStop(int uid) {
    }

    public void onUserVideoStart(int uid, String sourceId) {
    }

    public void onUserVideoStop(int uid, String sourceId) {
    }

    public void onUserAudioVolumeIndication(int uid, int volume) {
    }
}
