/*
 * Keeps router.headsetProfile in step with the Bluetooth HEADSET profile proxy, which ScoCheckTask
 * uses to query SCO audio; connect and disconnect callbacks for other profiles are only logged.
 */
package tb.mtgengine.mtg.util.audioroute;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import tb.mtgengine.mtg.util.MTGLOG;

final class HeadsetProfileListener implements BluetoothProfile.ServiceListener {
    final AudioRouter router;

    HeadsetProfileListener(AudioRouter owner) {
        router = owner;
    }

    @Override
    public final void onServiceConnected(int profileType, BluetoothProfile profile) {
        MTGLOG.info("[ARoute]" + ("onServiceConnected " + profileType + " =? headset(" + "1" + ")"));
        if(profileType == BluetoothProfile.HEADSET) {
            MTGLOG.info("[ARoute]" + ("on BT service connected: " + profileType + " " + profile));

            router.headsetProfile = (BluetoothHeadset)profile;
        }
    }

    @Override
    public final void onServiceDisconnected(int profileType) {
        MTGLOG.info("[ARoute]" + ("onServiceDisconnected " + profileType + " =? headset(" + "1" + ")"));
        if(profileType == BluetoothProfile.HEADSET) {
            MTGLOG.info("[ARoute]" + ("on BT service disconnected: " + profileType));

            // Queued message-30 rechecks and the SCO check are cancelled before the proxy is
            // cleared; a ScoCheckTask run that still happens finds headsetProfile null and only
            // logs.
            if(router.scoHandler != null && router.scoHandler.hasMessages(30)) {
                router.scoHandler.removeMessages(30);
            }

            router.cancelScoCheck();
            router.headsetProfile = null;
        }
    }
}
