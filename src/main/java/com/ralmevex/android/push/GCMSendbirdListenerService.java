package com.ralmevex.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.ui.activities.ChatMainActivity;
import com.ralmevex.android.util.NotificationUtil;
import com.ralmevex.mobile.R;

public class GCMSendbirdListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Messages without a "message" extra show no notification.
        if(message != null) {
            sendNotification(message);
        }
        // A call push (ticket_id, event_type) is handed on to GCMIntentService, which fetches the call.
        if (data.getString("ticket_id") != null) {
            WakefulIntentService.sendWakefulWork(this, new Intent(this, GCMIntentService.class).putExtras(data));
        }

    }


    /**
     * Create and show a simple notification containing the received message.
     */
    private void sendNotification(String message) {
        Intent intent = new Intent(this, ChatMainActivity.class);
        intent.putExtra("FROM_PUSH", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP brings an existing ChatMainActivity to the front instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets this PendingIntent be used only once. The fixed request code 0 is
        // shared by every notification built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationUtil.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Fieldez chat")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The constant ID 0 makes each new message replace the previous notification rather than
        // add another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
