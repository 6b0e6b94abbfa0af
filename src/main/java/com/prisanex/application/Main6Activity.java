package com.prisanex.application;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.ContentLoadingProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.wallpaper.ui.DownloadAlarmResult;
import app.wallpaper.ui.DownloadRingtoneDone;
import app.wallpaper.ui.DownloadRingtoneResult;
import app.wallpaper.ui.TrimAlarmResult;
import app.wallpaper.ui.TrimRingtoneResult;

import app.wallpaper.data.DurationUtils;
import app.wallpaper.data.WallpaperPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pegasus.wallring.R;

import io.apptik.widget.MultiSlider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

/**
 * The inner AsyncTask classes read the enclosing instance's fields, such as thumbnailUrl,
 * startPercent and endPercent, inside doInBackground. The values used are therefore the ones
 * present when each task runs, not when it was created.
 */
public class Main6Activity extends AppCompatActivity {

    /**
     * Icon inside the play button, swapped between ic_play_arrow and ic_pause as playback starts,
     * pauses or completes.
     */
    public ImageView stateImage;
    /**
     * Seek bar whose range is set to 0..10000 in onCreate; timeFormatter converts between that
     * scale and the player's milliseconds in both directions.
     */
    public AppCompatSeekBar progressSeekBar;
    public TextView totalDurationText;
    public TextView currentDurationText;
    /**
     * Created in onCreate; formats millisecond values for the labels and converts between seek bar
     * progress and player positions.
     */
    public DurationUtils timeFormatter;
    /**
     * Created only when no download has been started and the sound is not local. Every show() call
     * on it sits inside a try block with an empty catch.
     */
    public InterstitialAd interstitialAd;
    public ProgressBar loadingProgressBar;

    /**
     * True from the moment start() has run until a pause or completion; the colour animation draws
     * only while it is true.
     */
    public boolean playing;
    /**
     * Set true by the menu click and false by the close icon; only the opening click reads it, so
     * tapping the menu while it is already open does nothing.
     */
    public boolean menuOpen;
    /**
     * The sound's location taken from the "Thumbnail" extra: the player's data source, the URL the
     * download tasks fetch, or the file path the local trim tasks read.
     */
    public String thumbnailUrl;
    public String songName;
    /**
     * From the "local" extra, false when absent; it chooses the local trim tasks over the
     * downloading ones and skips both the ad and the plain download.
     */
    public boolean isLocal;

    /**
     * Becomes true once prepare() has returned; written only inside the lock on this activity, and
     * read by the seek bar handlers and by both prepare paths.
     */
    public boolean preparedFlag = false;
    /**
     * Start of the range to keep, as a percent of the sound; thumb 0 of the dialog's slider sets
     * it, and the default 0 keeps everything from the beginning.
     */
    public int startPercent = 0;
    /**
     * End of the range to keep, set by any other thumb of the slider; the default 100 keeps
     * everything to the end.
     */
    public int endPercent = 100;
    /**
     * Static, so one player is shared by every instance of this screen; assigned on a worker
     * thread in onCreate and released in onDestroy.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Counts colour frames drawn while playing; the values 3, 7, 15 and 22 resize musicBound, and
     * 22 also resets it to 0.
     */
    public int colorStep;
    /**
     * Started in onCreate and cancelled in onDestroy, which is the only place its infinite repeat
     * ends.
     */
    public ValueAnimator colorAnim;

    /**
     * Builds the screen in one pass: window flags, the menu animation, the colour animation, the
     * extras, the seek bar and buttons, then the worker thread that creates the player and, when
     * allowed, the interstitial ad. mediaPlayer is assigned by that thread only after all
     * listeners are in place.
     */
    @SuppressLint({"ApplySharedPref", "RestrictedApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main6);

        // These are three separate ifs, not an else chain. Below API 16 only the translucent flags
        // are set; from 16 to 20 the translucent and layout flags both apply; from 21 the layout
        // flags apply and the translucent flags are then cleared again.
        if (Build.VERSION.SDK_INT < 21) {
            setWindowFlag(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        } if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lays the content out behind the status and navigation bars, so the screen's layout
            // is drawn under them.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } if (Build.VERSION.SDK_INT >= 21) {
            // The translucent flags are cleared so that the transparent bar colours set next take
            // effect.
            setWindowFlag(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        playing = false;
        // Screen width read from WallpaperPrefs; it sizes musicBox here and musicBound in the
        // animation listener below.
        final int width = WallpaperPrefs.screenWidth;


        LinearLayout musicBox = findViewById(R.id.showmusiclinesbox);
        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams)musicBox.getLayoutParams();
        // The division comes before the multiplication, so its remainder is dropped first: a width
        // of 1080 gives 270 * 3 = 810 pixels, and 1079 gives 269 * 3 = 807.
        shadowParam.height = shadowParam.width =  (width / 4 *3);
        musicBox.setLayoutParams(shadowParam);

        menuOpen = false;
        LinearLayout back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main6Activity.this.finish();
            }
        });

