/*
 * Robolectric tests of the start path: SplashActivity on a first run and a later run, then the
 * three-page home pager. The first test opens the intro video's source, waits through the splash
 * timing, and expects splash_shown to become true and MainActivity to start; a second
 * SplashActivity then finishes at once and goes straight to MainActivity. The second test sets a
 * page transformer by name, checks the pages and the starting page, and saves a picture of each
 * page through Launcher.picture.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.ToxicBakery.viewpager.transforms.DrawerTransformer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.widgetpage.WidgetPage;

/**
 * The start: the launcher's LAUNCHER activity on a fresh install, then the home screen.
 * Running this class alone is the README's start command: it prints the screens it reached and
 * saves their pictures under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();

    @Test
    public void firstRunPlaysTheIntroThenLaterStartsGoStraightHome() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        VideoView video = splash.findViewById(R.id.video_view);
        // Pins the exact resource URI; opening it below checks the clip has at least one byte.
        assertEquals("android.resource://zennotec.launcher.jarvis/2131755043", shadowOf(video).getVideoURIString());
        try (InputStream clip = splash.getContentResolver().openInputStream(Uri.parse(shadowOf(video).getVideoURIString()))) {
            assertTrue(clip.read() >= 0);
        }
        // At 3.5 s the splash still shows its title and splash_shown is still false; only after 3
        // s more is the flag set, back_color stored and MainActivity started.
        Launcher.idle(3500);
        assertEquals("J.A.R.V.I.S", ((TextView) splash.findViewById(R.id.jarvis_text)).getText().toString());
        System.out.println("Screen reached: SplashActivity -> " + Launcher.picture(splash.getWindow().getDecorView(), "1_splash"));
        assertFalse(splash.getSharedPreferences("mypref", 0).getBoolean("splash_shown", false));
        Launcher.idle(3000);
        assertTrue(splash.getSharedPreferences("mypref", 0).getBoolean("splash_shown", false));
        assertTrue(MyApplication.getPrefs(splash).contains("back_color"));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsItsThreePagesOnHome() throws Exception {
        // homesliding is stored before home is built so the pager picks DrawerTransformer when set
        // up; mPageTransformer is private, hence the reflection.
        MyApplication.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("homesliding", "DrawerTransformer").apply();
        MainActivity main = Launcher.home().get();
        assertTrue(ReflectionHelpers.getField(MainActivity.viewPager, "mPageTransformer") instanceof DrawerTransformer);
        MainActivity.MyAdapter pages = (MainActivity.MyAdapter) MainActivity.viewPager.getAdapter();
        assertTrue(pages.getItem(0) instanceof WidgetPage);
        assertTrue(pages.getItem(1) instanceof HomeFragment);
        assertTrue(pages.getItem(2) instanceof CategoryFragment);
        // Home opens on the middle page, index 1, between widgets and categories.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertNotNull(HomeFragment.jarvis_icon);
        System.out.println("Screen reached: MainActivity home -> " + Launcher.picture(main.getWindow().getDecorView(), "2_home"));
        // With smooth scrolling off the pager jumps straight to the page, and the idle lets it lay
        // out before the picture is taken.
        MainActivity.viewPager.setCurrentItem(0, false);
        Launcher.idle(500);
        System.out.println("Screen reached: WidgetPage -> " + Launcher.picture(main.getWindow().getDecorView(), "3_widgets"));
        MainActivity.viewPager.setCurrentItem(2, false);
        Launcher.idle(500);
        System.out.println("Screen reached: CategoryFragment -> " + Launcher.picture(main.getWindow().getDecorView(), "4_categories"));
    }
}
