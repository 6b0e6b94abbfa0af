/*
 * Runs the main screen: a side menu that slides in from the right edge, a fragment area switched
 * between wallpaper and ringtone lists, and buttons that open other activities or a dialog of
 * extra actions. The menu moves by rewriting its right margin, and the fields menuOpen and
 * menuWidth are shared by every click handler. menuWidth is read once, 20 ms after onCreate, so
 * the slide animations only have the right distance after that delayed runnable has run. On start
 * the screen also requests several permissions. Ten seconds later it may show a rate prompt, and
 * the answer is kept in the "ratedb" preferences under "rated".
 */
package com.prisanex.application;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.wallpaper.data.WallpaperPrefs;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.pegasus.wallring.R;
import com.prisanex.application.ui.home.WallpaperFragment;
import com.prisanex.application.ui.notifications.RingtoneFragment;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Every permission request below uses this one code, and onRequestPermissionsResult checks
     * only this code, so results for different permissions cannot be told apart by code.
     */
    public int permissionRequestCode = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final OnInitializationCompleteListener initializationCompleteCallback = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        };
        // The listener is empty, so nothing on this screen waits for ad initialization to finish.
        MobileAds.initialize(this, initializationCompleteCallback);
        // Screen height in pixels, read from a static field of WallpaperPrefs. It sets the menu's
        // bottom margin below.
        final int height = WallpaperPrefs.screenHeight;

        final ImageView wallpaperButton = findViewById(R.id.wallpaper);
        final ImageView musicButton = findViewById(R.id.music);
        final ImageView downloadButton = findViewById(R.id.downloads);
        final ImageView autoUpdateButton = findViewById(R.id.autochnagewallpaper);
        final ImageView dotMenuButton = findViewById(R.id.dotmenu);
        final LinearLayout menu = findViewById(R.id.menu);
        // The screen starts on the wallpaper tab with the menu closed, so the dark wallpaper icon,
        // the left arrow and menuOpen = false must agree.
        menu.setVisibility(View.VISIBLE);
        final ImageView menuStateButton = findViewById(R.id.menustate);
        wallpaperButton.setImageResource(R.drawable.ic_new_wallpaper_dark);
        menuStateButton.setBackgroundResource(R.drawable.ic_to_left);
        menuOpen = false;
        // 50 dp of the menu are left showing, e.g. 2.75 * 50 = 137 px.
        final int visibleMenuWidth = (int) (getResources().getDisplayMetrics().density * 50);
        // Deferred 20 ms because getWidth() is 0 until the menu has been laid out. If menuWidth
        // were still 0 here, the right margin would come out positive (+visibleMenuWidth) and the
        // menu would not be hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
                menuWidth = menu.getWidth();
                // Integer division, e.g. a 1920 px screen gives a bottom margin of 213 px.
                params.bottomMargin = (height / 9);
                // A negative right margin pushes the menu off screen and leaves visibleMenuWidth
                // pixels visible. For example, width 400 and 100 px visible give -300.
                params.rightMargin = -(menuWidth - visibleMenuWidth);
                menu.setLayoutParams(params);
            }
        },20);

        // Choosing the wallpaper tab darkens its own icon and lightens the music icon. It then
        // closes the menu and shows a new WallpaperFragment.
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaperButton.setImageResource(R.drawable.ic_new_wallpaper_dark);
                musicButton.setImageResource(R.drawable.ic_new_music);
                boolean wasOpen = menuOpen;
                menuOpen = false;
                menuStateButton.setBackgroundResource(R.drawable.ic_to_left);
                // Closing animation: the margin goes from 0 to -(menuWidth - visibleMenuWidth)
                // over 250 ms. It runs only when the menu was open, since a closed menu would
                // briefly snap fully out before sliding back.
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
                        // Halfway through (interpolatedTime 0.5) with a 300 px hidden part, the
                        // margin is -150.
                        params.rightMargin = (int) (-(menuWidth - visibleMenuWidth) * interpolatedTime);
                        menu.setLayoutParams(params);
                    }
                };
                a.setDuration(250);
                if (wasOpen) menu.startAnimation(a);
                // Pops every back-stack entry, including any that fragments added, so the tab
                // switch starts from an empty stack. The replace itself is not added to the back
                // stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                // A new fragment instance is created on each tap, even when the same tab is
                // already showing.
                f.replace(R.id.nav_host_fragment, new WallpaperFragment());
                f.commit();
            }
        });

        // Mirrors the wallpaper handler with the icons swapped and a RingtoneFragment. The closing
        // animation is duplicated here, so any change to the menu geometry must be made in both
        // places.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaperButton.setImageResource(R.drawable.ic_new_wallpaper);
                musicButton.setImageResource(R.drawable.ic_new_music_dark);
                boolean wasOpen = menuOpen;
                menuOpen = false;
                menuStateButton.setBackgroundResource(R.drawable.ic_to_left);
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
                        params.rightMargin = (int) (-(menuWidth - visibleMenuWidth) * interpolatedTime);
                        menu.setLayoutParams(params);
                    }
                };

                a.setDuration(250);
                if (wasOpen) menu.startAnimation(a);

                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                f.replace(R.id.nav_host_fragment, new RingtoneFragment());
                f.commit();
            }
        });
        // Opens Downloads as a separate activity. The menu and the current tab are left as they
        // are.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent next = new Intent(MainActivity.this, Downloads.class);
                startActivity(next);
            }
        });
        // Opens AutoChangeWallpaper as a separate activity, with no change to the menu state.
        autoUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent next = new Intent(MainActivity.this, AutoChangeWallpaper.class);
                startActivity(next);
            }
        });


        // Toggles the menu. menuOpen is flipped first, then an animation for the new state is
        // built. A tap during a running slide replaces that slide, and the new one starts from its
        // own fixed start margin rather than from where the old one stopped.
        menuStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation a;
                if (menuOpen) {
                    menuOpen = false;
                    menuStateButton.setBackgroundResource(R.drawable.ic_to_left);
                    a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
                            // Same closing formula as the tab handlers: 0 at the start and
                            // -(menuWidth - visibleMenuWidth) at the end.
                            params.rightMargin = (int) (-(menuWidth - visibleMenuWidth) * interpolatedTime);
                            menu.setLayoutParams(params);
                        }
                    };
                } else {
                    menuOpen = true;
                    menuStateButton.setBackgroundResource(R.drawable.ic_to_right);
                     a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
                            // Opening animation: curve * (1 - t) * 100 equals (menuWidth -
                            // visibleMenuWidth) * (1 - t). With a 300 px hidden part, the margin
                            // runs from -300 at t = 0 to 0 at t = 1.
                            float curve = (menuWidth - visibleMenuWidth) / 100f;
                            params.rightMargin = (int) (-curve * ((1f - interpolatedTime) * 100f));
                            menu.setLayoutParams(params);
                        }
                    };
                }
                a.setDuration(250);
                // The animation writes layout params on every frame instead of translating the
                // view. The menu therefore really moves in layout and keeps its final margin when
                // the animation ends.
                menu.startAnimation(a);
            }
        });

        dotMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDotMenu(MainActivity.this);
            }
        });

        // Each permission that is not yet granted gets its own request with the same code. The
        // rationale calls' results are not used, and any exception in this block is swallowed so
        // the screen still opens.
        try {
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE},permissionRequestCode);
            }
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE},permissionRequestCode);
            }
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET},permissionRequestCode);
            }
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.VIBRATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.VIBRATE},permissionRequestCode);
            }
            // The two storage permissions are only checked here, not requested.
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SET_WALLPAPER);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_WALLPAPER},permissionRequestCode);
            }
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER_HINTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SET_WALLPAPER_HINTS);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_WALLPAPER_HINTS},permissionRequestCode);
            }
        } catch (Exception ex) {}

        // Ten seconds after creation, a user who has not rated gets a random draw that decides
        // whether the rate prompt appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences pref = getSharedPreferences("ratedb", MODE_PRIVATE);
                    // "rated" defaults to false, so a fresh install is eligible for the prompt.
                    Boolean rated = pref.getBoolean("rated",false);
                    if (!rated) {
                        int max = 6; int min = 1;
                        int range = max - min + 1;
                        // nextInt(6) gives 0 to 5, and adding min gives 1 to 6. Only 2 shows the
                        // dialog, a 1 in 6 chance per launch.
                        int rand = new Random().nextInt(range) + min;
                        if (rand == 2) {
                            // allowed = false gives a prompt that cannot be cancelled and shows
                            // all three buttons.
                            showRateDialog(MainActivity.this,false);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        },10000);
    }

    /**
     * Builds a centred, full-width dialog with a transparent background from dialog_dotmenu, with
     * privacy-policy, share and rate buttons. It can be cancelled.
     */
    public void showDotMenu(Context context) {
        final Dialog dialog = new Dialog(context);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_dotmenu);

        final Button privacyPolicy = dialog.findViewById(R.id.privacypolicy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy page in whichever app handles ACTION_VIEW for the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/home")));
            }
        });
        final Button share = dialog.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a plain-text recommendation with a store link through the system chooser.
                // Any failure is swallowed.
                try
                {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + "YOUR_APP_ID" + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                }
                catch(Exception e){}
            }
        });
        final Button rate = dialog.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores rated = true before leaving, so the random prompt in onCreate no longer
                // appears, even if no store page can be opened.
                SharedPreferences pref = context.getSharedPreferences("ratedb", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("rated", true);
                edit.apply();
                dialog.dismiss();
                try {
                    // Tries the market: scheme first. If no app handles it, startActivity throws
                    // and the web store URL for the same package name is opened instead.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // The flags open the store in its own task and document and keep it out of the
                    // activity history.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(i);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * allowed chooses the mode. false makes the dialog non-cancellable and shows Never, Later and
     * Rate. true makes it cancellable and hides Never and Later, leaving only Rate. onCreate
     * passes false.
     */
    public void showRateDialog(Context context,boolean allowed) {
        final Dialog dialog = new Dialog(context);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        if (allowed) {
            dialog.setCancelable(true);
        }
        dialog.setContentView(R.layout.dialog_rate);

        final Button never = dialog.findViewById(R.id.neverremind);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never writes rated = true, which stops the random prompt on later launches.
                SharedPreferences pref = context.getSharedPreferences("ratedb", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("rated", true);
                edit.apply();
                dialog.dismiss();
            }
        });
        final Button later = dialog.findViewById(R.id.laterremind);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = context.getSharedPreferences("ratedb", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Later writes false, so the prompt can be drawn again on a later launch.
                edit.putBoolean("rated", false);
                edit.apply();
                dialog.dismiss();
            }
        });
        final Button rate = dialog.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = context.getSharedPreferences("ratedb", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("rated", true);
                edit.apply();
                dialog.dismiss();
                try {
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(i);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        if (allowed) {
            never.setVisibility(View.GONE);
            later.setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty result arrays when the request is cancelled, so the length check
        // guards the index.
        if (requestCode == permissionRequestCode){
            if (grantResults.length > 0) {
                int readStorage = grantResults[0];
            }
        }
    }

    /**
     * True while the menu is slid fully in (right margin 0). Each handler reads and sets it before
     * it starts an animation.
     */
    public boolean menuOpen;
    /**
     * Full measured width of the menu in pixels. It is set only by the 20 ms runnable in onCreate
     * and is 0 until then.
     */
    public int menuWidth;
}
