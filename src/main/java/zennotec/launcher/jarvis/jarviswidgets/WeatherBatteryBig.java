/*
 * Shows a full-screen screen that loops a muted bundled video behind a current-weather report,
 * which is typed out one character at a time. onCreate sets up the views and the video, then calls
 * loadWeatherData with the saved city. The OpenWeatherMap callback builds the report and starts a
 * TypewriterAnimation. It also saves the update time, city and temperature text, and fills
 * TimeWeatherWidget's static views when they exist. The settings icon opens showWeatherDialog,
 * where the user picks units, types a city or asks for an IP-based location; each of these paths
 * reloads the weather both here and in TimeWeatherWidget. The shared runningAnimation field lets
 * only the most recently started animation keep typing.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.IpLocationFetcher;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.common.Weather;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.util.Calendar;

public class WeatherBatteryBig extends AppCompatActivity {
    VideoView videoView;
    /**
     * Public static flag that onCreate raises; nothing in this class lowers it again.
     */
    public static boolean HIDE_BIG_WEATHER = false;
    ConstraintLayout main_lay;
    /**
     * Display size in pixels, read in onCreate; showWeatherDialog uses screenWidth to size the
     * text field's border.
     */
    int screenWidth, screenHeight;
    /**
     * Refers to this activity from onCreate until onDestroy nulls it; the asynchronous weather and
     * location callbacks test it for null so they skip their work once the activity is gone.
     */
    Context context;
    /**
     * Holds the most recently built settings sheet, so the location callback and the save button
     * can check it and dismiss it.
     */
    BottomSheetDialog weatheDialog;
    Typeface typeface;
    ImageView settings_icon;
    TextView weather_main_text;
    /**
     * The only animation allowed to keep typing. Each TypewriterAnimation compares itself with
     * this before every character, so replacing the field, or nulling it, stops the older
     * animation at its next step.
     */
    TypewriterAnimation runningAnimation;

    /**
     * LOW_PROFILE only dims the status and navigation bars and does not hide them; onCreate and
     * onResume both call this, so the dimming is applied again each time the activity returns.
     */
    void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        // Dim the system bars.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Requests current weather for cityName in the unit system saved in Constants. The call is
     * asynchronous, so this method returns at once and the result arrives later in onSuccess. The
     * city, time and temperature are saved only on success, so a name that fails to resolve is
     * never stored.
     */
    void loadWeatherData(String cityName) {
        //Create the object
        OpenWeatherMapHelper helper = new OpenWeatherMapHelper(Constants.WEATHER_API);
        // OpenWeatherMap returns Celsius for "metric" and Fahrenheit for "imperial", which is why
        // the suffix chosen in onSuccess reads the same setting.
        if (Constants.isCelcius(context))
            helper.setUnits("metric");
        else
            helper.setUnits("imperial");

        //Get current weather data (based on city name)
        helper.getCurrentWeatherByCityName(cityName, new CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                // The response can arrive after onDestroy has nulled context; in that case nothing
                // is shown or saved.
                if (context != null) {
                    Log.v("WEATHER_HELPER",
                            "Coordinates: " + currentWeather.getCoord().getLat() + ", " + currentWeather.getCoord().getLon() + "\n"
                                    + "Weather Description: " + currentWeather.getWeather().get(0).getDescription() + "\n"
                                    + "Temperature: " + currentWeather.getMain().getTempMax() + "\n"
                                    + "Wind Speed: " + currentWeather.getWind().getSpeed() + "\n"
                                    + "City, Country: " + currentWeather.getName() + ", " + currentWeather.getSys().getCountry());
                    String st = "\u00b0c";
                    if (!Constants.isCelcius(context))
                        st = "\u00b0f";
                    // Report layout: a heading, "city, country", the current temperature, the
                    // description, a blank line, min and max, then wind, humidity, pressure and
                    // feels-like. Only the first entry of the weather list is read.
                    String weatherReport = "Current Temp" + "\n" + currentWeather.getName() + ", " + currentWeather.getSys().getCountry() + "\n" + currentWeather.getMain().getTemp() + st + "\n" + currentWeather.getWeather().get(0).getDescription() + "\n" + "\n" + "Min Temp :" + currentWeather.getMain().getTempMin() + st + "\n"
                            + "Max Temp :" + currentWeather.getMain().getTempMax() + st + "\n\n" + "Other weather data:\nWind Speed: " + currentWeather.getWind().getSpeed() + "\n" + "Humidity : " + currentWeather.getMain().getHumidity() + "\n" +
                            "Pressure : " + currentWeather.getMain().getPressure() + "\n" + "Feel like : " + currentWeather.getMain().getFeelsLike() + st + "\n";
                    // start() makes this animation the runningAnimation, so a report still typing
                    // from an earlier load stops where it is.
                    new TypewriterAnimation(weather_main_text, weatherReport).start();
                    Calendar now = Calendar.getInstance();

                    int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
                    int minute = now.get(Calendar.MINUTE);

                    // Zero-padding gives a fixed HH:mm string; for example, 9:05 is stored as
                    // "09:05".
                    String timeString = "" + minute;
                    String timeString2 = "" + hour;

                    if (minute < 10)
                        timeString = "0" + minute;
                    if (hour < 10)
                        timeString2 = "0" + hour;

                    // The cast truncates toward zero, so a max of 21.8 becomes 21 and -3.7 becomes
                    // -3.
                    int temp = (int) currentWeather.getMain().getTempMax();
                    Constants.setLastUpdateTime(context, timeString2 + ":" + timeString);
                    // Stores the requested name as given, not the name the API returned.
                    Constants.setCityName(context, cityName);
                    // TimeWeatherWidget's views are static and are set only while that widget
                    // exists. When they are null, the widget text is left alone and no temperature
                    // text is saved.
                    if (TimeWeatherWidget.weather_text != null) {
                        if (Constants.isCelcius(context)) {
                            TimeWeatherWidget.weather_text.setText(temp + "");
                            TimeWeatherWidget.celciusText.setText("\u00b0c");
                            // Saved as temperature, "//", then the unit; for example, "21//°c".
                            Constants.setTempText(context, temp + "//" + "\u00b0c");
                        } else {
                            TimeWeatherWidget.weather_text.setText(temp + "");
                            TimeWeatherWidget.celciusText.setText("\u00b0f");
                            Constants.setTempText(context, temp + "//" + "\u00b0f");
                        }
                        Log.e("weather_icon", currentWeather.getWeather().get(0).getIcon());
                    }
                }
            }

            // A failure is dropped silently: no message is shown, and the saved city, time and
            // temperature keep their earlier values.
            @Override
            public void onFailure(Throwable throwable) {
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HIDE_BIG_WEATHER = true;
        setContentView(R.layout.weather_battery_big);
        // Must be set before loadWeatherData and the listeners run, because their callbacks depend
        // on a non-null context.
        context = this;
        typeface = Constants.getTypeface(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        main_lay = (ConstraintLayout) findViewById(R.id.main_lay);
        weather_main_text = (TextView) findViewById(R.id.weather_main_text);
        weather_main_text.setTypeface(typeface);
        videoView = (VideoView) findViewById(R.id.video_view);
        settings_icon = (ImageView) findViewById(R.id.settings_icon);

        // Creating object of MediaController class
        MediaController mediaController = new MediaController(WeatherBatteryBig.this);

        // Specify the anchor view
        mediaController.setAnchorView(videoView);

        // Setting media controller for VideoView
        videoView.setMediaController(mediaController);

        // Setting the URI for VideoView
        videoView.setVideoURI(
                Uri.parse("android.resource://"
                        + getPackageName() + "/"
                        + R.raw.batbig));

        // Sets the volume to zero on each prepare, so the video plays without sound.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
            }
        });
        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeatherDialog();
            }
        });
        // Restarting on completion makes the video loop indefinitely.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
        // Removes the controller attached above before playback starts, so no playback controls
        // appear over the video.
        videoView.setMediaController(null);
        videoView.start();
        hideStatusBar();
        // The first report uses whatever city Constants last stored.
        loadWeatherData(Constants.getCityName(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the looping video when the activity comes back to the front.
        if (videoView != null)
            videoView.start();
        hideStatusBar();

    }

    @Override
    protected void onDestroy() {
        // Nulling context makes pending weather and location callbacks skip their work. Nulling
        // runningAnimation stops any typewriter loop at its next step.
        context = null;
        runningAnimation = null;
        super.onDestroy();
    }

    /**
     * Builds a new bottom sheet on every call and overwrites weatheDialog with it. Three controls
     * act on it: the image runs a location lookup, the radio buttons save the unit at once, and
     * button2 loads a typed or saved city.
     */
    void showWeatherDialog() {
        weatheDialog = new BottomSheetDialog(context);
        weatheDialog.setContentView(R.layout.weather_dialog);
        ImageView image = (ImageView) weatheDialog.findViewById(R.id.imageView5);

        ConstraintLayout main_container = (ConstraintLayout) weatheDialog.findViewById(R.id.main_container);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        // The border is 1/200 of the screen width with integer division; for example, a
        // 1080-pixel-wide screen gives 5 px.
        gradientDrawable.setStroke(screenWidth / 200, Constants.getSettingsAccentColor(context, 0.5f));
        main_container.setBackgroundColor(Color.parseColor("#000000"));

        EditText edit_text = (EditText) weatheDialog.findViewById(R.id.editTextTextPersonName);
        edit_text.setBackground(gradientDrawable);
        edit_text.setHintTextColor(Color.WHITE);

        TextView button2 = (TextView) weatheDialog.findViewById(R.id.button2);

        RadioGroup radioGroup = (RadioGroup) weatheDialog.findViewById(R.id.radioGroup);
        RadioButton radioButton = (RadioButton) weatheDialog.findViewById(R.id.radioButton);
        RadioButton radioButton2 = (RadioButton) weatheDialog.findViewById(R.id.radioButton2);

        // The radio button is checked before the listener is attached further down, so
        // preselecting it does not write the setting again.
        if (Constants.isCelcius(context))
            radioButton.setChecked(true);
        else
            radioButton2.setChecked(true);

        // Both the enabled and disabled states map to white, so the radio circles stay white in
        // either state.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled}, //disabled
                new int[]{android.R.attr.state_enabled} //enabled
        }, new int[]{
                Color.WHITE //disabled
                , Color.WHITE //enabled
        });

        radioButton.setButtonTintList(colorStateList);//set the color tint list
        radioButton.invalidate(); //could not be necessary
        radioButton2.setButtonTintList(colorStateList);//set the color tint list
        radioButton2.invalidate(); //could not be necessary

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IpLocationFetcher.fetchLocation(new IpLocationFetcher.OnLocationFetchedListener() {
                    @Override
                    public void onLocationFetched(String city, String country) {
                        // The location lookup is asynchronous, so the dialog may already be gone;
                        // the dialog and context are checked before anything is stored. A failed
                        // lookup (no city) keeps the saved city.
                        if (weatheDialog != null && context != null && city != null) {
                            Constants.setCityName(context, city);
                            loadWeatherData(Constants.getCityName(context));
                            // Refreshes both this screen and the small widget with the found city.
                            TimeWeatherWidget.loadAndShowWeather(context, city);
                            if (weatheDialog.isShowing())
                                weatheDialog.dismiss();
                        }
                    }
                });
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The unit is saved at once, but the report already on screen is not redrawn; the
                // new unit applies from the next loadWeatherData.
                switch (checkedId) {
                    case R.id.radioButton:
                        Constants.setCelcius(context, true);
                        break;
                    case R.id.radioButton2:
                        Constants.setCelcius(context, false);
                        break;
                }
            }
        });

        button2.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field reloads the saved city; otherwise the trimmed text is used. A
                // field holding only spaces counts as empty.
                if (edit_text.getText().toString().trim().length() == 0) {
                    loadWeatherData(Constants.getCityName(context));
                    TimeWeatherWidget.loadAndShowWeather(context, Constants.getCityName(context));
                } else {
                    // The trimmed text goes to both loaders. loadWeatherData saves it as the city
                    // only if the request succeeds.
                    loadWeatherData(edit_text.getText().toString().trim());
                    TimeWeatherWidget.loadAndShowWeather(context, edit_text.getText().toString().trim());
                }
                // The sheet closes right away, without waiting for either weather request to
                // finish.
                weatheDialog.dismiss();
            }
        });
        weatheDialog.show();
    }

    /**
     * An inner class, so it reads and writes the activity's runningAnimation. It types
     * textToAnimate into textView one character at a time, with a pause of delay milliseconds
     * between characters.
     */
    public class TypewriterAnimation {
        private TextView textView;
        private String textToAnimate;
        private long delay = 25;
        private int index;

        public TypewriterAnimation(TextView textView, String textToAnimate) {
            this.textView = textView;
            this.textToAnimate = textToAnimate;
        }

        /**
         * Appends the next character, then posts itself again after delay. It stops when the text
         * is finished or when another animation has become runningAnimation. At 25 ms per
         * character, a 400-character report takes about 10 seconds.
         */
        private void animateText() {
            if (runningAnimation == this && index < textToAnimate.length()) {
                char character = textToAnimate.charAt(index);
                // The view's current text holds the progress so far, and index only says which
                // character comes next.
                textView.setText(textView.getText().toString() + character);
                index++;
                // A new Handler is made for each character, on the Looper of the thread that runs
                // this method.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateText();
                    }
                }, delay);
            }
        }

        /**
         * Starting a new animation stops the one already running.
         */
        public void start() {
            runningAnimation = this;
            // The view is cleared and index reset, so the text is typed again from empty even if
            // an earlier animation had left some of it on screen.
            index = 0;
            textView.setText("");
            animateText();
        }
    }
}
