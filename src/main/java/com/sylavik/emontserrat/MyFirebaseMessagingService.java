/*
 * Handles Firebase Cloud Messaging events. A new device token is saved under registration_id in
 * default SharedPreferences, where MainActivity reads it for server registration. Each incoming
 * message becomes a single notification that opens AndroidXMLParsingActivity when tapped.
 */
package com.sylavik.emontserrat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when Firebase hands out the device's token: MainActivity posts it to the school server as regId.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        // The key must match PROPERTY_REG_ID in MainActivity; the token reaches the server only
        // when MainActivity next registers.
        editor.putString("registration_id", token);
        editor.commit();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String message;
        // The body comes from the data key titol, and the notification has no text when that key
        // is missing; the title falls back to the fixed school name.
        message = remoteMessage.getData().get("titol");
        String title;
        if (remoteMessage.getData().containsKey("title")) {
            title = remoteMessage.getData().get("title");
        }
        else
        {
            title = "Example School";
        }
        sendNotification(title,message);


    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title notification title.
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody) {

        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        // Request code 0 and no flags, so every notification shares one PendingIntent to the same
        // screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                0);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern is wait 1 s, vibrate 1 s, wait 1 s; from Android 8 on, the
        // channel's settings govern sound, vibration and light instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name reuses the id string; creating an existing channel again keeps its
            // first importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Sets the badge to 1 rather than adding to it, so it reads 1 however many messages
        // arrive.
        ShortcutBadger.applyCount(getApplicationContext(), 1);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());


    }

}
