package com.bellelin.imm.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.imm.R;

/**
 * Posts a notification for each received message (one per chat, the latest shown) while new
 * message alerts are on; a tap opens the app.
 */
public class BANotificationService extends Service {

    /** The channel IMApplication creates. */
    static final String CHANNEL_ID = "1";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra = intent.getSerializableExtra("msg");
            if (extra instanceof BAMessage && BAIMManager.getInstance().isNotifyEnabled()) {
                postNotification((BAMessage) extra);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.msgReceived");
        filter.addAction("com.bellelin.imm.GMsgReceived");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void postNotification(BAMessage message) {
        String chatId = message instanceof BAGroupMsg ? ((BAGroupMsg) message).getGroupID() : message.getFromID();
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(message.getFromName()) ? getString(R.string.im_new_message) : message.getFromName())
                .setContentText(message.getSubject())
                .setAutoCancel(true);
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(String.valueOf(chatId).hashCode(), builder.build());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
