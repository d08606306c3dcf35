/*
 * Each wallpaper gets a VideoEngine that holds at most one MediaPlayer. play first releases the
 * old player, then builds a new one only if a surface and an existing file are both there; it runs
 * when the surface appears and on every refresh broadcast. Visibility pauses and resumes the
 * player, and losing the surface or the engine releases it.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;

import zennotec.launcher.jarvis.MyApplication;

/**
 * The live wallpaper: loops, muted, the video LiveWallpaperActivity saved at the pref
 * "live_path", and starts it again from the new file on the "wallpaper_refresh" broadcast.
 */
public class LiveWallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer player;
        /**
         * play returns early while this is null, so a refresh with no surface starts nothing.
         */
        private SurfaceHolder surface;
        private final BroadcastReceiver refresh = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                play();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The receiver lives as long as the engine and is unregistered in onDestroy;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(refresh, new IntentFilter("wallpaper_refresh"), Context.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surface = holder;
            play();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // There is no player when no playable file was found, so there is nothing to pause or
            // resume.
            if (player == null) return;
            if (visible) player.start();
            else player.pause();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The player is released before the surface goes away, since it renders into it.
            release();
            surface = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(refresh);
            release();
        }

        private void play() {
            release();
            String path = MyApplication.getPrefs(LiveWallService.this).getString("live_path", "");
            if (surface == null || path.isEmpty() || !new File(path).exists()) return;
            try {
                player = new MediaPlayer();
                player.setSurface(surface.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                player.setVolume(0, 0);
                // Playback starts only once preparation finishes in the background, so loading the
                // file does not block.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (Exception e) {
                Log.e("LiveWallService", "Cannot play " + path, e);
                release();
            }
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
