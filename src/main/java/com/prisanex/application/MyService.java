/*
 * Background service that cycles the wallpaper through a list of image file paths stored as JSON
 * in the "autowallpaperdb" preferences. onCreate reads the list, the interval in seconds and the
 * saved screen size, then posts a runnable on handler that reschedules itself. While "ison" is
 * true, each run sets the image at currentCount and advances it, wrapping at maxCount. While
 * "ison" is false, each run only reloads the list and interval. onDestroy removes every pending
 * callback, which ends the loop.
 */
package com.prisanex.application;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        appContext = getBaseContext();
        SharedPreferences devicePreferences = appContext.getSharedPreferences("devicedb", MODE_PRIVATE);
        // Size saved under "devicedb". It is 0 when never saved, and that 0 is then passed to
        // suggestDesiredDimensions.
        screenHeight = devicePreferences.getInt("height",0);
        screenWidth = devicePreferences.getInt("width",0);
        currentCount = 0;
        autoWallpaperPreferences = appContext.getSharedPreferences("autowallpaperdb", MODE_PRIVATE);
        String json = autoWallpaperPreferences.getString("items", null);
        // Defaults to 3600 s, so interval becomes 3,600,000 ms (one hour).
        int second = autoWallpaperPreferences.getInt("second",3600);
        if (json != null) {
            // Gson turns a JSON array of strings into paths, and maxCount follows its size. If
            // "items" is absent, paths stays null, paths.get throws inside the try below, and no
            // wallpaper is set.
            String[] storedPaths = new Gson().fromJson(json, String[].class);
            paths = Arrays.asList(storedPaths);
            maxCount = paths.size();
        }
        interval = second * 1000;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (autoWallpaperPreferences.getBoolean("ison",false)) {
                    // Wraps to the first image, e.g. with 3 paths the index runs 0, 1, 2, 0. This
                    // also resets it when a reload has shortened the list.
                    if (currentCount >= maxCount) {
                        currentCount = 0;
                    }
                    try {
                        File imgFile = new  File(paths.get(currentCount));
                        // decodeFile returns null for a missing or unreadable file. Any exception
                        // while setting the wallpaper is swallowed, and the index still moves on
                        // to the next path.
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        WallpaperManager wManager = WallpaperManager.getInstance(getApplicationContext());
                        wManager.setBitmap(myBitmap);
                        wManager.suggestDesiredDimensions(screenWidth,screenHeight);
                    } catch (Exception ex) {
                    }
                    currentCount++;
                    handler.postDelayed(this,interval);
                } else {
                    // While the feature is off the settings are reloaded each interval, so turning
                    // it on again goes on with the new ones.
                    String json = autoWallpaperPreferences.getString("items", null);
                    int second = autoWallpaperPreferences.getInt("second",3600);
                    if (json != null) {
                        String[] storedPaths = new Gson().fromJson(json, String[].class);
                        paths = Arrays.asList(storedPaths);
                        maxCount = paths.size();
                    }
                    interval = second * 1000;
                    handler.postDelayed(this,interval);
                }
            }
        };
        // First run after one second; every later run waits interval.
        handler.postDelayed(runnable,1000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service while the feature is on.
        if (autoWallpaperPreferences.getBoolean("ison", false)){
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    /**
     * Created with the service on the main thread, so the decoding and wallpaper calls run on that
     * thread.
     */
    public Handler handler = new Handler();
    public Context appContext;
    public List<String> paths;
    public int screenHeight;
    public int screenWidth;
    public int currentCount;
    public int maxCount;
    public int interval;
    public SharedPreferences autoWallpaperPreferences;
}
