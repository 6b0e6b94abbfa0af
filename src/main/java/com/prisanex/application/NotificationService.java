package com.prisanex.application;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;

import b.i.d.f;
import b.i.d.i;

import c.c.c.i.c_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pegasus.wallring.R;

//NOTIFICATION MANAGER SERVICE

public class NotificationService extends FirebaseMessagingService {

    @Override
    public void a(c_2 remoteMessage) {
        // Notifications are posted on the channel id "WallRing".
        f builder = new f(this, "WallRing");
        builder.N.icon = R.mipmap.icon;
        builder.b(remoteMessage.b().a);
        builder.a(remoteMessage.b().b);
        builder.l = 0;
        builder.N.defaults = 1;
        i from = new i(this);
        Notification notification = builder.a();
        int sdkInt = Build.VERSION.SDK_INT;
        Bundle extras = notification.extras;
        // Both branches use the fixed id 999, so every new message replaces the previous
        // notification. The side-channel branch also cancels any copy already posted directly.
        if ((extras != null && extras.getBoolean("android.support.useSideChannel")))
        {
            from.a(new i.a_2(from.a_5.getPackageName(), 999, null, notification));
            from.b_4.cancel(null, 999);
        } else {
            from.b_4.notify(null, 999, notification);
        }
    }
}
