package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

public class NotificationServiceTest extends AppTest {

    @Test
    public void pushMessageBecomesNotification999() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New wallpapers");
        bundle.putString("gcm.n.body", "25 new wallpapers are waiting");
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(null, 999);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("WallRing", notification.getChannelId());
        assertEquals("New wallpapers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("25 new wallpapers are waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
