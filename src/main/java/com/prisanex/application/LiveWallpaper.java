/*
 * Hands a GIF URL to GIFWallpaperService and opens the system live wallpaper preview for that
 * service. The URL and two engine flags are shared through static fields that GIFWallpaperService
 * reads and sets. A rewarded ad is loaded at start. When the user returns, onResume uses the flags
 * to finish the activity, first showing the ad if the preview's surface has been destroyed and no
 * ad has been shown yet.
 */
package com.prisanex.application;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.data.WallpaperPrefs;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pegasus.wallring.R;

public class LiveWallpaper extends AppCompatActivity {

    /**
     * Static so that GIFWallpaperService can read it when it creates an engine; it is set from the
     * "Thumbnail" extra.
     */
    public static String thumbnailUrl;
    public static boolean engineStarted = false;
    public static boolean engineStopped = false;
    public RewardedVideoAd adManager;
    public boolean finishRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wallpaper);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        thumbnailUrl = extras.getString("Thumbnail");
        // Reset so that flags left over from an earlier launch don't trigger an immediate finish
        // in onResume.
        engineStarted = false;
        engineStopped = false;
        finishRequested = false;

        adManager = MobileAds.getRewardedVideoAdInstance(this);
        adManager.loadAd(getString(R.string.video), new AdRequest.Builder().build());

        adManager.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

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
        // Setting the static WallpaperPrefs.adShown here limits the ad to one showing while that
        // flag stays true.
        if (LiveWallpaper.engineStopped && !WallpaperPrefs.adShown) {
            finishRequested = true;
            WallpaperPrefs.adShown = true;
            try {
                adManager.show();
            } catch (Exception e) {
            }
        }

        // Once set, this finishes the activity right after show, and again on any later resume.
        if (finishRequested) {
            finish();
        }
        // An engine has been created but no surface has been destroyed yet, so the activity closes
        // without an ad.
        if (!engineStopped) {
            if (engineStarted) {
                finish();
            }
        }
        super.onResume();
    }
}
