/*
 * Shows an enlarged analog clock above a calendar, with a text line for the time and weekday, plus
 * icons that launch the device's clock or calendar app. onCreateView builds and sizes the views,
 * then starts a Timer that posts to the UI thread once a second to move the clock hands and call
 * updateTime. mainLay and timeText are static so the static updateTime, and other classes, can
 * reach the latest instance's views. onDestroyView clears those views only while they still belong
 * to this instance. The timer is cancelled in both onDestroyView and onDestroy, and tapping the
 * background calls MainActivity.hideZoomInCal.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

import com.leondzn.simpleanalogclock.SimpleAnalogClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ZoomInCalendarFrag extends Fragment {
    Context context;
    CalendarView calendar_view;
    ImageView analogClockBack;
    RelativeLayout analogClockLay;
    ImageView clockIcon, calendarIcon;
    /**
     * These static views are shared by every instance, and each call to onCreateView overwrites
     * them with its own views.
     */
    public static RelativeLayout mainLay;
    public static TextView timeText;
    int screenWidth, screenHeight;
    /**
     * Static format state used by updateTime; it is recomputed from settings on every call.
     */
    private static boolean time24 = false;
    /**
     * The latest Calendar snapshot, written both by the timer tick and by updateTime.
     */
    private static Calendar now;
    /**
     * Drives the once-a-second tick; created in onCreateView and cancelled in onDestroyView and
     * onDestroy.
     */
    Timer timer;


    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        this.context = c;
        // Screen size is read here so onCreateView can size the clock from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = (View) inflater.inflate(
                R.layout.zoom_in_calendar, container, false);
        // Lowers the shared Constants flag each time this view is built.
        Constants.ZOOM_IN_CALENDAR = false;
        calendar_view = (CalendarView) view.findViewById(R.id.calendar_view);
        analogClockBack = (ImageView) view.findViewById(R.id.analogClockBackImage);
        analogClockLay = (RelativeLayout) view.findViewById(R.id.analogClockLay);
        clockIcon = (ImageView) view.findViewById(R.id.clock_icon);
        calendarIcon = (ImageView) view.findViewById(R.id.calendar_icon);
        mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);
        timeText = (TextView) view.findViewById(R.id.time_text);

        // MULTIPLY tints the icon with color2 while keeping its shape and shading.
        clockIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        calendarIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

        //analog clock
        RelativeLayout.LayoutParams analogClockParams = new RelativeLayout.LayoutParams(screenWidth * 30 / 100, screenWidth * 30 / 100);
        // The clock box is a square 30% of the screen width, which is 324 px on a 1080-pixel-wide
        // screen. It sits above the calendar, centred horizontally, with margins of 1% of the
        // screen height above and below.
        analogClockParams.addRule(RelativeLayout.ABOVE, calendar_view.getId());
        analogClockParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        analogClockParams.setMargins(0, screenHeight / 100, 0, screenHeight / 100);
        analogClockLay.setLayoutParams(analogClockParams);

        analogClockBack.setBackgroundResource(R.drawable.clock_image_back);
        // The clock is created in code and added over the background image, filling the square
        // layout.
        SimpleAnalogClock simpleAnalogClock = new SimpleAnalogClock(context);
        analogClockLay.addView(simpleAnalogClock);
        simpleAnalogClock.setHourTint(Color.WHITE);
        simpleAnalogClock.setMinuteTint(Color.WHITE);
        simpleAnalogClock.setSecondTint(Constants.getColor2(context));
        simpleAnalogClock.setFaceTint(Color.parseColor("#222222"));
        RelativeLayout.LayoutParams analogClockParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        analogClockParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        simpleAnalogClock.setLayoutParams(analogClockParams2);
        // Fills the time text at once, so it does not stay empty until the first tick one second
        // later.
        updateTime(context);
        timeText.setTypeface(Constants.getTypeface(context));
        timeText.setTextColor(Constants.getColor2(context));
        // The Timer runs on its own background thread, first after 1 s and then every 1 s; views
        // are changed only inside runOnUiThread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the tick once the fragment is detached or has no activity, because ticks
                // can still arrive before the timer is cancelled.
                if (getActivity() != null && isAdded() && context != null) {
                    if (simpleAnalogClock != null)
                        getActivity().runOnUiThread(() -> {
                            now = Calendar.getInstance();
                            // Passes Calendar.HOUR, which runs 0–11, together with the current
                            // minute and second.
                            simpleAnalogClock.setTime(now.get(Calendar.HOUR), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                            updateTime(context);
                        });
                }
            }
        }, 1000, 1000);

        // Tapping anywhere on the background closes the zoomed-in view through MainActivity.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.hideZoomInCal(context);
            }
        });
        clockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClock();
            }
        });
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalender();
            }
        });
        return view;
    }

    /**
     * Static, so it can run without an instance; it writes into timeText from whichever fragment
     * built its view last. It does nothing when there is no such view or when c is null. In
     * 24-hour mode it produces "HH:mm , Weekday", and in 12-hour mode "hh:mm AM , Weekday" or
     * "hh:mm PM , Weekday".
     */
    public static void updateTime(Context c) {
        if (timeText == null)
            return;
        if (c != null) {
            // The setting is read on every call, so a format change shows up at the next tick.
            if (Constants.isTime12(c))
                time24 = false;

            else
                time24 = true;

            if (timeText != null) {
                now = Calendar.getInstance();
                String timedate;
                if (time24) {

                    if (timeText != null) {
                        Date today = now.getTime();
                        // "EEEE" gives the full weekday name in the default locale, for example
                        // "Monday".
                        SimpleDateFormat isoFormatDT = new SimpleDateFormat("EEEE");
                        timedate = isoFormatDT.format(today.getTime());
                        int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
                        int minute = now.get(Calendar.MINUTE);
                        int amPm = now.get(Calendar.AM_PM);
                        StringBuilder builder = new StringBuilder("");

                        // For example, 9:05 on a Monday gives "09:05 , Monday".
                        if (hour < 10) {
                            builder.append("0").append(hour);
                        } else {
                            builder.append(hour);
                        }

                        if (minute < 10) {
                            builder.append(":0").append(minute);
                        } else {
                            builder.append(":").append(minute);
                        }
                        builder.append(" , " + timedate);
                        timeText.setText(builder);
                    }
                } else {
                    if (timeText != null) {
                        Date today = now.getTime();
                        SimpleDateFormat isoFormatDT = new SimpleDateFormat("EEEE");
                        timedate = isoFormatDT.format(today.getTime());
                        StringBuilder builder = new StringBuilder("");
                        // For example, 13:07 gives an HOUR of 1 and ends as "01:07 PM , Tuesday"
                        // on a Tuesday.
                        int hour = now.get(Calendar.HOUR);
                        int minute = now.get(Calendar.MINUTE);
                        int amPm = now.get(Calendar.AM_PM);
                        // Calendar.HOUR is 0 at noon and midnight; a 12-hour clock shows 12
                        if (hour == 0)
                            hour = 12;

                        if (hour < 10) {
                            builder.append("0").append(hour);
                        } else {
                            builder.append(hour);
                        }

                        if (minute < 10) {
                            builder.append(":0").append(minute);
                        } else {
                            builder.append(":").append(minute);
                        }

                        // AM_PM is 1 (Calendar.PM) in the afternoon and 0 (Calendar.AM) in the
                        // morning.
                        if (amPm == 1) {
                            builder.append(" " + "PM");
                        } else {
                            builder.append(" " + "AM");
                        }
                        builder.append(" , " + timedate);
                        timeText.setText(builder);
                    }
                }
            }
        }
    }

    /**
     * Scans allAppsList in order and launches the first entry whose label equals "calendar"
     * (ignoring case) or whose package name contains "calendar". Both tests run on each entry in
     * turn, so an earlier entry matched by package name wins over a later exact label. Nothing
     * happens when the list is null or no entry matches.
     */
    void openCalender() {
        ComponentName componentName;

        if (AllAppsFragment.allAppsList != null) {
            for (int a = 0; a < AllAppsFragment.allAppsList.size(); a++) {
                try {
                    if ((AllAppsFragment.allAppsList.get(a).getAppname()).equalsIgnoreCase("calendar")) {
                        componentName = new ComponentName(AllAppsFragment.allAppsList.get(a).getPname(), AllAppsFragment.allAppsList.get(a).getLaunchName());
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Starts the app in its own task, the way a launcher tap would.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        launchIntent.setComponent(componentName);
                        startActivity(launchIntent);
                        return;
                    } else {
                        if (AllAppsFragment.allAppsList.get(a).getPname().toLowerCase().contains("calendar")) {
                            componentName = new ComponentName(AllAppsFragment.allAppsList.get(a).getPname(), AllAppsFragment.allAppsList.get(a).getLaunchName());
                            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            launchIntent.setComponent(componentName);
                            startActivity(launchIntent);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // An entry that throws, whether from a null name or a failed launch, is
                    // logged, and the scan goes on to the next entry.
                    Log.w("ZoomInCalendarFrag", "Could not open calendar entry", e);
                }
            }
        }
    }

    /**
     * Runs the same search as openCalender, matching the label "Clock" or a package name
     * containing "clock".
     */
    void openClock() {
        ComponentName componentName;
        if (AllAppsFragment.allAppsList != null) {
            for (int a = 0; a < AllAppsFragment.allAppsList.size(); a++) {
                try {
                    if ((AllAppsFragment.allAppsList.get(a).getAppname()).equalsIgnoreCase("Clock")) {
                        componentName = new ComponentName(AllAppsFragment.allAppsList.get(a).getPname(), AllAppsFragment.allAppsList.get(a).getLaunchName());
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        launchIntent.setComponent(componentName);
                        startActivity(launchIntent);
                        return;
                    } else {
                        if (AllAppsFragment.allAppsList.get(a).getPname().toLowerCase().contains("clock")) {
                            componentName = new ComponentName(AllAppsFragment.allAppsList.get(a).getPname(), AllAppsFragment.allAppsList.get(a).getLaunchName());
                            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            launchIntent.setComponent(componentName);
                            startActivity(launchIntent);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.w("ZoomInCalendarFrag", "Could not open clock entry", e);
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks, so the timer thread does not keep updating a view that no longer
        // exists.
        if (timer != null)
            timer.cancel();
        // The shared views are cleared only while they are still this view's, not a newer
        // instance's.
        if (timeText == getView().findViewById(R.id.time_text)) {
            mainLay = null;
            timeText = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels again in case onDestroyView did not run; a second cancel on a Timer has no
        // effect.
        if (timer != null)
            timer.cancel();
    }

}
