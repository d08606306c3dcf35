/*
 * Builds a launcher dashboard fragment that shows a clock with a seconds dial, a week-day strip, a
 * stopwatch, weather for a stored city, and tiles for battery, Bluetooth, RAM, storage, device
 * temperature and ringer mode. onAttach keeps the context and screen size. onCreateView inflates
 * the layout, binds views and listeners, applies theme colors and fonts, starts the clock and dial
 * handlers and loads the weather. onResume registers the battery, temperature and ringer receivers
 * and refreshes the RAM and storage tiles, and onPause unregisters those receivers. The stopwatch
 * fields are shared by updateRunnable, startStopwatch, pauseStopwatch and resetStopwatch. Weather
 * text is cached through Constants and preferences, so a later start can show it before the
 * network answers.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.BoltWaveProgressView;
import zennotec.launcher.jarvis.utils.CircularVisualizerView;
import zennotec.launcher.jarvis.utils.IpLocationFetcher;
import zennotec.launcher.jarvis.utils.VerticalArcProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.common.Weather;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Views are bound once in findViewByIds, but handlers, receivers and network callbacks can fire
 * after the fragment leaves its activity. That is why several methods check isAdded, the context
 * or a view for null before touching the UI.
 */
public class JarvisHomeWidget extends Fragment {

    /**
     * Set in onCreateView. It must be set before onResume calls updateSoundProfileUI and before
     * the sound popup reads or changes the ringer mode.
     */
    AudioManager audioManager;
    /**
     * Preference key for the readable timestamp that saveCurrentTime writes after each successful
     * weather load. The weather popup shows it after "Updated: ".
     */
    private static final String KEY_LAST_UPDATE = "last_update_time";
    /**
     * Runs the minute clock on the main looper. setUpControls removes the pending clock runnable
     * before calling startClockUpdater again, so only one clock chain is scheduled at a time.
     */
    private final Handler timeHandler = new Handler(Looper.getMainLooper());
    private Runnable timeRunnable;
    /**
     * Tracks whether ringerModeReceiver is registered. onResume then registers it only once, and
     * onPause unregisters it only when it was registered.
     */
    private boolean isReceiverRegistered = false;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment. It only drives updateRunnable, which touches views.
     */
    private final Handler handler = new Handler();
    /**
     * True while the stopwatch ticks. updateRunnable stops rescheduling itself as soon as it sees
     * false.
     */
    private boolean isRunning = false;
    /**
     * Visualizer segment index, kept in 0 to 59. updateRunnable advances it about once a second
     * and resetStopwatch sets it back to 0.
     */
    private int currentIndex = 0;
    /**
     * Wall-clock start moved back by the time already counted, so now minus startTime is the total
     * elapsed time across pauses.
     */
    private long startTime = 0;
    /**
     * Total milliseconds counted when the stopwatch was last paused. resetStopwatch sets it to 0,
     * and startStopwatch subtracts it from the current time to rebuild startTime.
     */
    private long elapsedTimeSoFar = 0;
    /**
     * handler1 and updateTime rotate time_circle_in once a second. Both are created in
     * onCreateView, and onDestroyView removes the callback.
     */
    Handler handler1;
    Runnable updateTime;
    ImageView time_circle_in;
    /**
     * Stopwatch tick, posted every 50 ms while running. It formats minutes, seconds and
     * hundredths. For example, an elapsed 75,430 ms gives 75 s, so 1 minute, 15 seconds and 430/10
     * = 43, shown as "01:15:43". Minutes are not wrapped, so a run past an hour shows 60 and more.
     */
    private final Runnable updateRunnable = new Runnable() {
        // Held by the runnable itself, not by the fragment. It starts at 0, so the first tick of
        // the first run advances the visualizer at once.
        long lastLineUpdateTime = 0;
        @Override
        public void run() {
            // Once paused or detached, the runnable returns without posting itself again.
            // startStopwatch must post it afresh to resume.
            if (isRunning && isAdded()) {
                long time = System.currentTimeMillis();
                long elapsedTime = time - startTime;

                if (stopWatchText != null) {
                    stopWatchText.setText(String.format("%02d:%02d:%02d",
                            (elapsedTime / 1000) / 60,
                            (elapsedTime / 1000) % 60,
                            (elapsedTime % 1000) / 10));
                }

                // The runnable fires about 20 times a second, but the visualizer moves one segment
                // only when 1000 ms have passed since its last step. The modulo wraps index 59
                // back to 0.
                if ((time - lastLineUpdateTime >= 1000) && visualizerView != null) {
                    visualizerView.setCurrentIndex(currentIndex);
                    currentIndex = (currentIndex + 1) % 60;
                    lastLineUpdateTime = time;
                }

                // With a 50 ms period, the hundredths field changes in steps of about 5 rather
                // than 1.
                handler.postDelayed(this, 50);
            }
        }
    };


    TextView textDate;
    LinearLayout day_container;
    LinearLayout lay_stopwatch;
    VerticalArcProgressView verticalArcProgressView;
    TextView textTime, textPm;
    CircularVisualizerView visualizerView;
    LinearLayout statusBarContainer;
    TextView textBattery, textWifi, textBluetooth, text_device_temp, textData, textMemory, textStorage, textLocation;
    TextView battery_text, stopWatchText, battery_percent_text;
    ImageView imageMemory, imageStorage, rainImage, windImage;
    ImageView imageWifi, imageLocation, image_device_temp, imageBluetooth, imageData, stopWatchReset, stopWatchPlayPause, imageWeatherIcon;
    ImageView ringerImage, vibrateImage, silentImage;
    ConstraintLayout ringer_container;
    LinearLayout weatherInfoContainer, locationLay;
    int screenWidth, screenHeight;
    TextView soundProfileText;
    TextView textCity, textTemp, textWeatherDesc, textHumidity, textPrecip, textCelcius;
    ImageView flagIcon;
    RelativeLayout widgetContainer;
    FrameLayout stopWatchResetClick, stopWatchPlayPauseClick;
    BoltWaveProgressView boltWave;

    Context context;

