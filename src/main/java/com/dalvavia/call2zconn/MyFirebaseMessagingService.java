/*
 * Receives push messages for the topic MainActivity subscribes to and shows each one as a
 * notification on the channel MainActivity creates; tapping it opens MainActivity. The
 * notification id comes from the stored userlogid, read when a new token arrives.
 */
package com.dalvavia.call2zconn;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Every notification this process posts uses this one id, so a new message replaces the
     * previous notification instead of adding another. It stays 0 until onNewToken reads a stored
     * userlogid.
     */
    public static int notificationId = 0;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences sData = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String notificationIds = sData.getString("userlogid",null);

        // userlogid must be a numeric string, because it is parsed into the id.
        if(notificationIds!=null){
            notificationId = Integer.parseInt(notificationIds);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Title and body come from the data payload, so a message without these keys shows no
        // text.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        Notification notification=new NotificationCompat.Builder(this,"call2zconn")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_launcher)
                .build();


        Intent resultIntent = new Intent(this, MainActivity.class);
        // The parent stack places MainActivity's declared parents beneath it, so Back from the
        // opened screen follows that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = resultPendingIntent;

        NotificationManagerCompat manager=NotificationManagerCompat.from(getApplicationContext());
        manager.notify(notificationId,notification);
    }
}
