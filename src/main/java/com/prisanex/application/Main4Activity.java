/*
 * Shows one wallpaper, taken from a file path or a URL in the launching intent, over a blurred
 * backdrop, and lets the user save it to external storage or set it as the system wallpaper.
 * onCreate sets up a full-screen window, a colour-cycling menu panel toggled by
 * MenuToggleClickListener, the save and set click handlers, image loading through Picasso and, for
 * remote images, a one-time interstitial ad. The save and set actions run as AsyncTasks that post
 * their outcome back to the UI thread through runnables that receive the task. While the activity
 * is resumed, accelerometer readings flip the main image in or out, with currentImageHeight and
 * isFlipped as the shared state.
 */
package com.prisanex.application;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.wallpaper.ui.WallpaperUrlResult;
import app.wallpaper.ui.WallpaperLocalResult;
import app.wallpaper.ui.SaveStartedRunnable;
import app.wallpaper.ui.SaveFinishedRunnable;
import app.wallpaper.ui.FlipOutAnimation;
import app.wallpaper.ui.FlipInAnimation;
import app.wallpaper.data.BlurTransformation;
import app.wallpaper.data.WallpaperPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pegasus.wallring.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class Main4Activity extends AppCompatActivity implements SensorEventListener {
    public WallpaperManager myWallpaperManager;
    public ImageView blurPage, mainImg, mainManageMenu;
    /**
     * Holds a local file path when the intent's local extra is true and a URL otherwise; the
     * loader, the save task and both wallpaper tasks all read it.
     */
    public String imageLink;
    public DisplayMetrics displayMetrics;
    public int screenWidth;
    public int screenHeight;
    /**
     * Decides the main image height: the full screen when true, a third of the screen when false.
     */
    public boolean isPortrait;
    public InterstitialAd mainInterstitial;

    public SensorManager sensorManager;
    /**
     * Time of the last accepted flip-out in milliseconds since the epoch; it is seeded in
     * onCreate, so no flip can happen in the first 510 ms.
     */
    public long lastShakeTime;
    /**
     * Height in px used by the shake logic; zero means it is not known yet, and the next
     * qualifying shake then reads the measured view height instead of flipping.
     */
    public int currentImageHeight;
    /**
     * True while the image is flipped in; each flip checks it, so a direction runs once until the
     * tilt changes.
     */
    public boolean isFlipped = false;
    /**
     * Shared with MenuToggleClickListener, which reads it and inverts it on every tap.
     */
    public boolean isMenuOpen;
    /**
     * Repeats without end until onDestroy cancels it.
     */
    public ValueAnimator colorAnim;

    @SuppressLint({"NewApi", "ApplySharedPref"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);

        //Full screen mode.
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the bars are made translucent through window flags; from 21 on those
            // flags are cleared and transparent bar colours are set instead.
            setWindowFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        // Lets the layout extend under the status and navigation bars while keeping stable insets;
        // the bars themselves stay visible.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= 21) {
            // The translucent flags must be off for the bar colours set next to take effect.
            setWindowFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        //Initiate shaking
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lastShakeTime = System.currentTimeMillis();

        //get image views.
        blurPage = findViewById(R.id.blur_page);
        mainImg = findViewById(R.id.main_img);

        myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        Intent intent = getIntent();
        imageLink = intent.getExtras().getString("Thumbnail");
        // The extra is negated, so a true isportraite extra leaves isPortrait false; the local
        // loader later replaces it with the bitmap's own shape.
        isPortrait = !intent.getExtras().getBoolean("isportraite");
        String cover = intent.getExtras().getString("Cover");
        // A missing extra defaults to false, which means a remote image; the click handlers and
        // the loader capture this value.
        boolean isLocalCall = intent.getExtras().getBoolean("local", false);

        /* **************************************************************************
                    set animated color manage menu.
        * *************************************************************************/
        final LinearLayout manageMenu = findViewById(R.id.imagemenu);
        // The expanded panel is three quarters of the stored screen width, e.g. a 1080 px screen
        // gives 270 px per item and 810 px in all.
        int itemWidth = WallpaperPrefs.screenWidth / 4;
        int expandedWidth = itemWidth * 2 + itemWidth;
        // 60 dp in pixels, e.g. 165 px at density 2.75.
        int expandedHeight = (int) (this.getResources().getDisplayMetrics().density * 60);
        // These expanded sizes go into the same params object that the block below overwrites with
        // the collapsed size, so the panel is 50 dp square when it is first laid out.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manageMenu.getLayoutParams();
        params.width = expandedWidth;
        params.height = expandedHeight;
        manageMenu.setLayoutParams(params);

        int color1 = getResources().getColor(R.color.loading_design_red_1);
        int color2 = getResources().getColor(R.color.loading_design_purpule_1);
        int color3 = getResources().getColor(R.color.loading_design_blue_1);
        int color4 = getResources().getColor(R.color.loading_design_green_1);
        int color5 = getResources().getColor(R.color.loading_design_yellow_1);
        int color6 = getResources().getColor(R.color.loading_design_orange_1);
        int color7 = getResources().getColor(R.color.loading_design_pink_1);

        // Seven colours over 14 seconds give about 2.3 seconds per colour transition, repeated
        // until onDestroy cancels it.
        colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), color1, color2, color3, color4, color5, color6, color7);
        colorAnim.setDuration(14000);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On each frame this gives both gradient stops of the loading2 drawable the same
                // animated colour, which makes the fill solid, and sets the drawable as the panel
                // background.
                GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.loading2);
                gd.setColors(new int[]{(Integer) animation.getAnimatedValue(), (Integer) animation.getAnimatedValue()});
                manageMenu.setBackground(gd);
            }

        });
        colorAnim.start();
        /* **************************************************************************
                    Manage menu functions.
        * *************************************************************************/

        final LinearLayout downloadLayout = findViewById(R.id.download);
        final LinearLayout setLayout = findViewById(R.id.setwallpaper);

        isMenuOpen = true;
        mainManageMenu = findViewById(R.id.managemenu);
        mainManageMenu.setImageResource(R.drawable.ic_close_light);

        MenuToggleClickListener menuToggleClickListener = new MenuToggleClickListener(this, setLayout, downloadLayout, manageMenu,
                expandedWidth, expandedHeight);
        mainManageMenu.setOnClickListener(menuToggleClickListener);

        // Leaves the menu closed, with both items hidden, the menu icon showing and the panel 50
        // dp square, so the listener's first tap runs its expand branch.
        isMenuOpen = false;
        setLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        mainManageMenu.setImageResource(R.drawable.ic_menumanage);
        // This is 50 dp in pixels, e.g. 137 px at density 2.75 after truncation.
        int collapsedSize = (int) (this.getResources().getDisplayMetrics().density * 50);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) manageMenu.getLayoutParams();
        layoutParams.width = collapsedSize;
        layoutParams.height = collapsedSize;
        manageMenu.setLayoutParams(layoutParams);


        //make image save.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local image is already a file on the device, so nothing is downloaded.
                if (isLocalCall) {
                    Toast.makeText(Main4Activity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                } else {
                    // Without write permission the save is skipped and the permission request runs
                    // instead; after a grant the user has to tap again.
                    if (ContextCompat.checkSelfPermission(Main4Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // WallpaperPrefs.adShown is static, so the interstitial shows at most
                            // once per process. The flag is set before show, so an exception from
                            // show still counts as shown, and any exception is swallowed so the
                            // save still starts.
                            if (!WallpaperPrefs.adShown) {
                                if (!isLocalCall) {
                                    WallpaperPrefs.adShown = true;
                                    mainInterstitial.show();
                                }
                            }
                        } catch (Exception e) {
                        }
                        new SaveWallpaperTask().execute();
                    } else {
                        requestStoragePermission();
                    }
                }
            }
        });
        //download ends.

        /* **************************************************************************
                    Home screen and lock screen.
         * *************************************************************************/
        setLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //make interstisial in click of home and lock screen.
                try {
                    // Follows the same show-once interstitial rule as the download handler, and
                    // any exception is ignored so the wallpaper is still set.
                    if (!WallpaperPrefs.adShown) {
                        if (!isLocalCall) {
                            WallpaperPrefs.adShown = true;
                            mainInterstitial.show();
                        }
                    }
                } catch (Exception e) {
                }

                // A local file is decoded from disk; otherwise the image is downloaded from
                // imageLink.
                if (isLocalCall) {
                    new SetWallpaperLocalTask().execute();
                } else {
                    new SetWallpaperUrlTask().execute();
                }
            }
        });
        //ends

        /* **************************************************************************
                    Set images for both background blur and main image.
         * *************************************************************************/
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The background thread only posts this work to the UI thread, so decoding and the
                // Picasso setup run on the UI thread. Because the work is posted from another
                // thread, it runs after onCreate returns, and any layout params it sets replace
                // those set at the end of onCreate.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (isLocalCall) {
                                // Decodes the whole file only to compare its width and height.
                                Bitmap bitmap = BitmapFactory.decodeFile(imageLink);
                                // An image wider than tall counts as landscape and takes the
                                // bitmap's own height; otherwise currentImageHeight keeps whatever
                                // value it already had.
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    currentImageHeight = bitmap.getHeight();
                                    isPortrait = false;
                                } else {
                                    isPortrait = true;
                                }
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainImg.getLayoutParams();
                                // Raises a short image height, since the sum reduces to
                                // screenHeight / 3 + 10; e.g. on a 1920 px screen the threshold is
                                // 480, so a height of 200 becomes 650.
                                if (currentImageHeight < (WallpaperPrefs.screenHeight / 4)) {
                                    currentImageHeight = currentImageHeight + ((WallpaperPrefs.screenHeight / 3) - currentImageHeight)
                                            + 10;
                                }

                                // Only landscape changes the view height; a portrait image keeps
                                // the height onCreate set.
                                if (!isPortrait) {
                                    params.height = currentImageHeight;
                                }
                                mainImg.setLayoutParams(params);

                                File file = new File(imageLink);
                                RequestCreator requestCreator = Picasso.with(Main4Activity.this)
                                        .load(file);
                                // The blurred copy fills blurPage behind the sharp image; both
                                // loads are asynchronous and read the same file.
                                BlurTransformation transformation = new BlurTransformation(Main4Activity.this);
                                requestCreator.transform(transformation);
                                requestCreator.into(blurPage, null);
                                Picasso.with(Main4Activity.this)
                                        .load(file)
                                        .into(mainImg, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });


                            } else {

                                // In the remote case the blurred backdrop comes from the separate
                                // cover URL and the sharp image from imageLink.
                                RequestCreator requestCreator = Picasso.with(Main4Activity.this).load(cover);
                                BlurTransformation transformation = new BlurTransformation(Main4Activity.this);
                                requestCreator.transform(transformation);
                                requestCreator.into(blurPage, null);
                                Picasso.with(Main4Activity.this)
                                        .load(imageLink)
                                        .into(mainImg, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });


                            }

                        } catch (Exception e) {

                        }

                    }
                });
            }
        });

        thread.start();

        // The ad is only created and preloaded while it may still be shown, which is the same
        // condition the click handlers check before calling show.
        if (!WallpaperPrefs.adShown) {
            if (!isLocalCall) {
                //set interstitial ad from admob.
                mainInterstitial = new InterstitialAd(this);
                mainInterstitial.setAdUnitId(getString(R.string.full1));
                AdRequest adRequest = new AdRequest.Builder().build();
                mainInterstitial.loadAd(adRequest);
                mainInterstitial.setAdListener(new AdListener() {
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
                //admob ends.
            }
        }

        // Runs before the posted loader and sets the first image height from the intent's
        // orientation: a third of the screen for landscape and the full screen for portrait. The
        // portrait case also seeds currentImageHeight for the shake logic.
        RelativeLayout.LayoutParams layoutpar = (RelativeLayout.LayoutParams) mainImg.getLayoutParams();
        if (!isPortrait) {
            layoutpar.height = WallpaperPrefs.screenHeight / 3;
        } else {
            layoutpar.height = WallpaperPrefs.screenHeight;
            currentImageHeight = WallpaperPrefs.screenHeight;
        }
        mainImg.setLayoutParams(layoutpar);


    }

/* **************************************************************************
                    Shake effect
          *************************************************************************/

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only accelerometer events count; onResume registers this listener for that sensor alone.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // The squared magnitude is compared with g squared to avoid a square root, and the
            // ratio reaches 1.0 once the magnitude is at least g, e.g. a reading of (0, 9.81, 0)
            // gives just over 1.0.
            float totalMovement = x * x + y * y + z * z;

            float gravitySquared = SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH;

            // Events within 510 ms of lastShakeTime are dropped, and only the flip-out branch
            // refreshes that time.
            if (totalMovement / gravitySquared >= 1.0 && (System.currentTimeMillis() - lastShakeTime) >= 510) {

                // When the height is zero, this event only records the measured view height and
                // flips nothing.
                if (currentImageHeight == 0) {
                    currentImageHeight = mainImg.getHeight();
                } else {

                    // A height under a quarter of the screen is raised to screenHeight / 3 + 10,
                    // as in the loader, and this event flips nothing.
                    if (currentImageHeight < (WallpaperPrefs.screenHeight / 4)) {
                        currentImageHeight = currentImageHeight + ((WallpaperPrefs.screenHeight / 3)
                                - currentImageHeight) + 10;
                    } else {
                        // The y reading tracks tilt. Held upright, gravity puts about 9.8 on y and
                        // the image flips out; laid flat, y drops to 3 or less and the image flips
                        // in.
                        if (y > 3 && isFlipped) {
                            isFlipped = false;
                            lastShakeTime = System.currentTimeMillis();
                            FlipOutAnimation anim = new FlipOutAnimation(Main4Activity.this);
                            anim.setDuration(500);
                            mainImg.startAnimation(anim);
                        } else if (y <= 3 && !isFlipped) {
                            isFlipped = true;
                            FlipInAnimation anim = new FlipInAnimation(Main4Activity.this);
                            anim.setDuration(500);
                            mainImg.startAnimation(anim);
                        }
                    }
                }

            }

        }
    }

    //image save function.
    @SuppressLint("StaticFieldLeak")
    public class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {
        /**
         * Gives code that receives this task a reference to the outer activity.
         */
        public final Main4Activity activity = Main4Activity.this;

        @Override
        public Void doInBackground(Void... params) {
            // Posts the start notice before the network work, so it shows while the download runs.
            runOnUiThread(new SaveStartedRunnable(this));
            boolean success = true;
            try {
                // imageLink is treated as an HTTP URL here; any other scheme fails the
                // HttpURLConnection cast and is reported as a failure.
                URL url = new URL(imageLink);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // A failed decode gives saveBitmap a null bitmap. saveBitmap swallows its own
                // exceptions and returns false, which is the task's result.
                success = saveBitmap(myBitmap);
            } catch (Exception e) {
                success = false;
            }
            // The outcome is posted whether or not the download succeeded, because the catch only
            // records the failure.
            runOnUiThread(new SaveFinishedRunnable(this, success));
            return null;
        }
    }

    /**
     * Writes the bitmap as a quality-90 JPEG under Application/Wallpaper on external storage, then
     * asks the media scanner to index the file. It returns false on any exception, including one
     * caused by a null bitmap, and true otherwise.
     */
    public boolean saveBitmap(Bitmap bitmap) {

        try {
            Date c = Calendar.getInstance().getTime();


            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/Application/Wallpaper/");
            // Creates the folder and any missing parents, and leaves an existing folder as it is.
            myDir.mkdirs();

            // The name is Date.toString() plus .jpg, so it only changes once per second; two saves
            // in the same second share one name, and the delete below replaces the older file.
            String fname = c + ".jpg";
            File file = new File(myDir, fname);
            if (file.exists()) file.delete();

            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
            // The scan broadcast makes the new file visible to gallery apps without waiting for a
            // later media scan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /******************************************************************************************
                             image set as wallpaper implementation
     ******************************************************************************************/
    @SuppressLint("StaticFieldLeak")
    public class SetWallpaperUrlTask extends AsyncTask<Void, Void, Void> {
        public final Main4Activity activity = Main4Activity.this;
        @Override
        public Void doInBackground(Void... params) {
            // Starts true and only becomes false in the catch, so a failure at any step from
            // connecting to setBitmap is reported.
            boolean success = true;
            try {
                URL url = new URL(imageLink);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // The display size is read on this worker thread and stored in activity fields.
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                myWallpaperManager = WallpaperManager.getInstance(Main4Activity.this);
                // The bitmap is applied first and the screen's pixel size, e.g. 1080 by 1920, is
                // then suggested as the desired dimensions.
                myWallpaperManager.setBitmap(myBitmap);
                myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
            } catch (Exception e) {
                success = false;
            }
            // Posts the outcome to the UI thread, where WallpaperUrlResult receives this task and
            // the success flag.
            runOnUiThread(new WallpaperUrlResult(this, success));
            return null;
        }

    }

    @SuppressLint("StaticFieldLeak")
    public class SetWallpaperLocalTask extends AsyncTask<Void, Void, Void> {
        public final Main4Activity activity = Main4Activity.this;
        @Override
        public Void doInBackground(Void... params) {
            // Starts false and becomes true only after every step succeeds; exceptions are
            // swallowed, so the result is still posted.
            boolean success = false;
            try {
                // Follows the same steps as the URL task, but reads imageLink as a file path.
                File file = new File(imageLink);
                InputStream input = new FileInputStream(file);
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();

                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                myWallpaperManager = WallpaperManager.getInstance(Main4Activity.this);
                myWallpaperManager.setBitmap(myBitmap);
                myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                success = true;
            } catch (Exception e) {
            }
            runOnUiThread(new WallpaperLocalResult(this, success));
            return null;
        }

    }

    //For Shaking Effect.
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onDestroy() {
        // Stops the endlessly repeating colour animator, whose update listener holds the menu
        // panel.
        colorAnim.cancel();
        myWallpaperManager = null;
        displayMetrics = null;
        blurPage = null;
        mainImg = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The accelerometer is only registered between onResume and onPause, and exceptions
            // from either call are ignored.
            sensorManager.unregisterListener(this);
        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }
    }

    /******************************************************************************************************
                                Window flags.
     * *****************************************************************************************************/
    public final void setWindowFlags(int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // Sets or clears only the given bits and leaves the others alone, e.g. flags 0b0011
            // with bits 0b0110 become 0b0111 when on and 0b0001 when off.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /* *****************************************************************************************************
                                    Write storage permission.
     * *****************************************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission,
                                           int[] grantResults) {
        // Must match request code 1, which requestStoragePermission uses.
        int callBackId = 1;
        if (requestCode == callBackId) {
            // An empty result, as when the dialog is cancelled, counts as a denial, and a denial
            // closes the activity; a grant does nothing more.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            } else {
                finish();
            }
        }
    }

    public final void requestStoragePermission() {
        int PERMISSION_REQUEST_CODE = 1;
        String REQUIRED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The toast appears on every request, before the system dialog.
        String message = "We need WRITE_EXTERNAL_STORAGE permission to save wallpaper";
        Toast.makeText(Main4Activity.this, message, Toast.LENGTH_LONG).show();

        // Both branches make the same request, so the rationale check does not change what
        // happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Main4Activity.this, REQUIRED_PERMISSION)) {
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{REQUIRED_PERMISSION},
                    PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(Main4Activity.this, new String[]{REQUIRED_PERMISSION},
                    PERMISSION_REQUEST_CODE);
        }
    }
}