    /**
     * Keeps the context used by nearly every method in this class. The screen width is read later
     * by highlightToday to size the day border.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight =  getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the Bluetooth state once, when the view is created. A null adapter means the device
     * has no Bluetooth. The off and unsupported cases pass isOff true to get the dimmed style.
     */
    private void checkBluetoothStateInitially() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            // Bluetooth not supported
            updateBluetoothUI("Not Supported", R.drawable.w_blue_off, true);
        } else if (btAdapter.isEnabled()) {
            // Bluetooth is ON
            updateBluetoothUI(getString(R.string.bluetooth_connected), R.drawable.w_bluetooth, false);
        } else {
            // Bluetooth is OFF
            updateBluetoothUI(getString(R.string.bluetooth_off), R.drawable.w_blue_off, true);
        }
    }


    /**
     * Binds every view field and wires the status-tile, day-strip and battery-arc listeners. It
     * must run before setUpControls and applyChanges, which dereference these fields without null
     * checks. The click-area views are kept only as locals.
     */
    private void findViewByIds(View rootView)
    {
        textDate = rootView.findViewById(R.id.text_date);
        rainImage = rootView.findViewById(R.id.image_rain);
        windImage = rootView.findViewById(R.id.image_snow);

        flagIcon = rootView.findViewById(R.id.flagIcon);
        textCelcius = rootView.findViewById(R.id.text_celcius);

        locationLay = rootView.findViewById(R.id.locationLay);
        day_container = rootView.findViewById(R.id.day_container);
        textTime = rootView.findViewById(R.id.text_time);
        textPm = rootView.findViewById(R.id.text_pm);
        lay_stopwatch = rootView.findViewById(R.id.lay_stopwatch);
        visualizerView = rootView.findViewById(R.id.visualizerView);
        time_circle_in = rootView.findViewById(R.id.time_circle_in);
        weatherInfoContainer = rootView.findViewById(R.id.weather_info_container);
        textCity = rootView.findViewById(R.id.text_city);
        textTemp = rootView.findViewById(R.id.text_temp);
        textWeatherDesc = rootView.findViewById(R.id.text_weather_desc);
        imageWeatherIcon = rootView.findViewById(R.id.weatherIcon);
        textHumidity = rootView.findViewById(R.id.text_humidity);
        textPrecip = rootView.findViewById(R.id.text_precip);
        statusBarContainer = rootView.findViewById(R.id.status_bar_container);
        widgetContainer = rootView.findViewById(R.id.widget_container);
        textBattery = rootView.findViewById(R.id.text_battery);
        imageWifi = rootView.findViewById(R.id.image_wifi);
        textWifi = rootView.findViewById(R.id.text_wifi);
        imageBluetooth = rootView.findViewById(R.id.image_bluetooth);
        image_device_temp = rootView.findViewById(R.id.image_device_temp);
        textBluetooth = rootView.findViewById(R.id.text_bluetooth);
        text_device_temp = rootView.findViewById(R.id.text_device_temp);
        imageData = rootView.findViewById(R.id.image_data);
        textData = rootView.findViewById(R.id.text_data);
        imageMemory = rootView.findViewById(R.id.image_memory);
        textMemory = rootView.findViewById(R.id.text_memory);
        imageStorage = rootView.findViewById(R.id.image_storage);
        textStorage = rootView.findViewById(R.id.text_storage);
        imageLocation = rootView.findViewById(R.id.image_location);
        textLocation = rootView.findViewById(R.id.text_location);
        battery_text = rootView.findViewById(R.id.battery_text);
        stopWatchText = rootView.findViewById(R.id.stopWatchText);
        stopWatchReset = rootView.findViewById(R.id.stopWatchReset);
        stopWatchPlayPause = rootView.findViewById(R.id.stopWatchPlayPause);
        stopWatchResetClick = rootView.findViewById(R.id.stopWatchResetClick);
        stopWatchPlayPauseClick = rootView.findViewById(R.id.stopWatchPlayPauseClick);
        boltWave = rootView.findViewById(R.id.boltWave);
        verticalArcProgressView = rootView.findViewById(R.id.verticalArcProgress);
        battery_percent_text = rootView.findViewById(R.id.battery_percent_text);
        ringerImage = rootView.findViewById(R.id.image1);
        vibrateImage = rootView.findViewById(R.id.image2);
        silentImage = rootView.findViewById(R.id.image3);
        soundProfileText = rootView.findViewById(R.id.ringer_text);
        ringer_container = rootView.findViewById(R.id.ringer_container);

        FrameLayout  wifiClickArea = rootView.findViewById(R.id.wifi_click_area);
        FrameLayout  bluetoothClickArea = rootView.findViewById(R.id.bluetooth_click_area);
        FrameLayout  dataClickArea = rootView.findViewById(R.id.data_click_area);
        LinearLayout  memoryClickArea = rootView.findViewById(R.id.memory_click_area);
        LinearLayout  storageClickArea = rootView.findViewById(R.id.storage_click_area);
        LinearLayout  deviceTempClickArea = rootView.findViewById(R.id.device_temp_click_area);
        FrameLayout  locationClickArea = rootView.findViewById(R.id.location_click_area);


        // The popup text is built at click time, so it shows current free space. Its open button
        // launches the internal storage settings screen.
        storageClickArea.setOnClickListener(v -> {
            String info = getStorageInfo(context);
            showStatusPopup(v, context, info,
                    () -> context.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)));
        });

        // RAM figures are read when the tile is tapped. The popup's button opens the settings
        // screen named by ACTION_MEMORY_CARD_SETTINGS.
        memoryClickArea.setOnClickListener(v -> {
            String info = getRamInfo(context);
            showStatusPopup(v, context, info,
                    () -> context.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS)));
        });

        // The temperature tile shows the full battery summary. If starting the power-usage screen
        // throws any exception, the battery saver settings screen is started instead.
        deviceTempClickArea.setOnClickListener(v -> {
            String info = getBatteryInfo(context);
            showStatusPopup(v, context, info, () -> {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Intent fallback = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                    context.startActivity(fallback);
                }
            });
        });

        // Tapping the day strip shrinks it to 85% over 150 ms. The end action then restores its
        // size and opens the calendar at the current instant.
        day_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                day_container.animate().scaleX(0.85f).scaleY(0.85f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        day_container.animate().scaleX(1f).scaleY(1f);
                        try {
                            long now = System.currentTimeMillis();
                            // Appending "time" and the current milliseconds to the calendar
                            // content URI gives a view intent for that moment in the calendar.
                            // When no activity resolves it, a toast is shown instead of a launch.
                            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                            builder.appendPath("time");
                            ContentUris.appendId(builder, now);
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setData(builder.build());

                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, context.getString(R.string.no_calendar_app_found), Toast.LENGTH_SHORT).show();
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.no_calendar_app_found), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.error_opening_calendar), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setDuration(150);
            }
        });

        // The arc shrinks to 90% on press. On release it reads the sticky battery broadcast and
        // opens the battery popup. A cancelled gesture only restores the size and shows no popup.
        verticalArcProgressView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED
                    // intent without registering anything, so there is nothing to unregister.
                    Intent batteryStatus = context.registerReceiver(
                            null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryStatus != null) {
                        showBatteryStatusPopup(v, context, batteryStatus);
                    }
                    v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                    break;
            }
            return false; // Event is not consumed, so other touch handling still runs
        });


    }
    /**
     * Walks the tree depth first and sets the font on every TextView it reaches. Button, EditText
     * and RadioButton extend TextView, so they are included. A ViewGroup is recursed into, never
     * styled itself.
     */
    private void setTypefaceAll(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTypefaceAll(viewGroup.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }


    /**
     * Press pulse: the view shrinks to 85% in 80 ms, and the end action grows it back to full size
     * in 120 ms.
     */
    public void animateClick(View view) {
        view.animate()
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setDuration(80)
                .withEndAction(() ->
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(120)
                                .start()
                ).start();
    }
    /**
     * Shared by the storage, memory, temperature and battery popups. The popup is focusable, so
     * outside touches and the back key dismiss it. onOpen holds the tile's own settings launch.
     */
    public void showStatusPopup(View anchorView, Context context, String infoText, Runnable onOpen) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_status_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(20f);

        TextView text = popupView.findViewById(R.id.text_status_info);
        text.setText(infoText);


        TextView openButton = popupView.findViewById(R.id.btn_open_settings);
        openButton.setTextColor(Constants.getSettingsAccentColor(context, 1f));
        openButton.setOnClickListener(v -> {
            // The settings action runs before the dismiss, so the popup closes even when onOpen
            // starts another screen.
            onOpen.run();
            popupWindow.dismiss();
        });

        Typeface typeface = Constants.getTypeface(context);
        text.setTypeface(typeface);
        openButton.setTypeface(typeface);

        // Animate popup
        popupView.setScaleX(0.7f);
        // The popup starts at 70% scale and fully transparent, then grows and fades in over 200
        // ms.
        popupView.setScaleY(0.7f);
        popupView.setAlpha(0f);
        popupView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        // Measuring first gives the popup width before it is shown, so it can be centered under
        // the anchor. For example, an anchor at x 100 with width 200 and a popup 300 wide gives x
        // = 100 + 100 - 150 = 50. The y position is the anchor's bottom edge.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0] + anchorView.getWidth() / 2 - popupWidth / 2,
                location[1] + anchorView.getHeight());
    }
    /**
     * Paints themed views from Constants: color1 for icons and dull parts, color2 for highlighted
     * text and accents. The values are read each time it runs, and it needs the views bound by
     * findViewByIds.
     */
    void applyChanges() {
        int color1 = Constants.getColor1(context);
        int color2 = Constants.getColor2(context);
        Typeface typeface = Constants.getTypeface(context);

        visualizerView.setHighlightColor(Constants.getColor2(context));
        visualizerView.setDullColor(Constants.getColor1(context));
        stopWatchText.setTextColor(Constants.getColor2(context));

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER));


        // SRC_ATOP tints only the non-transparent pixels of the dial, so its shape stays and only
        // its color changes.
        time_circle_in.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.SRC_ATOP);


        battery_percent_text.setTextColor(color2);
        textCelcius.setTextColor(color2);
        battery_percent_text.setTypeface(typeface);

        // COLOR:: Icons
        imageWifi.setColorFilter(color1);
        imageBluetooth.setColorFilter(color1);
        image_device_temp.setColorFilter(color1);
        imageData.setColorFilter(color1);
        imageMemory.setColorFilter(color1);
        imageStorage.setColorFilter(color1);
        imageLocation.setColorFilter(color1);
        rainImage.setColorFilter(color1);
        windImage.setColorFilter(color1);

        // COLOR:: Texts
        textWifi.setTextColor(Color.parseColor("#90fbfbfb"));
        textBluetooth.setTextColor(Color.parseColor("#90fbfbfb"));
        text_device_temp.setTextColor(Color.parseColor("#90fbfbfb"));
        textData.setTextColor(Color.parseColor("#90fbfbfb"));
        textMemory.setTextColor(color2);
        text_device_temp.setTextColor(color2);
        textStorage.setTextColor(color2);
        textLocation.setTextColor(color2);

        stopWatchPlayPause.setColorFilter(color2);
        stopWatchReset.setColorFilter(color2);

        textTemp.setTextColor(color2);
        textCity.setTextColor(color2);
        textWeatherDesc.setTextColor(color2);

        textBattery.setTextColor(color2);
        textTime.setTextColor(color2);
        textPm.setTextColor(color2);
        soundProfileText.setTextColor(color2);

        textPrecip.setTextColor(color2);
        textHumidity.setTextColor(color2);

    }
    /**
     * Stops the count and clears the elapsed time, the index and the play icon. It passes -1 to
     * the visualizer's index. The loop stops on its next tick because isRunning is false.
     */
    private void resetStopwatch() {
        isRunning = false;
        currentIndex = 0;
        elapsedTimeSoFar = 0;
        if (stopWatchText != null) stopWatchText.setText("00:00:00");
        if (visualizerView != null) visualizerView.setCurrentIndex(-1);
        if (stopWatchPlayPause != null) {
            stopWatchPlayPause.setImageResource(R.drawable.play_arrow_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
        }

        // The calendar is captured now but formatted 150 ms later, inside the delayed runnable.
        Calendar calendar = Calendar.getInstance();

        flipText(stopWatchText);
        // The 150 ms delay matches the flip-out duration, so the text switches from "00:00:00" to
        // the date while the view is turned edge-on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && isAdded()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    String formattedDate = dateFormat.format(calendar.getTime());
                    stopWatchText.setText(formattedDate);
                }
            }
        }, 150);
    }

    /**
     * Wires the stopwatch buttons, the clock-format popup, the ringer tile and the weather tile.
     * The play/pause target chooses start or pause from isRunning at tap time.
     */
    void setUpControls()
    {
        stopWatchPlayPauseClick.setOnClickListener(p -> {
            if (isRunning) pauseStopwatch();
            else startStopwatch();
        });
        stopWatchPlayPause.setColorFilter(Constants.getColor2(context));

        stopWatchResetClick.setOnClickListener(p -> resetStopwatch());


        // The popup stores the new 12/24 choice before calling back. startClockUpdater reads that
        // stored value again, so the field and the preference agree. The pending tick is removed
        // before the restart.
        textTime.setOnClickListener(v -> showClockFormatPopup(v, context, is24HourFormat, newValue -> {
            is24HourFormat = newValue;
            timeHandler.removeCallbacks(timeRunnable);
            startClockUpdater();
        }));

        ringer_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundProfilePopup(ringer_container);
            }
        });

        weatherInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherSettingsPopup(v);
            }
        });


    }

    /**
     * Builds the battery summary from a sticky battery intent. For example, level 45 of scale 100
     * gives 45%, a voltage of 4200 mV gives 4.2 V, and a temperature of 312 tenths gives 31.2°C. A
     * FULL status also counts as charging here.
     */
    public void showBatteryStatusPopup(View anchorView, Context context, Intent batteryIntent) {

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        int percentage = (int) ((level / (float) scale) * 100);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        String source;
        // Unplugged devices report 0 for this extra, and a missing extra falls to the default as
        // -1. Both show "Not plugged".
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                source = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                source = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                source = "Wireless";
                break;
            default:
                source = "Not plugged";
        }

        String batteryInfo =
                "Battery: " + percentage + "%\n" +
                        "Status: " + (isCharging ? "Charging" : "Discharging") + "\n" +
                        "Source: " + source + "\n" +
                        "Voltage: " + (voltage / 1000f) + " V\n" +
                        "Temp: " + (temperature / 10f) + "°C\n" +
                        "Tech: " + (technology != null ? technology : "Unknown");

        // Open battery settings
        Runnable openBatterySettings = () -> {
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };

        showStatusPopup(anchorView, context, batteryInfo, openBatterySettings);
    }

    /**
     * A centered, focusable popup for choosing the weather city and temperature unit. Both save
     * and a successful locate store the choice through Constants, reload the weather and close the
     * popup.
     */
    public void showWeatherSettingsPopup(View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_weather_settings_popup, null);
                PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setElevation(30f);

                EditText cityInput = popupView.findViewById(R.id.et_city_name);
                Button locateButton = popupView.findViewById(R.id.btn_locate_me);
                RadioGroup unitGroup = popupView.findViewById(R.id.radio_temp_unit);
                Button saveButton = popupView.findViewById(R.id.btn_save_changes);
        TextView lastUpdatedView = popupView.findViewById(R.id.last_updated);
        RadioButton celsiusButton = popupView.findViewById(R.id.radio_celsius);
        RadioButton fahrenheitButton = popupView.findViewById(R.id.radio_fahrenheit);

                // The empty default means that, before any weather load has succeeded, the line
                // reads just "Updated: ".
                String lastUpdate = MyApplication.getPrefs(context).getString(KEY_LAST_UPDATE, "");
                lastUpdatedView.setText("Updated: " + lastUpdate);

        locateButton.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
        saveButton.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));

                // Locate me via IP
                locateButton.setOnClickListener(v -> IpLocationFetcher.fetchLocation(new IpLocationFetcher.OnLocationFetchedListener() {
                @Override
                public void onLocationFetched(String cityName, String countryCode) {
                // The city, the country and the weather refresh are updated only while a context
                // is present and the lookup found a city; the popup closes after that.
                if (popupWindow != null) {
                if(context != null && cityName != null)
                {
                Constants.setCityName(context, cityName);
                Constants.setCountryCode(context, countryCode);
                loadAndShowWeather(context, Constants.getCityName(context));
                popupWindow.dismiss();
                }
                }
                }
        }));

                // Pre-selects the radio button that matches the stored unit. Fahrenheit is chosen
                // whenever Celsius is not.
                if (Constants.isCelcius(context)) {
                celsiusButton.setChecked(true);
                }
                else {
                fahrenheitButton.setChecked(true);
                }

                // Input is trimmed, so "  Paris " is saved as "Paris". An empty field keeps the
                // stored city, but the unit is always saved and the weather reloaded with the
                // stored city.
                saveButton.setOnClickListener(v -> {
                String city = cityInput.getText().toString().trim();
                int selectedUnitId = unitGroup.getCheckedRadioButtonId();
                boolean isCelsius = celsiusButton.isChecked();

                if (!city.isEmpty()) {
                Constants.setCityName(context, city);
                }

                Constants.setCelcius(context, isCelsius);
                loadAndShowWeather(context, Constants.getCityName(context));
                popupWindow.dismiss();
        });

        Typeface typeface = Constants.getTypeface(context);

        cityInput.setTypeface(typeface);
        locateButton.setTypeface(typeface);
        saveButton.setTypeface(typeface);
        lastUpdatedView.setTypeface(typeface);
        celsiusButton.setTypeface(typeface);
        fahrenheitButton.setTypeface(typeface);

        // Gravity.CENTER with zero offsets places the popup in the middle of the anchor's window,
        // not next to the anchor.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Types the text one character per delay on the main looper. For "Hi" with a 100 ms delay, the
     * view shows "H" at 100 ms and "Hi" at 200 ms, and the third run finds the index equal to the
     * length and stops. The AtomicInteger acts as a mutable counter the anonymous runnable can
     * change.
     */
    public void animateTypingSafe(TextView textView, String text, long delay) {
        if (textView == null || text == null) return;

        Handler handler = new Handler(Looper.getMainLooper());
        textView.setText("");
        final int length = text.length();
        final AtomicInteger index = new AtomicInteger(0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index.get() < length) {
                    try {
                        textView.append(String.valueOf(text.charAt(index.getAndIncrement())));
                        handler.postDelayed(this, delay);
                    } catch (Exception e) {
                        Log.e("TypingAnimation", "Error during typing animation", e);
                        // After an error the full text is shown at once, and no further step is
                        // posted.
                        textView.setText(text); // fallback
                    }
                }
            }
        }, delay);
    }
    /**
     * Both strings are prepared by the caller. The stored unit choice decides which one the tile
     * shows, so a unit change takes effect on the next battery broadcast.
     */
    private void updateBatteryTempUI(String celsius, String fahrenheit) {
        // Shows the unit chosen in the settings
        if (Constants.isCelcius(context))
            text_device_temp.setText(celsius);
        else
            text_device_temp.setText(fahrenheit);
    }

    /**
     * Registered in onResume and unregistered in onPause. For example, 305 tenths gives 30.5°C,
     * and 30.5 × 9 / 5 + 32 = 86.9°F. A missing extra gives -1, shown as -0.1°C.
     */
    private final BroadcastReceiver batteryTempReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // in 10ths of °C
                float celsius = temp / 10.0f;
                float fahrenheit = (celsius * 9) / 5 + 32;
                String c = String.format(Locale.getDefault(), "%.1f°C", celsius);
                String f = String.format(Locale.getDefault(), "%.1f°F", fahrenheit);

                updateBatteryTempUI(c, f);
            }
        }
    };

    /**
     * Reports the file system holding the app's files directory. Used space is total minus free,
     * and each value goes through formatSize.
     */
    public String getStorageInfo(Context context) {
        File internal = context.getFilesDir();

        long totalInternal = internal.getTotalSpace();
        long freeInternal = internal.getFreeSpace();
        long usedInternal = totalInternal - freeInternal;

        StringBuilder info = new StringBuilder();
        info.append("Internal Storage:\n")
                .append("Total: ").append(formatSize(totalInternal)).append("\n")
                .append("Used: ").append(formatSize(usedInternal)).append("\n")
                .append("Free: ").append(formatSize(freeInternal)).append("\n");

        return info.toString();
    }
    /**
     * Uses availMem as the free amount, so used is total minus available. lowMemory mirrors the
     * system's low-memory flag.
     */
    public String getRamInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        long totalRam = mi.totalMem;
        long freeRam = mi.availMem;
        long usedRam = totalRam - freeRam;
        boolean isLow = mi.lowMemory;

        return "Total RAM: " + formatSize(totalRam) + "\n" +
                "Used RAM: " + formatSize(usedRam) + "\n" +
                "Free RAM: " + formatSize(freeRam) + "\n" +
                "Low Memory Warning: " + (isLow ? "Yes" : "No");
    }
    /**
     * Reads the sticky battery intent without registering a receiver and returns a fixed message
     * when none is available. Unlike the charging flag elsewhere, FULL is reported as "Full" here.
     * Health codes outside the five listed show "Unknown".
     */
    public String getBatteryInfo(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return "Battery info not available";

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int percentage = (int) ((level / (float) scale) * 100);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        String statusString = status == BatteryManager.BATTERY_STATUS_CHARGING ? "Charging" :
                (status == BatteryManager.BATTERY_STATUS_FULL ? "Full" : "Not Charging");

        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1); // in Celsius * 10
        float celsius = temp / 10.0f;
        float fahrenheit = celsius * 9 / 5 + 32;

        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        String healthStr;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthStr = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthStr = "Overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthStr = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthStr = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthStr = "Failure";
                break;
            default:
                healthStr = "Unknown";
                break;
        }

        return String.format(
                "Battery Level: %d%%\nStatus: %s\nTemperature: %.1f°C / %.1f°F\nHealth: %s",
                percentage, statusString, celsius, fahrenheit, healthStr);
    }
    /**
     * Picks the largest unit that is at least 1. For example, 1,610,612,736 bytes is 1,572,864 KB,
     * 1536 MB and 1.5 GB, giving "1.50 GB". 512 bytes gives "0.50 KB". Locale.US keeps the decimal
     * point a dot.
     */
    private String formatSize(long sizeInBytes) {
        float size = sizeInBytes / 1024f;
        float mb = size / 1024f;
        float gb = mb / 1024f;

        if (gb >= 1) return String.format(Locale.US, "%.2f GB", gb);
        if (mb >= 1) return String.format(Locale.US, "%.2f MB", mb);
        return String.format(Locale.US, "%.2f KB", size);
    }

    /**
     * Creates the receiver lazily and registers it only when none is held, so repeated resumes do
     * not register twice. Because ACTION_BATTERY_CHANGED is sticky, registering delivers the
     * current state at once. For example, level 80 of scale 100 sets the wave, the arc and the
     * label to 80%.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    int batteryPct = (int) ((level / (float) scale) * 100);
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                    boltWave.setProgress(batteryPct);
                    verticalArcProgressView.setProgress(batteryPct);
                    battery_percent_text.setText(batteryPct + "%");
                    // Theme colors are read on every broadcast, so a color change shows on the
                    // next battery update without re-registering.
                    verticalArcProgressView.setColors(Constants.getColor1(context), Color.parseColor("#444444"), Constants.getColor2(context), Constants.getColor1(context));
                    boltWave.setWaveColor(Constants.getColor2(context));

                    String statusText = isCharging ? "Charging" : "Discharging";
                    textBattery.setText(statusText);

                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, filter);
        }
    }
    /**
     * Clearing the field lets the next registerBatteryReceiver build and register a new receiver.
     */
    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    BroadcastReceiver batteryReceiver;


    /**
     * Returns quietly when the tile views are not bound. The icon is tinted color1 each time
     * because setImageResource replaces the drawable.
     */
    private void updateMemoryUI(String memory, int resId) {
        if (imageMemory == null || textMemory == null) return;

        imageMemory.setImageResource(resId);
        imageMemory.setColorFilter(Constants.getColor1(context));
        textMemory.setText(memory);
    }
    private void updateStorageUI(String status, int resId) {
        if (imageStorage == null || textStorage == null) return;

        imageStorage.setImageResource(resId);
        imageStorage.setColorFilter(Constants.getColor1(context));
        textStorage.setText(status);
    }
    /**
     * isOff dims the icon and grays the text. Otherwise both take color1 from the current theme.
     */
    private void updateWifiUI(String status, int resId, boolean isOff) {
        if (imageWifi == null || textWifi == null) return;

        imageWifi.setImageResource(resId);
        textWifi.setText(status);

        if (isOff) {
            imageWifi.setColorFilter(Color.parseColor("#90000000")); // Dim gray
            textWifi.setTextColor(Color.parseColor("#444444")); // Gray text
        } else {
            imageWifi.setColorFilter(Constants.getColor1(context));
            textWifi.setTextColor(Constants.getColor1(context));
        }
    }

    /**
     * Same styling rule as the wifi tile. Note that onCreateView calls applyChanges after
     * checkBluetoothStateInitially, so applyChanges's icon and text colors are the ones left on
     * the Bluetooth tile.
     */
    private void updateBluetoothUI(String status, int resId, boolean isOff) {
        if (imageBluetooth == null || textBluetooth == null) return;

        imageBluetooth.setImageResource(resId);
        textBluetooth.setText(status);

        if (isOff) {
            imageBluetooth.setColorFilter(Color.parseColor("#90000000")); // Dim gray
            textBluetooth.setTextColor(Color.parseColor("#444444")); // Gray text
        } else {
            imageBluetooth.setColorFilter(Constants.getColor1(context));
            textBluetooth.setTextColor(Constants.getColor1(context));
        }
    }
    /**
     * Finds the seven day labels by resource name and styles them. Array index i maps to
     * Calendar.DAY_OF_WEEK i + 1, where Sunday is 1. On a Wednesday, DAY_OF_WEEK is 4, so i = 3,
     * "day_wed", gets the color2 glow and a bordered background.
     */
    private void highlightToday(View rootView) {
        Typeface typeface = Constants.getTypeface(context);

        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK); // SUNDAY = 1, SATURDAY = 7

        String[] dayIds = {"day_sun", "day_mon", "day_tue", "day_wed", "day_thu", "day_fri", "day_sat"};

        for (int i = 0; i < 7; i++) {
            int resId = rootView.getResources().getIdentifier(
                    dayIds[i], "id", rootView.getContext().getPackageName()
            );
            TextView tv = rootView.findViewById(resId);
            tv.setTypeface(typeface);
            if (tv != null) {

                GradientDrawable border = new GradientDrawable();
                // Stroke width and corner radius come from integer division of the screen width. A
                // 1080 px wide screen gives a 1 px stroke and a 2 px radius.
                border.setStroke(screenWidth/600, Constants.getColor1(context));
                int alphaFill = Constants.manipulateColor(Constants.getColor1(context), 0.1f);
                border.setColor(alphaFill);
                border.setCornerRadius(screenWidth/500);


                if (i + 1 == today) {
                    Constants.addGlowToText(context, tv, Constants.getColor2(context));
                    tv.setAlpha(1f);
                }
                else {
                    tv.setAlpha(1f);
                    // Days other than today get a fixed translucent text color and a color1 glow.
                    // Their background is cleared below.
                    tv.setTextColor(Color.parseColor("#60fbfbfb"));
                    Constants.addGlowToText(context, tv, Constants.getColor1(context));
                }

                tv.setBackground((i + 1 == today) ? border : null);
            }

        }
    }
    /**
     * On the first run, before any city was stored, the city is looked up by IP. A found city is
     * stored together with its country, and the fetched flag is set. A null city stores a fixed
     * default city without setting the flag, so the next view creation tries the lookup again.
     * Later runs show the cached text first, then refresh.
     */
    private void getCityNameLoadWeather() {
        if (!isCityNameFetched()) {
            IpLocationFetcher.fetchLocation(
                    new IpLocationFetcher.OnLocationFetchedListener() {
                        @Override
                        public void onLocationFetched(String cityName, String countryCode) {
                            if (cityName != null) {

                                // A single & evaluates both sides. Neither side has side effects,
                                // so the result is the same as with &&.
                                if (isAdded() & context != null) {
                                    textCity.setText(cityName);
                                    Constants.setCityName(context, cityName);
                                    loadAndShowWeather(context, Constants.getCityName(context));
                                    MyApplication.getPrefs(context).edit().putBoolean("weather_city_fetch", true).apply();
                                    Constants.setCountryCode(context, countryCode);
                                }
                            } else {
                                // Falls back to a default city
                                if (isAdded() & context != null) {
                                    Constants.setCityName(context, "New Delhi");
                                    textCity.setText("New Delhi");
                                    loadAndShowWeather(context, Constants.getCityName(context));
                                }
                            }
                        }
                    });
        } else {
            textCity.setText(Constants.getCityName(context));
            textWeatherDesc.setText(Constants.getWDescText(context));

            String text = Constants.getTempText(context);
            // Cached temperature text is stored as value, "//", unit. For example, "24//°c" splits
            // into "24" and "°c". Without the separator the temperature shows "!".
            String splits[] = text.split("//");
            if (splits.length > 1) {
                textTemp.setText(splits[0]);
                textCelcius.setText(splits[1]);
                loadAndShowWeather(context, Constants.getCityName(context));
            }
            else {
                textTemp.setText("!");
                loadAndShowWeather(context, Constants.getCityName(context));
            }
        }
    }
    /**
     * The flag is written only by a successful IP lookup in getCityNameLoadWeather.
     */
    boolean isCityNameFetched() {
        return MyApplication.getPrefs(context).getBoolean("weather_city_fetch", false);
    }
    /**
     * Fetches current weather by city name in the stored unit system and fills the weather tile.
     * textTime is null until findViewByIds runs, so an early call does nothing. On success it
     * writes the update time, the city, the temperature text and the description back through
     * Constants for later cached display. Every field read here takes the first entry of the
     * weather list.
     */
    public void loadAndShowWeather(Context context, String cityName) {
        if (textTime == null)
            return;

        if (context == null)
            return;

        OpenWeatherMapHelper helper = new OpenWeatherMapHelper(Constants.WEATHER_API);

        if (Constants.isCelcius(context))
            helper.setUnits("metric");
        else
            helper.setUnits("imperial");

        helper.getCurrentWeatherByCityName(cityName, new CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                if (context == null) return;

                Log.v("WEATHER_HELPER",
                        "Coordinates: " + currentWeather.getCoord().getLat() + ", " + currentWeather.getCoord().getLon() + "\n"
                                + "Weather Description: " + currentWeather.getWeather().get(0).getDescription() + "\n"
                                + "Temperature: " + currentWeather.getMain().getTempMax() + "\n"
                                + "Wind Speed: " + currentWeather.getWind().getSpeed() + "\n"
                                + "City, Country: " + currentWeather.getName() + ", " + currentWeather.getSys().getCountry()
                );

                double wSpeed = currentWeather.getWind().getSpeed();
                // The API gives wind in metres per second for metric units; multiplying by 3.6
                // converts to km/h. Example: 5.0 m/s gives 18 km/h. For imperial units the API
                // gives miles per hour, shown as is with a "mph" label.
                int wSpeedInt = (int) (3.6 * wSpeed);

                int humidity = (int) currentWeather.getMain().getHumidity();
                // Stores the readable timestamp the weather popup shows. A second hour:minute form
                // is stored through setLastUpdateTime below.
                saveCurrentTime();

                textHumidity.setText(humidity + "%");

                Calendar calendar = Calendar.getInstance();

                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);

                String hour = "" + currentHour;
                String min = "" + currentMinute;

                // Pads by hand, so 9:05 becomes "09:05". The hour comes from HOUR_OF_DAY, so it is
                // in 24-hour form.
                if (currentMinute < 10)
                    min = "0" + currentMinute;

                if (currentHour < 10)
                    hour = "0" + currentHour;

                // The int cast truncates toward zero, so 23.8 shows as 23 and -2.7 as -2. The
                // value is the reported maximum temperature.
                int temp = (int) currentWeather.getMain().getTempMax();

                Constants.setLastUpdateTime(context, hour + ":" + min);
                Constants.setCityName(context, cityName);
                if (textTemp != null) {
                    if (Constants.isCelcius(context)) {
                        textTemp.setText("" + temp);
                        textCelcius.setText("°c");
                        // Writes the "value//unit" form that getCityNameLoadWeather and onFailure
                        // split on "//".
                        Constants.setTempText(context, temp + "//°c");


                        textPrecip.setText(wSpeedInt + "kmph");
                    } else {
                        textTemp.setText("" + temp);
                        textCelcius.setText("°f");
                        Constants.setTempText(context, temp + "//°f");
                        // In imperial units the raw double is shown, for example "5.5mph". Only
                        // the metric branch uses the converted whole km/h value.
                        textPrecip.setText(wSpeed + "mph");
                    }

                    Constants.setWDescText(context, currentWeather.getWeather().get(0).getDescription());
                    textWeatherDesc.setText(Constants.getWDescText(context));

                    String iconCode = currentWeather.getWeather().get(0).getIcon();
                    Log.e("weather_icon", iconCode);
                    // The icon code from the response is placed into the image URL. The icon loads
                    // only while the fragment is attached and its activity is alive.
                    String iconUrl = "https://openweathermap.org/img/wn/" + iconCode + "@2x.png";
                    if (isSafeToLoadImage()) {
                        // Returning here also skips the city label update at the end of onSuccess.
                        if (requireActivity().isDestroyed() || requireActivity().isFinishing()) {
                            // Activity is in an invalid state, skip image loading
                            return;
                        }
                        // Using the application context ties the request to the application
                        // lifecycle rather than to this fragment.
                        Glide.with(requireContext().getApplicationContext()).load(iconUrl).
                                listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The tint is applied to the loaded drawable when the
                                        // resource is ready. Returning false lets Glide still
                                        // set the image on the target.
                                        if (resource != null) {
                                            resource.setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
                                        }
                                        return false;
                                    }
                                }).into(imageWeatherIcon);

                        // The flag image is fetched only when the country code is not empty.
                        // Lower-casing with Locale.ROOT keeps letter mapping independent of the
                        // device language.
                        if (!currentWeather.getSys().getCountry().equalsIgnoreCase("")) {
                            Glide.with(context)
                                    .load("https://flagcdn.com/48x36/" + currentWeather.getSys().getCountry().toLowerCase(Locale.ROOT) + ".png")
                                    .into(flagIcon);
                        }
                    }
                }

                // The city label is refreshed from the stored name that was set just above.
                if (textTemp != null)
                    textCity.setText(Constants.getCityName(context));

            }

            @Override
            public void onFailure(Throwable throwable) {
                if (textCity != null) {
                    if(context != null) {
                        textCity.setText(Constants.getCityName(context));

                        String text = Constants.getTempText(context);
                        String splits[] = text.split("//");
                        if (splits.length > 1) {
                            textTemp.setText(splits[0]);
                            textCelcius.setText(splits[1]);
                        }
                    }
                }
            }
        });
    }
    /**
     * getActivity is checked for null before requireActivity, because requireActivity throws when
     * the fragment has no activity.
     */
    private boolean isSafeToLoadImage() {
        return isAdded()
                && getContext() != null
                && getActivity() != null
                && !requireActivity().isDestroyed()
                && !requireActivity().isFinishing();
    }

    /**
     * The timestamp uses a 12-hour clock with AM/PM and the device locale, for display only.
     */
    private void saveCurrentTime() {
        String currentTime = new SimpleDateFormat("hh:mm a, dd MMM yyyy", Locale.getDefault()).format(new Date());
        MyApplication.getPrefs(context).edit().putString(KEY_LAST_UPDATE, currentTime).apply();
    }

    /**
     * Read by the clock runnable on every tick. startClockUpdater sets it from the stored
     * preference, and the format popup callback sets it as well.
     */
    private boolean is24HourFormat = false;
    /**
     * Posts a clock runnable that updates the time at once, then reschedules itself for the next
     * whole minute. Each call creates a new runnable, so callers remove the old one first.
     */
    private void startClockUpdater() {
        if (timeHandler == null) {
            return;
        }

        // The 24-hour flag is the opposite of Constants.isTime12; when it is true the runnable
        // formats "HH:mm" and hides textPm.
        is24HourFormat = !Constants.isTime12(context);

        timeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (textTime == null) return;

                    Calendar calendar = Calendar.getInstance();
                    String time;
                    String amPm;

                    if (is24HourFormat) {
                        SimpleDateFormat format24h = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        time = format24h.format(calendar.getTime());
                        amPm = ""; // no AM/PM in 24-hour format
                        // In 24-hour mode the AM/PM view is hidden. In 12-hour mode it is shown
                        // again, so switching back restores it.
                        textPm.setVisibility(View.GONE);
                    } else {
                        SimpleDateFormat format12h = new SimpleDateFormat("h:mm", Locale.getDefault());
                        SimpleDateFormat amPmFormat = new SimpleDateFormat("a", Locale.getDefault());
                        textPm.setVisibility(View.VISIBLE);
                        time = format12h.format(calendar.getTime());
                        amPm = amPmFormat.format(calendar.getTime());
                    }

                    String finalTime = time;
                    String finalAmPm = amPm;

                    // The runnable already runs on the main looper. runOnUiThread then runs the
                    // block immediately. If the fragment is detached, requireActivity throws, the
                    // catch below runs, and no next tick is posted, so the chain ends.
                    requireActivity().runOnUiThread(() -> {
                        if (textTime != null) {
                            textTime.setText(finalTime);
                        }
                        if (textPm != null && !is24HourFormat) {
                            textPm.setText(finalAmPm);
                        }
                    });

                    long currentMillis = System.currentTimeMillis();
                    // Delay to the next minute boundary. For example, at 125,000 ms, 125000 /
                    // 60000 = 2, so the target is 3 × 60000 = 180,000, giving a 55,000 ms delay.
                    long delayToNextMinute = ((currentMillis / 60000L) + 1) * 60000L - currentMillis;
                    timeHandler.postDelayed(this, delayToNextMinute);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        timeHandler.post(timeRunnable);
    }

    /**
     * Turns the view edge-on in 150 ms, then swings it back from the other side in another 150 ms,
     * 300 ms in all. Callers change the text 150 ms after starting, when the view is edge-on.
     */
    public void flipText(TextView textView) {
        ObjectAnimator flipOut = ObjectAnimator.ofFloat(textView, "rotationY", 0f, 90f);
        flipOut.setDuration(150);
        flipOut.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator flipIn = ObjectAnimator.ofFloat(textView, "rotationY", -90f, 0f);
        flipIn.setDuration(150);
        flipIn.setInterpolator(new DecelerateInterpolator());

        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipIn.start();
            }
        });

        flipOut.start();
    }

    /**
     * The flip starts immediately, while the state change waits 150 ms. Subtracting
     * elapsedTimeSoFar resumes the count: paused at 12,000 ms and resumed at time T, startTime
     * becomes T - 12000, so the display continues from "00:12:00".
     */
    private void startStopwatch() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && isAdded()) {
                    startTime = System.currentTimeMillis() - elapsedTimeSoFar;

                    isRunning = true;
                    if (stopWatchPlayPause != null)
                        stopWatchPlayPause.setImageResource(R.drawable.pause_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
                    handler.post(updateRunnable);
                    Toast.makeText(context, getString(R.string.stopwatch_started), Toast.LENGTH_SHORT).show();
                }
            }
        }, 150);
        flipText(stopWatchText);
    }
    /**
     * The tick loop ends by itself on its next run, which sees isRunning false and does not post
     * again.
     */
    private void pauseStopwatch() {
        isRunning = false;
        long currentTime = System.currentTimeMillis();
        // A resumed run's startTime is already moved back by the earlier time, so the span since
        // it is the whole elapsed time. If the delayed start has not run yet, startTime still
        // holds its old value.
        elapsedTimeSoFar = currentTime - startTime; // store useful elapsed time
        if (stopWatchPlayPause != null) {
            stopWatchPlayPause.setImageResource(R.drawable.play_arrow_24dp_e3e3e3_fill0_wght400_grad0_opsz24);
        }
        if (context != null)
            Toast.makeText(context, getString(R.string.stopwatch_paused), Toast.LENGTH_SHORT).show();

    }

    /**
     * Dims all three icons and clears their tint, then highlights only the icon for the current
     * ringer mode and sets the label. A mode outside the three known ones leaves every icon dim
     * and the label unchanged.
     */
    private void updateSoundProfileUI() {
        int mode = audioManager.getRingerMode();

        ringerImage.setAlpha(0.5f);
        vibrateImage.setAlpha(0.5f);
        silentImage.setAlpha(0.5f);

        clearGlow(ringerImage);
        clearGlow(vibrateImage);
        clearGlow(silentImage);

        switch (mode) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerImage.setAlpha(1f);
                applyGlow(ringerImage);
                soundProfileText.setText("Sound: "+ getString(R.string.normal_text));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateImage.setAlpha(1f);
                applyGlow(vibrateImage);
                soundProfileText.setText("Sound: "+getString(R.string.vibrate_text));
                break;
            case AudioManager.RINGER_MODE_SILENT:
                silentImage.setAlpha(1f);
                applyGlow(silentImage);
                soundProfileText.setText("Sound: "+getString(R.string.silent_text));
                break;
        }
    }

    /**
     * The tint uses SRC_ATOP, so only the icon's visible pixels take the accent color and its
     * transparent areas stay clear.
     */
    private void applyGlow(ImageView imageView) {
        int glowColor = Constants.getColor2(context);  // accent color
        imageView.setColorFilter(glowColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Removes both the tint and any background, so a freshly dimmed icon carries no earlier
     * highlight.
     */
    private void clearGlow(ImageView imageView) {
        imageView.clearColorFilter();
        imageView.setBackground(null);
    }

    /**
     * Choosing a radio button saves and applies the format but leaves the popup open. Only the
     * alarms button dismisses it. The popup drops 8 px up from the anchor's bottom.
     */
    public void showClockFormatPopup(View anchorView, Context context, boolean is24Hour, Consumer<Boolean> onFormatSelected) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_clock_format, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Typeface typeface = Constants.getTypeface(context);

        RadioButton radio12 = popupView.findViewById(R.id.radio_12);
        RadioButton radio24 = popupView.findViewById(R.id.radio_24);

        TextView openClockView = popupView.findViewById(R.id.openClock);
        openClockView.setTextColor(Constants.getSettingsAccentColor(context, 1f));
        openClockView.setTypeface(typeface);
        radio12.setTypeface(typeface);
        radio24.setTypeface(typeface);

        if (is24Hour) radio24.setChecked(true);
        else radio12.setChecked(true);

        // Choosing 24-hour stores false through setTime12 (true means 12-hour everywhere) and
        // passes true, the new 24-hour flag, to the callback; choosing 12-hour does the reverse.
        radio24.setOnClickListener(v -> {
            Constants.setTime12(context, false);
            onFormatSelected.accept(true);
        });

        radio12.setOnClickListener(v -> {
            Constants.setTime12(context, true);
            onFormatSelected.accept(false);
        });

        openClockView.setOnClickListener(v -> {
            Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            context.startActivity(intent);
            popupWindow.dismiss();
        });


        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(12f);
        popupWindow.showAsDropDown(anchorView, 0, -8);
    }


    /**
     * Order matters here. The audio manager and view binding come first, because the following
     * setup calls use those fields. The stopwatch label starts with today's date, as in "Jan 05",
     * and a reset puts the date back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.widget_layout, container, false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        findViewByIds(rootView);
        setUpControls();

        // Fonts are applied to the whole widget tree before the per-view styling below, which sets
        // fonts on some views again.
        setTypefaceAll(widgetContainer, Constants.getTypeface(context));

        // applyChanges runs after this call and recolors the Bluetooth icon and label, so those
        // final colors are the ones that stay on screen.
        checkBluetoothStateInitially();
        applyChanges();
        highlightToday(rootView);
        startClockUpdater();
        getCityNameLoadWeather();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
        String formattedDate = dateFormat.format(calendar.getTime());
        stopWatchText.setText(formattedDate);

        handler1 = new Handler();
        updateTime = new Runnable() {
            @Override
            public void run() {
                // The dial keeps turning only while attached. For example, at second 45 the angle
                // is 45 / 60 × 360 = 270°. When the condition fails, the chain stops and is not
                // rescheduled.
                if (context != null && isAdded() && time_circle_in != null) {
                    Calendar calendar = Calendar.getInstance();
                    int seconds = calendar.get(Calendar.SECOND);

                    // 360 degrees / 60 seconds = 6 degrees per second
                    float angle = (seconds / 60f) * 360f;

                    time_circle_in.setRotation(angle);
                    handler1.postDelayed(this, 1000);
                }

            }
        };
        handler1.post(updateTime);

        return rootView;
    }


    /**
     * Removes the clock, dial and stopwatch callbacks and stops the stopwatch. It nulls the
     * stopwatch views, which updateRunnable and resetStopwatch check before use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timeRunnable != null) timeHandler.removeCallbacks(timeRunnable);
        if (handler1 != null)         handler1.removeCallbacks(updateTime);


        handler.removeCallbacks(updateRunnable);
        isRunning = false;
        visualizerView = null;
        stopWatchText = null;
        stopWatchPlayPause = null;
        stopWatchReset = null;
    }

    /**
     * Reverses the three registrations made in onResume, so no receiver is left holding the
     * context while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterBatteryReceiver();
        context.unregisterReceiver(batteryTempReceiver);
        if (ringerModeReceiver != null && isReceiverRegistered) {
            context.unregisterReceiver(ringerModeReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Counts resumes. The pre-increment means weather is reloaded on the 11th resume, after which
     * the count restarts at 0.
     */
    int updateWeather = 0;

    /**
     * Registers the battery, ringer and temperature receivers and refreshes the RAM, storage and
     * ringer tiles. The two battery-change registrations each get the sticky intent immediately,
     * so both tiles update at once.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (++updateWeather > 10) {
            updateWeather = 0;
            loadAndShowWeather(context, Constants.getCityName(context));
        }

        registerBatteryReceiver();
        updateRamUsage();
        updateCombinedStorageStatus();
        updateSoundProfileUI();
        if (ringerModeReceiver == null) {
            ringerModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateSoundProfileUI();
                }
            };
        }

        if (!isReceiverRegistered) {
            context.registerReceiver(ringerModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
            isReceiverRegistered = true;
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryTempReceiver, filter);



    }
    /**
     * Multiplying before dividing in long arithmetic keeps the percentage exact until the final
     * truncation. For example, 5,000,000,000 used of 8,000,000,000 gives 62, not 62.5.
     */
    private void updateRamUsage() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMemory = memoryInfo.totalMem;
        long availableMemory = memoryInfo.availMem;
        long usedMemory = totalMemory - availableMemory;

        int percentageUsed = (int) (usedMemory * 100 / totalMemory);
        String memoryUsage = percentageUsed + "% Used";
        updateMemoryUI(memoryUsage, R.drawable.w_ram);
    }
    /**
     * Free space on the data partition is available blocks times block size, in units of 1024³
     * bytes. The second external files directory, when present, is treated as the SD card. For
     * example, the label can read " Free 12.3 GB | SD Free 7.8 GB". Any exception shows "Storage
     * Error".
     */
    private void updateCombinedStorageStatus() {
        try {
            // Internal Storage
            StatFs internalStat = new StatFs(android.os.Environment.getDataDirectory().getPath());
            long internalAvailable = internalStat.getAvailableBlocksLong() * internalStat.getBlockSizeLong();
            double internalAvailableGB = internalAvailable / (1024.0 * 1024 * 1024);

            // SD Card (if available)
            String sdText = "No SD Card";
            boolean sdAvailable = false;
            File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
            // externalDirs[0] is usually internal, [1] is SD card

            if (externalDirs.length > 1 && externalDirs[1] != null) {
                StatFs sdStat = new StatFs(externalDirs[1].getPath());
                long sdAvailable1 = sdStat.getAvailableBlocksLong() * sdStat.getBlockSizeLong();
                double sdAvailableGB = sdAvailable1 / (1024.0 * 1024 * 1024);

                // String.format without a locale uses the device locale, so some locales show a
                // comma decimal here.
                sdText = String.format("SD Free %.1f GB", sdAvailableGB);
                sdAvailable  = true;
            }

            String internalText = String.format(" Free %.1f GB", internalAvailableGB);
            String finalText = sdAvailable ? internalText + " | " + sdText : internalText;

            // Update UI
            updateStorageUI(finalText, R.drawable.w_storage);
        } catch (Exception e) {
            updateStorageUI("Storage Error", R.drawable.w_storage);
            e.printStackTrace();
        }
    }

    BroadcastReceiver ringerModeReceiver;

    /**
     * Shown in place of the sound profile popup when notification policy access is missing. Its
     * button closes the popup and opens the screen where that access is granted.
     */
    private void showDndPermissionPopup(View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_dnd_permission_popup, null);

        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(20f);

        TextView openDndSettings = popupView.findViewById(R.id.btn_open_dnd_settings);
        openDndSettings.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
        });

        openDndSettings.setTextColor(Constants.getSettingsAccentColor(context, 1f));

        popupWindow.showAsDropDown(anchorView, 0, 16);

    }


    /**
     * Checks notification policy access first, because the platform can refuse ringer mode changes
     * without it. With access, it shows a radio list of the three modes and a link to sound
     * settings.
     */
    private void showSoundProfilePopup(View anchorView) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!nm.isNotificationPolicyAccessGranted()) {
            showDndPermissionPopup(anchorView);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_sound_profile_popup, null);

        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(16f);

        RadioGroup radioGroup = popupView.findViewById(R.id.radio_group);
        RadioButton radio_ringer = popupView.findViewById(R.id.radio_ringer);
        RadioButton radio_vibrate = popupView.findViewById(R.id.radio_vibrate);
        RadioButton radio_silent = popupView.findViewById(R.id.radio_silent);

        TextView openSoundSettings = popupView.findViewById(R.id.btn_open_sound_settings);
        openSoundSettings.setTextColor(Constants.getSettingsAccentColor(context, 1f));

        // Pre-select current profile
        int ringerMode = audioManager.getRingerMode();
        // The current mode is checked before the change listener is attached, so this
        // pre-selection does not call setRingerMode.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                radio_silent.setChecked(true);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                radio_vibrate.setChecked(true);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                radio_ringer.setChecked(true);
                break;
        }

        // Handle selection
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_silent) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (checkedId == R.id.radio_ringer) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else if (checkedId == R.id.radio_vibrate) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            popupWindow.dismiss();
            updateSoundProfileUI();
        });

        // Open sound settings
        openSoundSettings.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
            startActivity(intent);
        });


        // The popup drops 16 px below the ringer tile's bottom edge.
        popupWindow.showAsDropDown(anchorView, 0, 16);

    }
}
