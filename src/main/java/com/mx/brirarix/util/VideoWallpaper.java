/*
 * Each engine builds a MediaPlayer when its surface is created, points it at the path in the
 * preference, and starts it looping. Visibility changes start or pause the player, and either
 * surface loss or engine teardown releases it. A null player marks the case where there is nothing
 * to control.
 */
package com.mx.brirarix.util;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

import utils.PreferenceStore;

/**
 * Live wallpaper that VideoActivity picks: plays the video stored at wall_data/dynamic_key,
 * looped, while visible.
 */
public class VideoWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {

        public MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            try {
                // The path is read again for each new surface, so a video saved later is picked up
                // the next time a surface is created.
                mediaPlayer.setDataSource((String) PreferenceStore.get(VideoWallpaper.this, "wall_data", "dynamic_key", ""));
                mediaPlayer.setLooping(true);
                // prepare blocks until the file is ready, so start can follow at once.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // No playable file: nothing to start or pause later.
                e.printStackTrace();
                releasePlayer();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // releasePlayer nulls the field, so running it again after onSurfaceDestroyed has
            // already done so does nothing.
            releasePlayer();
        }

        public final void releasePlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
