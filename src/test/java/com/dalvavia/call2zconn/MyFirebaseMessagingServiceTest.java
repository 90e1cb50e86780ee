/*
 * Checks that a push message with a title and body in its data becomes a notification on the
 * "call2zconn" channel. It is posted under the id stored as userlogid and opens the main screen
 * when tapped.
 */
package com.dalvavia.call2zconn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void aMessageShowsAsANotificationUnderTheUsersId() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the id "7" is stored before the service is created; the
        // notification is then looked up under id 7.
        app.getSharedPreferences("visualConfig", 0).edit().putString("userlogid", "7").commit();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token");

        Bundle data = new Bundle();
        data.putString("title", "New cards");
        data.putString("body", "Game 50 is back");
        // The message carries only a data bundle, so the title and text shown come from the
        // service reading that data.
        service.onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("call2zconn", notification.getChannelId());
        assertEquals("New cards", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Game 50 is back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
