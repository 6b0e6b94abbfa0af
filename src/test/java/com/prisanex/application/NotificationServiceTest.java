/*
 * Checks that a push intent handed to NotificationService becomes exactly one posted notification,
 * id 999 on the WallRing channel, whose title and text are the push's title and body extras.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

public class NotificationServiceTest extends AppTest {

    @Test
    public void pushMessageBecomesNotification999() {
        // delivered as the Firebase SDK hands a received push to the service
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "New wallpapers").putExtra("gcm.n.body", "25 new wallpapers are waiting");
        // create() runs the service's onCreate first, so handleIntent sees a service set up as the
        // system would leave it.
        Robolectric.buildService(NotificationService.class).create().get().handleIntent(push);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(null, 999);
        // Size is checked before any field is read, and the lookup uses a null tag, so a
        // notification posted under a tag or another id gives null here.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("WallRing", notification.getChannelId());
        assertEquals("New wallpapers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("25 new wallpapers are waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
