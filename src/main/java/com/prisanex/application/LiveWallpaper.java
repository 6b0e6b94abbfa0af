package com.prisanex.application;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.data.WallpaperPrefs;

import c.c.b.a.a.d_2;
import c.c.b.a.a.w.c_2;
import c.c.b.a.g.a.ce2;
import c.c.b.a.g.a.pf;
import c.c.b.a.g.a.sf;

import com.pegasus.wallring.R;

public class LiveWallpaper extends AppCompatActivity {

    public static String thumbnailUrl;
    public static boolean engineStarted = false;
    public static boolean engineStopped = false;
    public c.c.b.a.a.w.b_2 adManager;
    public boolean finishRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wallpaper);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        thumbnailUrl = extras.getString("Thumbnail");
        engineStarted = false;
        engineStopped = false;
        finishRequested = false;

        adManager = ce2.b().a(this);
        ((sf) adManager).a(getString(R.string.video), new d_2.a_2().a());

        ((sf) adManager).a(new c_2() {
            @Override
            public void A() {

            }

            @Override
            public void J() {

            }

            @Override
            public void a(pf pf) {

            }

            @Override
            public void b(int i) {

            }

            @Override
            public void L() {

            }

            @Override
            public void l() {

            }

            @Override
            public void m() {

            }

            @Override
            public void B() {

            }
        });


        Toast.makeText(this, "Loading Live Wallpaper Please Wait ... ", Toast.LENGTH_LONG).show();
        Intent setLiveWallpaper = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        setLiveWallpaper.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, GIFWallpaperService.class));
        setLiveWallpaper.putExtra("url", LiveWallpaper.thumbnailUrl);

        startActivity(setLiveWallpaper);
    }

    @Override
    public void onResume() {
        if (LiveWallpaper.engineStopped && !WallpaperPrefs.adShown) {
            finishRequested = true;
            WallpaperPrefs.adShown = true;
            try {
                ((sf) adManager).a();
            } catch (Exception e) {
            }
        }

        if (finishRequested) {
            finish();
        }
        if (!engineStopped) {
            if (engineStarted) {
                finish();
            }
        }
        super.onResume();
    }
}
