/*
 * Wraps one application Context in a process-wide singleton that registers broadcast receivers by
 * action, sends broadcasts and watches phone call state. Each register method wraps an
 * IBroadcastModuleReceiver in a BroadcastReceiver, stores the pair in mReceivers under its action
 * and registers it with the stored Context. The unregister methods find the entry by action,
 * remove it and unregister its receiver. The map holds one entry per action, so registering an
 * action a second time replaces the first entry, and only the later receiver can then be
 * unregistered through this class.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public final class MtgBroadcastModule {

    /**
     * Keyed by intent action; local and ordinary receivers share this one map.
     */
    private final HashMap<String, BroadcastInfo> mReceivers = new HashMap<>();
    /**
     * Created on first use by getBroadCastInstance and kept for the life of the process.
     */
    static MtgBroadcastModule msBroadcastInstance = null;
    private Context mContext;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Exceptions from the telephony call, such as a missing permission, are logged, and the
     * listener is then not stored for later removal.
     */
    public void registerPhoneStateListener(PhoneStateListener listener) {
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            mPhoneStateListener = listener;
        } catch (Exception e) {
            LocalTRCLOG.error("unable to create PhoneStateListener," + e);
        }
    }

    /**
     * LISTEN_NONE stops all callbacks to the stored listener; if the call throws, the field keeps
     * the listener so a later call can try again.
     */
    public void unRegisterPhoneStateListener() {
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        } catch (Exception e) {
            LocalTRCLOG.error("no permission," + e);
        }
    }

    /**
     * Stored under CONNECTIVITY_ACTION, so it is undone with unregisterConnectivityReceiver or
     * unregisterReceiver with that action.
     */
    public void registerConnectivityReceiver(IBroadcastModuleReceiver listener) {
        registerReceiver(listener, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void unregisterConnectivityReceiver() {
        unregisterReceiver(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * The listener is captured by the anonymous receiver; a null listener is allowed and makes
     * every delivery a no-op.
     */
    public void registerReceiver(IBroadcastModuleReceiver listener, String action) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.onReceive(context, intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        mReceivers.put(action, new BroadcastInfo(listener, broadcastReceiver));
        mContext.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * An action that was never registered, or was already removed, returns without touching the
     * Context.
     */
    public void unregisterReceiver(String action) {
        BroadcastInfo broadcastInfo = mReceivers.remove(action);
        if (broadcastInfo == null) {
            return;
        }
        BroadcastReceiver receiver = broadcastInfo.receiver;
        if (receiver == null) {
            return;
        }
        mContext.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public void sendBroadcast(Intent intent, String receiverPermission) {
        mContext.sendBroadcast(intent, receiverPermission);
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        mContext.sendOrderedBroadcast(intent, receiverPermission);
    }

    /**
     * Same wrapping as registerReceiver; the entry is stored before registration, so it stays in
     * the map even if registration throws.
     */
    public void registerLocalReceiver(IBroadcastModuleReceiver listener, String action) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.onReceive(context, intent);
                }
            }
        };
        mReceivers.put(action, new BroadcastInfo(listener, broadcastReceiver));
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Registered not exported, so only this app's broadcasts reach it; it must be removed with
        // unregisterLocalReceiver, not unregisterReceiver.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(broadcastReceiver, filter);
        }
    }

    public void unregisterLocalReceiver(IntentFilter filter) {
        // receivers are stored by their action, so look up the filter's action
        BroadcastInfo broadcastInfo = null;
        // Only the filter's first action is used; a null filter or one with no actions does
        // nothing.
        if (filter != null && filter.countActions() > 0) {
            broadcastInfo = mReceivers.remove(filter.getAction(0));
        }
        if (broadcastInfo == null) {
            return;
        }
        BroadcastReceiver receiver = broadcastInfo.receiver;
        if (receiver == null) {
            return;
        }
        mContext.unregisterReceiver(receiver);
    }

    /**
     * setPackage limits delivery to receivers in this app's own package; the method always returns
     * true.
     */
    public boolean sendLocalBroadcast(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
        return true;
    }

    /**
     * Delivers the same way as sendLocalBroadcast, but returns no result.
     */
    public void sendLocalBroadcastSync(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Not synchronized; the first context passed is kept, and context arguments on later calls are
     * ignored.
     */
    public static MtgBroadcastModule getBroadCastInstance(Context context) {
        if (msBroadcastInstance == null) {
            msBroadcastInstance = new MtgBroadcastModule(context);
        }
        return msBroadcastInstance;
    }

    private MtgBroadcastModule(Context context) {
        mContext = context;
    }

    public interface IBroadcastModuleReceiver {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Pairs a listener with its wrapper receiver; only the receiver is read back, when
     * unregistering.
     */
    class BroadcastInfo {
        BroadcastReceiver receiver;
        IBroadcastModuleReceiver listener;

        public BroadcastInfo(IBroadcastModuleReceiver listener, BroadcastReceiver receiver) {
            this.listener = listener;
            this.receiver = receiver;
        }
    }
}
