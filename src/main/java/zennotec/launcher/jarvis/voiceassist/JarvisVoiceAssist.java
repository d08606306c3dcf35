/*
 * Runs a full-screen voice assistant. It starts speech recognition, shows the live text, and
 * passes the top recognized phrase to doActions, which launches an installed app, randomizes theme
 * colors, fetches and applies a wallpaper, calls a saved contact, plays a sound, or runs a web
 * search. Saved call commands are kept in one stored list under the key voice_assistant_contacts,
 * each entry a name and a number joined by "//"; the call command, the edit dialogs and the
 * contact picker flow all read and rewrite that list. The wallpaper path chains a Volley request,
 * a download task into the cache directory and a task that crops, optionally tints and applies the
 * image. Spoken replies and their rotation counters come from Constants, so which phrase plays
 * depends on state kept outside this activity.
 */
package zennotec.launcher.jarvis.voiceassist;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.diyfragments.WallListSingle;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.SpeechUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JarvisVoiceAssist extends AppCompatActivity {

    /**
     * Request codes for the permission and picker calls. onActivityResult matches the contact
     * picker result against CODE_PICK_CONTACT, and the record-audio code labels the combined
     * request for three permissions.
     */
    private int CODE_RECORD_AUDIO_PERMISSION = 101;
    private int CODE_CALL_PHONE_PERMISSION = 102;
    private int CODE_READ_CONTACT_PERMISSION = 1;
    private int CODE_PICK_CONTACT = 103;
    /**
     * Number from the last call command that matched, kept in a field so onActivityResult can dial
     * it; it starts as "0".
     */
    String callNUmber="0";
    ImageView backBtn, mic_image, voice_assist_settings, jarvis_line_back, rms_back, voice_assist_result_box_back;
    RelativeLayout voice_assistant, result_box;
    /**
     * Screen size in pixels, read once in onCreate. Most views and dialogs here are sized as a
     * percentage of screenWidth: on a 1080-pixel-wide screen, 3 * 1080 / 100 gives 32 px of
     * padding.
     */
    int screenHeight;
    int screenWidth;
    LinearLayout commands_box, commands_text_box,top_box;
    VideoView videoView;
    Typeface typeface;
    TextView voice_assistant_text, result_text, listening_text, commands_text, edit_call_commands;
    Context context;
    ConstraintLayout mainLay;
    /**
     * A new task is created for each wallpaper request in getWallpaperFromUrl. requestQueue is
     * created on the first wallpaper request and stopped in onDestroy.
     */
    DownloadBitmap downloadBitmap;
    RequestQueue requestQueue;
    /**
     * Six random characters, lowercased, set by getWallpaperFromUrl before each download.
     */
    String RANDOM_NAME;
    private ShimmerFrameLayout shimmer_listen, shimmerFrameLayout;
    /**
     * Static flag set to true in onCreate; because it is static, it is shared by all instances and
     * can be read from other classes.
     */
    public static boolean JARVIS_ASSIST_SHOWING = false;
    /**
     * Stays null when recognition is unavailable and is set back to null in onDestroy, so the null
     * checks in the callbacks skip their work once the activity is gone.
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * The recognizer callbacks drive the screen. Ready turns the mic to full alpha and starts the
     * shimmer, level changes scale the circle behind the mic, and end, error or results shrink
     * that circle back to zero.
     */
    private final RecognitionListener myRecognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            result_text.setText(getString(R.string.tap_on_mic_and_speak));
            mic_image.animate().alpha(1f);
            if (shimmer_listen != null) {
                shimmer_listen.startShimmerAnimation();
            }
            listening_text.setText(getString(R.string.listening_on));
        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.e("speed_rms_change", rmsdB + "");
            // The level maps linearly to a scale factor: rmsdB 10 gives 10 * 15 / 100 = 1.5, and
            // rmsdB 0 gives 0, which hides the circle.
            float tempScaleValue = (rmsdB * 15) / 100f;
            rms_back.animate().scaleY(tempScaleValue).setDuration(100);
            rms_back.animate().scaleX(tempScaleValue).setDuration(100);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            // Speech has ended, so the level circle collapses and the mic is dimmed to 0.3 alpha
            // until the next listening session.
            rms_back.animate().scaleY(0f).setDuration(100);
            rms_back.animate().scaleX(0f).setDuration(100);
            mic_image.animate().alpha(0.3f);
            if (shimmer_listen != null) {
                shimmer_listen.stopShimmerAnimation();
            }
            listening_text.setText(getString(R.string.listening_off));
            MyApplication.getPrefs(context).getBoolean("voice_settings_show", false);
        }

        @Override
        public void onError(int error) {
            // An error only resets the same visuals as end of speech. Nothing is retried, so the
            // user taps the mic to listen again.
            rms_back.animate().scaleY(0f).setDuration(100);
            rms_back.animate().scaleX(0f).setDuration(100);
            mic_image.animate().alpha(0.3f);
            if (shimmer_listen != null) {
                shimmer_listen.stopShimmerAnimation();
            }
            listening_text.setText(getString(R.string.listening_off));


        }

        @Override
        public void onResults(Bundle results) {

            // Results that arrive after onDestroy find speechRecognizer null and are dropped.
            if (speechRecognizer != null) {
                final ArrayList<String> arrayList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                rms_back.animate().scaleY(0f).setDuration(100);
                rms_back.animate().scaleX(0f).setDuration(100);
                // Only the top candidate is acted on; an empty list acts on nothing.
                if (arrayList.size() > 0) {
                    result_text.setText(arrayList.get(0));
                    // The recognized text is shown first; the action follows 400 ms later on a
                    // Handler bound to the current looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doActions(arrayList.get(0));
                        }
                    }, 400);
                }
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Partial results only update the shown text; no action runs until onResults.
            if (speechRecognizer != null) {
                final ArrayList<String> arrayList = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (arrayList.size() > 0) result_text.setText(arrayList.get(0));
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display size is cached before any layout, so every size computed below and in the
        // dialogs uses the same numbers.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        context = this;
        typeface = Constants.getTypeface(context);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.jarvis_voice_assist);

        // The greeting is posted with a 100 ms delay, so it plays after the rest of onCreate has
        // run.
        greetingsVoice();

        voice_assistant_text = findViewById(R.id.voice_assistant_text);
        voice_assistant_text.setTypeface(typeface);
        videoView = findViewById(R.id.video_view);

        mic_image = findViewById(R.id.mic_image);
        voice_assist_settings = findViewById(R.id.voice_assist_settings);

        backBtn = findViewById(R.id.backBtn);
        result_text = findViewById(R.id.result_text);
        edit_call_commands = findViewById(R.id.edit_call_commands);
        jarvis_line_back = findViewById(R.id.jarvis_line_back);
        voice_assist_result_box_back = findViewById(R.id.voice_assist_result_box_back);
        result_box = findViewById(R.id.result_box);
        commands_box = findViewById(R.id.commands_box);
        commands_text_box = findViewById(R.id.commands_text_box);
        commands_box.setVisibility(View.GONE);


        voice_assist_result_box_back.setAlpha(0.6f);
        // MULTIPLY blends these drawables with the second theme color from Constants, and the 0.6
        // alpha lets the background show through.
        voice_assist_result_box_back.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        jarvis_line_back.setAlpha(0.6f);
        top_box=findViewById(R.id.top_box);
        jarvis_line_back.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        result_text.setTypeface(typeface);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The looping background video is a raw resource addressed through an android.resource
        // URI. It stays invisible until the fade-in below ends.
        videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.megamind));
        videoView.setVisibility(View.INVISIBLE);
        commands_text = findViewById(R.id.commands_text);
        shimmer_listen = findViewById(R.id.shimmer_listen);
        listening_text = findViewById(R.id.listen_text);
        listening_text.setTypeface(typeface);
        commands_text.setTypeface(typeface);
        commands_box.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // Tapping the commands label toggles the list of supported commands.
        commands_text.setOnClickListener((view) -> {
            if (commands_box.getVisibility() == View.VISIBLE) {
                showHideCommandBox(false);
            } else {
                showHideCommandBox(true);
            }
        });
        edit_call_commands.setTypeface(Constants.getTypeface(context));
        edit_call_commands.setOnClickListener((view) -> {
            showCallCommandsDialog();
        });
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // The video is muted when prepared and restarted on completion, so it loops silently.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(0, 0);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        // Replaces the controller set above with none, so no playback controls appear over the
        // video.
        videoView.setMediaController(null);
        JARVIS_ASSIST_SHOWING = true;
        mainLay = findViewById(R.id.main_lay);
        voice_assistant = findViewById(R.id.voice_assistant);
        rms_back = findViewById(R.id.rms_back);
        rms_back.setScaleY(0f);
        rms_back.setScaleX(0f);
        // The level circle takes 25% and the mic area 45% of the screen width, both square and
        // centered; on a 1080-pixel-wide screen that is 270 px and 486 px.
        RelativeLayout.LayoutParams rmsLayParam = new RelativeLayout.LayoutParams(
                25 * screenWidth / 100,
                25 * screenWidth / 100
        );
        rmsLayParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rms_back.setLayoutParams(rmsLayParam);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                45 * screenWidth / 100,
                45 * screenWidth / 100
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        voice_assistant.setLayoutParams(params);
        videoView.start();
        // The whole layout fades in over 600 ms. Only after the fade ends are the system bars
        // turned black and the video shown.
        mainLay.setAlpha(0f);
        mainLay.animate().alpha(1f).withEndAction(new Runnable() {
            @Override
            public void run() {
                getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                getWindow().setStatusBarColor(Color.parseColor("#000000"));
                videoView.setVisibility(View.VISIBLE);
            }
        }).setDuration(600);
        // After 2.5 seconds the record-audio permission is checked on the main looper, and the
        // permission sheet appears if the permission is missing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    /**
                     * CHECK WHETHER THE RECORD AUDIO PERMISSION IS GRANTED
                     */
                    if (context != null) {
                        int check = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.RECORD_AUDIO);
                        if (check != PackageManager.PERMISSION_GRANTED) {
                            loadPermissionDialog();
                        }
                    }
                });
            }
        }, 2500);

        // Recognition is set up only when the platform reports a recognizer and
        // isSystemRecognitionServiceAvailable finds a matching service. Otherwise a toast is
        // shown, and the mic tap, back button, settings button and command list below are never
        // wired.
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            if (isSystemRecognitionServiceAvailable(context)) {
                speechRecognizer = SpeechUtils.createRecognizer(this);
                // Intent reused by every mic tap: the free-form language model in the device's
                // default locale.
                final Intent speedIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speedIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                speedIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                // The first listening session starts by itself one second after launch, through
                // SpeechUtils.startListeningSafely with the listener above. A false return shows a
                // generic error toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null || speechRecognizer == null) return;
                        if (!SpeechUtils.startListeningSafely(JarvisVoiceAssist.this, speechRecognizer, myRecognitionListener, null)) {
                            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
                // Each mic tap starts a new session with speedIntent and plays the listening-on
                // sound in the voice Constants selects.
                voice_assistant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (speechRecognizer != null) {
                            speechRecognizer.startListening(speedIntent);
                            Constants.playSoundVoiceAssistant(context, R.raw.male_listening_on, R.raw.female_listening_on);
                        }
                    }
                });
                // The level circle is an oval filled with the second theme color.
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Constants.getColor2(context));
                shape.setShape(GradientDrawable.OVAL);
                rms_back.setImageDrawable(shape);
                mic_image.getBackground().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
                // Back first closes an open command list. Only a press while the list is hidden
                // stops any listening and finishes the activity; onBackPressed follows the same
                // rule.
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (commands_box.getVisibility() == View.VISIBLE) {
                            showHideCommandBox(false);
                        } else {
                            if (speechRecognizer != null) {
                                speechRecognizer.stopListening();
                            }
                            finish();
                        }
                    }
                });

                voice_assist_settings.setOnClickListener((view) -> {
                    Constants.showVoiceAssistantSettingsDialog(context);
                });
                fillVoiceCommandTextBox();
            } else {

                Toast.makeText(context, getString(R.string.speech_recognition_service_not_available), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.speech_recognition_service_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps through Constants.greetingInt. At 0 it plays a time-of-day greeting, at 1 a hello, at
     * 2 an offer to help. At 3 it plays nothing and resets the counter to 0, so every fourth
     * opening is silent.
     */
    private void greetingsVoice() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (context == null) return;
            switch (Constants.greetingInt) {
                case 0:
                    Constants.greetingInt = 1;
                    // Hours 12 to 16 give the afternoon greeting and 17 to 20 the evening one.
                    // Every other hour, from 21 through 11, gives morning, so at 23:00 the morning
                    // greeting plays.
                    Calendar calendar = Calendar.getInstance();
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    if (hourOfDay >= 12 && hourOfDay < 17) {
                        Constants.playSoundVoiceAssistant(context, R.raw.male_good_afternoon, R.raw.female_good_afternoon);
                    } else if (hourOfDay >= 17 && hourOfDay < 21) {
                        Constants.playSoundVoiceAssistant(context, R.raw.male_good_evening, R.raw.female_good_evening);
                    } else {
                        Constants.playSoundVoiceAssistant(context, R.raw.male_good_morning, R.raw.female_good_morning);
                    }
                    break;
                case 1:
                    Constants.greetingInt = 2;
                    Constants.playSoundVoiceAssistant(context, R.raw.male_hello, R.raw.female_hello);
                    break;
                case 2:
                    Constants.greetingInt = 3;
                    Constants.playSoundVoiceAssistant(context, R.raw.male_how_can_i_help, R.raw.female_how_can_i_help);
                    break;
                case 3:
                    Constants.greetingInt = 0;
                    break;
            }
        }, 100);
    }

    /**
     * Builds the help list shown in commands_box. Each entry becomes a padded white TextView
     * followed by a thin divider view.
     */
    void fillVoiceCommandTextBox() {
        ArrayList<String> commandsList = new ArrayList<>();
        commandsList.add("Open Chrome , Launch Youtube .. etc" + " - " + "Just say Open or Launch and a app name");
        commandsList.add("Change Theme" + " - " + "It will randomly change the colors of the whole launcher");
        commandsList.add("Change Wallpaper" + " - " + "It will randomly pick a wallpaper from server and apply it");
        commandsList.add("Call mom" + " - " + "You will need to pick a contact for the command and next time you say the command the assistant will call the number you attached to the command");
        commandsList.add("Make a fart noise" + " - " + "Just for fun..Nothing to explain here :D");
        commandsList.add("Just command anything like - Who is the fastest person alive - and it will be searched on google so you dont have to type and search");
        commandsList.add("This is just a start will add more commands in upcoming versions");
        for (int i = 0; i < commandsList.size(); i++) {
            String tempText = commandsList.get(i);
            TextView commandText = new TextView(context);
            commandText.setText(tempText);
            commandText.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);
            commandText.setTextColor(Color.WHITE);
            commandText.setTypeface(typeface);
            commandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            View view = new View(context);
            // The divider is screenWidth / 300 tall, which is 3 px on a 1080-pixel screen, with
            // side margins of 5% of the width.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 300);
            param.setMargins(5 * screenWidth / 100, screenWidth / 100, 5 * screenWidth / 100, screenWidth / 100);
            view.setLayoutParams(param);
            view.setBackgroundColor(Color.parseColor("#90" + "fbfbfb"));
            commands_text_box.addView(commandText);
            commands_text_box.addView(view);
            // The same padding is set on every pass, so the result does not depend on how many
            // entries there are.
            commands_box.setPadding(6 * screenWidth / 100, 10 * screenHeight / 100, 5 * screenWidth / 100, 10 * screenHeight / 100);
        }
    }

    /**
     * Show slides the mic area and the listening label down by a full screen height and fades the
     * title, the line and the result box; only when the result box fade ends does the command list
     * appear, growing from zero height. Hide removes the list at once and, when its scale-down
     * animation ends, brings the other views back.
     */
    private void showHideCommandBox(boolean show) {
        if (show) {
            voice_assistant.animate().translationY(screenHeight);
            listening_text.animate().translationY(screenHeight);
            jarvis_line_back.animate().alpha(0f);
            voice_assistant_text.animate().alpha(0f);
            result_box.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    commands_box.setVisibility(View.VISIBLE);
                    commands_box.setScaleY(0f);
                    commands_box.animate().scaleY(1f);
                }
            }).alpha(0f);
        } else {
            commands_box.setVisibility(View.GONE);
            commands_box.setScaleY(1f);
            commands_box.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    voice_assistant.animate().translationY(0);
                    listening_text.animate().translationY(0);
                    jarvis_line_back.animate().alpha(1f);
                    voice_assistant_text.animate().alpha(1f);
                    result_box.animate().alpha(1f);
                }
            }).scaleY(0f);
        }
    }

    void doActions(String command) {
        // The command is split on single spaces, and the first word picks the branch. "open" and
        // "launch" match in any case, while the theme and wallpaper phrases are found anywhere in
        // the text but only in lowercase.
        String[] commandWords = command.split(" ");
        if (commandWords.length > 0) {
            // commandFound stays 0 unless a saved call command matches; only then is the user
            // asked to attach a contact.
            int commandFound = 0;
            String commandWord = commandWords[0];
            if (commandWord.equalsIgnoreCase("open") || commandWord.equalsIgnoreCase("launch")) {
                // Every space is removed from the name, so "open Google Chrome" becomes
                // "googlechrome". That matches an installed app whose lowercased, space-free name
                // contains it, and the first match in AllAppsFragment.allAppsList wins.
                String appname = command.replace(commandWord, "").replace(" ", "");
                appname = appname.trim().toLowerCase();
                if (AllAppsFragment.allAppsList != null) {
                    for (int i = 0; i < AllAppsFragment.allAppsList.size(); i++) {
                        if (AllAppsFragment.allAppsList.get(i).getAppname().toLowerCase().replace(" ", "").contains(appname)) {
                            LaunchApp.launcheActivity(context, AllAppsFragment.allAppsList.get(i).getPname(),
                                    AllAppsFragment.allAppsList.get(i).getLaunchName(), null, null);
                            // Constants.launchAppInt rotates through three replies, 0 then 1 then
                            // 2 and back to 0, so three launches in a row give three different
                            // phrases.
                            if (Constants.launchAppInt == 0) {
                                Constants.launchAppInt = 1;
                                Constants.playSoundVoiceAssistant(context, R.raw.male_launching_app, R.raw.female_launching_app);
                            } else if (Constants.launchAppInt == 1) {
                                Constants.launchAppInt = 2;
                                Constants.playSoundVoiceAssistant(context, R.raw.male_alright, R.raw.female_alright);
                            } else if (Constants.launchAppInt == 2) {
                                Constants.launchAppInt = 0;
                                Constants.playSoundVoiceAssistant(context, R.raw.male_sure_thing, R.raw.female_sure_thing);
                            }
                            break;
                        }
                    }
                }
            } else {
                if (command.contains("change theme")) {
                    Toast.makeText(context, getString(R.string.changing_theme), Toast.LENGTH_SHORT).show();
                    // Two independent random opaque colors become the first and second theme
                    // colors, and the second also becomes the assistant color. applyChangesAll
                    // then tells the other screens to reload and closes this one.
                    Random rnd = new Random();
                    int color1 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                    rnd = new Random();
                    int color2 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                    Constants.setColor1(context, color1);
                    Constants.setColor2(context, color2);
                    Constants.setColorJarvis(context, color2);
                    Constants.playSoundVoiceAssistant(context, R.raw.male_applying_theme, R.raw.female_applying_new_theme);
                    applyChangesAll();
                } else if (command.contains("change wallpaper")) {
                    Toast.makeText(context, getString(R.string.changing_wallpaper), Toast.LENGTH_SHORT).show();
                    // The wallpaper flow continues asynchronously, in the Volley callback, then
                    // the download task, then the apply task.
                    vollyGetWallpapers();
                } else if (commandWord.equalsIgnoreCase("call")) {
                    // As with app names, spaces are dropped, so "call my mom" looks for "mymom".
                    // It is compared, ignoring case, with the part of each saved entry before
                    // "//".
                    String name = command.replace(commandWord, "").replace(" ", "");
                    name = name.trim().toLowerCase();
                    // A bare "call" leaves nothing to look up and is ignored.
                    if (name.equalsIgnoreCase("")) {
                        return;
                    }
                    final ArrayList<String> contactArrayList = new ArrayHelper(context).getArray("voice_assistant_contacts");
                    if (contactArrayList.size() > 0) {
                        for (int i = 0; i < contactArrayList.size(); i++) {
                            String tempPair = contactArrayList.get(i);
                            String[] tempPairArray = tempPair.split("//");
                            if (name.equalsIgnoreCase(tempPairArray[0])) {
                                commandFound = 1;
                                // The number is kept in the field so onActivityResult can dial it
                                // after the permission step.
                                callNUmber=tempPairArray[1];
                                // With the call permission granted, the reply plays, the number is
                                // dialed one second later and the search stops. Without it, the
                                // permission is requested and the loop goes on checking later
                                // entries; the match still counts, so no contact picker opens.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Constants.playSoundVoiceAssistant(context, R.raw.male_calling, R.raw.female_calling);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + tempPairArray[1]));
                                            startActivity(intent);
                                        }
                                    }, 1000);
                                    break;
                                } else {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                                            CODE_CALL_PHONE_PERMISSION);
                                }
                            }
                        }
                    }

                    // An unknown name starts linking a contact to it; once the link is saved, the
                    // command has to be spoken again.
                    if (commandFound == 0) {
                        attachContactToName(name);
                    }


                } else if (command.equalsIgnoreCase("make a fart noise")) {

                    // One of the eight sounds is chosen with equal chance; nextInt(8) gives an
                    // index from 0 to 7.
                    ArrayList<Integer> integers = new ArrayList<>();
                    integers.add(R.raw.fart_1);
                    integers.add(R.raw.fart_2);
                    integers.add(R.raw.fart_3);
                    integers.add(R.raw.fart_4);
                    integers.add(R.raw.fart_5);
                    integers.add(R.raw.fart_6);
                    integers.add(R.raw.fart_7);
                    integers.add(R.raw.fart_8);
                    Random random = new Random();
                    int rand = random.nextInt(integers.size());
                    Constants.playSound(context, integers.get(rand));
                } else {
                    // Any other phrase becomes a web search. The spoken reply alternates between
                    // two phrases through Constants.searchOnGoogleInt.
                    if (Constants.searchOnGoogleInt == 0) {
                        Constants.searchOnGoogleInt = 1;
                        Constants.playSoundVoiceAssistant(context, R.raw.alright_making_google_search, R.raw.female_alright_making_search);
                    } else if (Constants.searchOnGoogleInt == 1) {
                        Constants.searchOnGoogleInt = 0;
                        Constants.playSoundVoiceAssistant(context, R.raw.male_searching_on_google, R.raw.female_searching_on_google);
                    }

                    openGoogleSearch(context, command);

                }
            }
        }
    }

    /**
     * Static, so it can be called with any Context; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start the browser. The query is percent-encoded, so "who is fast" becomes
     * "who%20is%20fast". When no app can open the URL, or starting it throws, a toast is shown
     * instead.
     */
    public static void openGoogleSearch(Context context, String searchQuery) {
        try {
            String url = "https://www.google.com/search?q=" + Uri.encode(searchQuery);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_browser_found_to_open_google_search), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.failed_to_launch_search), Toast.LENGTH_SHORT).show();
            Log.e("JarvisVoiceAssist", "Search failed: " + searchQuery, e);
        }
    }

    /**
     * Dialog for typing a new call command by hand. Spaces are removed from both fields before
     * saving, so "My Mom" and "555 0100" are stored as "MyMom//5550100"; lookups ignore case, so a
     * spoken "call my mom" still matches. An empty field keeps the dialog open and shows a toast.
     */
    void addCallCommand(Dialog mainDialog) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.call_command_edit);
        TextView headText = dialog.findViewById(R.id.head_text);
        headText.setTypeface(typeface);
        EditText contactName = dialog.findViewById(R.id.name_text);
        EditText contactNum = dialog.findViewById(R.id.number_text);
        /*
         *
         * BUILDING SHAPES AND COLORING THEM
         *
         * */
        GradientDrawable shapeEdit = new GradientDrawable();
        // Each field gets its own transparent background with a border 1/300 of the screen width
        // thick and corners at 2% of the width.
        shapeEdit.setColor(Color.TRANSPARENT);
        shapeEdit.setStroke(screenWidth / 300, Color.parseColor("#99" + "fbfbfb"));
        shapeEdit.setCornerRadius(2 * screenWidth / 100);
        contactName.setBackground(shapeEdit);
        shapeEdit = new GradientDrawable();
        shapeEdit.setColor(Color.TRANSPARENT);
        shapeEdit.setStroke(screenWidth / 300, Color.parseColor("#99" + "fbfbfb"));
        shapeEdit.setCornerRadius(2 * screenWidth / 100);
        contactNum.setBackground(shapeEdit);

        /*
         * SETTING HINTS
         * */
        contactName.setHint(R.string.enter_name);
        contactNum.setHint(R.string.enter_number);
        TextView cancelBtn = dialog.findViewById(R.id.cancel_btn);
        TextView saveBtn = dialog.findViewById(R.id.save_btn);
        cancelBtn.setOnClickListener((view) -> {
            dialog.dismiss();
        });
        saveBtn.setOnClickListener((view) -> {
            // The list is read again at save time, so the new pair is added to what is stored now,
            // not to a copy taken when the dialog opened.
            ArrayHelper arrayHelper = new ArrayHelper(context);
            ArrayList<String> contactArrayList = arrayHelper.getArray("voice_assistant_contacts");
            String cName = contactName.getText().toString().trim();
            cName = cName.replace(" ", "");
            String cNum = contactNum.getText().toString().trim();
            cNum = cNum.replace(" ", "");
            if (cName.length() != 0 && cNum.length() != 0) {
                String tempPair = cName + "//" + cNum;
                contactArrayList.add(tempPair);
                arrayHelper.saveArray("voice_assistant_contacts", contactArrayList);
                dialog.dismiss();
                // When the dialog was opened from the list sheet, that sheet is closed and rebuilt
                // so the new row appears.
                if (mainDialog != null) {
                    mainDialog.dismiss();
                    showCallCommandsDialog();
                }
            } else {
                Toast.makeText(context, getString(R.string.please_name_num), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Bottom sheet listing the saved call commands, each shown as "name - number" with edit and
     * remove icons. Rows come from the list as read when the sheet opens, and each row's buttons
     * keep their index. After any change the sheet is dismissed and rebuilt, so the indexes match
     * the stored list again.
     */
    void showCallCommandsDialog() {
        ArrayList<String> contactArrayList = new ArrayHelper(context).getArray("voice_assistant_contacts");
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.show_call_commands_dialog);
        TextView headlingText = dialog.findViewById(R.id.header_text);
        ImageView addCallCommand = dialog.findViewById(R.id.add_command_button);
        LinearLayout contactCommandsLay = dialog.findViewById(R.id.call_commands_lay);
        headlingText.setTypeface(typeface);
        addCallCommand.setOnClickListener((view) -> {
            addCallCommand(dialog);
        });
        for (int i = 0; i < contactArrayList.size(); i++) {
            String tempPair = contactArrayList.get(i);
            /*
             * BASE LAYOUT FOR ROW
             * */
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relativeLayout.setLayoutParams(layoutParams);

            /*
             * NAME AND NUMBER TEXT
             * */
            TextView nameText = new TextView(context);
            RelativeLayout.LayoutParams nameLayoutParam = new RelativeLayout.LayoutParams(
                    65 * screenWidth / 100,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            nameLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            nameText.setLayoutParams(nameLayoutParam);
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            nameText.setMaxLines(1);
            nameText.setText(tempPair.replace("//", " - "));
            nameText.setPadding(screenWidth / 100, 2 * screenWidth / 100, 3 * screenWidth / 100, 2 * screenWidth / 100);
            nameText.setTypeface(typeface);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameText.setTextColor(Color.parseColor("#efefef"));
            /**
             *
             * EDIT BUTTON
             * */
            ImageView editButton = new ImageView(context);
            editButton.setImageResource(R.drawable.edit_icon);
            RelativeLayout.LayoutParams editButtonParam = new RelativeLayout.LayoutParams(
                    5 * screenWidth / 100,
                    5 * screenWidth / 100
            );
            // Both icons are 5% of the width and pinned to the end edge. The edit icon sits 15% of
            // the width in from that edge and the remove icon 2%, so they do not overlap.
            editButtonParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            editButtonParam.setMargins(0, 0, 15 * screenWidth / 100, 0);
            editButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
            editButton.setLayoutParams(editButtonParam);
            /**
             * REMOVE BUTTON
             * */
            ImageView removeButton = new ImageView(context);
            removeButton.setImageResource(R.drawable.remove_icon);
            RelativeLayout.LayoutParams removeButtonParam = new RelativeLayout.LayoutParams(
                    5 * screenWidth / 100,
                    5 * screenWidth / 100
            );
            removeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            removeButtonParam.setMargins(0, 0, 2 * screenWidth / 100, 0);
            removeButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
            removeButton.setLayoutParams(removeButtonParam);
            /**
             *
             * ADDING VIEWS INTO RELATIVE LAYOUT
             */
            relativeLayout.addView(nameText);
            relativeLayout.addView(editButton);
            relativeLayout.addView(removeButton);
            // Copy of the loop index, captured by the click handlers below.
            int finalI = i;
            editButton.setOnClickListener((view) -> {

                ArrayHelper arrayHelper = new ArrayHelper(context);
                // Reads the stored list again and edits the entry at this row's index.
                ArrayList<String> contactArrayList1 = arrayHelper.getArray("voice_assistant_contacts");
                String tempPair1 = contactArrayList1.get(finalI);
                String[] tempPairArray = tempPair1.split("//");
                // An entry without "//" has nothing to edit, so the click does nothing.
                if (tempPairArray.length > 1) {
                    String cName = tempPairArray[0];
                    String cNamber = tempPairArray[1];
                    Dialog editDialog = new Dialog(context);
                    editDialog.setContentView(R.layout.call_command_edit);
                    TextView headText = editDialog.findViewById(R.id.head_text);
                    headText.setTypeface(typeface);
                    EditText contactName = editDialog.findViewById(R.id.name_text);
                    EditText contactNum = editDialog.findViewById(R.id.number_text);
                    /*
                     *
                     * BUILDING SHAPES AND COLORING THEM
                     *
                     * */
                    GradientDrawable shapeEdit = new GradientDrawable();
                    shapeEdit.setColor(Color.TRANSPARENT);
                    shapeEdit.setStroke(screenWidth / 300, Color.parseColor("#99" + "fbfbfb"));
                    shapeEdit.setCornerRadius(2 * screenWidth / 100);
                    contactName.setBackground(shapeEdit);
                    shapeEdit = new GradientDrawable();
                    shapeEdit.setColor(Color.TRANSPARENT);
                    shapeEdit.setStroke(screenWidth / 300, Color.parseColor("#99" + "fbfbfb"));
                    shapeEdit.setCornerRadius(2 * screenWidth / 100);
                    contactNum.setBackground(shapeEdit);

                    /*
                     * SETTING DEFAULT VALUES
                     * */
                    contactName.setText(cName);
                    contactNum.setText(cNamber);
                    TextView cancelBtn = editDialog.findViewById(R.id.cancel_btn);
                    TextView saveBtn = editDialog.findViewById(R.id.save_btn);
                    cancelBtn.setOnClickListener((view1) -> {
                        editDialog.dismiss();
                    });
                    saveBtn.setOnClickListener((view1) -> {
                        ArrayHelper arrayHelper1 = new ArrayHelper(context);
                        ArrayList<String> contactArrayList2 = arrayHelper1.getArray("voice_assistant_contacts");
                        String cName1 = contactName.getText().toString().trim();
                        cName1 = cName1.replace(" ", "");
                        String cNum = contactNum.getText().toString().trim();
                        cNum = cNum.replace(" ", "");
                        // As in the add dialog, a name or number that is empty after trimming is
                        // rejected.
                        if (cName1.length() != 0 && cNum.length() != 0) {
                            // Replaces the entry in place at the same index, so the order of the
                            // list is kept.
                            contactArrayList2.set(finalI, cName1 + "//" + cNum);
                            arrayHelper1.saveArray("voice_assistant_contacts", contactArrayList2);
                            editDialog.dismiss();
                            dialog.dismiss();
                            showCallCommandsDialog();
                        } else {
                            Toast.makeText(context, getString(R.string.please_name_num), Toast.LENGTH_SHORT).show();
                        }
                    });
                    editDialog.show();
                }

            });
            removeButton.setOnClickListener((view) -> {
                ArrayHelper arrayHelper = new ArrayHelper(context);
                ArrayList<String> contactArrayList1 = arrayHelper.getArray("voice_assistant_contacts");
                // Removes by position from a fresh read of the stored list, then rebuilds the
                // sheet.
                contactArrayList1.remove(finalI);
                arrayHelper.saveArray("voice_assistant_contacts", contactArrayList1);
                dialog.dismiss();
                showCallCommandsDialog();
            });
            contactCommandsLay.addView(relativeLayout);
        }
        dialog.show();
    }

    /**
     * Links a spoken name to a phone contact. Without the contacts permission it only requests it
     * and returns, so the command has to be spoken again. Otherwise it rejects a name already
     * saved (ignoring case) with a toast, keeps the name in commandName and opens the system
     * contact picker; the result arrives in onActivityResult.
     */
    private void attachContactToName(String name) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    CODE_READ_CONTACT_PERMISSION);
        } else {
            Log.e("pick_intent_call", "------");
            // Kept in a field because the picker result arrives in a separate callback that has no
            // other way to get the name.
            commandName = name;
            /**
             * Check if the command already exist or not
             */
            ArrayHelper arrayHelper = new ArrayHelper(context);
            ArrayList<String> contactArrayList = arrayHelper.getArray("voice_assistant_contacts");
            for (int i = 0; i < contactArrayList.size(); i++) {
                String tempPair = contactArrayList.get(i);
                String tempName = tempPair.split("//")[0];
                if (commandName.equalsIgnoreCase(tempName)) {
                    Toast.makeText(context, getString(R.string.this_command_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Contacts.DISPLAY_NAME, name);
            startActivityForResult(intent, CODE_PICK_CONTACT);
        }
    }

    /**
     * Appends one "name//number" pair to the stored list and saves it.
     */
    void addContactToArrayList(Context context, String name, String number) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> contactArrayList = arrayHelper.getArray("voice_assistant_contacts");
        String tempPair = name + "//" + number;
        contactArrayList.add(tempPair);
        arrayHelper.saveArray("voice_assistant_contacts", contactArrayList);
    }

    /**
     * Name waiting for a contact: set by attachContactToName and read by onActivityResult.
     */
    private String commandName = "";

    /**
     * SELECT NUMBER FROM LIST
     */
    private void dialogSelectNumberFromList(String name, ArrayList<String> arrayList) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.select_number_dialog);
        TextView headline = dialog.findViewById(R.id.header_text);
        LinearLayout mainbox = dialog.findViewById(R.id.numberLay);
        headline.setTypeface(typeface);
        headline.setText(getString(R.string.click_to_attach_command) + name + " )");
        // The dialog cannot be cancelled, so the user has to pick one of the numbers; a contact
        // with no numbers leaves nothing to pick, so that dialog can be cancelled.
        dialog.setCancelable(arrayList.size() == 0);
        for (int i = 0; i < arrayList.size(); i++) {
            String[] tempNumberPair = arrayList.get(i).split("//");
            // The number is the second part of the pair built in onActivityResult.
            String tempNumber = tempNumberPair[1];
            TextView nameText = new TextView(context);
            nameText.setText(tempNumber);
            nameText.setPadding(2 * screenWidth / 100, 2 * screenWidth / 100, 2 * screenWidth / 100, 2 * screenWidth / 100);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameText.setTextColor(Color.parseColor("#efefef"));
            nameText.setTypeface(typeface);
            View lineView = new View(context);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(80 * screenWidth / 100, screenWidth / 300));
            lineView.setBackgroundColor(Color.parseColor("#90" + "fbfbfb"));
            mainbox.addView(nameText);
            mainbox.addView(lineView);
            nameText.setOnClickListener((view) -> {
                addContactToArrayList(context, name, tempNumberPair[1]);
                dialog.dismiss();
            });
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_PICK_CONTACT && resultCode == RESULT_OK) {
            Uri contactPicker = data.getData();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            // For a URI ending in /42, contact_id is "42", which is then compared as a string with
            // each row's CONTACT_ID.
            String[] uriArray = contactPicker.toString().split("/");
            String contact_id = uriArray[uriArray.length - 1];
            ArrayList<String> phoneNumberAndName = new ArrayList<>();
            Cursor cursor = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            // Walks the cursor from the first row until it is past the last. If the contact has no
            // phone rows, the list stays empty and the number dialog can be cancelled.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String cid = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                if (cid.equals(contact_id)) {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNumberAndName.add(commandName + "//" + phoneNumber);
                }
                cursor.moveToNext();
            }
            cursor.close();
            dialogSelectNumberFromList(commandName, phoneNumberAndName);
        }

        if(requestCode==CODE_CALL_PHONE_PERMISSION && resultCode==RESULT_OK){
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" +callNUmber));
            startActivity(intent);

        }
    }

    /**
     * Downloads the wallpaper at main_url into jarvis_wallpaper.jpeg in the cache directory on a
     * background thread. doInBackground returns null, so onPostExecute decodes the cached file
     * itself and hands the bitmap to ColorAndSetWallpaper. Any exception during the download is
     * logged, and onPostExecute still runs afterwards.
     */
    private class DownloadBitmap extends AsyncTask<String, Integer, Bitmap> {

        String main_url;

        public DownloadBitmap(String main_url) {
            this.main_url = main_url;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {

                // The connection is opened once to read the content length, and the data is read
                // through a second stream from url.openStream().
                URL url = new URL(main_url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(context.getCacheDir() + "/jarvis_wallpaper.jpeg");

                // Copies in 1024-byte chunks. Progress is the percentage of bytes copied so far:
                // 512000 of 2048000 bytes gives 25.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // BitmapFactory returns null when the file cannot be decoded, and ColorAndSetWallpaper
            // then skips applying anything.
            Bitmap bitmap1 = BitmapFactory.decodeFile(String.valueOf(Uri.parse(context.getCacheDir() + "/jarvis_wallpaper.jpeg")));
            new ColorAndSetWallpaper(bitmap1).execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            String text = getString(R.string.loading_text) + " " + values[0] + "%";
        }
    }

    /**
     * Fits the bitmap to the screen, tints it with the second theme color when wallpaper color
     * sync is on, and applies it with WallpaperManager, all off the main thread; setBitmap
     * failures are only printed. onPostExecute then marks the wallpaper as shown, notifies the
     * main screen through MyBroadcast and plays the reply.
     */
    private class ColorAndSetWallpaper extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bitmap;

        public ColorAndSetWallpaper(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            if (bitmap != null) {
                Bitmap bitmap_new = cropBitmapFromCenterAndScreenSize(bitmap);
                // The tint uses the current second theme color, so an earlier theme change carries
                // over to the wallpaper.
                if (Constants.isWallpaperColorSync(context)) {
                    bitmap_new = changeBitmapColor(bitmap_new, Constants.getColor2(context));
                    if (bitmap_new != null) {
                        try {
                            WallpaperManager.getInstance(context).setBitmap(bitmap_new);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (bitmap_new != null) {
                        try {
                            WallpaperManager.getInstance(context).setBitmap(bitmap_new);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs even when the bitmap was null or setting it failed.
            Constants.setWallpaperShowing(context, true);
            if (context != null) {
                Toast.makeText(context, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                MyBroadcast.mainActivityChanges(context);
                Constants.playSoundVoiceAssistant(context, R.raw.male_new_wallpaper_applied, R.raw.female_new_wallpaper_applied);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Draws the source through a LightingColorFilter that multiplies each channel by the matching
     * channel of color over 255, then adds 1 to blue. A color with red 128 turns a red of 200 into
     * 200 * 128 / 255, about 100.
     */
    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
        // The result leaves out the last row and column; it is a new bitmap, so the source bitmap
        // is not changed.
        Bitmap resultBitmap = Bitmap
                .createBitmap(sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1, Bitmap.Config.ARGB_8888);

        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, p);
        return resultBitmap;
    }

    /**
     * Scales the bitmap until it covers the screen, keeping its aspect ratio, then cuts a
     * screen-sized piece from the middle. A 1920 x 1080 image (ratio 1.78) on a 1080 x 2340 screen
     * (ratio 0.46) is scaled to 4160 x 2340, and 1540 px are dropped from each side.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap_orig) {
        float bitmap_width = bitmap_orig.getWidth();
        float bitmap_height = bitmap_orig.getHeight();
        //this value will change depending on device orientation
        float screen_width = getResources().getDisplayMetrics().widthPixels;

        //this value will change depending on device orientation
        float screen_height = getResources().getDisplayMetrics().heightPixels;
        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);

        float bitmap_ratio = bitmap_width / bitmap_height;
        float screen_ratio = screen_width / screen_height;
        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);
        int result_width = 0;
        int result_height = 0;

        // A larger screen ratio means the image is relatively taller, so its width is matched to
        // the screen and its height overflows.
        if (screen_ratio > bitmap_ratio) {
            result_width = (int) screen_width;
            result_height = (int) (result_width / bitmap_ratio);
        } else {
            result_height = (int) screen_height;
            result_width = (int) (result_height * bitmap_ratio);
        }

        Bitmap scaled_bitmap = Bitmap.createScaledBitmap(bitmap_orig, result_width, result_height, true);
        Log.i("TAG", "screenWidth " + screen_width);
        Log.i("TAG", "screenHeight " + screen_height);
        Log.i("TAG", "bitmapNewWidth " + result_width);
        Log.i("TAG", "bitmapNewHeight " + result_height);
        // Offsets that center the crop; one of them is about 0, because one side was scaled to
        // match the screen.
        int bitmap_gap_x =
                (int) ((result_width - screen_width) / 2f);
        int bitmap_gap_y =
                (int) ((result_height - screen_height) / 2f);
        Log.i("TAG", "bitmapGapX " + bitmap_gap_x);
        Log.i("TAG", "bitmapGapY " + bitmap_gap_y);

        bitmap_orig =
                Bitmap.createBitmap(scaled_bitmap,
                        bitmap_gap_x,
                        bitmap_gap_y,
                        (int) screen_width,
                        (int) screen_height);

        return bitmap_orig;
    }

    /**
     * Endpoint for the wallpaper list, built from Constants.BASE_URL.
     */
    private String WALL_URL = Constants.BASE_URL + "api/get";

    /**
     * Requests the wallpaper list as a JSON POST. When the reply has success true and a non-empty
     * msg array, each item becomes a WallListSingle, one is picked at random, a reply plays and
     * the download starts. A missing field throws JSONException, which is printed, and nothing is
     * applied.
     */
    void vollyGetWallpapers() {
        ArrayList<WallListSingle> arrayList = new ArrayList<>();
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("myval", "MYVAL_PLACEHOLDER");
        JSONObject request = new JSONObject(jsonParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WALL_URL, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The length check keeps random.nextInt below from getting a bound of 0.
                    if (response.getBoolean("success") && response.getJSONArray("msg").length() > 0) {
                        Log.e("server_res", response.toString());
                        JSONArray jsonArray = response.getJSONArray("msg");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String wall_path = jsonObject.getString("wall_path");
                            String wall_category = jsonObject.getString("wall_category");
                            String wall_thum = jsonObject.getString("wall_thum");
                            String wall_size = jsonObject.getString("wall_size");
                            String wall_price = jsonObject.getString("wall_price");
                            // Once the purchase flag is set, each item's price is replaced by
                            // "free".
                            if (Constants.isItemPurchased(context)) {
                                wall_price = "free";
                            }

                            WallListSingle wallListSingle = new WallListSingle(
                                    wall_path, wall_category, wall_thum, wall_price, wall_size);
                            arrayList.add(wallListSingle);
                        }
                        Random random = new Random();
                        int randomInt = random.nextInt(arrayList.size());
                        WallListSingle wallListSingle = arrayList.get(randomInt);
                        Constants.playSoundVoiceAssistant(context, R.raw.male_sure_thing, R.raw.female_sure_thing);
                        getWallpaperFromUrl(wallListSingle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    // Only errors that carry a network response are logged. For a ServerError the
                    // body is decoded with the charset from the response headers, falling back to
                    // UTF-8.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Log.e("server_res", networkResponse.toString());
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                Log.e("server_error", res);
                            } catch (Exception e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Each try waits 3000 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created on first use and reused by later requests from this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds a six-character name from random picks out of the 36-character list and stores it
     * lowercased in RANDOM_NAME. After 300 ms it starts a new DownloadBitmap for BASE_URL plus the
     * item's wall_path.
     */
    private void getWallpaperFromUrl(WallListSingle wallListSingle) {
        char[] CHAR_LIST = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder result = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            // picking a random character
            int randomIndex = random.nextInt(CHAR_LIST.length);
            char randomChar = CHAR_LIST[randomIndex];
            result.append(randomChar);
        }
        RANDOM_NAME = result.toString();
        RANDOM_NAME = RANDOM_NAME.toLowerCase();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadBitmap = new DownloadBitmap(Constants.BASE_URL + wallListSingle.getWall_path());
                downloadBitmap.execute();
            }
        }, 300);
    }

    /**
     * Bottom sheet that explains the permissions and cannot be cancelled. Tapping its title, its
     * text or its button closes it and requests record-audio, read-contacts and call-phone
     * together. The finishing and destroyed checks run first and again just before show, since the
     * method is reached from a delayed callback.
     */
    void loadPermissionDialog() {
        if (!isFinishing() && !isDestroyed()) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.jarvis_permission_dialog);
            TextView permissionText = bottomSheetDialog.findViewById(R.id.permission_text);
            TextView permission_text_long = bottomSheetDialog.findViewById(R.id.permission_text_long);
            TextView permission_button = bottomSheetDialog.findViewById(R.id.permission_button);
            permission_button.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
            if (typeface != null) {
                if (permission_button != null) permission_button.setTypeface(typeface);
                if (permission_text_long != null) permission_text_long.setTypeface(typeface);
                if (permissionText != null) permissionText.setTypeface(typeface);
            }
            bottomSheetDialog.setCancelable(false);
            View.OnClickListener permissionClickListener = view -> {
                bottomSheetDialog.dismiss();
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE
                }, CODE_RECORD_AUDIO_PERMISSION);
            };
            if (permissionText != null) permissionText.setOnClickListener(permissionClickListener);
            if (permission_text_long != null)
                permission_text_long.setOnClickListener(permissionClickListener);
            if (permission_button != null)
                permission_button.setOnClickListener(permissionClickListener);
            if (!isFinishing() && !isDestroyed()) {
                bottomSheetDialog.show();
            }
        }
    }

    /**
     * Same rule as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (commands_box.getVisibility() == View.VISIBLE) {
            showHideCommandBox(false);
        } else {
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
            }
            finish();
        }
    }

    /**
     * Broadcasts through MyBroadcast so the home icon, category page, search, widget page and app
     * list reload, then closes the assistant.
     */
    private void applyChangesAll() {
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
        MyBroadcast.globalSearchApplyTheme(context);
        MyBroadcast.apply_theme_widget_page(context);
        MyBroadcast.apply_changes_all_apps(context);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer and sets it to null, so posted callbacks that check it do
        // nothing; the Volley queue is stopped if one was created.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any listening session is cancelled when the screen leaves the foreground; a new one
        // starts only with a mic tap.
        super.onPause();
        if (shimmerFrameLayout != null) {
            shimmerFrameLayout.stopShimmerAnimation();
        }
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Low-profile mode dims the system bars, and the shimmer and the looping video restart
        // each time the screen returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (shimmerFrameLayout != null) {
            shimmerFrameLayout.startShimmerAnimation();
        }
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Lists installed services that answer the RecognitionService interface. It returns true at
     * the first whose package name equals one of the two listed names or contains "google"; if
     * there is none, it returns false and onCreate sets up no recognizer.
     */
    private boolean isSystemRecognitionServiceAvailable(Context context) {
        Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(intent, 0);

        for (ResolveInfo info : services) {
            String packageName = info.serviceInfo.packageName;
            // Check for common system recognition services
            if (packageName.equals("com.google.android.googlequicksearchbox") ||
                    packageName.equals("com.android.speech.recognition") ||
                    packageName.contains("google")) {
                return true;
            }
        }
        return false; // No known system service found
    }
}
