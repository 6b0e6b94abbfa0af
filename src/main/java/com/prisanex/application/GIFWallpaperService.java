package com.prisanex.application;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.StrictMode;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.URL;

public class GIFWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        try {
            // The GIF is downloaded on the calling thread
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            LiveWallpaper.engineStarted = true;
            return new GifEngine(Movie.decodeStream(new URL(LiveWallpaper.thumbnailUrl).openStream()));
        } catch (IOException e) {
            return null;
        }
    }

    public class GifEngine extends Engine {
        public Handler handler;
        public SurfaceHolder holder;
        public Movie movie;
        public boolean visible;

        public GifEngine(Movie movie) {
            this.movie = movie;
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
            this.handler.removeCallbacks(this.drawFrame);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            try {
                LiveWallpaper.engineStopped = true;
            } catch (Exception ignored) {
            }
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                this.handler.post(this.drawFrame);
            } else {
                this.handler.removeCallbacks(this.drawFrame);
            }
        }

        // Draws the current frame scaled to cover the canvas and centred, then schedules the next one
        public Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                if (GifEngine.this.visible) {
                    Canvas lockCanvas = GifEngine.this.holder.lockCanvas();
                    lockCanvas.save();
                    float max = Math.max(((float) lockCanvas.getWidth()) / ((float) GifEngine.this.movie.width()), ((float) lockCanvas.getHeight()) / ((float) GifEngine.this.movie.height()));
                    lockCanvas.translate((lockCanvas.getWidth() / 2.0f) - ((((float) GifEngine.this.movie.width()) / 2.0f) * max), (lockCanvas.getHeight() / 2.0f) - ((((float) GifEngine.this.movie.height()) / 2.0f) * max));
                    lockCanvas.scale(max, max);
                    GifEngine.this.movie.draw(lockCanvas, 0.0f, 0.0f);
                    lockCanvas.restore();
                    GifEngine.this.holder.unlockCanvasAndPost(lockCanvas);
                    Log.v("dsfsd", "" + GifEngine.this.movie.duration());
                    GifEngine.this.movie.setTime((int) (System.currentTimeMillis() % ((long) GifEngine.this.movie.duration())));
                    GifEngine.this.handler.removeCallbacks(GifEngine.this.drawFrame);
                    GifEngine.this.handler.postDelayed(GifEngine.this.drawFrame, 20);
                }
            }
        };
    }
}
