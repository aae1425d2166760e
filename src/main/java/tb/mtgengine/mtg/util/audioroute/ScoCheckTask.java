/*
 * Repeated check of whether Bluetooth SCO audio is really up. It inspects the first device of the
 * HEADSET profile proxy. While SCO is started but not connected, it restarts SCO, counts the
 * attempt and schedules itself again through router.scheduleScoCheck. A connected result ends the
 * chain without rescheduling, and with no profile proxy the task only logs.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import tb.mtgengine.mtg.util.MTGLOG;

final class ScoCheckTask implements Runnable {
    final AudioRouter router;

    ScoCheckTask(AudioRouter owner) {
        router = owner;
    }

    @Override
    public final void run() {
        AudioRouter audioRouter = router;
        AudioManager audioManager = audioRouter.getAudioManager();
        if(audioRouter.headsetProfile == null) {
            MTGLOG.error("[ARoute]" + "no BT profile connected");
        }
        else {
            boolean scoConnected = false;
            List connectedDevices = audioRouter.headsetProfile.getConnectedDevices();
            // Only the first connected device is inspected; with none, scoConnected stays false
            // and the retry logic below still runs.
            if(connectedDevices.size() > 0) {
                BluetoothDevice device = ((BluetoothDevice)connectedDevices.get(0));
                Object audioOn = null;
                // isAudioOn is looked up by reflection on the headset profile
                try {
                    audioOn = audioRouter.headsetProfile.getClass().getMethod("isAudioOn").invoke(audioRouter.headsetProfile);
                }
                catch(NoSuchMethodException e) {
                    e.printStackTrace();
                }
                catch(IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch(InvocationTargetException e) {
                    e.printStackTrace();
                }

                // SCO counts as connected if either isAudioConnected or the reflective isAudioOn
                // reports it; a failed reflection leaves audioOn null, so only the first test
                // decides.
                if(audioRouter.headsetProfile.isAudioConnected(device) || (audioOn != null && (Boolean) audioOn)) {
                    MTGLOG.info("[ARoute]" + "SCO connected with " + device.getName());
                    scoConnected = true;
                }
                else {
                    MTGLOG.info("[ARoute]" + "SCO is not connected with " + device.getName());
                }
            }
            else {
                MTGLOG.error("[ARoute]" + "no BT device connected.");
            }

            // If SCO is still not connected after five retries, it gives up. The counter is cleared
            // so a later start begins from zero, the listener gets error 503 and routing is reapplied.
            if(!scoConnected && audioRouter.scoRetryCount >= 5) {
                MTGLOG.error("[ARoute]" + "start BT sco timeout, actual routing: " + audioRouter.getActualRouting());
                audioRouter.scoRetryCount = 0;
                if(audioRouter.routingListener != null) {
                    audioRouter.routingListener.onAudioRoutingError(503);
                }

                audioRouter.applyRouting();
                return;
            }

            MTGLOG.info("[ARoute]" + "attemps trying, bt sco started: " + audioRouter.scoStarted + " sco connected: " + scoConnected + " " + audioRouter.scoRetryCount + " times " + audioRouter.scoState + "[" + AudioRouter.scoStateToString(audioRouter.scoState) + "]");

            // When scoStarted is false nothing is rescheduled, so the chain of checks ends here.
            if(((audioRouter.scoStarted) && (!scoConnected))) {
                audioRouter.startBluetoothSco();
                ++audioRouter.scoRetryCount;
                audioRouter.scheduleScoCheck(audioManager);
            }
        }
    }
}
