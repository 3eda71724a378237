/*
 * Shows each incoming Firebase Cloud Messaging message as a high-priority notification that opens
 * MainActivity. The message's data pairs are copied into the launch intent as string extras. The
 * notification title and body come from the message's notification part. A new token is posted
 * to the app's default EventBus as event 29, as NLPIFirebaseInstanceIdService does.
 */
package com.soltavex.nlpi.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.tool.Tools;

import org.greenrobot.eventbus.EventBus;

public class NLPIFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        EventBus.getDefault().post(new OmniEvent(29, token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);

        // Every data key becomes an extra with the same name, so MainActivity receives the
        // message's payload unchanged.
        for (String key : remoteMessage.getData().keySet()) {
            Log.e("NLPI_LOG", "remoteMessage key : " + key + ", value : " + remoteMessage.getData().get(key));
            intent.putExtra(key, remoteMessage.getData().get(key));
        }

        // A unique action keeps the new PendingIntent from matching an older one with request code
        // 0, because extras alone do not make intents differ.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 is the same for every message; the per-message action set above is what
        // tells the intents apart.
        PendingIntent activity = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.nlpi_logo);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(Tools.getInstance().getNotificationSmallIcon())
                .setLargeIcon(bitmap)
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setContentIntent(activity)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000L, 1000L})
                .setAutoCancel(true)
                .setChannelId("nlpi");

        NotificationChannel channel = new NotificationChannel("nlpi", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        // Creating the "nlpi" channel again is harmless and makes sure it exists before the notify
        // call.
        notificationManager.createNotificationChannel(channel);

        // A fixed id of 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());

        if (bitmap != null) bitmap.recycle();

    }
}