        final LinearLayout menu = findViewById(R.id.menu);
        final LinearLayout musicMenu = findViewById(R.id.musicmenu);
        // The menu starts turned to -90 degrees, which is its closed position; opening turns it
        // back to 0.
        musicMenu.setRotation(-90);

        ImageView closeImage = findViewById(R.id.closemenu);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuOpen = false;
                // Closing turns the menu from 0 to -90 degrees over 250 ms, for example -45 at
                // interpolatedTime 0.5. setRotation changes the view's own property, so the last
                // value stays after the animation ends.
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        float r = (-90 * interpolatedTime);
                        Log.v("Main6Activity", "" + r);

                        musicMenu.setRotation(r);
                    }
                };

                a.setDuration(250); // in ms
                musicMenu.startAnimation(a);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening runs only from the closed state, so repeated taps do not restart the
                // turn.
                if (menuOpen == false) {
                    menuOpen = true;
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // -90 - (-90 * t) is -90 + 90t: -90 at interpolatedTime 0, -45 at 0.5
                            // and 0 at 1.
                            float r = (-90 - (-90 * interpolatedTime));
                            Log.v("Main6Activity", "" + r);

                            musicMenu.setRotation(r);
                        }
                    };

                    a.setDuration(250); // in ms
                    musicMenu.startAnimation(a);
                }
            }
        });



        final LinearLayout musicBound = findViewById(R.id.musicbound);
        colorStep = 0;
        // Resource colours for the animator's stops, in the order they are passed below;
        // ArgbEvaluator blends each channel between neighbouring stops.
        int colorFrom = getResources().getColor(R.color.design_red);
        int colorTo = getResources().getColor(R.color.design_purpule);
        int colorTo1 = getResources().getColor(R.color.design_blue);
        int colorTo2 = getResources().getColor(R.color.design_green);
        int colorTo3 = getResources().getColor(R.color.design_yellow);
        int colorTo4 = getResources().getColor(R.color.design_orange);
        int colorTo5 = getResources().getColor(R.color.design_pink);

        // The animator goes through seven colours in 14 seconds and repeats until onDestroy
        // cancels it.
        colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo , colorTo1 , colorTo2 , colorTo3 ,colorTo4 , colorTo5);
        colorAnim.setDuration(14000);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);

        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Frames that arrive while nothing plays change nothing, and colorStep does not
                // advance, so the border keeps its last colour during a pause.
                if (playing) {
                    // The drawable is fetched again on every frame; one of its layers gets a
                    // 3-pixel stroke in this frame's colour, and the whole layer list then becomes
                    // musicBox's background.
                    LayerDrawable shape = (LayerDrawable)Main6Activity.this.getResources().getDrawable(R.drawable.design_shadow);
                    GradientDrawable gradientDrawable = (GradientDrawable) shape.getDrawable(19);
                    gradientDrawable.setStroke(3, (int)animator.getAnimatedValue());
                    shape.setDrawableByLayerId(19, gradientDrawable);
                    musicBox.setBackground(shape);


                    // colorStep counts frames, not time, so how fast musicBound pulses depends on
                    // how often the animator delivers frames.
                    colorStep++;


                    // With a width of 1080, width / 4 is 270, and the four steps set musicBound to
                    // 270 + 77 = 347, 270 + 83 = 353, 270 + 72 = 342 and 270 + 67 = 337 pixels
                    // square. The last step resets colorStep, so the cycle repeats every 22
                    // frames.
                    if (colorStep == 3) {
                        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams)musicBound.getLayoutParams();
                        shadowParam.width = (width / 4) + (width / 14);
                        shadowParam.height = (width / 4) + (width / 14);
                        musicBound.setLayoutParams(shadowParam);
                    }

                    else if (colorStep == 7) {
                        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams)musicBound.getLayoutParams();
                        shadowParam.width = (width / 4) + (width / 13);
                        shadowParam.height = (width / 4) + (width / 13);
                        musicBound.setLayoutParams(shadowParam);
                    }

                    else if (colorStep == 15) {
                        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams)musicBound.getLayoutParams();
                        shadowParam.width = (width / 4) + (width / 15);
                        shadowParam.height = (width / 4) + (width / 15);
                        musicBound.setLayoutParams(shadowParam);
                    }

                    else if (colorStep == 22) {
                        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams)musicBound.getLayoutParams();
                        shadowParam.width = (width / 4) + (width / 16);
                        shadowParam.height = (width / 4) + (width / 16);
                        musicBound.setLayoutParams(shadowParam);
                        colorStep = 0;
                    }


                    // The same frame colour is applied to the music_bound drawable, so both rings
                    // change together.
                    LayerDrawable shape1 = (LayerDrawable)Main6Activity.this.getResources().getDrawable(R.drawable.music_bound);
                    GradientDrawable gradientDrawable1 = (GradientDrawable) shape1.getDrawable(19);
                    gradientDrawable1.setStroke(3, (int)animator.getAnimatedValue());
                    shape1.setDrawableByLayerId(19, gradientDrawable1);
                    musicBound.setBackground(shape1);
                }
            }

        });
        colorAnim.start();



        LinearLayout progressRect = findViewById(R.id.musicbtn);
        stateImage = findViewById(R.id.musicstate);

        // The launching intent must carry extras, because getExtras() returns null without them
        // and the reads below would throw.
        Intent i = getIntent();
        final Bundle bun = i.getExtras();
        final String thumbnail = bun.getString("Thumbnail");
        this.thumbnailUrl = thumbnail;
        final String name = bun.getString("name");
        this.songName = name;
        String group = bun.getString("group");
        // A missing "local" extra counts as a remote sound.
        this.isLocal = bun.getBoolean("local", false);


        loadingProgressBar = findViewById(R.id.progressBar2);
        TextView songLblText = findViewById(R.id.txtname);
        this.progressSeekBar = findViewById(R.id.seek_song_progressbar);
        this.currentDurationText = findViewById(R.id.tv_song_current_duration);
        this.totalDurationText = findViewById(R.id.tv_song_total_duration);
        // Progress uses a 0..10000 scale and stays at 0 until progressUpdater first runs.
        this.progressSeekBar.setProgress(0);
        this.progressSeekBar.setMax(10000);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/n.ttf");
        songLblText.setTypeface(myTypeface);

        songLblText.setText(name);

        this.timeFormatter = new DurationUtils();

        // onProgressChanged is empty, so dragging only moves the thumb; the player seeks when the
        // finger lifts.
        this.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Removing the updater while dragging keeps it from pulling the thumb back to the
                // playing position under the finger.
                if (preparedFlag == true)
                    handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a prepared player has a duration to scale against; before that, a drag just
                // leaves the thumb where it was dropped.
                if (preparedFlag == true) {
                    handler.removeCallbacks(progressUpdater);
                    int totalDuration = mediaPlayer.getDuration();
                    // The scaled value goes to seekTo, which takes milliseconds, and the updater
                    // is posted again so the labels follow the new position.
                    int currentPosition = timeFormatter.scaleByRatio(seekBar.getProgress(), totalDuration);
                    mediaPlayer.seekTo(currentPosition);
                    handler.post(progressUpdater);
                }
            }
        });

        progressRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Pausing keeps the player prepared; progressUpdater stops rescheduling itself at
                // its next run because isPlaying() is then false.
                if (mediaPlayer.isPlaying()) {
                    playing = false;
                    mediaPlayer.pause();
                    stateImage.setImageResource(R.drawable.ic_play_arrow);
                } else {
                    // The click already runs on the UI thread, so this runnable runs at once: the
                    // button and icon hide and the spinner shows until the worker thread finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateImage.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                            loadingProgressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // prepare() blocks, which is why it runs on a worker thread.
                            // preparedFlag, checked again under the lock that the set dialog also
                            // takes, stops a second prepare() call on a player that is already
                            // prepared. If prepare() fails, for example on a player without a data
                            // source, the play button comes back and start() is not called.
                            if (preparedFlag == false) {
                                try {
                                    synchronized (Main6Activity.this) {
                                        if (preparedFlag == false) mediaPlayer.prepare();
                                        preparedFlag = true;
                                    }
                                } catch (IOException | IllegalStateException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setVisibility(View.VISIBLE);
                                            stateImage.setVisibility(View.VISIBLE);
                                            loadingProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                    return;
                                }
                            }

                            // start() runs on the worker thread right after prepare(). After a
                            // completion the flag stays true, so a later tap calls start() again,
                            // which on MediaPlayer replays from the beginning.
                            mediaPlayer.start();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // playing turns true on the UI thread, which is also where the
                                    // animation listener reads it.
                                    playing = true;
                                    view.setVisibility(View.VISIBLE);
                                    stateImage.setVisibility(View.VISIBLE);
                                    loadingProgressBar.setVisibility(View.GONE);
                                    stateImage.setImageResource(R.drawable.ic_pause);
                                }
                            });
                            // handler was created with the activity on the UI thread, so the
                            // updater runs there although it is posted from this worker thread.
                            handler.post(progressUpdater);
                        }
                    }).start();
                }
            }
        });






        TextView alarm = findViewById(R.id.set_alarm);
        TextView ringtone = findViewById(R.id.set_ringtone);

        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting an alarm or ringtone needs storage permission first; without it, the
                // request path with type 2 runs and this click ends there.
                if (ContextCompat.checkSelfPermission(Main6Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                           == PackageManager.PERMISSION_GRANTED) {


                    // SDK_INT above 22 means API 23 and up, the same versions on which
                    // canWriteSettings asks the system, so this branch never reaches its fallback
                    // false.
                    if (Build.VERSION.SDK_INT > 22) {
                        if (canWriteSettings()) {
                            showSetDialog(Main6Activity.this);

                        } else {
                            // Without the write-settings grant, this dialog explains it and its ok
                            // button opens the system page. The set dialog is not shown, so the
                            // user taps again after granting.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main6Activity.this)
                                    .setTitle("Needed Permission")
                                    .setMessage("Allow modify system settings ==> ON")
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestWriteSettings();
                                        }
                                    })
                                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    } else {
                        // Below API 23 no write-settings check is made, and the dialog opens
                        // directly.
                        showSetDialog(Main6Activity.this);
                    }

                }
                else
                    requestStoragePermission(2);

            }
        });
        ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local sound is not downloaded again; only a toast is shown.
                if (isLocal) {
                    Toast.makeText(Main6Activity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                } else {
                    if (ContextCompat.checkSelfPermission(Main6Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        try{
                            // The flag in WallpaperPrefs is set before show(), so later clicks
                            // skip the ad while it stays true; any exception from show() is
                            // dropped by the empty catch.
                            if (WallpaperPrefs.downloadStarted == false && isLocal == false) {
                                WallpaperPrefs.downloadStarted = true;
                                interstitialAd.show();
                            }
                        }
                        catch (Exception e) {

                        }
                        try{
                            // The download starts whether or not the ad was shown, and it saves
                            // under the "name" extra.
                            new DownloadRingtoneTask(thumbnailUrl, name).execute();
                        }
                        catch (Exception e) {

                        }
                    }
                    else {
                        // Type 3 selects the ringtone wording of the toast.
                        requestStoragePermission(3);
                    }
                }
            }
        });


        // The player is built off the UI thread. Any exception here is swallowed, so a bad
        // location only shows up later, when prepare() fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(Main6Activity.this, Uri.parse(thumbnailUrl));

                    // Playback goes to the music stream, so the media volume controls it.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // On completion the icon returns to play and playing turns false, which also
                    // stops the colour animation's drawing.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playing = false;
                                    stateImage.setImageResource(R.drawable.ic_play_arrow);
                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();





        // interstitial ad, loaded only while no download was started and the sound is not local
        if (WallpaperPrefs.downloadStarted == false && isLocal == false) {
            // Loading starts now so the ad can be ready by the time a download or set button calls
            // show().
            interstitialAd = new InterstitialAd( Main6Activity.this);
            interstitialAd.setAdUnitId(getString(R.string.full2));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClicked() {

                }
            });
        }

    }

    /**
     * Reads the window attributes, ORs the bits in or masks them out, and writes the attributes
     * back. Called with false and the translucent status and navigation bits, it removes only
     * those two bits and leaves every other flag unchanged.
     */
    public final void setWindowFlag(final int bits, boolean on) {
        Window w = getWindow();
        WindowManager.LayoutParams winp = w.getAttributes();
        if (on) {
            winp.flags |= bits;
        } else {
            winp.flags &= ~bits;
        }
        w.setAttributes(winp);
    }

    /**
     * The updater is removed before release(), so a queued run cannot query a released player;
     * cancelling the animator ends its infinite repeat.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        colorAnim.cancel();
        mediaPlayer.release();
    }


    /**
     * requestStoragePermission always uses request code 1, so every storage request ends here. A
     * denial closes the screen; a grant does nothing further, and the user taps the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                finish();
            }
        }
    }

    /**
     * Below API 23 this reports false; its caller in this class runs only on API 23 and up.
     */
    public final boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return false;
        }
    }

    /**
     * Opens the system write-settings page for this package; no result comes back, so the user
     * returns and taps again.
     */
    public final void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * type only chooses the toast text: 1 for saving, 2 for the alarm button and 3 for the
     * ringtone download; any other value shows no toast. Whatever the rationale check returns, the
     * permission is requested with code 1.
     */
    public final void requestStoragePermission(int type) {

        Toast toast1 = null;
        if (type == 1) {
            toast1 = Toast.makeText(this, "We need WRITE_EXTERNAL_STORAGE permission to save ringtone", Toast.LENGTH_LONG);
        } else if (type == 2) {
            toast1 = Toast.makeText(this, "We need WRITE_EXTERNAL_STORAGE permission to set alarm", Toast.LENGTH_LONG);
        } else if (type == 3) {
            toast1 = Toast.makeText(this, "We need WRITE_EXTERNAL_STORAGE permission to set ringtone", Toast.LENGTH_LONG);
        }
        if (toast1 != null) {
            toast1.show();
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(Main6Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(Main6Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            ActivityCompat.requestPermissions(Main6Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    /**
     * Created with the activity on the UI thread, so everything posted to it runs there.
     */
    public Handler handler = new Handler();
    /**
     * Runs once per post and reschedules itself every 200 ms only while playing. A pause or
     * completion therefore ends the loop after one final update, which leaves the labels at the
     * last position.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgress();
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Reads the duration and position in milliseconds from the player, writes both labels, and
     * sets the seek bar through computePercent on the bar's 0..10000 scale. The callers in this
     * class run it only after the player is prepared.
     */
    public final void updatePlaybackProgress() {
        long totalDuration = mediaPlayer.getDuration();
        long currentDuration = mediaPlayer.getCurrentPosition();
        this.totalDurationText.setText(this.timeFormatter.formatDuration(totalDuration));
        this.currentDurationText.setText(this.timeFormatter.formatDuration(currentDuration));
        int progress = this.timeFormatter.computePercent(currentDuration, totalDuration);
        this.progressSeekBar.setProgress(progress);
    }






    

    /**
     * Builds a full-width dialog at the top of the screen with a range slider, two set buttons and
     * a close button, shows it, and then prepares the player on a worker thread if needed before
     * the slider appears. The slider's values stay in startPercent and endPercent after the dialog
     * closes.
     */
    public void showSetDialog(Context activity) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);

        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();

        wlmp.gravity = Gravity.TOP;
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(wlmp);

        // The window is made transparent, so the dialogboarder drawable on the inner layout gives
        // the dialog its visible shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialog.setContentView(R.layout.dialog_setmusic);

        LinearLayout mainLinearLayout = dialog.findViewById(R.id.coindetailsdialoglayer);
        mainLinearLayout.setBackgroundResource(R.drawable.dialogboarder);




        final MultiSlider rangeSlider = dialog.findViewById(R.id.range_slider5);
        final TextView startTimeTV = dialog.findViewById(R.id.starttime);
        final TextView endTimeTV = dialog.findViewById(R.id.endtime);

        // Thumb 0 sets the start and any other thumb sets the end. The label shows that percent of
        // the playing time, for example 50,000 ms for 25 of a 200,000 ms sound. totalDuration is a
        // long, so the product cannot overflow before the division. The tasks cut the same percent
        // of the file's bytes.
        rangeSlider.setOnThumbValueChangeListener(
                new MultiSlider.OnThumbValueChangeListener() {
                    @Override
                    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                        long totalDuration = mediaPlayer.getDuration();

                        if (thumbIndex == 0) {
                            startPercent = value;
                            startTimeTV.setText(String.valueOf(timeFormatter.formatDuration(totalDuration * value / 100)));
                        } else {
                            endPercent = value;
                            endTimeTV.setText(String.valueOf(timeFormatter.formatDuration(totalDuration * value / 100)));
                        }
                    }
                }
        );



        // Ringtone button: the ad runs only while the WallpaperPrefs flag is false; then a local
        // sound is trimmed from its file, and any other sound is downloaded and trimmed.
        Button ringBtn = dialog.findViewById(R.id.setringtone);
        ringBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                try{
                    if (WallpaperPrefs.downloadStarted == false && isLocal == false) {
                        WallpaperPrefs.downloadStarted = true;
                        interstitialAd.show();
                    }
                }
                catch (Exception e) {

                }


                // The chosen task reads startPercent and endPercent when it runs, so slider moves
                // made before it starts are included.
                if (isLocal)
                    (new TrimLocalRingtoneTask(thumbnailUrl)).execute();
                else
                    (new DownloadTrimmedRingtoneTask(thumbnailUrl)).execute();

            }
        });




        // Same as the ringtone button, but with the alarm tasks.
        Button alarmBtn = dialog.findViewById(R.id.setalarm);
        alarmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try{
                    if (WallpaperPrefs.downloadStarted == false && isLocal == false) {
                        WallpaperPrefs.downloadStarted = true;
                        interstitialAd.show();
                    }
                }
                catch (Exception e) {

                }

                if (isLocal)
                    (new TrimLocalAlarmTask(thumbnailUrl)).execute();
                else
                    (new DownloadTrimmedAlarmTask(thumbnailUrl)).execute();
            }
        });




        Button close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog keeps startPercent and endPercent, so a reopened dialog's
                // tasks reuse the last range unless a thumb moves again.
                dialog.dismiss();
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // The dialog is shown before the player is ready; the thread below decides when the slider
        // becomes usable.
        dialog.show();


        final ContentLoadingProgressBar progressBar = dialog.findViewById(R.id.progressbar);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This shares preparedFlag and its lock with the play button, so the dialog's
                // slider stays hidden until the player has been prepared. If prepare() throws here,
                // the spinner stays visible and the slider stays hidden.
                if (preparedFlag == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            rangeSlider.setVisibility(View.INVISIBLE);
                        }
                    });
                    try {
                        synchronized (Main6Activity.this) {
                            if (preparedFlag == false) mediaPlayer.prepare();
                            preparedFlag = true;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                rangeSlider.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The player is already prepared, so the spinner hides and the slider shows at
                    // once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            rangeSlider.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Downloads the whole sound into a Ringtone folder under external storage, named from the
     * fileName passed in plus ".mp3", and on success posts DownloadRingtoneDone on the UI thread.
     * Nothing here trims the file or calls saveAsRingtone.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadRingtoneTask extends AsyncTask {
        public final Main6Activity activity = Main6Activity.this;
        public String url = "";
        public String fileName = "";

        public DownloadRingtoneTask(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public Object doInBackground(Object[] obj) {
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory + "/Application/Ringtone/");
                folder.mkdirs();
                InputStream input = connection.getInputStream();
                String fileName1 =  this.fileName + ".mp3";
                File file = new File(folder, fileName1);
                // The name comes from the "name" extra. A name whose canonical path leaves the
                // folder, such as one starting with "../", makes the task close the stream and
                // stop without writing anything.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    input.close();
                    return null;
                }
                // An existing file of the same name is replaced.
                if (file.exists()) {
                    file.delete();
                }
                OutputStream output = new FileOutputStream(file);
                byte[] data = new byte[1024];
                // Copies 1024-byte chunks until read() returns -1; a read can return fewer bytes
                // than the buffer holds, which is why only count bytes are written.
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                Main6Activity.this.runOnUiThread(new DownloadRingtoneDone(this));

                return null;
            } catch (Exception e) {
                return null;
            }

        }

    }


    /**
     * Reads the local file, keeps the chosen percent range of its bytes, writes that range as a
     * new file in the .SetRA folder, registers it as the default alarm and posts TrimAlarmResult.
     */
    @SuppressLint("StaticFieldLeak")
    public class TrimLocalAlarmTask extends AsyncTask {
        public final Main6Activity activity = Main6Activity.this;

        // the source file is taken from thumbnailUrl
        public TrimLocalAlarmTask(String path) {
        }

        @Override
        public Object doInBackground(Object[] objectArr) {
            try {

                // Date.toString has a resolution of one second, so two runs in the same second
                // produce the same name, and the second run replaces the first file.
                Calendar c = Calendar.getInstance();
                Date time = c.getTime();
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                // saveAsAlarm and saveAsRingtone rebuild this same folder path from the file name
                // alone, so the three places must name the same folder.
                File folder = new File(extStorageDirectory + "/.SetRA/");
                folder.mkdirs();

                File file = new File(thumbnailUrl);
                InputStream input = new FileInputStream(file);

                String fileName = time + ".mp3";

                File file1 = new File(folder, fileName);
                if (file1.exists()) {
                    file1.delete();
                }
                OutputStream output = new FileOutputStream(file1);
                byte[] data = new byte[1024];
                int length = 0;

                // The whole source is buffered in memory so its total length, totalBytes, is known
                // before any trimming. Memory use grows with the size of the file.
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                long totalBytes = 0;
                while ((length = input.read(buffer)) > -1) {
                    totalBytes += length;
                    b.write(buffer, 0, length);
                }
                b.flush();



                InputStream in2 = new ByteArrayInputStream(b.toByteArray());

                // The cut points are whole-percent steps of totalBytes / 100, with the remainder of
                // that division dropped. Example: totalBytes = 250,050, startPercent = 20 and
                // endPercent = 60 give 2,500 bytes per percent, so minByte = 50,000 and maxByte =
                // 150,000. Any file under 100 bytes gives 0 for both.
                long maxByte = (totalBytes / 100) * endPercent;
                long minByte = (totalBytes / 100) * startPercent;
                long totalRead = 0;

                // Whole 1024-byte chunks are kept, from the first chunk that ends past minByte up
                // to and including the first chunk that ends past maxByte. With minByte 50,000 and
                // maxByte 150,000, the chunk ending at 49,152 is skipped, writing starts with the
                // chunk ending at 50,176, and the chunk ending at 150,528 is the last one written,
                // so the file holds 101,376 bytes.
                while ( true ) {
                    length = in2.read(data);
                    if ( length == -1) break;

                    totalRead += length;
                    if(totalRead >  minByte) {
                        output.write(data, 0, length);
                    }

                    // Because the crossing chunk is written before the break, the output can run
                    // up to 1023 bytes past maxByte. When the start is at or past the end, at most
                    // that one chunk is written.
                    if (totalRead > maxByte) {
                        break;
                    }
                }

                output.flush();
                output.close();
                input.close();
                in2.close();

                // The save runs on the background thread, and only its result is passed to the UI
                // thread. If an exception is thrown earlier, the failure is passed instead.
                boolean result = saveAsAlarm(fileName);
                Main6Activity.this.runOnUiThread(new TrimAlarmResult(this, result));
            } catch (Exception e) {
                Log.v("Main6Activity", e.toString());
                Main6Activity.this.runOnUiThread(new TrimAlarmResult(this, false));
            }
            return null;
        }
    }


    /**
     * Same steps as the local alarm task, but the file is registered as the default ringtone and
     * the outcome goes to TrimRingtoneResult.
     */
    @SuppressLint("StaticFieldLeak")
    public class TrimLocalRingtoneTask extends AsyncTask {
        public final Main6Activity activity = Main6Activity.this;

        // the source file is taken from thumbnailUrl
        public TrimLocalRingtoneTask(String path) {
        }

        @Override
        public Object doInBackground(Object[] objectArr) {
            try {

                Calendar c = Calendar.getInstance();
                Date time = c.getTime();
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory + "/.SetRA/");
                folder.mkdirs();

                File file = new File(thumbnailUrl);
                InputStream input = new FileInputStream(file);


                // This name has the same one-second resolution, so a run in the same second as
                // another trim task replaces that task's file.
                String fileName = time + ".mp3";
                File file1 = new File(folder, fileName);

                if (file1.exists()) {
                    file1.delete();
                }
                OutputStream output = new FileOutputStream(file1);
                byte[] data = new byte[1024];
                int length = 0;

                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                long totalBytes = 0;
                while ((length = input.read(buffer)) > -1) {
                    totalBytes += length;
                    b.write(buffer, 0, length);
                }
                b.flush();




                InputStream in2 = new ByteArrayInputStream(b.toByteArray());

                // This uses the same whole-percent cut as the alarm task: totalBytes / 100
                // multiplied by endPercent and by startPercent. startPercent and endPercent are only changed by
                // the range slider in showSetDialog, and they stay at 0 and 100 until a thumb
                // moves.
                long maxByte = (totalBytes / 100) * endPercent;
                long minByte = (totalBytes / 100) * startPercent;
                long totalRead = 0;

                // Same chunk rule as the alarm task: whole chunks from the first one ending past
                // minByte through the first one ending past maxByte.
                while ( true ) {
                    length = in2.read(data);
                    if ( length == -1) break;

                    totalRead += length;
                    if(totalRead >  minByte) {
                        output.write(data, 0, length);
                    }

                    if (totalRead > maxByte) {
                        break;
                    }
                }

                output.flush();
                output.close();
                input.close();
                in2.close();


                // The result goes to the UI thread once every step has run. A failure before the
                // save is passed as a failed result.
                boolean result = saveAsRingtone(fileName);
                Main6Activity.this.runOnUiThread(new TrimRingtoneResult(this, result));

                return null;

            } catch (Exception e) {
                // Unlike the alarm task, this catch logs nothing and only passes the failure on.
                Main6Activity.this.runOnUiThread(new TrimRingtoneResult(this, false));
            }

            return null;
        }


    }


    /**
     * Fetches the URL completely into memory, cuts the same whole-percent byte range as the local
     * tasks, writes it into the .SetRA folder, registers it as the default alarm and posts
     * DownloadAlarmResult.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTrimmedAlarmTask extends AsyncTask {
        public final Main6Activity activity = Main6Activity.this;
        public String url = "";
        public DownloadTrimmedAlarmTask(String url) {
            this.url = url;
        }

        @Override
        public Object doInBackground(Object[] objectArr) {
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                Calendar c = Calendar.getInstance();
                Date time = c.getTime();
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory + "/.SetRA/");
                folder.mkdirs();
                InputStream input = connection.getInputStream();
                String fileName = time + ".mp3";
                File file = new File(folder, fileName);
                if (file.exists()) {
                    file.delete();
                }
                OutputStream output = new FileOutputStream(file);
                byte[] data = new byte[1024];
                int length = 0;

                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                long totalBytes = 0;
                // Network reads can return fewer than 1024 bytes, so totalBytes is counted from
                // what actually arrives, not from any declared length.
                while ((length = input.read(buffer)) > -1) {
                    totalBytes += length;
                    b.write(buffer, 0, length);
                }
                b.flush();



                InputStream in2 = new ByteArrayInputStream(b.toByteArray());

                long maxByte = (totalBytes / 100) * endPercent;
                long minByte = (totalBytes / 100) * startPercent;
                long totalRead = 0;
                // With the defaults 0 and 100 the whole body is kept. For totalBytes 250,050,
                // maxByte is 250,000; the chunk ending at 249,856 is not past it, and the final
                // short chunk ending at 250,050 is written before the loop stops.
                while (true) {
                    length = in2.read(data);
                    if (length == -1) {
                        break;
                    }

                    totalRead += length;
                    if (totalRead > minByte) {
                        output.write(data, 0, length);
                    }

                    if (totalRead > maxByte) {
                        break;
                    }
                }

                output.flush();
                output.close();
                input.close();
                in2.close();

                // saveAsAlarm runs here on the background thread, and only its boolean reaches the
                // UI thread.
                boolean result = Main6Activity.this.saveAsAlarm(fileName);
                Main6Activity.this.runOnUiThread(new DownloadAlarmResult(this, result));
            } catch (Exception e) {
                Log.v("Main6Activity", e.toString());
                Main6Activity.this.runOnUiThread(new DownloadAlarmResult(this, false));
            }
            return null;
        }
    }

    /**
     * Same download and cut as the alarm version, but the file becomes the default ringtone and
     * the outcome goes to DownloadRingtoneResult.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTrimmedRingtoneTask extends AsyncTask {
        public final Main6Activity activity = Main6Activity.this;
        public String url = "";
        public DownloadTrimmedRingtoneTask(String url) {
            this.url = url;
        }


        @Override
        public Object doInBackground(Object[] objectArr) {
            try {
                final URL url = new URL(this.url);
                final URLConnection connection = url.openConnection();
                connection.connect();
                final Calendar c = Calendar.getInstance();
                final Date time = c.getTime();
                final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory + "/.SetRA/");
                folder.mkdirs();


                InputStream input = connection.getInputStream();
                String fileName = time + ".mp3";
                File file = new File(folder, fileName);
                if (file.exists()) {
                    file.delete();
                }
                final OutputStream output = new FileOutputStream(file);
                byte[] data = new byte[1024];
                int length = 0;

                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                long totalBytes = 0;
                while ((length = input.read(buffer)) > -1) {
                    totalBytes += length;
                    b.write(buffer, 0, length);
                }
                b.flush();

                InputStream in2 = new ByteArrayInputStream(b.toByteArray());

                long maxByte = (totalBytes / 100) * endPercent;
                long minByte = (totalBytes / 100) * startPercent;
                long totalRead = 0;

                // Same chunk rule as the other trim tasks.
                while ( true ) {
                    length = in2.read(data);
                    if ( length == -1) break;

                    totalRead += length;
                    if(totalRead >  minByte) {
                        output.write(data, 0, length);
                    }

                    if (totalRead > maxByte) {
                        break;
                    }
                }


                output.flush();
                output.close();
                input.close();
                in2.close();


                boolean result = saveAsRingtone(fileName);
                Main6Activity.this.runOnUiThread(new DownloadRingtoneResult(this, result));

                return  null;
            } catch (Exception e) {
                // A failure in the download, the cut or the write is posted as a failed result,
                // and nothing is logged.
                Main6Activity.this.runOnUiThread(new DownloadRingtoneResult(this, false));
            }
            return null;
        }


    }


    /**
     * Registers the trimmed file as a ringtone-only entry in the media store and makes it the
     * default ringtone. Returns true when every step runs; on an exception it shows a toast,
     * starts the app's launch activity and returns false. The trim tasks call it from their
     * background threads.
     */
    public boolean saveAsRingtone(String fileName) {

        try {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.SetRA/");

            // the trimmed file to register as the default ringtone
            File newSoundFile = new File(folder, fileName);

            // media store table matching the file's location
            Uri mUri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

            ContentValues mContentValues = new ContentValues();
            // DATA holds the absolute path, which is also what the delete below matches on.
            mContentValues.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
            mContentValues.put(MediaStore.MediaColumns.TITLE, newSoundFile.getName() + "ringtone");
            mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            mContentValues.put(MediaStore.Audio.Media.ARTIST, "cssounds ");
            // The flags mark the entry as a ringtone only, not as a notification, alarm or music.
            mContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            mContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            mContentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            mContentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // if it exists already then we're deleting it to make a new one..
            getContentResolver().delete(mUri, MediaStore.MediaColumns.DATA + "=?", new String[]{newSoundFile.getAbsolutePath()});
            Uri newUri = this.getContentResolver().insert(mUri, mContentValues);
            // setActualDefaultRingtoneUri writes system settings, which is why the alarm button
            // checks the write-settings grant before opening the dialog on API 23 and up.
            RingtoneManager.setActualDefaultRingtoneUri(
                    this.getApplication(),
                    RingtoneManager.TYPE_RINGTONE,
                    newUri
            );
        } catch (Exception e) {
            // The toast has its own catch, so a failure to show it does not stop the relaunch
            // below.
            try {
                Toast.makeText(Main6Activity.this, "Restart the app to make changes", Toast.LENGTH_LONG).show();
            } catch (Exception h) {
            }

            // FLAG_ACTIVITY_CLEAR_TOP brings the launch activity forward and clears activities
            // above it when it is already in the task.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mStartActivity);

            // Returning false makes the calling task post a failed result.
            return false;
        }
        return true;
    }

    /**
     * Mirrors saveAsRingtone with the alarm flags and TYPE_ALARM, and returns true from inside the
     * try once the default is set.
     */
    public boolean saveAsAlarm(String fileName) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.SetRA/");

            // the trimmed file to register as the default alarm
            File newSoundFile = new File(folder, fileName);

            // media store table matching the file's location
            Uri mUri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

            ContentValues mContentValues = new ContentValues();
            mContentValues.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
            mContentValues.put(MediaStore.MediaColumns.TITLE, newSoundFile.getName() + "alarm");
            mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            mContentValues.put(MediaStore.Audio.Media.ARTIST, "cssoundss ");
            mContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            mContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            // The flags mark the entry as an alarm only, not as a ringtone, notification or music.
            mContentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            mContentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // if it exists already then we're deleting it to make a new one..
            getContentResolver().delete(mUri, MediaStore.MediaColumns.DATA + "=?", new String[]{newSoundFile.getAbsolutePath()});
            Uri newUri = this.getContentResolver().insert(mUri, mContentValues);
            // Writes the alarm default in system settings, which also needs the write-settings
            // grant on API 23 and up.
            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplication(),
                    RingtoneManager.TYPE_ALARM,
                    newUri
            );
            // Reached only when the delete, the insert and the settings write all ran without an
            // exception.
            return true;
        } catch (Exception e) {
            try {
                Toast.makeText(Main6Activity.this, "Restart the app to make changes", Toast.LENGTH_LONG).show();
            } catch (Exception g) {
            }

            // On failure the app's launch activity is started again, as in saveAsRingtone, before
            // false is returned.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mStartActivity);
            return false;
        }
    }




}
