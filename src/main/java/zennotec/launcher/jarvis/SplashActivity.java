/*
 * Plays a muted, looping intro video and types out two titles letter by letter, but only on first
 * launch. The "splash_shown" flag in the "mypref" preferences decides this: when it is set, the
 * activity hands over to MainActivity at once. Otherwise startingAnim chains delayed steps on
 * splashHandler: the title at 1.5 s, the subtitle 1.5 s later, then after another 2.5 s some theme
 * defaults are stored, the flag is set and MainActivity opens. The shared delay field sets the
 * typing speed.
 */
package zennotec.launcher.jarvis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    Context context;
    VideoView videoView;
    TextView jarvis_text;
    TextView launcher_text;
    int screenWidth;
    int screenHeight;
    /**
     * onDestroy removes everything posted here, so pending splash steps do not run after the
     * activity is gone. The typing ticks use their own Handler objects and are not removed.
     */
    final Handler splashHandler = new Handler(Looper.getMainLooper());
    /**
     * Read again on every typing tick, so when startingAnim sets it to 50, any title still being
     * typed also speeds up.
     */
    private long delay = 150; // Delay for each character in milliseconds
    SharedPreferences sharedPreferences;
    Typeface typeface,typeface2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        context = SplashActivity.this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        sharedPreferences = context.getSharedPreferences("mypref",MODE_PRIVATE);
        // A returning user is sent straight to MainActivity. onCreate still sets up the views and
        // video below; the check before startingAnim keeps the animation from starting.
        if (sharedPreferences.getBoolean("splash_shown",false)){
            finish();
            context.startActivity(new Intent(context,MainActivity.class));
        }
        if(getSupportActionBar()!=null)getSupportActionBar().hide();
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // If either font asset fails to load, both titles fall back to the default typeface.
        try {
            typeface = Typeface.createFromAsset(getAssets(), "jarvis_typeface.otf");
            typeface2 = Typeface.createFromAsset(getAssets(), "launcher_typeface.ttf");
        } catch (Exception e) {
            Log.e("Splash", "Typeface not found", e);
            // Fallback to default typeface
            typeface = Typeface.DEFAULT;
            typeface2 = Typeface.DEFAULT;
        }

        videoView = findViewById(R.id.video_view);
        jarvis_text = findViewById(R.id.jarvis_text);
        launcher_text = findViewById(R.id.launcher_text);

        jarvis_text.setTypeface(typeface);
        launcher_text.setTypeface(typeface2);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // Points at the raw video resource through an android.resource URI.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.jarvis_vid_2);
        videoView.setVideoURI(uri);

        // Once prepared, the player is muted and set to loop, so the video plays silently for the
        // whole splash.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        // Removes the controller set just above, so no playback controls appear.
        videoView.setMediaController(null); // Disable the default controls
        videoView.start();
        if (!sharedPreferences.getBoolean("splash_shown",false)){
            startingAnim();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(splashHandler !=null)splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoView!=null)videoView.start();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // stopPlayback stops the player; onResume calls start again when the activity comes back.
        if(videoView!=null) videoView.stopPlayback();
    }

    void startingAnim(){
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delay = 150;
                TypewriterAnimation typewriterAnimation = new TypewriterAnimation(jarvis_text, "J.A.R.V.I.S");
                typewriterAnimation.start();
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delay = 50;
                        TypewriterAnimation typewriterAnimation = new TypewriterAnimation(launcher_text, "L A U N C H E R\n\n" +
                                "your new android home UI");
                        typewriterAnimation.start();
                        splashHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stores a back colour built from Constants.getColor2 through
                                // manipulateColor with 0.6f, and turns off the wallpaper setting.
                                // The flag is then set before finishing so later launches skip the
                                // splash.
                                Constants.setBackColor(context,Constants.manipulateColor(Constants.getColor2(context),0.6f),true);
                                Constants.setWallpaperShowing(context,false);
                                sharedPreferences.edit().putBoolean("splash_shown", true).apply();
                                finish();
                                context.startActivity(new Intent(context,MainActivity.class));
                            }
                        },2500);
                    }
                },1500);
            }
        },1500);

    }

    /**
     * Types a string into a TextView one character per tick; index is the next character to add.
     */
    public class TypewriterAnimation {
        private TextView textView;
        private String textToAnimate;
        private int index;

        public TypewriterAnimation(TextView textView, String textToAnimate) {
            this.textView = textView;
            this.textToAnimate = textToAnimate;
        }

        /**
         * Each tick appends one character to what the view currently shows and schedules the next
         * tick after delay. For "J.A.R.V.I.S" (11 characters) at 150 ms, the last character
         * appears 1500 ms after the first. Ticks stop once index reaches the length.
         */
        private void animateText() {
            if (index < textToAnimate.length()) {
                char nextChar = textToAnimate.charAt(index);
                textView.setText(textView.getText().toString() + nextChar);
                index++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateText();
                    }
                }, delay);
            }
        }

        /**
         * Resets the index and clears the view, so a restart types the whole text again from the
         * start.
         */
        public void start() {
            index = 0;
            textView.setText("");
            // Start the animation
            animateText();
        }
    }
}
