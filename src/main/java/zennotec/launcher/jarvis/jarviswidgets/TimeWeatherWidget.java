/*
 * Runs the home-screen widget that shows a clock, a seven-day weekday strip, the current
 * temperature for a city and the battery level. onCreateView binds the layout's views into public
 * static fields, so the static methods update whichever view set was inflated last, and other
 * classes can call them without an instance. A Timer redraws the clock every second on the UI
 * thread, and onResume redraws the date strip and reloads the weather on every eleventh resume.
 * The city is looked up once by IP and saved, and each weather result is cached in Constants as
 * "value//unit" text so the last reading can be shown when a request fails. Typeface and colours
 * come from Constants and are applied again whenever the "apply_theme_widget_page" local broadcast
 * arrives.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.MyPopUpWindow;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.IpLocationFetcher;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.itangqi.waveloadingview.WaveLoadingView;

public class TimeWeatherWidget extends Fragment {

    /**
     * Static view references are reassigned on each onCreateView and stay null until the first one
     * runs. Several static methods below return early while bigTimeText or the view they use is
     * still null.
     */
    public static ImageView time_circle_in;
    public static RelativeLayout weather_lay, utilIcon4;
    public static TextView bigTimeText, celciusText, dateText, city_text, weather_text, ampmText, battery_percent_text;
    public static LinearLayout dates_lay, dates_lay_2;
    public static boolean time24;
    /**
     * Replaced by a fresh Calendar on every updateTime call, so it holds the moment of the last
     * clock tick.
     */
    public static Calendar calendar;
    public static ConstraintLayout mainLay;
    public static WaveLoadingView waveLoadingView;
    /**
     * Screen width and height in pixels, read in onCreate. Margins, the date-strip height and the
     * wave's corner radius are taken as percentages of these.
     */
    public static int w, h;
    RelativeLayout time_lay;
    Context context;
    ImageView volt_icon;
    Timer timer;
    FrameLayout fragment_container;

    /**
     * Starts or clears the looping rotation of the inner clock ring according to the saved
     * setting. It does nothing before time_circle_in is bound.
     */
    public static void clockLoopAnimationOnOff(Context context) {
        if (time_circle_in != null) {
            if (Constants.isClockAnimOn(context)) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                // With fill-after off, the ring goes back to its starting rotation when the
                // animation ends or is cleared.
                animation.setFillAfter(false);
                animation.setInterpolator(new LinearInterpolator());
                time_circle_in.startAnimation(animation);
            } else {
                time_circle_in.clearAnimation();
            }
        }
    }


    /**
     * Requests current weather for cityName and fills the weather views when the request returns.
     * The helper is asked for metric or imperial units to match the degree sign that is shown. On
     * success it saves the update time, the city and a cached temperature string. On failure it
     * shows the last cached values.
     */
    public static void loadAndShowWeather(Context context, String cityName) {
        if (bigTimeText == null) return;
        if (context == null) return;
        OpenWeatherMapHelper helper = new OpenWeatherMapHelper(Constants.WEATHER_API);
        if (Constants.isCelcius(context)) {
            helper.setUnits("metric");
        } else {
            helper.setUnits("imperial");
        }
        helper.getCurrentWeatherByCityName(cityName, new CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                if (context != null) {
                    Log.v("WEATHER_HELPER", "Coordinates: " + currentWeather.getCoord().getLat() + ", " + currentWeather.getCoord().getLon() + "\n"
                            + "Weather Description: " + currentWeather.getWeather().get(0).getDescription() + "\n"
                            + "Temperature: " + currentWeather.getMain().getTempMax() + "\n"
                            + "Wind Speed: " + currentWeather.getWind().getSpeed() + "\n"
                            + "City, Country: " + currentWeather.getName() + ", " + currentWeather.getSys().getCountry());
                    // The last update time is saved as zero-padded 24-hour "HH:mm", so 7:04 in the
                    // morning becomes "07:04".
                    Calendar calendar = Calendar.getInstance();
                    int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);

                    String minuteString = "" + minutes;
                    String hour24String = "" + hour24hrs;
                    if (minutes < 10)
                        minuteString = "0" + minutes;
                    if (hour24hrs < 10)
                        hour24String = "0" + hour24hrs;


                    // The cast truncates toward zero, so a maximum of 23.8 is shown as 23 and -0.5
                    // is shown as 0.
                    int i = (int) (currentWeather.getMain().getTempMax());
                    Constants.setLastUpdateTime(context, hour24String + ":" + minuteString);
                    Constants.setCityName(context, cityName);
                    if (weather_text != null) {
                        if (Constants.isCelcius(context)) {
                            weather_text.setText("" + i);
                            celciusText.setText("°c");
                            // The cache is the number and the unit joined by "//", for example
                            // "23//°c". The split on "//" in onFailure and onCreateView turns it
                            // back into {"23", "°c"}.
                            Constants.setTempText(context, i + "//°c");
                        } else {
                            weather_text.setText("" + i);
                            celciusText.setText("°f");
                            Constants.setTempText(context, i + "//°f");
                        }
                        String weathericon = currentWeather.getWeather().get(0).getIcon();
                        Log.e("weather_icon", weathericon);
                        String urlWeatherIcon = "https://openweathermap.org/img/wn/" + weathericon + "@2x.png";
                    }
                    if (weather_text != null) {
                        city_text.setText(Constants.getCityName(context));
                    }

                }
            }


            @Override
            public void onFailure(Throwable throwable) {
                if (city_text != null) {
                    if (context != null) {
                        city_text.setText(Constants.getCityName(context));
                        // A cached value without the "//" separator splits into a single element,
                        // so the length check leaves the current texts as they are.
                        String[] cache = Constants.getTempText(context).split("//");
                        if (cache.length > 1) {
                            weather_text.setText(cache[0]);
                            celciusText.setText(cache[1]);
                        }
                    }
                }
            }
        });
    }

    /**
     * When b is true, it zooms the home view toward the city label and fades the clock and weather
     * parts out. After the weather layout's 250 ms fade ends, it opens WeatherBatteryBig. When b
     * is false, it returns the home view to normal scale and position and fades those parts back
     * in. It uses the static views without null checks, so it must only be called after
     * onCreateView has bound them.
     */
    public static void showHideWeatherBatteryBig(Context context, boolean b) {
        if (b) {
            MyPopUpWindow.hidePopUpView();
            // If HomeFragment.swipeCatcher is null, neither branch does more than hide the pop-up.
            if (HomeFragment.swipeCatcher != null) {

                HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, city_text, true, null, 30);
                bigTimeText.animate().alpha(0).setDuration(250);
                ampmText.animate().alpha(0).setDuration(250);
                utilIcon4.animate().alpha(0).setDuration(250);
                // Starting the activity in the end action lets the fade finish before the new
                // screen covers it.
                weather_lay.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(context, WeatherBatteryBig.class));
                    }
                }).alpha(0).setDuration(250);
            }

        } else {
            MyPopUpWindow.hidePopUpView();
            if (HomeFragment.swipeCatcher != null) {
                // These reset the scale to 1 and the translation to 0, which brings the home view
                // back to its untransformed state over 300 ms.
                HomeFragment.swipeCatcher.animate().scaleX(1).setDuration(300);
                HomeFragment.swipeCatcher.animate().scaleY(1).setDuration(300);
                HomeFragment.swipeCatcher.animate().translationX(0).setDuration(300);
                HomeFragment.swipeCatcher.animate().translationY(0).setDuration(300);

                bigTimeText.animate().alpha(1).setDuration(250);
                ampmText.animate().alpha(1).setDuration(250);
                utilIcon4.animate().alpha(1).setDuration(250);
                weather_lay.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).alpha(1).setDuration(250);

            }

        }
    }

    /**
     * Rebuilds the clock text from the current time in the format chosen in settings. It is called
     * once per second by the Timer, and also from onCreateView and onResume.
     */
    public static void updateTime(Context context) {
        if (bigTimeText == null) return;
        if (context != null) {
            // The saved 12/24-hour choice is read again on every tick, so changing the setting
            // takes effect at the next second.
            if (Constants.isTime12(context)) {
                time24 = false;
            } else {
                time24 = true;
            }
            if (bigTimeText != null) {
                calendar = Calendar.getInstance();
                if (time24) {
                    if (bigTimeText != null) {
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        int minutes = calendar.get(Calendar.MINUTE);
                        int am_pm = calendar.get(Calendar.AM_PM);
                        StringBuilder timeZ = new StringBuilder("");
                        // Hours and minutes are zero-padded to two digits, so 9:05 in 24-hour mode
                        // shows as "09:05".
                        if (hours < 10) {
                            timeZ.append("0").append(hours);
                        } else {
                            timeZ.append(hours);
                        }
                        if (minutes < 10) {
                            timeZ.append(":").append("0").append(minutes);
                        } else {
                            timeZ.append(":").append(minutes);
                        }
                        bigTimeText.setText(timeZ);
                        if (ampmText != null) {
                            ampmText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (bigTimeText != null) {
                        StringBuilder timeZ = new StringBuilder("");
                        int hours = calendar.get(Calendar.HOUR);
                        // Calendar.HOUR is 0 at noon and midnight; a 12-hour clock shows 12
                        if (hours == 0) {
                            hours = 12;
                        }
                        int minutes = calendar.get(Calendar.MINUTE);
                        int am_pm = calendar.get(Calendar.AM_PM);
                        // Hours are padded here as well, so 3:07 PM shows as "03:07" with the
                        // label "PM", and 12:30 AM shows as "12:30" with "AM".
                        if (hours < 10) {
                            timeZ.append("0").append(hours);
                        } else {
                            timeZ.append(hours);
                        }
                        if (minutes < 10) {
                            timeZ.append(":").append("0").append(minutes);
                        } else {
                            timeZ.append(":").append(minutes);
                        }

                        if (ampmText != null) {
                            ampmText.setVisibility(View.VISIBLE);
                        }
                        if (am_pm == Calendar.PM) {
                            if (ampmText != null)
                                ampmText.setText("PM");
                        } else {
                            if (ampmText != null)
                                ampmText.setText("AM");
                        }

                        bigTimeText.setText(timeZ);
                    }
                }
            }
        }
    }

    /**
     * Starts or stops the battery wave's motion according to the saved setting. It does nothing
     * until onCreateView has assigned waveLoadingView.
     */
    public static void waveLoadAnimtionOnOff(Context context) {
        if (waveLoadingView != null) {
            if (Constants.isBatteryAnimOn(context)) {
                waveLoadingView.startAnimation();
            } else {
                waveLoadingView.cancelAnimation();
            }
        }
    }


    /**
     * Applies the saved typeface and colours to every text and background in the widget. It also
     * updates the battery wave and percentage text from BatteryManager. It runs at view creation
     * and again whenever the "apply_theme_widget_page" local broadcast arrives.
     */
    void applyTheme() {
        // One typeface and one text colour (colour 2) are read once and used for every text view.
        Typeface typeface = Constants.getTypeface(context);

        int color = Constants.getColor2(context);
        bigTimeText.setTypeface(typeface);
        bigTimeText.setTextColor(color);
        weather_text.setTypeface(typeface);
        weather_text.setTextColor(color);
        celciusText.setTypeface(typeface);
        celciusText.setTextColor(color);
        battery_percent_text.setTypeface(typeface);
        battery_percent_text.setTextColor(Constants.getColor2(context));
        dateText.setTypeface(typeface);
        city_text.setTypeface(typeface);
        city_text.setTextColor(color);
        dateText.setTextColor(color);
        ampmText.setTypeface(typeface);
        ampmText.setTextColor(color);

        dates_lay.setBackgroundResource(R.drawable.days_lay_back);
        dates_lay_2.setBackgroundResource(R.drawable.days_lay_arrow);

        // Both date-strip backgrounds are multiplied by variants of the two theme colours made by
        // Constants.manipulateColor with factor 0.6. The strip uses colour 1 and the arrow uses
        // colour 2.
        dates_lay.getBackground().setColorFilter(Constants.manipulateColor(Constants.getColor1(context), 0.6f), PorterDuff.Mode.MULTIPLY);
        dates_lay_2.getBackground().setColorFilter(Constants.manipulateColor(Constants.getColor2(context), 0.6f), PorterDuff.Mode.MULTIPLY);

        time_lay.getBackground().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
        time_circle_in.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage. For example, 57 sets
        // the wave to 57 and the label to the battery string followed by " 57%".
        if (waveLoadingView != null) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batLevelPercent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            waveLoadingView.setProgressValue(batLevelPercent);
            battery_percent_text.setText(context.getString(R.string.battery_str) + " " + batLevelPercent + "%");

        }
    }

    /**
     * Fills dateText and rebuilds the weekday strip in dates_lay. The strip holds seven labels
     * ordered from three days ago to three days ahead, with today in the middle. Today's label
     * uses the full weekday name and the others use the short form. All names use the default
     * locale. For example, on a Wednesday in English the strip reads Sun, Mon, Tue, Wednesday,
     * Thu, Fri, Sat.
     */
    public void doDate() {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        Calendar 两天后天n = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        Calendar after = Calendar.getInstance();
        Calendar twodaysbefor = Calendar.getInstance();
        Calendar threedaysboefor = Calendar.getInstance();
        Date date = today.getTime();
        // Offsets from today: yesterday is -1, 两天后天n is -2, twodaysbefor is -3, tomorrow is +1,
        // after is +2 and threedaysboefor is +3.
        yesterday.add(Calendar.DATE, -1);
        两天后天n.add(Calendar.DATE, -2);
        twodaysbefor.add(Calendar.DATE, -3);
        tomorrow.add(Calendar.DATE, 1);
        after.add(Calendar.DATE, 2);
        threedaysboefor.add(Calendar.DATE, 3);
        Date yesterdaysdate = yesterday.getTime();
        Date 两天后天 = 两天后天n.getTime();
        Date tmdMorrow = tomorrow.getTime();
        Date dayAfter = after.getTime();
        Date twodaybefore = twodaysbefor.getTime();
        Date threedaybefore = threedaysboefor.getTime();
        String dayOfTheWeek = new SimpleDateFormat("EEEE").format(date.getTime());
        String yesterdaysDate = new SimpleDateFormat("EEE").format(yesterdaysdate.getTime());
        String jjDate = new SimpleDateFormat("EEE").format(两天后天.getTime());
        String tomorrowsDate = new SimpleDateFormat("EEE").format(tmdMorrow.getTime());
        String dayAfterDate = new SimpleDateFormat("EEE").format(dayAfter.getTime());
        String twodaysDate = new SimpleDateFormat("EEE").format(twodaybefore.getTime());
        String threedaysDate = new SimpleDateFormat("EEE").format(threedaybefore.getTime());
        final String todaysDate = new SimpleDateFormat("EEEE").format(date.getTime());
        // "dd" is the two-digit day of the month. dateText therefore shows the month name, the day
        // number and the full weekday name.
        final String month = (String) DateFormat.format("dd", date);
        final String monthName = (String) DateFormat.format("MMMM", date);
        String year = String.valueOf(today.get(Calendar.YEAR));
        dateText.setGravity(Gravity.CENTER);
        dateText.setText(monthName + " " + month + " " + todaysDate);
        // The list order gives the positions that the styling loop below depends on: index 3 is
        // today, and indices 0 and 6 are the outermost days.
        ArrayList arrayList = new ArrayList();
        arrayList.add(twodaysDate);
        arrayList.add(jjDate);
        arrayList.add(yesterdaysDate);
        arrayList.add(dayOfTheWeek);
        arrayList.add(tomorrowsDate);
        arrayList.add(dayAfterDate);
        arrayList.add(threedaysDate);

        // doDate runs on every resume, so the old labels are removed first. Without this, the
        // strip would gain seven more labels each time.
        dates_lay.removeAllViews();
        // A tap launches the first installed app whose label equals "calendar" in any letter case,
        // or whose package name contains "calendar". It does nothing when no app matches or the
        // app list is not loaded.
        dates_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AllAppsFragment.allAppsList != null) {
                    for (int i = 0; i < AllAppsFragment.allAppsList.size(); i++) {
                        PInfo pInfo = AllAppsFragment.allAppsList.get(i);
                        if (pInfo.getAppname().equalsIgnoreCase("calendar")) {
                            LaunchApp.launcheActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, null);
                            return;
                        } else if (pInfo.getPname().contains("calendar")) {
                            LaunchApp.launcheActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, null);
                            return;
                        }

                    }
                }
            }
        });
        for (int i = 0; i < arrayList.size(); i++) {

            String t = (String) arrayList.get(i);
            TextView textView1 = new TextView(context);
            textView1.setText(t);

            Typeface typeface = Constants.getTypeface(context);
            textView1.setTypeface(typeface);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are 2% of the screen width on the sides and 1% on the top and bottom. With
            // integer maths, a width of 1080 gives 21 px and 10 px.
            params.setMargins(w * 2 / 100, w * 1 / 100, w * 2 / 100, w * 1 / 100);
            textView1.setLayoutParams(params);
            dates_lay.addView(textView1);

            // Today's label uses colour 2 at 18 sp. The other days use colour 1 and shrink and
            // fade toward the ends: 15 sp at 0.8 alpha, then 13 sp at 0.7, then 11 sp at 0.5.
            if (i == 3) {
                textView1.setTextColor(Constants.getColor2(context));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                textView1.setTextColor(Constants.getColor1(context));
            }
            if (i == 0 || i == 6) {
                textView1.setAlpha(0.5f);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            if (i == 1 || i == 5) {
                textView1.setAlpha(0.7f);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            if (i == 2 || i == 4) {
                textView1.setAlpha(0.8f);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
        }
    }

    /**
     * Calls applyTheme on the fragment's current views each time the "apply_theme_widget_page"
     * local broadcast is received.
     */
    private BroadcastReceiver apply_theme_widget = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTheme();

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is the one passed to every static method and preference call in this class.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme receiver is registered here and unregistered in onDestroy. It calls
        // applyTheme, which needs the views from onCreateView.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(apply_theme_widget, new IntentFilter("apply_theme_widget_page"));
        // Read before onCreateView, which sizes views from these values.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each id is bound to a static field, which replaces any references from an earlier
        // inflation.
        View view = inflater.inflate(R.layout.time_weather_widget, container, false);
        mainLay = view.findViewById(R.id.mainLay);
        bigTimeText = view.findViewById(R.id.textView14);
        celciusText = view.findViewById(R.id.textView2);
        dateText = view.findViewById(R.id.textView3);
        city_text = view.findViewById(R.id.city_text);
        weather_text = view.findViewById(R.id.textView1);
        ampmText = view.findViewById(R.id.textView6);
        weather_lay = view.findViewById(R.id.relativeLayout3);
        waveLoadingView = view.findViewById(R.id.waveLoadingView);
        battery_percent_text = view.findViewById(R.id.battery_percent_text);
        volt_icon = view.findViewById(R.id.volt_icon);
        utilIcon4 = view.findViewById(R.id.util_icon_4);
        fragment_container = view.findViewById(R.id.fragment_container);
        time_lay = view.findViewById(R.id.time_lay);
        time_circle_in = view.findViewById(R.id.time_circle_in);
        dates_lay = view.findViewById(R.id.dates_lay);
        dates_lay_2 = view.findViewById(R.id.dates_lay_2);
        // On tablets the clock and AM/PM texts are given larger fixed sizes.
        if (Constants.isTab(context)) {
            bigTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            ampmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        // Both date layouts share one params object. It is full width and 8% of the screen height,
        // so a height of 2340 gives 187 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h * 8 / 100);
        dates_lay.setLayoutParams(params);
        dates_lay_2.setLayoutParams(params);

        // applyTheme and updateTime both need the views bound above, so they can only run after
        // the findViewById calls.
        applyTheme();
        updateTime(context);
        // onCreateView can run again for the same fragment. Cancelling the previous Timer keeps
        // only one ticking.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 500 ms and then one every 1000 ms. TimerTask runs off the
        // main thread, so the UI update is posted to the activity's UI thread. Ticks are skipped
        // once the fragment has no activity.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTime(context);
                        }
                    });
                }
            }
        }, 500, 1000);


        waveLoadingView.setWaveColor(Constants.manipulateColor(Constants.getColor1(context), 0.8f));

        // The wave is drawn on a dark rounded rectangle with a corner radius of 3% of the screen
        // width, which is 32 px at a width of 1080.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#222222"));
        gradientDrawable.setCornerRadius(w * 3 / 100);
        waveLoadingView.setBackground(gradientDrawable);

        volt_icon.getDrawable().setColorFilter(Color.parseColor("#efefef"), PorterDuff.Mode.MULTIPLY);

        // The weather area and utilIcon4 both open the enlarged weather and battery screen.
        weather_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideWeatherBatteryBig(context, true);
            }
        });

        utilIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideWeatherBatteryBig(context, true);

            }
        });

        // A tap on the clock sets Constants.ZOOM_IN_CALENDAR to false and zooms the home view
        // toward the clock. It then fades the clock parts out and, when dateText's fade ends,
        // sends MyBroadcast.load_zoom_in_calendar.
        time_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPopUpWindow.hidePopUpView();
                if (HomeFragment.swipeCatcher != null) {
                    Constants.ZOOM_IN_CALENDAR = false;
                    HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, time_lay, true, null, 30);
                    bigTimeText.animate().alpha(0).setDuration(250);
                    ampmText.animate().alpha(0).setDuration(250);
                    time_circle_in.animate().alpha(0).setDuration(300);
                    dateText.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            MyBroadcast.load_zoom_in_calendar(context);
                        }
                    }).alpha(0).setDuration(250);
                }
            }
        });

        // The "weather_city_fetch" flag is set only after an IP lookup returns a city. When the
        // lookup gives no city, a fixed fallback city is stored and used, but the flag stays
        // false, so the lookup is tried again the next time the view is created.
        if (!isCityNameFetched()) {
            IpLocationFetcher.fetchLocation(new IpLocationFetcher.OnLocationFetchedListener() {
                @Override
                public void onLocationFetched(String city, String country) {
                    if (city != null) {
                        // The listener may fire after the fragment has been removed. isAdded keeps
                        // it from updating detached views or preferences.
                        if (isAdded() & context != null) {
                            city_text.setText(city);
                            Constants.setCityName(context, city);
                            loadAndShowWeather(context, Constants.getCityName(context));
                            MyApplication.getPrefs(context).edit().putBoolean("weather_city_fetch", true).apply();
                        }

                    } else {
                        if (isAdded() & context != null) {
                            Constants.setCityName(context, "New Delhi");
                            city_text.setText("New Delhi");
                            loadAndShowWeather(context, Constants.getCityName(context));
                        }

                    }

                }
            });
        } else {
            // Once the city is known, the cached "value//unit" text is shown without a request. A
            // fresh request is made only when the cache cannot be split into two parts, and "!"
            // stays shown until that request returns.
            city_text.setText(Constants.getCityName(context));
            String[] cache = Constants.getTempText(context).split("//");
            if (cache.length > 1) {
                weather_text.setText(cache[0]);
                celciusText.setText(cache[1]);
            } else {
                weather_text.setText("!");
                loadAndShowWeather(context, Constants.getCityName(context));
            }
        }


        // The battery wave animation is switched on or off 3000 ms after the view is created,
        // through a Handler bound to the thread running onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waveLoadAnimtionOnOff(context);
            }
        }, 3000);


        clockLoopAnimationOnOff(context);
        return view;
    }

    /**
     * Reports whether an IP lookup has ever stored a city, using the "weather_city_fetch"
     * preference, which defaults to false.
     */
    boolean isCityNameFetched() {
        return MyApplication.getPrefs(context).getBoolean("weather_city_fetch", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the clock ticks and unregisters the theme receiver that onCreate registered. The
        // static view fields are not cleared here.
        if (timer != null) {
            timer.cancel();
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(apply_theme_widget);
    }

    /**
     * Counts resumes between weather reloads. It starts at 0 for each fragment instance.
     */
    int updateWeather = 0;

    /**
     * Each resume redraws the date strip and the clock right away, so neither shows stale values
     * after time away from the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        doDate();
        updateTime(context);
        updateWeather++;
        // The weather is reloaded only when the count passes 10. Starting from 0, that is on the
        // eleventh resume, after which the count resets to 0.
        if (updateWeather > 10) {
            updateWeather = 0;
            loadAndShowWeather(context, Constants.getCityName(context));
        }

    }
}
