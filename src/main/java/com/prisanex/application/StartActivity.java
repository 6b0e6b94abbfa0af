/*
 * Runs the launch splash. A bar in the layout cycles through six colours while onCreate does its
 * setup. It copies two saved ids and the screen size into static WallpaperPrefs fields, stores the
 * size in the devicedb preferences, and clears three WallpaperPrefs flags. On Android O and later
 * it also registers the notification channel. Three seconds later a posted runnable stops the
 * animation, finishes the activity and opens MainActivity. The WallpaperPrefs values are
 * process-wide static state, so they keep what was set here until other code changes them.
 */
package com.prisanex.application;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.data.WallpaperPrefs;

import com.pegasus.wallring.R;

public class StartActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ArgbEvaluator walks red, green, yellow, blue, pink and purple in that order over
        // 3200 ms, then repeats until the splash finishes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        final LinearLayout line1 = findViewById(R.id.line1);
        int colorStart = getResources().getColor(R.color.loading_design_red_1);
        int colorEnd1 = getResources().getColor(R.color.loading_design_green_1);
        int colorEnd2 = getResources().getColor(R.color.loading_design_yellow_1);
        int colorEnd3 = getResources().getColor(R.color.loading_design_blue_1);
        int colorEnd4 = getResources().getColor(R.color.loading_design_pink_1);
        int colorEnd5 = getResources().getColor(R.color.loading_design_purpule_1);
        // With six values the animator treats them as evenly spaced keyframes, so each
        // neighbouring pair spans a fifth of the animation fraction. The default restart mode
        // makes every repeat jump from purple straight back to red.
        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorStart, colorEnd1,colorEnd2,colorEnd3,colorEnd4,colorEnd5);
        valueAnimator.setDuration(3200L);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Both gradient stops get the same animated colour, so each frame paints one flat
                // colour. The cast needs R.drawable.loading to be a GradientDrawable, otherwise
                // every update throws ClassCastException.
                Drawable drawable = getResources().getDrawable(R.drawable.loading);
                ((GradientDrawable) drawable).setColors(new int[]{(int) animator.getAnimatedValue(), (int) animator.getAnimatedValue()});
                line1.setBackground(drawable);
            }
        });
        valueAnimator.start();

        // A missing key gives 0 through getInt's default, and any exception leaves the static ids
        // as they were.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("rhistory", Context.MODE_PRIVATE);
            WallpaperPrefs.seenMusicId = sharedPreferences.getInt("id", 0);
            sharedPreferences = getSharedPreferences("whistory",Context.MODE_PRIVATE);
            WallpaperPrefs.seenWallpaperId = sharedPreferences.getInt("id", 0);
        }
        catch(Exception ex) {
        }


        // height
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize writes the display size in pixels, with x as width and y as height.
        display.getSize(size);
        WallpaperPrefs.screenHeight = size.y;
        WallpaperPrefs.screenWidth = size.x;

        SharedPreferences sharedPreferences = getSharedPreferences("devicedb",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("width", WallpaperPrefs.screenWidth);
        editor.putInt("height", WallpaperPrefs.screenHeight);
        // apply() queues the write to disk and returns at once, so onCreate does not wait for it.
        editor.apply();

        WallpaperPrefs.introShown = false;
        WallpaperPrefs.hasPermission = false;
        WallpaperPrefs.syncEnabled = false;

        // create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "WallRing";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id and the visible name are both WallRing, and registering the same id
            // on every launch does not add a second channel.
            NotificationChannel channel = new NotificationChannel("WallRing", name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // load page in 3 seconds
        Handler handler = new Handler();
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread. The 3000 ms delay is shorter than the 3200 ms colour cycle, so the splash closes
        // before one full cycle completes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish() only schedules teardown, so starting MainActivity right after it still
                // works, and the splash screen is not left on the back stack. The colour cycle
                // stops with it.
                valueAnimator.cancel();
                finish();
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }, 3000);
    }
}
