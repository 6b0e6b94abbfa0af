/*
 * Builds the ringtone screen on the same pattern as the wallpaper grid. It requests page 0 through
 * MusicListLoader and shows the results in a single-column RingtoneAdapter list. On each scroll
 * end it shows the animated loading bar and, 200 ms later, appends the page held in
 * WallpaperPrefs.ringtonePage. A failure of the first request shows the no-network animation,
 * while a failure of a later page only hides the bar. When the fragment is destroyed, onDestroy
 * tears down the MediaPlayer held in the static RingtoneAdapter.mediaPlayer field.
 */
package com.prisanex.application.ui.notifications;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.wallpaper.data.MusicListLoader;
import app.wallpaper.data.WallpaperListLoader;
import app.wallpaper.data.WallpaperPrefs;
import app.infinitescroll.InfiniteScroll;
import app.infinitescroll.ScrollEndListener;
import wallpaper.ui.ringtone.RingtoneAdapter;
import wallpaper.ui.ringtone.RingtoneItem;

import com.airbnb.lottie.LottieAnimationView;
import com.pegasus.wallring.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneFragment extends Fragment {

/**
 * Taken from the parent container in onCreateView and used for the loaders and the adapter; it is
 * null until onCreateView first runs.
 */
public Context context;

@Override
public void onDestroy() {

    // The shared player is stopped and released on a background thread. A player that cannot be
    // stopped in its state is still reset and released. Any other exception, including a player
    // that is already null, is swallowed.
    new Thread(new Runnable() {
        @Override
        public void run() {
            // Stop, reset, release and clearing the field run in that order, with release as the
            // last call on the player, because a released MediaPlayer cannot be used again.
            try {
                try {
                    RingtoneAdapter.mediaPlayer.stop();
                } catch (IllegalStateException ex) {
                }
                RingtoneAdapter.mediaPlayer.reset();
                RingtoneAdapter.mediaPlayer.release();
                // Clearing the static field after release means no code can reach the released
                // player through it.
                RingtoneAdapter.mediaPlayer = null;
            } catch (Exception ex) {
            }
        }
    }).start();
    // super.onDestroy() runs straight away, without waiting for the release thread to finish.
    super.onDestroy();
}

@Override
@SuppressLint({"HardwareIds", "ApplySharedPref"})
public View onCreateView(LayoutInflater inflater,
                         ViewGroup container, Bundle savedInstanceState) {

    context = container.getContext();
    View root = inflater.inflate(R.layout.fragment_ringtone, container, false);

    LottieAnimationView noInternet = root.findViewById(R.id.nointernet);
    // Hidden at the start and shown only if the first request fails.
    noInternet.setVisibility(View.GONE);

    // load ringtones: the first request always asks for page 0.
    WallpaperPrefs.ringtonePage = 0;
    MusicListLoader musicListLoader = new MusicListLoader(context);
    JSONObject jsonObject = new JSONObject();
    try {
        // An int value under a non-null key does not make put throw, so this catch is not reached
        // for this value.
        jsonObject.put("id", WallpaperPrefs.ringtonePage);
    } catch (JSONException e) {
        e.printStackTrace();
    }


    final LinearLayout line1 = root.findViewById(R.id.line1);
    final int colorEnd1 = getResources().getColor(R.color.loading_design_red_1);
    final int colorEnd2 = getResources().getColor(R.color.loading_design_yellow_1);
    final int colorEnd3 = getResources().getColor(R.color.loading_design_green_1);
    final int colorEnd4 = getResources().getColor(R.color.loading_design_blue_1);
    final int colorEnd5 = getResources().getColor(R.color.loading_design_purpule_1);
    final int colorEnd6 = getResources().getColor(R.color.loading_design_pink_1);
    // Created before loadMusics is called so that the scroll-end runnables inside the success
    // listener can capture it. It plays the six colours once per start, over 2000 ms.
    final ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorEnd1, colorEnd2,colorEnd3,colorEnd4,colorEnd5,colorEnd6);
    valueAnimator.setDuration(2000L);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            try {
                Drawable drawable = getResources().getDrawable(R.drawable.loading);
                // An animated value of 0xFFCC3366 gives ffcc3366, and cutting the first two
                // characters gives cc3366. That yields #80cc3366 and #40cc3366, so the bar fades
                // from about half to a quarter opacity and then to full transparency. Any
                // exception here keeps the previous background.
                int cint = (int) animator.getAnimatedValue();
                String shex = Integer.toHexString(cint);
                shex = shex.substring(2);
                String darker = "#80" + shex;
                String middle = "#40" + shex;
                String brighter = "#00000000";
                ((GradientDrawable) drawable).setColors(new int[]{Color.parseColor(darker), Color.parseColor(middle), Color.parseColor(brighter)});
                line1.setBackground(drawable);
            }catch(Exception ex){}
        }
    });

    // On success the list and scroll handling are built; on failure only the no-network animation
    // appears.
    musicListLoader.loadMusics(jsonObject, new MusicListLoader.MusicListListener() {
        @Override
        public void onMusicsLoaded(final List<RingtoneItem> items) {

            // The animator is never started for the first load, so the bar is simply hidden once
            // the first page is in.
            line1.setVisibility(View.INVISIBLE);

            final RecyclerView recyclerView = root.findViewById(R.id.recycler_view_ringtone_page);
            recyclerView.setHasFixedSize(true);
            // One column, so the staggered layout shows the ringtones as a plain vertical list.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            final RingtoneAdapter adapter = new RingtoneAdapter(context, items);
            recyclerView.setAdapter(adapter);

            final InfiniteScroll infiniteScroll = new InfiniteScroll();
            // Each scroll-end event posts the show step at 0 ms and the request at 200 ms on the
            // same Handler, so the bar appears before the next page is requested.
            infiniteScroll.attach(recyclerView, new ScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the screen was left before this runs, requireActivity() fails and the
                            // exception is swallowed.
                            try {
                                requireActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            valueAnimator.start();
                                            line1.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }, 0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            MusicListLoader musicListLoader = new MusicListLoader(context);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The page number is read when this runnable runs, not when the
                                // scroll end was reported.
                                jsonObject.put("id", WallpaperPrefs.ringtonePage);
                                musicListLoader.loadMusics(jsonObject, new MusicListLoader.MusicListListener() {
                                    @Override
                                    public void onMusicsLoaded(final List<RingtoneItem> items) {

                                        // The size is taken before addAll so it marks the first
                                        // new position. With 15 items and 15 arriving,
                                        // notifyItemRangeInserted(15, 15) reports positions 15 to
                                        // 29.
                                        int old_count = adapter.items.size();
                                        adapter.items.addAll(items);
                                        adapter.notifyItemRangeInserted(old_count, items.size());

                                        // As on the wallpaper screen, if requireActivity() fails,
                                        // for example after detach, the exception is swallowed.
                                        try {
                                            requireActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        line1.setVisibility(View.INVISIBLE);
                                                    }catch(Exception ex){}
                                                }
                                            });
                                        }catch(Exception ex){}
                                    }
                                }, new WallpaperListLoader.ErrorListener() {
                                    // A failed follow-up page hides the loading bar.
                                    @Override
                                    public void onFailed() {
                                        line1.setVisibility(View.INVISIBLE);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                }
            });
        }
    }, new WallpaperListLoader.ErrorListener() {
        // This listener has WallpaperListLoader's ErrorListener type, which loadMusics takes for
        // both requests. Only a failure of the first page reaches this one.
        @Override
        public void onFailed() {
            noInternet.setVisibility(View.VISIBLE);
        }
    });

    // The view is returned before any ringtones have arrived, and the list is filled in when the
    // loader calls back.
    return root;
}
}
