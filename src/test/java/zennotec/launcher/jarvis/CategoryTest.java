/*
 * Robolectric tests that drive the launcher's categories page end to end. Each test starts the
 * home activity through the Launcher helpers, with three fake apps installed in setUp. It then
 * turns the pager to the category page and checks the saved category list, read back through
 * ArrayHelper. Hand-built touches cover the edit sheet's row drags, the double tap and the long
 * press. A faked enabled accessibility service is used for the lock gesture, and the last test
 * drives MyAccService directly through local broadcasts.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.jarviswidgets.DragLinearLayout;
import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/** The categories page and the page gestures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The user handle string is part of every stored app entry, so the expected entries are built
     * with it.
     */
    private static final String USER = Process.myUserHandle().toString();
    /**
     * Stored app entries take the form APP_PACK//package##activity##user//category. These two are
     * what the first run should write for the music and social apps.
     */
    private static final String SPOTIFY = "APP_PACK//com.spotify.music##com.spotify.music.MainActivity##" + USER + "//music";
    private static final String INSTAGRAM = "APP_PACK//com.instagram.android##com.instagram.android.activity.MainTabActivity##" + USER + "//social";

    @Before
    public void setUp() throws Exception {
        // Two of the apps land in built-in categories. Notes fits none, so it shows only among the
        // recent apps.
        Launcher.install("com.spotify.music", "com.spotify.music.MainActivity", "Spotify");
        Launcher.install("com.instagram.android", "com.instagram.android.activity.MainTabActivity", "Instagram");
        Launcher.install("com.example.notes", "com.example.notes.Main", "Notes");
    }

    /**
     * Reads the saved list from storage on each call, so the assertions see what the fragment
     * persisted, not what it draws.
     */
    static List<String> categories() {
        return new ArrayHelper(RuntimeEnvironment.getApplication()).getArray(CategoryFragment.MAIN_CAT_LIST);
    }

    /** The category page, its default categories built once the apps are known. */
    static View categoryPage(MainActivity main) throws InterruptedException {
        // Index 2 is the category page; false skips the scroll animation.
        MainActivity.viewPager.setCurrentItem(2, false);
        // Waits for at least four entries, two headers each with its app. The sleep and the idle
        // then let the page lay them out.
        Launcher.await(() -> categories().size() >= 4);
        Thread.sleep(100);
        Launcher.idle(300);
        return Launcher.page(main, CategoryFragment.class).getView();
    }

    /** The page's cell for the app. */
    static View cell(View page, String label) {
        View view = Launcher.withText(page.findViewById(R.id.flow_lay), label);
        while (!(view.getParent() instanceof com.nex3z.flowlayout.FlowLayout)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void theFirstRunGroupsAppsTapsLaunchAndADropMovesAnAppToAnotherCategory() throws Exception {
        MainActivity main = Launcher.home().get();
        View page = categoryPage(main);
        assertEquals(List.of("CAT_NAME//music", SPOTIFY, "CAT_NAME//social", INSTAGRAM), categories());
        assertTrue(Launcher.withText(page.findViewById(R.id.flow_lay), "Music") != null);
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.recent_apps)).getChildCount());
        assertTrue(Launcher.withText(page.findViewById(R.id.recent_apps), "Notes") != null);

        // Clearing first makes the next started activity the one this tap launches.
        shadowOf(app).clearNextStartedActivities();
        Launcher.tap(cell(page, "Instagram"));
        assertEquals("com.instagram.android/com.instagram.android.activity.MainTabActivity", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());

        View spotify = cell(page, "Spotify");
        long now = SystemClock.uptimeMillis();
        // Only a DOWN is sent, with no UP, and 600 ms pass, so the press counts as long and opens
        // the app popup before the drop.
        spotify.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Launcher.idle(600);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        Launcher.drop(spotify, cell(page, "Instagram"));
        Launcher.idle(300);
        // Dropping one app on the other swaps their categories: the social app moves under music
        // and the music app under social, each entry staying in its slot.
        assertEquals(List.of("CAT_NAME//music", INSTAGRAM.replace("//social", "//music"), "CAT_NAME//social", SPOTIFY.replace("//music", "//social")), categories());
    }

    @Test
    public void thePlusDialogAddsBuiltInRecentAndNamedCategoriesAndTheEditSheetReordersDeletesAndHides() throws Exception {
        MainActivity main = Launcher.home().get();
        View page = categoryPage(main);

        page.findViewById(R.id.add_image).performClick();
        Launcher.idle(200);
        View plus = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Launcher.click(plus, app.getString(R.string.category_social));
        Launcher.idle(200);
        // Social is already on the page, so picking it again only shows a toast.
        assertEquals(app.getString(R.string.category_already_added), ShadowToast.getTextOfLatestToast());
        Launcher.click(plus, app.getString(R.string.category_games));
        // None of the three apps counts as a game, which is reported by toast; the await allows
        // for that toast arriving late.
        Launcher.await(() -> app.getString(R.string.no_apps_found_cat).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.no_apps_found_cat), ShadowToast.getTextOfLatestToast());
        // Recent apps already shows, so it gets the same toast.
        Launcher.click(plus, app.getString(R.string.recent_install_apps));
        assertEquals(app.getString(R.string.category_already_added), ShadowToast.getTextOfLatestToast());

        Launcher.click(plus, app.getString(R.string.new_cat));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) Launcher.withText(name.getWindow().getDecorView(), "")).setText("Work");
        Launcher.click(name.getWindow().getDecorView(), app.getString(R.string.add_collection));
        Dialog picker = ShadowDialog.getLatestDialog();
        Launcher.idle(200);
        View notes = Launcher.withText(picker.findViewById(R.id.recyler_view), "Notes");
        while (((View) notes.getParent()).getParent() != picker.findViewById(R.id.recyler_view)) notes = (View) notes.getParent();
        ((CheckBox) ((View) notes.getParent()).findViewById(R.id.checkBox)).setChecked(true);
        picker.findViewById(R.id.save_button).performClick();
        Launcher.idle(300);
        // A named category is stored as typed, Work, while the built-ins use lower-case keys.
        assertEquals(List.of("CAT_NAME//music", SPOTIFY, "CAT_NAME//social", INSTAGRAM, "CAT_NAME//Work",
                "APP_PACK//com.example.notes##com.example.notes.Main##" + USER + "//Work"), categories());

        page.findViewById(R.id.edit_cat_button).performClick();
        Launcher.idle(300);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DragLinearLayout rows = (DragLinearLayout) Launcher.withText(sheet, "Work").getParent().getParent();
        ViewGroup work = (ViewGroup) rows.getChildAt(2);
        // Dragging up by 2.6 row heights carries Work from index 2, past the two rows above, to
        // index 0. The saved list moves Work's header and its app together.
        fingerDrag(sheet, work, -work.getHeight() * 2.6f);
        assertEquals(work, rows.getChildAt(0));
        assertEquals(List.of("CAT_NAME//Work", "APP_PACK//com.example.notes##com.example.notes.Main##" + USER + "//Work",
                "CAT_NAME//music", SPOTIFY, "CAT_NAME//social", INSTAGRAM), categories());
        // The same distance down returns Work to index 2 and restores the original order.
        fingerDrag(sheet, work, work.getHeight() * 2.6f);
        assertEquals(work, rows.getChildAt(2));
        assertEquals(List.of("CAT_NAME//music", SPOTIFY, "CAT_NAME//social", INSTAGRAM, "CAT_NAME//Work",
                "APP_PACK//com.example.notes##com.example.notes.Main##" + USER + "//Work"), categories());

        // Child 3 of a row is its delete control: deleting Work drops both its header and its app,
        // and the sheet closes.
        work.getChildAt(3).performClick();
        Launcher.idle(300);
        assertEquals(List.of("CAT_NAME//music", SPOTIFY, "CAT_NAME//social", INSTAGRAM), categories());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.findViewById(R.id.edit_cat_button).performClick();
        Launcher.idle(300);
        View recentRow = Launcher.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.recent_install_apps));
        ((ViewGroup) recentRow.getParent()).getChildAt(3).performClick();
        Launcher.idle(400);
        assertFalse(Constants.isShowRecentApps(app));
        assertEquals(View.GONE, page.findViewById(R.id.recentAppsLay).getVisibility());

        // Removing the last two categories leaves the page empty.
        for (int left = 2; left > 0; left--) {
            page.findViewById(R.id.edit_cat_button).performClick();
            Launcher.idle(300);
            View save = Launcher.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.save_changes));
            ((ViewGroup) ((ViewGroup) save.getParent()).getChildAt(0)).getChildAt(3).performClick();
            int cells = (left - 1) * 2;
            Launcher.await(() -> ((ViewGroup) page.findViewById(R.id.flow_lay)).getChildCount() == cells);
        }
        assertTrue(categories().isEmpty());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.flow_lay)).getChildCount());
    }

    /**
     * A finger's drag of the row by its handle, the touches reaching it through the sheet's window;
     * the row stays under the finger all the way.
     */
    static void fingerDrag(View window, ViewGroup row, float dy) {
        // Starts on the handle's window position and sends ten moves of a tenth of dy each, 20 ms
        // apart with idling between them, so the drag follows step by step.
        int[] at = new int[2];
        row.getChildAt(0).getLocationInWindow(at);
        float top = at[1];
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, top + 5, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, at[0] + 5, top + 5 + dy * step / 10, 0));
            Launcher.idle(20);
        }
        // Measured before the UP, while the row is still held; the position must match within one
        // pixel.
        row.getChildAt(0).getLocationInWindow(at);
        assertEquals(top + dy, at[1], 1);
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, at[0] + 5, top + 5 + dy, 0));
        Launcher.idle(300);
    }

    /** Two taps on the empty bottom of the view. */
    static void doubleTap(View view) {
        // Both taps land at x 50, 10 px above the bottom, 100 ms apart and 30 ms long each, inside
        // the double-tap timeout. The closing idle lets the gesture handler act.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 130, MotionEvent.ACTION_UP, 50, y, 0));
        Launcher.idle(400);
    }

    /**
     * Makes Robolectric's AccessibilityManager report this package's MyAccService as enabled. The
     * ResolveInfo can only be attached through the private field, so it is set by reflection.
     */
    static void enableAccessibility(Context context) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = context.getPackageName();
        resolve.serviceInfo.name = MyAccService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(List.of(info));
    }

    @Test
    public void onTheCategoryAndWidgetPagesADoubleTapLocksOrAsksForAccessAndALongPressOpensSettings() throws Exception {
        MainActivity main = Launcher.home().get();
        View page = categoryPage(main);
        View area = page.findViewById(R.id.linearLayout);
        List<String> asked = new java.util.ArrayList<>();
        // Records every key the page sends on the do_stuff local broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                asked.add(intent.getStringExtra("key"));
            }
        }, new android.content.IntentFilter("do_stuff"));

        // With no enabled service, the double tap opens a dialog and sends nothing. Once the
        // service is enabled, the same tap sends lock.
        doubleTap(area);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(asked.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        enableAccessibility(app);
        doubleTap(area);
        assertEquals(List.of("lock"), asked);

        long now = SystemClock.uptimeMillis();
        shadowOf(app).clearNextStartedActivities();
        // A single press held 1000 ms on the same empty area counts as a long press and starts
        // SettingsPage; the UP afterwards ends the gesture.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, area.getHeight() - 10, 0));
        Launcher.idle(1000);
        assertEquals(SettingsPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, area.getHeight() - 10, 0));

        // Index 0 is the widget page, where a double tap sends lock as well.
        MainActivity.viewPager.setCurrentItem(0, false);
        Launcher.idle(300);
        View widgets = Launcher.page(main, zennotec.launcher.jarvis.widgetpage.WidgetPage.class).getView();
        doubleTap(widgets);
        assertEquals(List.of("lock", "lock"), asked);
    }

    @Test
    public void theAccessibilityServicePerformsEachRequestedAction() {
        // onServiceConnected is called by hand before any broadcast is sent.
        MyAccService service = Robolectric.setupService(MyAccService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        // Eight keys are sent. Six map in order to global actions, home starts the home intent
        // instead, and nothing adds no action.
        for (String key : new String[]{"recent", "back", "notification", "screenshot", "power", "lock", "home", "nothing"}) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("do_stuff").putExtra("key", key));
        }
        Launcher.idle(100);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
        Intent home = shadowOf(service).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
