/*
 * Robolectric tests of the launcher's edge rules: contact-name matching in global search, refusing
 * a disabled app, rejecting an app when the home circle is full, skipping malformed category
 * entries, and keeping the last weather report when a city lookup fails. Each test first seeds
 * shared preferences or the package manager, then opens home through Launcher.home, so the stored
 * data is in place before the screens read it.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/** The rules and error paths the jobs rest on: matching, full or broken lists, refused launches, failed lookups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactNamesMatchShortQueriesOnTheFirstWordAndLongerOnesAnywhere() {
        assertTrue(GlobalSearchFrag.containsIgnoreCaseApp("John Smith", "jo"));
        assertFalse(GlobalSearchFrag.containsIgnoreCaseApp("John Smith", "sm"));
        assertTrue(GlobalSearchFrag.containsIgnoreCaseApp("John Smith", "SMI"));
        assertTrue(GlobalSearchFrag.containsIgnoreCaseApp("John Smith", "ohn"));
        assertFalse(GlobalSearchFrag.containsIgnoreCaseApp(null, "jo"));
    }

    @Test
    public void aDisabledAppIsNotLaunchedAndAFullCircleTakesNoMoreApps() {
        Launcher.install("com.example.beta", "com.example.beta.Main", "Beta");
        // Fourteen copies of the same app fill the home circle, so the later addAppToHome call
        // finds no slot and must show the no_more_space toast.
        new ArrayHelper(app).saveArray("home_array_new", new ArrayList<>(Collections.nCopies(14, "TAG_APP//com.example.beta//com.example.beta.Main")));
        MainActivity main = Launcher.home().get();
        // The component is disabled after home is built, so the icon stays on the circle and the
        // tap reaches the launch path, which must stop with the app_is_disabled toast.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName("com.example.beta", "com.example.beta.Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // With the queue cleared first, a null next activity afterwards proves the tap started
        // nothing.
        shadowOf(app).clearNextStartedActivities();
        Launcher.tap(HomeFragment.app_container_1);
        assertEquals(app.getString(R.string.app_is_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        Constants.addAppToHome(app, "com.example.beta", "com.example.beta.Main", "", false, 0, true);
        assertEquals(app.getString(R.string.no_more_space), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenCategoryEntriesAreSkippedAndTheRestStillShow() throws Exception {
        Launcher.install("com.spotify.music", "com.spotify.music.MainActivity", "Spotify");
        // cat_first_launch is set false so the test exercises the stored list below rather than
        // the first-launch path.
        MyApplication.getPrefs(app).edit().putBoolean("cat_first_launch", false).apply();
        // Of these five entries, "junk" and "CAT_NAME//" are malformed and the last names a
        // package that isn't installed; the page must skip them and still show Spotify, leaving
        // flow_lay with exactly two children.
        List<String> stored = List.of("junk", "CAT_NAME//", "CAT_NAME//music",
                "APP_PACK//com.spotify.music##com.spotify.music.MainActivity##" + android.os.Process.myUserHandle() + "//music",
                "APP_PACK//com.example.gone##com.example.gone.Main##" + android.os.Process.myUserHandle() + "//music");
        new ArrayHelper(app).saveArray(CategoryFragment.MAIN_CAT_LIST, new ArrayList<>(stored));
        MainActivity main = Launcher.home().get();
        // Index 2 of the pager is the category page; the sleep and idle give its loading time to
        // finish before flow_lay is read.
        MainActivity.viewPager.setCurrentItem(2, false);
        Thread.sleep(200);
        Launcher.idle(500);
        assertTrue(Launcher.withText(CategoryFragment.flow_lay, "Spotify") != null);
        assertEquals(2, CategoryFragment.flow_lay.getChildCount());
    }

    @Test
    public void weatherForACityTheServerDoesNotKnowKeepsTheLastReport() throws Exception {
        Launcher.home();
        // Waits for the first report, "33", so the later checks compare against a settled value
        // rather than an empty view.
        Launcher.await(() -> "33".equals(TimeWeatherWidget.weather_text.getText().toString()));
        assertEquals("33", TimeWeatherWidget.weather_text.getText().toString());
        // For a city the server doesn't know, both the shown text and the saved city, New Delhi,
        // must stay as they were after the network work runs.
        TimeWeatherWidget.loadAndShowWeather(app, "Atlantis");
        ClockWeatherTest.network();
        assertEquals("33", TimeWeatherWidget.weather_text.getText().toString());
        assertEquals("New Delhi", Constants.getCityName(app));
    }
}
