/*
 * Robolectric tests that drive the home screen's clock, calendar zoom, weather and battery views
 * by clicking real views, then check the texts shown, the stored Constants settings and the
 * activities started. Widget views are read through static fields such as
 * TimeWeatherWidget.bigTimeText, so Launcher.home() must have built the widgets before those
 * fields are used. Weather answers come asynchronously from the server at Constants.BASE_URL, so
 * the weather test waits with Launcher.await or network() before each assert. The class asks for
 * Robolectric's native graphics mode.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import zennotec.launcher.jarvis.jarviswidgets.JarvisHomeWidget;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.jarviswidgets.WeatherBatteryBig;
import zennotec.launcher.jarvis.jarviswidgets.ZoomInCalendarFrag;
import zennotec.launcher.jarvis.settings.SettingsPage;

/** The clocks, the calendar zoom, the weather and the battery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWeatherTest {
    /**
     * The rule wraps every test in this class, so its setup and teardown run around each one.
     */
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    /**
     * The Robolectric application, used for system services and, through its shadow, for started
     * activities and popup windows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the replacement server's answer to reach the screen. */
    static void network() throws InterruptedException {
        // Ten rounds of a 50 ms real sleep followed by Launcher.idle(50), so about half a second
        // of wall time passes and background results can be handled; callers repeat this when one
        // call is not enough.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            Launcher.idle(50);
        }
    }

    /** The Jarvis widget, shown (and so resumed) as the home top's current page. */
    static View jarvisWidget(MainActivity main) {
        // Goes from the HomeFragment page to its child fragment tagged "home_top_container", whose
        // own child fragments are the home-top widgets.
        Fragment top = Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("home_top_container");
        // Returns the first JarvisHomeWidget's view; the tests then find status rows and the
        // stopwatch by id inside it.
        for (Fragment f : top.getChildFragmentManager().getFragments()) {
            if (f instanceof JarvisHomeWidget) return f.getView();
        }
        // Fails the test with a clear message when no Jarvis widget is among the home top's
        // fragments.
        throw new AssertionError("no Jarvis widget");
    }

    @Test
    public void theClockWidgetShowsTimeDateAndSevenDaysAndOpensTheCalendar() throws Exception {
        // The calendar app is installed first so that the click on the seven-day row has an
        // activity to start.
        Launcher.install("com.example.calendar", "com.example.calendar.Main", "Calendar");
        Launcher.home();
        // Two digits, a colon and two digits, for example 09:41.
        assertTrue(TimeWeatherWidget.bigTimeText.getText().toString().matches("\\d\\d:\\d\\d"));
        // With the default settings the AM/PM label is visible; the next test hides it by picking
        // the 24-hour format.
        assertEquals(View.VISIBLE, TimeWeatherWidget.ampmText.getVisibility());
        assertEquals(7, TimeWeatherWidget.dates_lay.getChildCount());
        String today = new SimpleDateFormat("EEEE").format(new Date());
        // Index 3 is the middle of the seven day views, and today's full weekday name is expected
        // there, formatted by SimpleDateFormat "EEEE" in the default locale.
        assertEquals(today, ((TextView) TimeWeatherWidget.dates_lay.getChildAt(3)).getText().toString());
        assertTrue(TimeWeatherWidget.dateText.getText().toString().endsWith(today));

        // Empties the queue of started activities so the next read returns the one this click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        TimeWeatherWidget.dates_lay.performClick();
        // flattenToString gives package/class, so this checks that the installed calendar's main
        // activity was launched.
        assertEquals("com.example.calendar/com.example.calendar.Main", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
    }

    @Test
    public void theJarvisWidgetSwitchesTheClockFormatShowsStatusRowsSoundProfilesAndTimesTheStopwatch() throws Exception {
        // Selects home widget 1 before the home screen is built, so the home top shows the Jarvis
        // widget that jarvisWidget() looks for.
        Constants.setHomeWidget(app, 1);
        MainActivity main = Launcher.home().get();
        View widget = jarvisWidget(main);
        widget.findViewById(R.id.text_time).performClick();
        // The tap on the time opens a popup; its 24-hour radio is clicked there.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.radio_24).performClick();
        // 1100 ms of looper time lets the choice be stored before the setting is read.
        Launcher.idle(1100);
        assertFalse(Constants.isTime12(app));
        // Calls updateTime directly instead of waiting for a clock tick, so the AM/PM label
        // reflects the new setting at once.
        TimeWeatherWidget.updateTime(app);
        assertEquals(View.GONE, TimeWeatherWidget.ampmText.getVisibility());

        widget.findViewById(R.id.memory_click_area).performClick();
        // The memory row opens a popup whose info text is expected to begin with the total RAM
        // line.
        assertTrue(((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_status_info)).getText().toString().startsWith("Total RAM: "));
        assertTrue(((TextView) widget.findViewById(R.id.text_bluetooth)).getText().length() > 0);

        widget.findViewById(R.id.ringer_container).performClick();
        // Without notification policy access, the ringer popup offers a button to the
        // do-not-disturb settings.
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_open_dnd_settings) != null);
        // Grants policy access on the shadow NotificationManager so the second popup can change
        // the ringer mode.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        widget.findViewById(R.id.ringer_container).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.radio_silent).performClick();
        // The silent radio is expected to set the AudioManager ringer mode and to relabel the
        // widget's sound row.
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals("Sound: " + app.getString(R.string.silent_text), ((TextView) widget.findViewById(R.id.ringer_text)).getText().toString());

        widget.findViewById(R.id.stopWatchPlayPauseClick).performClick();
        Launcher.idle(200);
        // The stopwatch reads the wall clock, so real time passes here.
        Thread.sleep(1100);
        Launcher.idle(100);
        // After just over a second of real time the reading is expected to begin with 00:01:.
        assertTrue(((TextView) widget.findViewById(R.id.stopWatchText)).getText().toString().startsWith("00:01:"));
        View playPause = widget.findViewById(R.id.stopWatchPlayPauseClick);
        // Pause then resume at once; with the second pair after 200 ms of real sleep, the whole
        // run stays short enough that the reading must still begin 00:01: and not have gone back
        // to zero.
        playPause.performClick();
        playPause.performClick();
        Launcher.idle(200);
        Thread.sleep(200);
        playPause.performClick();
        playPause.performClick();
        Launcher.idle(200);
        String shown = ((TextView) widget.findViewById(R.id.stopWatchText)).getText().toString();
        assertTrue(shown, shown.startsWith("00:01:"));
        // Reset is expected to show 00:00:00 at once, without idling the looper.
        widget.findViewById(R.id.stopWatchResetClick).performClick();
        assertEquals("00:00:00", ((TextView) widget.findViewById(R.id.stopWatchText)).getText().toString());
    }

    @Test
    public void aTapOnTheTimeZoomsIntoTheCalendarAndBackOrATapCloses() {
        MainActivity main = Launcher.home().get();
        Fragment home = Launcher.page(main, HomeFragment.class);
        // Tapping the time layout opens the zoomed calendar as a child fragment of HomeFragment;
        // 600 ms of idle time lets the fragment transaction finish.
        main.findViewById(R.id.time_lay).performClick();
        Launcher.idle(600);
        assertTrue(home.getChildFragmentManager().findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);
        // The flag is expected to stay false even while the calendar fragment is shown.
        assertFalse(Constants.ZOOM_IN_CALENDAR);
        // Back is the first way to remove the calendar fragment.
        main.onBackPressed();
        Launcher.idle(600);
        assertFalse(home.getChildFragmentManager().findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);

        main.findViewById(R.id.time_lay).performClick();
        Launcher.idle(600);
        // A tap on the calendar's root layout is the second way to close it.
        home.getChildFragmentManager().findFragmentByTag("zoom_in_calendar").getView().findViewById(R.id.mainLay).performClick();
        Launcher.idle(600);
        assertFalse(home.getChildFragmentManager().findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);
    }

    @Test
    public void weatherComesForTheLocatedCityInEitherUnitAndAFailedLookupKeepsTheCity() throws Exception {
        MainActivity main = Launcher.home().get();
        // Launcher.await holds until the temperature text shows the server's answer, so the
        // asserts after it do not race the request.
        Launcher.await(() -> "33".equals(TimeWeatherWidget.weather_text.getText().toString()));
        // The located city is expected to be stored before any city is typed.
        assertEquals("New Delhi", Constants.getCityName(app));
        assertEquals("33", TimeWeatherWidget.weather_text.getText().toString());
        assertEquals("°c", TimeWeatherWidget.celciusText.getText().toString());
        View widget = jarvisWidget(main);
        // The Jarvis widget fills its humidity row separately, so that text is awaited on its own.
        Launcher.await(() -> "52%".equals(((TextView) widget.findViewById(R.id.text_humidity)).getText().toString()));
        assertEquals("52%", ((TextView) widget.findViewById(R.id.text_humidity)).getText().toString());

        widget.findViewById(R.id.weather_info_container).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's last-updated line is expected as "Updated: " followed by an hh:mm time.
        assertTrue(((TextView) popup.findViewById(R.id.last_updated)).getText().toString().matches("Updated: \\d\\d:\\d\\d"));
        ((EditText) popup.findViewById(R.id.et_city_name)).setText("London");
        // Switching to Fahrenheit in the same save checks that the city and the unit are both
        // stored and the new answer is shown in °f.
        popup.findViewById(R.id.radio_fahrenheit).performClick();
        popup.findViewById(R.id.btn_save_changes).performClick();
        Launcher.await(() -> "57".equals(((TextView) widget.findViewById(R.id.text_temp)).getText().toString()));
        assertEquals("London", Constants.getCityName(app));
        assertFalse(Constants.isCelcius(app));
        assertEquals("57", ((TextView) widget.findViewById(R.id.text_temp)).getText().toString());
        assertEquals("°f", ((TextView) widget.findViewById(R.id.text_celcius)).getText().toString());
        assertEquals("11.6mph", ((TextView) widget.findViewById(R.id.text_precip)).getText().toString());

        // Points the weather base URL at port 1 on the local host, where no server listens, so the
        // locate-me lookup fails.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        widget.findViewById(R.id.weather_info_container).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_locate_me).performClick();
        // About half a second for the failed request; the stored city must still be London.
        network();
        assertEquals("London", Constants.getCityName(app));
        // After Launcher.server() the second locate-me tap is expected to succeed and store New
        // Delhi again.
        Launcher.server();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_locate_me).performClick();
        Launcher.await(() -> "New Delhi".equals(Constants.getCityName(app)));
        assertEquals("New Delhi", Constants.getCityName(app));

        // Builds the big weather and battery report activity directly and waits until its main
        // text mentions haze.
        WeatherBatteryBig report = Robolectric.buildActivity(WeatherBatteryBig.class).setup().get();
        Launcher.await(() -> ((TextView) report.findViewById(R.id.weather_main_text)).getText().toString().contains("haze"));
        String text = ((TextView) report.findViewById(R.id.weather_main_text)).getText().toString();
        assertTrue(text, text.contains("New Delhi, IN") && text.contains("haze"));
        report.findViewById(R.id.settings_icon).performClick();
        // The settings icon opens a city dialog; Tokyo is typed and imageView5 submits it.
        Dialog cityDialog = ShadowDialog.getLatestDialog();
        ((EditText) cityDialog.findViewById(R.id.editTextTextPersonName)).setText("Tokyo");
        cityDialog.findViewById(R.id.imageView5).performClick();
        // Waits for the dialog to close, then for the network.
        Launcher.await(() -> !cityDialog.isShowing());
        network();
        // After the Tokyo entry the stored city is still expected to be New Delhi, and the home
        // widget's temperature is expected to read 91.
        assertEquals("New Delhi", Constants.getCityName(app));
        assertEquals("91", TimeWeatherWidget.weather_text.getText().toString());
    }

    @Test
    public void theBatteryReachesTheWaveArcAndPercentAndTheDetailsPopupOpensBatterySettings() {
        // Uses the Jarvis home widget so jarvisWidget() can find the battery and temperature rows.
        Constants.setHomeWidget(app, 1);
        ActivityController<MainActivity> controller = Launcher.home();
        MainActivity main = controller.get();
        // Opens the settings page and taps the animation box, which shows the dialog whose switch2
        // is toggled below.
        Robolectric.buildActivity(SettingsPage.class).setup().get().findViewById(R.id.box_animation).performClick();
        controller.pause().resume();
        // Animators under Robolectric finish at their first frame, so the wave's own is looked at.
        ValueAnimator wave = ReflectionHelpers.getField(TimeWeatherWidget.waveLoadingView, "shift");
        CompoundButton waveSwitch = ShadowDialog.getLatestDialog().findViewById(R.id.switch2);
        // Setting false first makes the following true a real change; a CompoundButton calls its
        // checked-change listener only when the state changes.
        waveSwitch.setChecked(false);
        waveSwitch.setChecked(true);
        // Turning the switch on is expected to start the wave animator, and turning it off to stop
        // it.
        assertTrue(wave.isStarted());
        waveSwitch.setChecked(false);
        assertFalse(wave.isStarted());
        View widget = jarvisWidget(main);
        // A sticky ACTION_BATTERY_CHANGED plays the system's battery report: level 64 of scale 100
        // gives 64%, and the temperature extra is in tenths of a degree Celsius, so 300 shows as
        // 30.0°C.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Lets the battery receivers run before the texts are read.
        Launcher.idle(200);
        // The time widget's battery text joins the battery_str resource and the percent with a
        // space.
        assertEquals(app.getString(R.string.battery_str) + " 64%", TimeWeatherWidget.battery_percent_text.getText().toString());
        assertEquals("64%", ((TextView) widget.findViewById(R.id.battery_percent_text)).getText().toString());
        assertEquals("30.0°C", ((TextView) widget.findViewById(R.id.text_device_temp)).getText().toString());

        widget.findViewById(R.id.device_temp_click_area).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // 30.0°C becomes 86.0°F (30 × 9/5 + 32); the discharging status is expected as "Not
        // Charging", and health as "Unknown" because the broadcast carries no health extra.
        assertEquals("Battery Level: 64%\nStatus: Not Charging\nTemperature: 30.0°C / 86.0°F\nHealth: Unknown",
                ((TextView) popup.findViewById(R.id.text_status_info)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        popup.findViewById(R.id.btn_open_settings).performClick();
        // The popup's settings button is expected to start the power usage summary screen.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
    }
}
