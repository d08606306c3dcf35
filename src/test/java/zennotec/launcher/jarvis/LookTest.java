/*
 * Robolectric tests that change the launcher's look by tapping through its settings screens, then
 * check both the stored values in Constants or prefs and what the home screen shows. The screens
 * covered are the DIY panel on the home screen, IconPackActivity, EditIconActivity and
 * ThemeActivity. Before each test, setUp installs a fake icon pack and registers it for the themes
 * intent. The pack lists in these tests show it as "Example Pack". The DIY test reads static views
 * such as HomeFragment.jarvis_icon, so Launcher.home() must run before diyPanel. Idle calls move
 * the main looper's clock so posted work and delays finish before each assert.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.android.billingclient.api.PaidUser;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.After;
import org.junit.Before;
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

import zennotec.launcher.jarvis.diyfragments.IconPackActivity;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.settings.LiveWallpaperActivity;
import zennotec.launcher.jarvis.settings.ShowAllIcons;
import zennotec.launcher.jarvis.settings.ThemeActivity;
import zennotec.launcher.jarvis.widgetpage.WidgetPage;

/** DIY mode, icon packs and shapes, custom icons and themes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookTest {
    /**
     * The rule starts the replacement server before each test and closes the home screens opened
     * through Launcher.home() after it.
     */
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Launcher.install lists the package in the package manager and in LauncherApps. The
        // ResolveInfo below also makes it answer the "org.adw.launcher.THEMES" query, under the
        // label the pack lists show.
        Launcher.install("com.example.pack", "com.example.pack.Main", "Example Pack");
        ResolveInfo pack = new ResolveInfo();
        pack.activityInfo = new ActivityInfo();
        pack.activityInfo.packageName = "com.example.pack";
        pack.activityInfo.name = "com.example.pack.Main";
        pack.nonLocalizedLabel = "Example Pack";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), pack);
    }

    /**
     * buyPrime in one test is undone here, so the next test starts again without prime.
     */
    @After
    public void tearDown() {
        PaidUser.refund();
    }

    /**
     * Long-pressing the arc-reactor icon opens DIY mode, and 1500 ms of looper time lets that
     * fragment be added. This needs a home screen built first, or jarvis_icon is not set. If no
     * "diy_mode_frag" fragment has been added, the getView call fails with a NullPointerException.
     */
    static View diyPanel(MainActivity main) {
        HomeFragment.jarvis_icon.performLongClick();
        Launcher.idle(1500);
        return main.getSupportFragmentManager().findFragmentByTag("diy_mode_frag").getView();
    }

    /**
     * Idles 700 ms first, so the page switch from the click before it is committed, then matches
     * the DIY fragment's child fragments by tag. If none matches, the AssertionError names the
     * tag.
     */
    static View page(View panel, String tag) {
        Launcher.idle(700);
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) panel.getContext()).getSupportFragmentManager().findFragmentByTag("diy_mode_frag").getChildFragmentManager().getFragments()) {
            if (tag.equals(f.getTag())) return f.getView();
        }
        throw new AssertionError("no page " + tag);
    }

    @Test
    public void theDiyPanelsPagesChangeWhatTheHomeScreenShows() throws Exception {
        MainActivity main = Launcher.home().get();
        View panel = diyPanel(main);

        // Tapping the second swatch stores colour 1. After 500 ms, the widget page's text takes
        // its colour from the same scheme.
        page(panel, "color_scheme_frag").findViewById(R.id.clr2).performClick();
        Launcher.idle(500);
        assertEquals(Color.parseColor("#37729E"), Constants.getColor1(app));
        View widgets = Launcher.page(main, WidgetPage.class).getView();
        assertEquals(Color.parseColor("#8493B5"), ((TextView) widgets.findViewById(R.id.textView35)).getCurrentTextColor());

        Launcher.click(panel, app.getString(R.string.jarvis_reator));
        ViewGroup reactors = page(panel, "jarvis_frag").findViewById(R.id.jarvis_linear_layout);
        // Index 2 is the third reactor, so the stored icon is arc_reactor_3.
        reactors.getChildAt(2).performClick();
        assertEquals(R.drawable.arc_reactor_3, Constants.getJarvisIconRes(app));
        ((SeekBar) page(panel, "jarvis_frag").findViewById(R.id.seek1)).setProgress(10);
        // The slider and the icon width are linked: at progress 10 the width is 25% of
        // HomeFragment.w. With integer maths, a w of 1080 gives 25 * 1080 / 100 = 270.
        assertEquals(25 * HomeFragment.w / 100, HomeFragment.jarvis_icon.getLayoutParams().width);

        Launcher.click(panel, app.getString(R.string.pulsator_effect));
        ((CompoundButton) page(panel, "pulse_frag").findViewById(R.id.pulseOnOffSwitch)).setChecked(false);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.pulse_lay)).getChildCount());

        Launcher.click(panel, app.getString(R.string.fonts_str));
        RecyclerView fonts = page(panel, "fonts_frag").findViewById(R.id.font_recycler);
        // The recycler needs a layout pass before getChildAt(1) returns a row. Row 1 stores font
        // index 1, and the search text takes ibm_medium.
        Launcher.idle(100);
        fonts.getChildAt(1).performClick();
        Launcher.idle(500);
        assertEquals(1, Constants.getFontIndex(app));
        assertEquals(ResourcesCompat.getFont(app, R.font.ibm_medium), HomeFragment.search_text.getTypeface());

        Launcher.click(panel, app.getString(R.string.home_page_return_animation));
        page(panel, "home_page_return_animation").findViewById(R.id.radio_3).performClick();
        assertEquals(3, Constants.whichReturnAnimation(app));

        Launcher.click(panel, app.getString(R.string.home_page_animation));
        // The fragment's view is itself the ListView. The row is found by its text, and its
        // position comes from getPositionForView.
        ListView effects = (ListView) page(panel, "home_page_animation");
        View accordion = Launcher.withText(effects, "AccordionTransformer");
        effects.performItemClick(accordion, effects.getPositionForView(accordion), 0);
        // ViewPager has no getter for its transformer, so the private field is read through
        // reflection. After 100 ms, the chosen row is drawn in colour 2.
        assertTrue(ReflectionHelpers.getField(MainActivity.viewPager, "mPageTransformer") instanceof AccordionTransformer);
        Launcher.idle(100);
        assertEquals(Constants.getColor2(app), ((TextView) Launcher.withText(effects, "AccordionTransformer")).getCurrentTextColor());

        Launcher.click(panel, app.getString(R.string.widget_str));
        // The second widget button makes the top container's pager show item 1.
        page(panel, "choose_widget_home").findViewById(R.id.button_2).performClick();
        Launcher.idle(700);
        Fragment top = Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("home_top_container");
        assertEquals(1, ((ViewPager) top.getView().findViewById(R.id.view_pager)).getCurrentItem());

        Launcher.click(panel, app.getString(R.string.icons_background_shape));
        ViewGroup shapes = page(panel, "icons_back_frag").findViewById(R.id.shape_1_lay);
        shapes.getChildAt(1).performClick();
        Launcher.idle(500);
        String shape = Constants.getShape1String(app);
        // The classes are compared rather than the instances, because the stored shape builds a
        // new drawable each time it is read.
        assertEquals(Constants.getShape1Drawable(app, shape).getClass(), HomeFragment.app_container_2.getBackground().getClass());

        // Clearing the queue means each getNextStartedActivity below returns the start that the
        // click just before it caused.
        shadowOf(app).clearNextStartedActivities();
        Launcher.click(panel, app.getString(R.string.icon_packs));
        assertEquals(IconPackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Launcher.click(panel, app.getString(R.string.live_wallpaper));
        assertEquals(LiveWallpaperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back closes DIY mode and hides its container.
        main.onBackPressed();
        Launcher.idle(300);
        assertEquals(View.GONE, main.findViewById(R.id.diy_fragment_container).getVisibility());
    }

    @Test
    public void iconPacksListTheInstalledPacksAndPrimeGuardsPacksAndLockedShapesWhileSizeAndFreeShapesApply() {
        // The icon pack screen is opened on top of a loaded home screen.
        Launcher.home();
        ActivityController<IconPackActivity> controller = Robolectric.buildActivity(IconPackActivity.class).setup();
        IconPackActivity packs = controller.get();
        packs.findViewById(R.id.icon_pack_box).performClick();
        // The pack box opens a dialog that lists the system default with adaptive icons, as well
        // as the installed pack. Without prime, choosing the pack shows the premium dialog.
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Launcher.withText(list, app.getString(R.string.system_default) + " - " + app.getString(R.string.adaptive_icons)) != null);
        Launcher.click(list, "Example Pack");
        Launcher.idle(200);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.premium_text) != null);

        ViewGroup adaptive = packs.findViewById(R.id.adaptive_icon_box);
        // The seventh shape is locked and asks for prime. The third is free and is stored at once
        // as the string checked below.
        adaptive.getChildAt(6).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.premium_text) != null);
        adaptive.getChildAt(2).performClick();
        assertEquals("0//80//80//80//80", MyApplication.getPrefs(app).getString("adaptive_shape", ""));
        ((SeekBar) packs.findViewById(R.id.seek_bar)).setProgress(18);
        assertEquals(18, Constants.getHomeAppSize(app));

        // With prime bought and the purchase flag set, locked choices apply instead of asking.
        // Reopening the pack box here leaves its dialog as the latest one, which is used for the
        // click below.
        PaidUser.buyPrime();
        Constants.setItemPurchased(app, true);
        packs.findViewById(R.id.icon_pack_box).performClick();
        // The ninth shape is checked against 100 by 100 bounds: a rounded bottom-left corner and a
        // square bottom-right corner. The twelfth shape uses cut corners.
        adaptive.getChildAt(8).performClick();
        ShapeAppearanceModel shape = ((ShapeableImageView) ((ViewGroup) packs.findViewById(R.id.preview_layout)).getChildAt(0)).getShapeAppearanceModel();
        RectF bounds = new RectF(0, 0, 100, 100);
        assertTrue(shape.getBottomLeftCornerSize().getCornerSize(bounds) > 0);
        assertEquals(0f, shape.getBottomRightCornerSize().getCornerSize(bounds), 0.001f);
        adaptive.getChildAt(11).performClick();
        shape = ((ShapeableImageView) ((ViewGroup) packs.findViewById(R.id.preview_layout)).getChildAt(0)).getShapeAppearanceModel();
        assertTrue(shape.getTopLeftCorner() instanceof CutCornerTreatment);
        // The same pack that asked for prime before is now stored as the icon pack.
        Launcher.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Example Pack");
        Launcher.idle(200);
        assertEquals("com.example.pack", Constants.getIconPackStr(app));
    }

    @Test
    public void editIconOpensTheChosenPacksIconsAndAStoredCustomIconShowsForThatApp() {
        Launcher.install("com.example.beta", "com.example.beta.Main", "Beta");
        // compareString has the form ComponentName.toString gives for this app's launcher
        // activity.
        Intent edit = new Intent(app, EditIconActivity.class).putExtra("appname", "Beta").putExtra("packagename", "com.example.beta")
                .putExtra("launchname", "com.example.beta.Main").putExtra("compareString", "ComponentInfo{com.example.beta/com.example.beta.Main}");
        EditIconActivity screen = Robolectric.buildActivity(EditIconActivity.class, edit).setup().get();
        Launcher.idle(200);
        // Tapping the pack opens ShowAllIcons, with the pack's package as its "pack" extra.
        Launcher.click(screen.findViewById(R.id.recyclerView), "Example Pack");
        Intent all = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowAllIcons.class.getName(), all.getComponent().getClassName());
        assertEquals("com.example.pack", all.getStringExtra("pack"));

        Drawable before = Constants.getAppIcon(app, "com.example.beta", "com.example.beta.Main", "default_app", null);
        // The custom entry joins EditIconActivity.componentInfoString, this package and the
        // theme_2 drawable id with "//".
        Constants.addToCustomList(EditIconActivity.componentInfoString + "//" + app.getPackageName() + "//" + R.drawable.theme_2, app);
        Drawable custom = Constants.getAppIcon(app, "com.example.beta", "com.example.beta.Main", "default_app", null);
        // After the entry, getAppIcon returns a different drawable with theme_2's intrinsic width.
        assertTrue(before != custom);
        assertEquals(app.getDrawable(R.drawable.theme_2).getIntrinsicWidth(), custom.getIntrinsicWidth());
    }

    @Test
    public void themesApplyFreeOnesAndAskPrimeForLockedOnesThenRestartHome() {
        // The test starts from a stored theme name that matches no card.
        MyApplication.getPrefs(app).edit().putString("selected_theme_string", "no_such_theme").apply();
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        ThemeActivity themes = controller.get();
        ViewGroup cards = themes.findViewById(R.id.flowLay);
        // The third card is locked, so pressing apply opens the premium dialog instead.
        cards.getChildAt(2).performClick();
        Launcher.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.apply_string));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.premium_text) != null);

        // The first card is free. The 2000 ms of idle lets the apply finish, storing default_theme
        // and its colour 2 and starting MainActivity again.
        cards.getChildAt(0).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        Launcher.click(apply.getWindow().getDecorView(), app.getString(R.string.apply_string));
        Launcher.idle(2000);
        assertEquals("default_theme", Constants.getTheme(app));
        assertEquals(Color.parseColor("#E82E13"), Constants.getColor2(app));
        assertEquals(MainActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());

        // A fresh ThemeActivity is built after the purchase flag is set. The same third card now
        // applies text_only_theme, which turns on text-only mode.
        Constants.setItemPurchased(app, true);
        themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ((ViewGroup) themes.findViewById(R.id.flowLay)).getChildAt(2).performClick();
        Launcher.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.apply_string));
        Launcher.idle(2000);
        assertEquals("text_only_theme", Constants.getTheme(app));
        assertTrue(Constants.isTextOnlyMode(app));
    }
}
