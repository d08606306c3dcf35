/*
 * Shows a full-screen controller for whichever app currently owns an active media session, found
 * through this app's notification listener component. onCreate builds the views, then either shows
 * the notification-access prompt or calls mainStuff, which binds the first active MediaController,
 * lays out the arcs and buttons, and starts an async load of installed music apps from an asset
 * list. The bound controller updates the UI in two ways: its callback refreshes title, art, button
 * and seek position when they change, and a one-second runnable keeps the elapsed and remaining
 * times moving. The checkPermission and checkBindSession flags carry state across trips to system
 * settings or to another app, so onResume can recheck access or rebind. onDestroy unregisters the
 * callback and stops the timer.
 */
package zennotec.launcher.jarvis.media;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.PInfo;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds at most one bound MediaController at a time. All UI work runs on the main thread, through
 * the field handler, the controller callback and AsyncTask.onPostExecute.
 */
public class MediaWidgetActivity extends AppCompatActivity {

    RelativeLayout main_container;
    private ImageButton btnPrev, btnPlayPause, btnNext, btnRewind, btnForward;
    private ArcSeekBar seekBar, volumeBar;
    private ArcLayout arcLayout;
    private RoundedImageView albumArt;
    private LinearLayout titleLay;
    private TextView songArtist, textElapsed, textRemaining, permissionPromptText;
    RelativeLayout mahaMainLay;

