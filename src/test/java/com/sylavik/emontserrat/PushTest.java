/*
 * Feeds data-only RemoteMessages straight into MyFirebaseMessagingService.onMessageReceived and
 * checks the notification it posts. The "title" value becomes its title and "titol" its text, a
 * tap opens the notices list, and without "title" the school's name is used.
 */
package com.sylavik.emontserrat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends Device {

    private Notification receive(Bundle data) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by id 0 with no tag, so these tests expect the service to post
        // with that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void messageShowsANoticeThatOpensComunicats() {
        Bundle data = new Bundle();
        data.putString("titol", "Demà no hi ha classe");
        data.putString("title", "Direcció");
        Notification notification = receive(data);
        assertEquals("Direcció", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Demà no hi ha classe", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's saved intent must target the notices activity.
        assertEquals(AndroidXMLParsingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutTitleTheSchoolsName() {
        Bundle data = new Bundle();
        data.putString("titol", "Festival de Nadal");
        assertEquals("Example School", receive(data).extras.getString(Notification.EXTRA_TITLE));
    }
}
