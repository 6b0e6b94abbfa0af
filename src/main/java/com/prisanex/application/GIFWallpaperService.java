package com.prisanex.application;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GIFWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        // LiveWallpaper.onResume reads this flag to close itself once an engine exists.
        LiveWallpaper.engineStarted = true;
        final GifEngine engine = new GifEngine(null);
        // The GIF is downloaded on a worker thread, and the engine draws once it is handed its
        // movie. A GIF that can't be fetched or decoded leaves the engine without one, so it draws
        // nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL is read from LiveWallpaper's static field when the engine is created.
                try (InputStream input = new URL(LiveWallpaper.thumbnailUrl).openStream()) {
                    final Movie movie = Movie.decodeStream(input);
                    // Posting hands the movie to the handler's thread, which is the one drawing
                    // frames, so frames are never drawn off that thread.
                    engine.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            engine.movie = movie;
                            engine.handler.post(engine.drawFrame);
                        }
                    });
                } catch (IOException e) {
                    Log.v("GIFWallpaperService", e.toString());
                }
            }
        }).start();
        return engine;
    }

    public class GifEngine extends Engine {
        public Handler handler;
        public SurfaceHolder holder;
        public Movie movie;
        public boolean visible;

        public GifEngine(Movie movie) {
            this.movie = movie;
            // The Handler binds to the looper of the thread that creates the engine.
            this.handler = new Handler();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.holder = surfaceHolder;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops any pending frame so the loop does not outlive the engine.
            this.handler.removeCallbacks(this.drawFrame);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            try {
                // LiveWallpaper.onResume reads this flag to decide whether to show the ad.
                LiveWallpaper.engineStopped = true;
            } catch (Exception ignored) {
            }
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Each visible period starts the loop again. Hiding removes the pending frame,
                // which ends it.
                this.handler.post(this.drawFrame);
            } else {
                this.handler.removeCallbacks(this.drawFrame);
            }
        }

        // Draws the current frame scaled to cover the canvas and centred, then schedules the next one.
        // Until the engine has a movie there is nothing to draw.
        public Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                // When not visible, no next frame is posted, so the loop stays stopped until
                // visibility returns.
                if (visible && movie != null) {
                    Canvas canvas = holder.lockCanvas();
                    canvas.save();
                    // Example: a 1080x1920 canvas and a 480x480 GIF give a scale of max(2.25, 4.0)
                    // = 4. The GIF is drawn at 1920x1920 with an x offset of 540 - 960 = -420.
                    float scale = Math.max((float) canvas.getWidth() / movie.width(), (float) canvas.getHeight() / movie.height());
                    canvas.translate((canvas.getWidth() / 2.0f) - ((movie.width() / 2.0f) * scale), (canvas.getHeight() / 2.0f) - ((movie.height() / 2.0f) * scale));
                    canvas.scale(scale, scale);
                    movie.draw(canvas, 0.0f, 0.0f);
                    canvas.restore();
                    holder.unlockCanvasAndPost(canvas);
                    Log.v("GIFWallpaperService", "" + movie.duration());
                    // A GIF of one still frame has no duration and stays at time 0.
                    long duration = movie.duration();
                    // The wall clock modulo the duration loops the animation. Example: 1500 ms of
                    // duration at time 10000 gives 1000.
                    movie.setTime(duration > 0 ? (int) (System.currentTimeMillis() % duration) : 0);
                    // Removing first keeps at most one frame pending, at about 50 frames per
                    // second.
                    handler.removeCallbacks(drawFrame);
                    handler.postDelayed(drawFrame, 20);
                }
            }
        };
    }
}
