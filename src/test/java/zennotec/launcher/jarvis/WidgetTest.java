/*
 * Robolectric tests drive the launcher's widget page through its views. setUp registers one
 * installed widget provider labelled Clock and allows binding, and each test opens the home
 * activity, moves the pager to the widget page and acts on its views. Saved widgets are read back
 * through ArrayHelper under WidgetPage.homeName as "//"-joined strings that start with TAG_WIDGET
 * and the widget id, and that gain LOC_X_/LOC_Y_ and SIZE_X_/SIZE_Y_ fields after moving and
 * resizing. The first test picks, binds, moves, resizes, restores on a new activity and removes a
 * widget. The second seeds two saved widgets and checks that adding another shows a premium dialog
 * and that the refresh option shows, then hides, the progress bar.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.widgetpage.WidgetPage;
import zennotec.launcher.jarvis.widgetpage.WidgetView;

/** The widgets page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        // The label "Clock" set below is the text the first test clicks in the picker dialog.
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = "com.example.clock";
        clock.providerInfo.name = "com.example.clock.ClockWidget";
        clock.providerInfo.nonLocalizedLabel = "Clock";
        clock.providerInfo.applicationInfo = new ApplicationInfo();
        clock.providerInfo.applicationInfo.packageName = "com.example.clock";
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).addInstalledProvider(clock);
        // Lets bind requests made through the Robolectric-shadowed manager succeed without a
        // permission prompt.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
    }

    static View widgetPage(MainActivity main) {
        // Passing false for smoothScroll jumps straight to item 0 with no scroll animation.
        MainActivity.viewPager.setCurrentItem(0, false);
        Launcher.idle(500);
        return Launcher.page(main, WidgetPage.class).getView();
    }

    static List<String> saved() {
        // Each call reads the persisted list again, so callers call it after every step instead of
        // keeping an earlier result.
        return new ArrayHelper(RuntimeEnvironment.getApplication()).getArray(WidgetPage.homeName);
    }

    /**
     * All three events share one downTime. The touch goes down at (10,10), moves 50 ms later to
     * (10+dx, 10+dy) and lifts there at 100 ms; drag(overlay, -30, 40) ends at (-20, 50). The last
     * argument, 0, is the meta state.
     */
    static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void aPickedWidgetIsBoundShownKeptAcrossRestartsMovedResizedAndRemoved() throws Exception {
        MainActivity main = Launcher.home().get();
        View page = widgetPage(main);
        page.findViewById(R.id.add_image).performClick();
        Launcher.idle(600);
        Launcher.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clock");
        Launcher.idle(300);
        assertEquals(1, saved().size());
        // Splitting "TAG_WIDGET//<id>" on "//" puts the id at index 1. The next assert rebuilds
        // the string from that id, so it proves no other field was stored yet.
        int id = Integer.parseInt(saved().get(0).split("//")[1]);
        assertEquals("TAG_WIDGET//" + id, saved().get(0));
        ViewGroup widgets = page.findViewById(R.id.home_widget_lay);
        ViewGroup cell = (ViewGroup) widgets.getChildAt(0);
        // Each saved widget becomes a cell in home_widget_lay whose first child is the WidgetView.
        assertTrue(cell.getChildAt(0) instanceof WidgetView);

        // The long click is expected to add editing children to the cell: index 1 is dragged to
        // move the widget and index 2 to resize it.
        cell.getChildAt(0).performLongClick();
        ViewGroup overlay = (ViewGroup) cell.getChildAt(1);
        drag(overlay, -30, 40);
        // The store is read with no idle after the drag, so the move must be persisted at once.
        // The resize below is given 100 ms first.
        String moved = saved().get(0);
        assertTrue(moved, moved.contains("//LOC_X_") && moved.contains("//LOC_Y_"));
        drag(cell.getChildAt(2), 60, 80);
        Launcher.idle(100);
        String sized = saved().get(0);
        assertTrue(sized, sized.contains("//SIZE_X_") && sized.contains("//SIZE_Y_"));

        // The number lies between "LOC_X_" and the next "//". For "...//LOC_X_12.5//LOC_Y_..." the
        // first split keeps "12.5//LOC_Y_..." and the second keeps "12.5".
        float x = Float.parseFloat(moved.split("LOC_X_")[1].split("//")[0]);
        // A second activity builds the page from storage alone. The restored cell must sit within
        // 0.5 px of the saved x, and its width must equal the saved SIZE_X_ value.
        MainActivity again = Launcher.home().get();
        ViewGroup restored = (ViewGroup) ((ViewGroup) widgetPage(again).findViewById(R.id.home_widget_lay)).getChildAt(0);
        assertEquals(x, restored.getX(), 0.5f);
        assertEquals(Integer.parseInt(sized.split("SIZE_X_")[1].split("//")[0]), restored.getLayoutParams().width);

        // After another long click, the first child of the overlay at index 1 acts as the remove
        // control. Both the saved list and the layout must then be empty.
        restored.getChildAt(0).performLongClick();
        ((ViewGroup) restored.getChildAt(1)).getChildAt(0).performClick();
        Launcher.idle(300);
        assertTrue(saved().isEmpty());
        assertEquals(0, ((ViewGroup) widgetPage(again).findViewById(R.id.home_widget_lay)).getChildCount());
    }

    @Test
    public void anUnpaidUserWithTwoWidgetsGetsThePrimeDialogAndRefreshReloads() {
        // Seeding storage before the activity starts makes the page load with two saved widgets;
        // ids 1 and 2 are never bound in the manager.
        new ArrayHelper(app).saveArray(WidgetPage.homeName, new java.util.ArrayList<>(List.of("TAG_WIDGET//1", "TAG_WIDGET//2")));
        MainActivity main = Launcher.home().get();
        View page = widgetPage(main);
        page.findViewById(R.id.add_image).performClick();
        Launcher.idle(600);
        // With two widgets saved, tapping add must show the dialog that holds premium_text instead
        // of the picker.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.premium_text) != null);

        page.findViewById(R.id.widget_option).performClick();
        // The progress bar must be visible straight after the click, with no idling, and gone once
        // 1500 ms have been idled.
        assertEquals(View.VISIBLE, page.findViewById(R.id.pr_bar).getVisibility());
        Launcher.idle(1500);
        assertEquals(View.GONE, page.findViewById(R.id.pr_bar).getVisibility());
    }
}