    private LinearLayout permissionPromptView;
    private ArcTextView songTitle;
    private AudioManager audioManager;
    private MediaController mediaController;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity. It drives both updateSeekRunnable and the main-thread callbacks in this class.
     */
    private final Handler handler = new Handler();
    private RelativeLayout time_seek_lay, volumeSeekLay, artLay;
    /**
     * Set when the user is sent to notification-listener settings. onResume then re-reads the
     * setting once and clears the flag.
     */
    boolean checkPermission = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch on the seek arc. While it is set,
     * updateSeekbar still updates the time labels but leaves the arc's progress alone.
     */
    boolean userSeeking = false;
    Button button1;
    TextView selectMusicApp;
    Context context;
    int screenWidth, screenHeight;
    /**
     * bindMediaSession registers this on the chosen controller. It is unregistered before a new
     * controller replaces the old one and again in onDestroy, so only one controller ever reports
     * here.
     */
    private final MediaController.Callback mediaCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            updateMetadata();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            updateSeekbar();
            updatePlayPauseButton(state);
        }
    };

    /**
     * Reposts itself every 1000 ms for as long as the activity lives. bindMediaSession removes any
     * pending copy before posting a new one, so only one loop runs at a time.
     */
    private final Runnable updateSeekRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekbar();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_util);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        main_container = findViewById(R.id.main_container);
        main_container.setTranslationY(screenHeight * 15 / 100);
        main_container.setScaleX(1.2f);
        main_container.setScaleY(1.2f);
        // Any tap on the container background closes the widget. The same applies to mahaMainLay
        // below.
        main_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mahaMainLay = findViewById(R.id.mahaMainLay);
        selectMusicApp = new TextView(context);
        time_seek_lay = findViewById(R.id.time_seek_lay);
        albumArt = findViewById(R.id.albumArt);
        songTitle = findViewById(R.id.songTitle);
        songArtist = findViewById(R.id.songArtist);
        songArtist.setVisibility(View.GONE);
        textElapsed = findViewById(R.id.textElapsed);
        textRemaining = findViewById(R.id.textRemaining);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        ImageView volumeIcon = findViewById(R.id.volumeIcon);
        btnForward = findViewById(R.id.btnForward);
        btnRewind = findViewById(R.id.btnRewind);
        seekBar = findViewById(R.id.seekBar);
        volumeBar = findViewById(R.id.volumeBar);
        volumeSeekLay = findViewById(R.id.volumeSeekLay);
        permissionPromptView = findViewById(R.id.permissionPromptView);
        permissionPromptText = findViewById(R.id.permissionText);
        artLay = findViewById(R.id.artLay);
        arcLayout = findViewById(R.id.arcLayout);
        button1 = findViewById(R.id.button1);
        titleLay = findViewById(R.id.titleLay);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.setMargins(0, screenHeight * 75 / 100, 0, 0);
        selectMusicApp.setLayoutParams(layoutParams1);
        selectMusicApp.setTextColor(Constants.getColor2(context));
        selectMusicApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // On a 1080 px wide screen this gives a 21 px corner radius, a 3 px stroke, and padding of
        // 32 px horizontally and 21 px vertically.
        int radius = screenWidth * 2 / 100;
        gradientDrawable.setCornerRadius(radius);
        int ringThickness = screenWidth / 300;
        gradientDrawable.setStroke(ringThickness, Constants.getColor1(context));
        selectMusicApp.setBackground(gradientDrawable);
        int padding = screenWidth * 3 / 100;
        int padding2 = screenWidth * 2 / 100;
        selectMusicApp.setPadding(padding, padding2, padding, padding2);

        main_container.addView(selectMusicApp);
        volumeIcon.setTranslationY(screenHeight * 5 / 100);
        volumeIcon.setTranslationX(screenWidth * 2 / 100);
        // The volume arc must be set up after this line, because setupVolumeBar reads the
        // music-stream range from audioManager.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        setupVolumeBar();
        setupControls();

        mahaMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Without notification-listener access, getActiveSessions cannot be called, so the player
        // UI stays hidden until access is granted.
        if (!isNotificationServiceEnabled()) {
            showPermissionPrompt();
            main_container.setVisibility(View.GONE);
        } else {
            mainStuff();
        }

        setTypefaceAll(main_container, Constants.getTypeface(context));

    }

    /**
     * Set when the user opens the app picker or launches a player from it. The next onResume calls
     * mainStuff again, so the newly started player's session gets bound.
     */
    boolean checkBindSession = false;

    /**
     * Uses this app's notification listener as the component that grants access to other apps'
     * sessions. If access is missing, this throws SecurityException, which mainStuff catches.
     */
    private void bindMediaSession() {
        ComponentName componentName = new ComponentName(context, MyNotificationService.class);

        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);

        List<MediaController> controllers = mediaSessionManager.getActiveSessions(componentName);

        // Only the first active controller is used. With no active session, the previous
        // controller, if any, stays bound and only the selector text changes.
        if (!controllers.isEmpty()) {
            // The old callback and timer are removed before the switch. Otherwise both controllers
            // would update the same views and two seek loops would run.
            if (mediaController != null) {
                mediaController.unregisterCallback(mediaCallback);
            }
            handler.removeCallbacks(updateSeekRunnable);
            mediaController = controllers.get(0);
            mediaController.registerCallback(mediaCallback);

            // Log and show the active music app's package & name
            String packageName = mediaController.getPackageName();
            String musicAppNameString = packageName;
            // If the package has no label, the selector falls back to showing the raw package
            // name.
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
                musicAppNameString = pm.getApplicationLabel(packageInfo).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.d("ActiveMusicApp", "Package: " + packageName + ", Name: " + musicAppNameString);

            String finalMusicAppNameString = musicAppNameString;
            selectMusicApp.setText(finalMusicAppNameString);

            updateMetadata();
            updatePlayPauseButton(mediaController.getPlaybackState());
            handler.post(updateSeekRunnable);

        } else {
            // With no active player, the selector shakes after 3.5 s to draw attention to it. The
            // null check guards the delayed run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectMusicApp != null) {
                        YoYo.with(Techniques.Shake).playOn(selectMusicApp);
                    }
                }
            }, 3500);
            selectMusicApp.setText(context.getString(R.string.select_music_app));
        }
    }

    /**
     * The arc's range matches the music stream. For example, a max of 15 lets the arc take the
     * values 0 to 15. Flags 0 change the volume without showing the system volume panel. Only
     * changes made by the user are written back, so setting the progress from code does not change
     * the volume.
     */
    private void setupVolumeBar() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeBar.setMax(max);
        volumeBar.setProgress(current);

        volumeBar.setOnArcSeekBarChangeListener(new ArcSeekBar.OnArcSeekBarChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
            }
        });
    }

    private void setupControls() {
        // A null state or any state other than playing sends play, so a stopped or buffering
        // session is asked to play.
        btnPlayPause.setOnClickListener(v -> {
            if (mediaController == null) return;

            PlaybackState state = mediaController.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                mediaController.getTransportControls().pause();
            } else {
                mediaController.getTransportControls().play();
            }
        });

        btnPrev.setOnClickListener(v -> {
            if (mediaController != null) {
                mediaController.getTransportControls().skipToPrevious();
            }
        });

        btnNext.setOnClickListener(v -> {
            if (mediaController != null) {
                mediaController.getTransportControls().skipToNext();
            }
        });

        // Jumps 15000 ms from state.getPosition(), which is the position at the session's last
        // update and is not extrapolated like it is in updateSeekbar.
        btnForward.setOnClickListener(v -> {
            if (mediaController != null) {
                PlaybackState state = mediaController.getPlaybackState();
                if (state != null) {
                    long currentPosition = state.getPosition();
                    mediaController.getTransportControls().seekTo(currentPosition + 15000);
                }
            }
        });

        btnRewind.setOnClickListener(v -> {
            if (mediaController != null) {
                PlaybackState state = mediaController.getPlaybackState();
                if (state != null) {
                    long currentPosition = state.getPosition();
                    // Clamped at zero. For example, at 10000 ms a rewind seeks to 0 instead of
                    // -5000.
                    mediaController.getTransportControls().seekTo(Math.max(0, currentPosition - 15000));
                }
            }
        });

        albumArt.setScaleX(0.8f);
        albumArt.setScaleY(0.8f);
        // Tapping the art plays the scale animation and brings the bound player's own launcher
        // screen forward. Nothing opens when that package has no launcher intent.
        albumArt.setOnClickListener(v -> {
            Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);
            v.startAnimation(scaleUp);

            if (mediaController != null) {
                String packageName = mediaController.getPackageName();

                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
        });

        seekBar.setOnArcSeekBarChangeListener(new ArcSeekBar.OnArcSeekBarChangeListener() {

            @Override
            public void onProgressChanged(ArcSeekBar arcSeekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar arcSeekBar) {
                userSeeking = true;
            }

            // The seek arc uses 0–100 as a percentage of the track, matching updateSeekbar. For
            // example, progress 40 on a 200000 ms track seeks to 80000 ms. While userSeeking is
            // set, the periodic refresh leaves the arc where the user drags it.
            @Override
            public void onStopTrackingTouch(ArcSeekBar arcSeekBar) {
                userSeeking = false;
                if (mediaController != null && mediaController.getMetadata() != null) {
                    long duration = mediaController.getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION);
                    long seekPosition = (seekBar.getProgress() * duration) / 100;
                    mediaController.getTransportControls().seekTo(seekPosition);
                }
            }
        });
    }

    private void enterExitAnim(boolean ent) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int scrWidth = displayMetrics.widthPixels;
    }

    private String formatTime(long millis) {
        // Minutes are never folded into hours. For example, 125000 ms gives "2:05" and 3725000 ms
        // gives "62:05".
        int seconds = (int) (millis / 1000);
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format("%d:%02d", min, sec);
    }

    /**
     * Stops everything this activity started against the controller, then passes false to
     * HomeFragment.enterExitMusicActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        enterExitAnim(false);
        if (mediaController != null)
            mediaController.unregisterCallback(mediaCallback);
        handler.removeCallbacks(updateSeekRunnable);

        HomeFragment.enterExitMusicActivity(context, false);
    }


    /**
     * Recursively pops every descendant from scale and alpha 0 up to 0.95 over 300 ms. The start
     * delay grows by 100 ms for each sibling index, so the third child of any group starts at 200
     * ms. Nested children are timed by their index in their own parent.
     */
    private void animateZoomInAllChildren(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            child.setScaleX(0f);
            child.setScaleY(0f);
            child.setAlpha(0f);
            child.animate()
                    .scaleX(0.95f)
                    .scaleY(0.95f)
                    .alpha(0.95f)
                    .setDuration(300)
                    .setStartDelay(i * 100L)
                    .start();

            if (child instanceof ViewGroup) {
                animateZoomInAllChildren((ViewGroup) child);
            }
        }
    }

    /**
     * Both the prompt body and its button open notification-listener settings and set
     * checkPermission, so the result is checked when the user returns.
     */
    private void showPermissionPrompt() {

        if (permissionPromptView != null) {
            permissionPromptText.setTypeface(Constants.getTypeface(context));
            button1.setTypeface(Constants.getTypeface(context));
            permissionPromptView.setTranslationY(screenHeight * 15 / 100);
            permissionPromptView.setVisibility(View.VISIBLE);
            permissionPromptView.setOnClickListener(v -> {
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                checkPermission = true;
            });
            button1.setOnClickListener(v -> {
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                checkPermission = true;
            });

        }
    }

    /**
     * The permission check runs first and returns early while access is still missing, so a
     * pending rebind waits until access exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkPermission) {
            checkPermission = false;
            if (!isNotificationServiceEnabled()) {
                showPermissionPrompt();
                main_container.setVisibility(View.GONE);
                return;
            } else {
                main_container.setVisibility(View.VISIBLE);

                permissionPromptView.setVisibility(View.GONE);

                mainStuff();
            }

        }

        if (checkBindSession) {
            checkBindSession = false;
            mainStuff();
        }
    }

    /**
     * Reads the secure setting that lists the enabled listener components. It is true when this
     * package name appears anywhere in that string, and false when the setting is null.
     */
    private boolean isNotificationServiceEnabled() {
        String pkgName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(pkgName);
    }

    /**
     * Called both from the controller callback and directly after binding. It does nothing until a
     * controller with metadata exists.
     */
    private void updateMetadata() {
        if (mediaController == null)
            return;

        MediaMetadata metadata = mediaController.getMetadata();
        if (metadata == null) return;

        // The title arc shows "title, artist". A missing field is left out.
        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(artist))
            songTitle.setText(TextUtils.isEmpty(title) ? (artist == null ? "" : artist) : title);
        else
            songTitle.setText(String.format("%s, %s", title, artist));
        songTitle.setTextColor(Color.WHITE);


        // Session artwork is circle-cropped by Glide. Without artwork, the bundled default image
        // is loaded instead, so art from the previous track does not remain.
        Bitmap art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (art != null) {
            Glide.with(this).load(art).circleCrop().into(albumArt);
        } else {
            Glide.with(this).load(R.drawable.default_album_art).into(albumArt);
        }

        // Refreshes the button here as well, so a track change without a separate state callback
        // still shows the right icon.
        updatePlayPauseButton(mediaController.getPlaybackState());

        Typeface typefaceMain = Constants.getTypeface(context);
        songTitle.setTypeface(typefaceMain);
        songArtist.setTypeface(typefaceMain);
        textElapsed.setTypeface(typefaceMain);
        textRemaining.setTypeface(typefaceMain);
    }

    /**
     * Only STATE_PLAYING shows the pause icon. Paused, buffering, stopped and every other state
     * show the play icon. A null state leaves the icon unchanged.
     */
    private void updatePlayPauseButton(PlaybackState state) {
        if (state == null) return;

        if (state.getState() == PlaybackState.STATE_PLAYING)
            btnPlayPause.setImageResource(R.drawable.pause_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
        else
            btnPlayPause.setImageResource(R.drawable.play_arrow_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
    }

    /**
     * The session reports its position only at its last update. While playing, this adds the time
     * passed since then, scaled by the speed. For example, 60000 ms reported 2500 ms ago at speed
     * 1.0 gives 62500 ms, capped at the duration.
     */
    private void updateSeekbar() {
        if (mediaController == null || mediaController.getMetadata() == null || mediaController.getPlaybackState() == null)
            return;

        long duration = mediaController.getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION);
        PlaybackState state = mediaController.getPlaybackState();
        long currentPosition = state.getPosition();
        if (state.getState() == PlaybackState.STATE_PLAYING && state.getLastPositionUpdateTime() > 0) {
            currentPosition += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
            if (duration > 0) currentPosition = Math.min(currentPosition, duration);
        }

        // A missing duration reads as 0 from MediaMetadata, and then neither the arc nor the
        // labels change. For example, 62500 of 250000 ms gives progress 25, "1:02" elapsed and
        // "-3:07" remaining.
        if (duration > 0) {
            int progress = (int) (currentPosition * 100 / duration);
            if (!userSeeking)
                seekBar.setProgress(progress);
            textElapsed.setText(formatTime(currentPosition));
            textRemaining.setText("-" + formatTime(duration - currentPosition));
        }
    }

    /**
     * Called from onCreate and again from onResume after access is granted or a rebind is
     * requested. Each call rebinds, restarts the app-list task, reapplies the layout and replays
     * the zoom-in animation.
     */
    private void mainStuff() {
        try {
            bindMediaSession();
        } catch (SecurityException e) {
            Toast.makeText(context, context.getString(R.string.cannot_access_media_sessions_please_grant_permissions), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "Unexpected error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs asynchronously. Its constructor clears result at once, and its onPostExecute
        // replaces both result and the selector's click listener.
        new LoadAndApplyCollectionTask("music").execute();

        main_container.setVisibility(View.VISIBLE);

        // This listener applies only until the task finishes. Until then result is empty, so a tap
        // only sets checkBindSession. Once the task completes, onPostExecute installs its own
        // listener.
        selectMusicApp.setOnClickListener(view -> {
            checkBindSession = true;
            if (!result.isEmpty())
                showMusicAppDialog(context, result);
        });

        // On a 1080 x 2000 screen the title block is 702 px wide and starts 640 px from the top.
        // The time arc area is 648 x 540 px with a 500 px top margin.
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(screenWidth * 65 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        params8.setMargins(0, screenHeight * 32 / 100, 0, 0);
        params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLay.setLayoutParams(params8);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(screenWidth * 60 / 100, screenWidth * 50 / 100);
        params6.setMargins(0, screenHeight * 25 / 100, 0, 0);
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        time_seek_lay.setLayoutParams(params6);

        // Mirrors the time arc's block, but it is anchored to the bottom with a margin of 25% of
        // the screen height.
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(screenWidth * 60 / 100, screenWidth * 50 / 100);
        params7.setMargins(0, 0, 0, screenHeight * 25 / 100);
        params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        volumeSeekLay.setLayoutParams(params7);


        seekBar.setTranslationY(screenHeight * 12 / 100);
        volumeBar.setTranslationY(-(screenHeight * 8 / 100));

        // The art box is half the screen width on each side and is centered in the parent. For
        // example, 540 x 540 px on a 1080 px wide screen.
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(screenWidth * 50 / 100, screenWidth * 50 / 100);
        params4.addRule(RelativeLayout.CENTER_IN_PARENT);
        artLay.setLayoutParams(params4);
        artLay.setAlpha(0.8f);
        artLay.setTranslationY(screenHeight * 2 / 100);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        params5.addRule(RelativeLayout.BELOW, artLay.getId());
        arcLayout.setLayoutParams(params5);


        // The radius is 30% of the screen width, 324 px on a 1080 px screen. The vertical squash
        // of 0.65 and the upward shift of 25% of the height are applied to the whole arc layout.
        int arcHeight = screenWidth * 30 / 100;
        arcLayout.setRadius(arcHeight);
        arcLayout.setSweepAngle(-180f);
        arcLayout.setStartAngle(180f);
        arcLayout.setScaleY(0.65f);
        arcLayout.setTranslationY(screenHeight * -25 / 100);


        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_START);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(0, 0, 0, screenHeight / 100);
        textElapsed.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_END);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.setMargins(0, 0, 0, screenHeight / 100);
        textRemaining.setLayoutParams(params3);

        songTitle.setTranslationY(screenHeight * 3 / 100);

        // Every child of arcLayout is cast to ImageButton, so any other view type placed there
        // would throw ClassCastException. Each button is then stretched to twice its height.
        int count = arcLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            ImageButton btnCurrent = (ImageButton) arcLayout.getChildAt(i);
            btnCurrent.setScaleY(2.0F);
        }

        // Hidden first and revealed in a posted runnable, so the staggered zoom starts from zero
        // scale only after the new layout parameters are queued.
        main_container.setAlpha(0f);
        main_container.post(() -> {
            main_container.setAlpha(1f);
            animateZoomInAllChildren(main_container);
        });

        enterExitAnim(true);
    }

    /**
     * Each list entry has the form "package//launchActivity". Entries that do not split into
     * exactly two parts, or whose package is no longer installed, are dropped. The remaining
     * entries are shown by their app labels.
     */
    void showMusicAppDialog(Context context, ArrayList<String> musicAppsList) {
        ArrayList<String> displayNames = new ArrayList<>();
        HashMap<String, String> nameToPkgMap = new HashMap<>();

        PackageManager pm = context.getPackageManager();

        for (String item : musicAppsList) {
            String[] parts = item.split("//");
            if (parts.length == 2) {
                String packageName = parts[0];
                String launchName = parts[1];

                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                    String label = pm.getApplicationLabel(appInfo).toString();
                    displayNames.add(label);
                    nameToPkgMap.put(label, packageName + "//" + launchName);
                } catch (PackageManager.NameNotFoundException ignored) {
                    // Skip apps not found
                }
            }
        }

        if (displayNames.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.no_music_apps_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_music_app);

        // Builds an explicit launcher intent from the stored package and activity names. Only a
        // successful start sets checkBindSession, so the new player is bound on return.
        builder.setItems(displayNames.toArray(new String[0]), (dialog, which) -> {
            String selectedLabel = displayNames.get(which);
            String pkgLaunchCombo = nameToPkgMap.get(selectedLabel);
            if (pkgLaunchCombo != null) {
                String[] launchParts = pkgLaunchCombo.split("//");
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setComponent(new ComponentName(launchParts[0], launchParts[1]));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(launchIntent);
                    checkBindSession = true;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.unable_to_launch_app), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.show();
    }

    /**
     * Shared between the selector listener and the loader task. It is cleared in the task
     * constructor and reassigned on the main thread in onPostExecute.
     */
    ArrayList<String> result = new ArrayList<>();

    /**
     * Reads a comma-separated list of package names from the asset named fileKey plus ".txt". It
     * keeps the installed apps from AllAppsFragment.allAppsList whose package is in that list, in
     * allAppsList order, as "package//launchName" strings.
     */
    private class LoadAndApplyCollectionTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private final String fileKey;

        LoadAndApplyCollectionTask(String fileKey) {
            result.clear();
            this.fileKey = fileKey;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // This local list shadows the field. It is built off the main thread and reaches the
            // field only through onPostExecute.
            ArrayList<String> result = new ArrayList<>();
            try {
                // If the installed-app list has not been filled yet, the task returns an empty
                // list and onPostExecute then reports that no music apps are installed.
                if (AllAppsFragment.allAppsList == null || AllAppsFragment.allAppsList.isEmpty()) {
                    Log.w("MusicApps", "No installed apps list found, skipping");
                    return result;
                }

                InputStream is = context.getAssets().open(fileKey + ".txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                // The file is decoded with the default charset and trimmed. For example, "pkg.one,
                // pkg.two" becomes the set {"pkg.one", "pkg.two"}. Empty entries are skipped.
                String content = new String(buffer).trim();
                if (TextUtils.isEmpty(content)) {
                    Log.w("MusicApps", "Music collection file is empty");
                    return result;
                }

                Set<String> predefinedPackageNames = new HashSet<>();
                for (String pkg : content.split(",")) {
                    if (!TextUtils.isEmpty(pkg)) {
                        predefinedPackageNames.add(pkg.trim());
                    }
                }

                for (PInfo appInfo : AllAppsFragment.allAppsList) {
                    if (appInfo == null || TextUtils.isEmpty(appInfo.getPname())) continue;

                    if (predefinedPackageNames.contains(appInfo.getPname())) {
                        result.add(appInfo.getPname() + "//" + appInfo.getLaunchName());
                    }
                }

            } catch (IOException e) {
                Log.e("MusicApps", "Error reading music collection file: " + fileKey, e);
            } catch (Exception e) {
                Log.e("MusicApps", "Unexpected error loading music apps", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> collection) {
            super.onPostExecute(collection);
            result = collection;

            if (collection == null || collection.isEmpty()) {
                selectMusicApp.setText(context.getString(R.string.no_music_apps_installed));
                selectMusicApp.setOnClickListener(null);
            } else {
                if (mediaController == null)
                    selectMusicApp.setText(context.getString(R.string.select_music_app));
                selectMusicApp.setOnClickListener(view -> showMusicAppDialog(context, collection));
            }
        }
    }

    /**
     * Walks the whole view tree and sets the font on every TextView it finds. Buttons get the font
     * too, because Button extends TextView.
     */
    private void setTypefaceAll(View view, Typeface font) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypefaceAll(group.getChildAt(i), font);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        }
    }

}
