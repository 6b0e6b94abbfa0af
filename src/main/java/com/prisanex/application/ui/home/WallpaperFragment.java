/*
 * Builds the wallpaper screen by requesting page 0 through WallpaperListLoader. When the list
 * arrives it fills a two-column staggered RecyclerView; a failure shows the no-network animation
 * instead. Once the list exists, an InfiniteScroll reports each time the end is reached. Each
 * report first shows the loading bar and starts its colour animation, then 200 ms later requests
 * the page held in WallpaperPrefs.wallpaperPage and appends the returned items to the adapter. The
 * page number is a static field that this fragment sets to 0 in each onCreateView and otherwise
 * only reads.
 */
package com.prisanex.application.ui.home;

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

import app.model.MediaItem;
import app.model.WallpaperAdapter;
import app.wallpaper.data.WallpaperListLoader;
import app.wallpaper.data.WallpaperPrefs;
import app.infinitescroll.InfiniteScroll;
import app.infinitescroll.ScrollEndListener;

import com.airbnb.lottie.LottieAnimationView;
import com.pegasus.wallring.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFragment extends Fragment {

    /**
     * Taken from the parent container in onCreateView and passed to every loader and to the
     * adapter; it is null until onCreateView first runs.
     */
    public Context context;

    @Override
    @SuppressLint({"HardwareIds", "ApplySharedPref"})
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        View root = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        LottieAnimationView noInternet = root.findViewById(R.id.nointernet);
        // The no-network animation starts hidden and is shown only by the first page's error
        // listener.
        noInternet.setVisibility(View.GONE);

        final LinearLayout line1 = root.findViewById(R.id.line1);
        final int colorEnd1 = getResources().getColor(R.color.loading_design_red_1);
        final int colorEnd2 = getResources().getColor(R.color.loading_design_yellow_1);
        final int colorEnd3 = getResources().getColor(R.color.loading_design_green_1);
        final int colorEnd4 = getResources().getColor(R.color.loading_design_blue_1);
        final int colorEnd5 = getResources().getColor(R.color.loading_design_purpule_1);
        final int colorEnd6 = getResources().getColor(R.color.loading_design_pink_1);
        // No repeat count is set, so the animation plays the six colours once over 2000 ms, and
        // each scroll-end event starts it again from red.
        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorEnd1, colorEnd2,colorEnd3,colorEnd4,colorEnd5,colorEnd6);
        valueAnimator.setDuration(2000L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    Drawable drawable = getResources().getDrawable(R.drawable.loading);
                    // An animated value of 0xFF3366CC gives the hex string ff3366cc, and cutting
                    // the first two characters gives 3366cc. That yields darker #803366cc and
                    // middle #403366cc, so the gradient runs from about half opacity through a
                    // quarter to the fully transparent third stop. Any exception here leaves the
                    // previous background in place.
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

        // load wallpapers: the first request always asks for page 0.
        WallpaperPrefs.wallpaperPage = 0;
        WallpaperListLoader wallpaperListLoader = new WallpaperListLoader(context);
        JSONObject jsonObject = new JSONObject();
        try {
            // An int value under a non-null key does not make put throw, so this catch is not
            // reached for this value.
            jsonObject.put("id", WallpaperPrefs.wallpaperPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success listener builds the list and the scroll handling, while the error listener
        // only reveals the no-network animation.
        wallpaperListLoader.loadWallpapers(jsonObject, new WallpaperListLoader.WallpaperListListener() {
            @Override
            public void onWallpapersLoaded(final List<MediaItem> items) {

                // The first load never starts the animator, so the bar is hidden here without
                // having cycled colours.
                line1.setVisibility(View.INVISIBLE);

                final RecyclerView recyclerView = root.findViewById(R.id.recycler_view_wallpaper_page);
                // Tells RecyclerView that adapter changes do not alter its own size, so appended
                // pages do not make it ask its parent for a new layout.
                recyclerView.setHasFixedSize(true);
                // Two columns stacked vertically, with items of different heights placed into
                // whichever column is shorter.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                final WallpaperAdapter adapter = new WallpaperAdapter(context, items);
                recyclerView.setAdapter(adapter);

                final InfiniteScroll infiniteScroll = new InfiniteScroll();
                // Every scroll-end event posts two runnables on a new Handler: the show step at 0
                // ms and the request at 200 ms. The show step therefore runs first, and the bar is
                // already visible when the request is sent.
                infiniteScroll.attach(recyclerView, new ScrollEndListener() {
                    @Override
                    public void onScrollEnd() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the screen was left before this runs, requireActivity()
                                // fails and the exception is swallowed.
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
                                WallpaperListLoader wallpaperListLoader = new WallpaperListLoader(context);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // The page number is read when this runnable runs, not when
                                    // the scroll end was reported.
                                    jsonObject.put("id", WallpaperPrefs.wallpaperPage);
                                    wallpaperListLoader.loadWallpapers(jsonObject, new WallpaperListLoader.WallpaperListListener() {
                                        @Override
                                        public void onWallpapersLoaded(final List<MediaItem> items) {
                                            // The size is taken before addAll, so it marks where
                                            // the new range starts. With 20 items and 10 arriving,
                                            // notifyItemRangeInserted(20, 10) reports positions 20
                                            // to 29.
                                            int old_count = adapter.items.size();
                                            adapter.items.addAll(items);
                                            adapter.notifyItemRangeInserted(old_count, items.size());

                                            try {
                                                // The hide step is posted to the UI thread because
                                                // this callback may arrive on another thread. If
                                                // requireActivity() fails, for example after
                                                // detach, the exception is swallowed.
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
            @Override
            public void onFailed() {
                // Only a failure of the first page reaches here. The list and the scroll listener
                // are then never set up, so no later pages are requested.
                noInternet.setVisibility(View.VISIBLE);
            }
        });

        // The view is returned before any page has arrived, and the list is filled in when the
        // loader calls back.
        return root;
    }
}
