/*
 * Robolectric tests of the shared Constants settings, MyApplication preferences, ArrayHelper lists
 * and MyBroadcast senders, with no activity started. Values are written through one API and read
 * back under another name or through the raw preference key, which checks that both sides use the
 * same stored setting. The broadcast test registers a LocalBroadcastManager receiver per action,
 * fires every sender, and drains the main looper before comparing what was heard.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/** The shared core: settings that meet under two names, lists, user handles, broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * The Robolectric application; every setting and list in these tests goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settersAndGettersOfDifferentNamesShareOneSetting() {
        // Each setter here is paired with a getter of another name below; for example
        // setAllAppsMode(false) must make isGridMode false.
        Constants.setAllAppsMode(context, false);
        Constants.setWallpaperColorSynch(context, true);
        Constants.setBatteryAnimOnOff(context, false);
        Constants.setClockAnimOnOff(context, false);
        Constants.setAskDefaultLauncher(context, false);
        Constants.setCelcius(context, false);
        Constants.setTime12(context, false);
        Constants.setCountryCode(context, "IN");
        // Two settings go straight into the preferences; the home app size is stored as the text
        // "18" and getHomeAppSize must return the int 18.
        MyApplication.getPrefs(context).edit().putString("HOME_APPS_SIZE", "18").putString("selected_theme_string", "text_only_theme").apply();
        assertFalse(Constants.isGridMode(context));
        assertTrue(Constants.isWallpaperColorSync(context));
        assertFalse(Constants.isBatteryAnimOn(context));
        assertFalse(Constants.isClockAnimOn(context));
        assertFalse(Constants.askDefaultLauncher(context));
        assertFalse(Constants.isCelcius(context));
        assertFalse(Constants.isTime12(context));
        // Country code IN is expected to make isUserInIndia true.
        assertTrue(Constants.isUserInIndia(context));
        assertEquals(18, Constants.getHomeAppSize(context));
        assertEquals("text_only_theme", Constants.getTheme(context));
        // The weather time the widgets write is the key JarvisHomeWidget reads.
        Constants.setLastUpdateTime(context, "09:41");
        // Reads the raw key to prove that setLastUpdateTime writes "last_update_time".
        assertEquals("09:41", MyApplication.getPrefs(context).getString("last_update_time", ""));
    }

    @Test
    public void theWallpaperShowsThroughTheChosenDimOrTheLauncherColourShows() {
        Constants.setWallpaperShowing(context, true);
        // The dim colour is an ARGB string; "#50000000" parses to 0x50000000, which getWallpaper
        // returns as a ColorDrawable while the wallpaper is showing.
        Constants.setMainDimColor(context, "#50000000");
        assertEquals(0x50000000, ((android.graphics.drawable.ColorDrawable) Constants.getWallpaper(context)).getColor());
        Constants.setWallpaperShowing(context, false);
        // With the wallpaper hidden, the background colour set here is returned instead.
        Constants.setBackColor(context, 0xFF123456, false);
        assertEquals(0xFF123456, ((android.graphics.drawable.ColorDrawable) Constants.getWallpaper(context)).getColor());
    }

    @Test
    public void listsKeepOrderAndDuplicatesAndAbsentOnesAreEmpty() {
        ArrayHelper lists = new ArrayHelper(context);
        // An absent key gives an empty list, not null.
        assertTrue(lists.getArray("nothing_here").isEmpty());
        // Order and duplicates are kept: b, a, b comes back exactly.
        lists.saveArray("k", new ArrayList<>(Arrays.asList("b", "a", "b")));
        assertEquals(Arrays.asList("b", "a", "b"), lists.getArray("k"));
    }

    @Test
    public void lockedAppsAreTheListLockedAppsActivityEdits() {
        Constants.addApptoLock(context, "com.example.one");
        // Adding the same package twice leaves one entry in the list stored under "APP_LOCKER".
        Constants.addApptoLock(context, "com.example.one");
        Constants.addApptoLock(context, "com.example.two");
        assertEquals(Arrays.asList("com.example.one", "com.example.two"), new ArrayHelper(context).getArray("APP_LOCKER"));
        // Unlocking removes the package from the list getLockedList reads.
        Constants.unlockApp(context, "com.example.one");
        assertEquals(Arrays.asList("com.example.two"), Constants.getLockedList(context));
    }

    @Test
    public void userHandlesAreReadFromTheTextTheListsStore() {
        // Both the empty string and the text "null" parse to no user handle.
        assertNull(Constants.parseUserHandle(context, ""));
        assertNull(Constants.parseUserHandle(context, "null"));
        // A handle's toString() is the stored form, and parsing it must give an equal handle.
        assertEquals(Process.myUserHandle(), Constants.parseUserHandle(context, Process.myUserHandle().toString()));
    }

    @Test
    public void recentListsPutTheNewestFirstOnceAndKeepTen() {
        // Adds app0 to app11, twelve entries, then app5 again.
        for (int i = 0; i < 12; i++) Constants.addToRecentAppsList(context, "app" + i);
        Constants.addToRecentAppsList(context, "app5");
        List<String> recent = Constants.getRecentAppsList(context);
        // The list is capped at ten; the repeat moves app5 to the front without a duplicate, and
        // app11, the newest before it, comes second.
        assertEquals(10, recent.size());
        assertEquals("app5", recent.get(0));
        assertEquals("app11", recent.get(1));
    }

    @Test
    public void eachBroadcastReachesTheReceiverTheScreensRegister() {
        // LinkedHashMap keeps insertion order, so the keys in order are exactly the expected
        // sequence of heard actions.
        Map<String, Consumer<Context>> senders = new LinkedHashMap<>();
        senders.put("load_home_icons", MyBroadcast::loadHomeIcon);
        senders.put("all_apps_load", MyBroadcast::reloadAllApps);
        senders.put("apply_changes_all_apps", MyBroadcast::apply_changes_all_apps);
        senders.put("reload_cat", MyBroadcast::reloadCategoryPage);
        senders.put("global_search_apply_theme", MyBroadcast::globalSearchApplyTheme);
        senders.put("apply_theme_widget_page", MyBroadcast::apply_theme_widget_page);
        senders.put("main_activity_changes", MyBroadcast::mainActivityChanges);
        senders.put("start_diy", MyBroadcast::start_diy_mode);
        senders.put("load_zoom_in_calendar", MyBroadcast::load_zoom_in_calendar);
        senders.put("RELOAD_RECENT_FRAGMENT", Constants::reloadRecentFrag);
        senders.put("contacts_broadcast", Constants::sendMessageGlobalSearch);
        List<String> heard = new ArrayList<>();
        for (String action : senders.keySet()) {
            // One receiver per action, each filtered on that action alone, so a sender that used
            // the wrong action would not be heard.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    heard.add(intent.getAction());
                }
            }, new IntentFilter(action));
        }
        for (Consumer<Context> send : senders.values()) send.accept(context);
        // Local broadcasts are delivered through the main looper, so it is drained before the
        // comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<>(senders.keySet()), heard);
    }
}
