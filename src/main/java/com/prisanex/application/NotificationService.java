package com.prisanex.application;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pegasus.wallring.R;

//NOTIFICATION MANAGER SERVICE

public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notifications are posted on the channel id "WallRing".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "WallRing");
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentTitle(remoteMessage.getNotification().getTitle());
        builder.setContentText(remoteMessage.getNotification().getBody());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Notification notification = builder.build();
        // The fixed id 999 means every new message replaces the previous notification.
        // NotificationManagerCompat posts through the side channel itself where the extras ask
        // for it.
        notificationManager.notify(null, 999, notification);
    }
}
