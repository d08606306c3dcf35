/*
 * Tests MainActivity's home circle: how first run fills the slots, the empty-slot menu, drags
 * between slots, folders, the utility icons, the jarvis icon, and the top text, pulse, return
 * animation and charging effect. Slot contents are read back from ArrayHelper lists.
 * home_array_new holds entries such as TAG_APP//package//activity, TAG_EMPTY//TAG_EMPTY and
 * TAG_FOLDER//name, and each folder's items sit under the folder's name. Views are reached through
 * static HomeFragment fields. Results are checked through started intents, the latest popup or
 * dialog, and static fields read by reflection. Setup installs WhatsApp and Chrome, and first run
 * places both of them.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.MaterialShapeDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.diyfragments.A_DIYModeFragment;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;

/** The home circle, as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Launcher.install("com.whatsapp", "com.whatsapp.Main", "WhatsApp");
        Launcher.install("com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome");
    }

    @Test
    public void firstRunFillsTheCircleWithInstalledAppsAndAFolderAndATapLaunches() {
        Launcher.home();
        ArrayHelper lists = new ArrayHelper(app);
        java.util.List<String> slots = lists.getArray("home_array_new");
        // First run creates 14 slots. WhatsApp and Chrome take indices 0 and 1, index 2 is empty,
        // and index 13 is the folder "firstfolder", which also holds Chrome.
        assertEquals(14, slots.size());
        assertEquals("TAG_APP//com.whatsapp//com.whatsapp.Main", slots.get(0));
        assertEquals("TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main", slots.get(1));
        assertEquals("TAG_EMPTY//TAG_EMPTY", slots.get(2));
        assertEquals("TAG_FOLDER//firstfolder", slots.get(13));
        assertEquals(Arrays.asList("TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main"), lists.getArray("firstfolder"));

        // Clears earlier starts so that the next intent read is the one from this tap.
        shadowOf(app).clearNextStartedActivities();
        Launcher.tap(HomeFragment.app_container_1);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp/com.whatsapp.Main", launched.getComponent().flattenToString());
        // The click sound, once loaded, plays at the next tap without loading again.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Constants.class, "soundPool"));
        // Marks the click sound as loaded and drops earlier plays, so wasResourcePlayed reports
        // only what the second tap did.
        sounds.notifyResourceLoaded(R.raw.click_sound_1, true);
        sounds.clearPlayed();
        Launcher.tap(HomeFragment.app_container_1);
        assertTrue(sounds.wasResourcePlayed(R.raw.click_sound_1));
    }

    @Test
    public void emptySlotsTakeAnAppOrAFolderAndDragsSwapFillFoldersAndOpenTheSlotSheet() throws Exception {
        MainActivity main = Launcher.home().get();
        ArrayHelper lists = new ArrayHelper(app);

        // Container 3 is slot index 2, which is empty, so tapping it opens the add-app/make-folder
        // popup.
        HomeFragment.app_container_3.performClick();
        Launcher.click(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.add_app));
        Dialog picker = ShadowDialog.getLatestDialog();
        Launcher.idle(100);
        Launcher.click(picker.findViewById(R.id.recyler_view), "Chrome");
        Launcher.idle(400);
        // Slots filled from the picker carry a trailing //user handle, unlike the entries first
        // run writes.
        assertEquals("TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main//" + Process.myUserHandle(), lists.getArray("home_array_new").get(2));

        HomeFragment.app_container_4.performClick();
        // Make folder on the empty index 3 stores TAG_FOLDER// with a generated name, which is
        // later read back by splitting on //.
        Launcher.click(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.make_folder));
        Launcher.idle(100);
        String folder = lists.getArray("home_array_new").get(3);
        assertTrue(folder, folder.startsWith("TAG_FOLDER//"));

        Launcher.longPress(HomeFragment.app_container_1);
        // Dropping slot 1 on slot 2 swaps indices 0 and 1, so WhatsApp and Chrome trade places.
        Launcher.drop(HomeFragment.app_container_1, HomeFragment.app_container_2);
        Launcher.idle(100);
        assertEquals("TAG_APP//com.whatsapp//com.whatsapp.Main", lists.getArray("home_array_new").get(1));
        assertEquals("TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main", lists.getArray("home_array_new").get(0));

        Launcher.longPress(HomeFragment.app_container_2);
        // Dropping an app on a folder slot appends it to that folder's list and leaves the source
        // slot empty.
        Launcher.drop(HomeFragment.app_container_2, HomeFragment.app_container_4);
        Launcher.idle(100);
        assertEquals(Arrays.asList("TAG_APP//com.whatsapp//com.whatsapp.Main"), lists.getArray(folder.split("//")[1]));
        assertEquals("TAG_EMPTY//TAG_EMPTY", lists.getArray("home_array_new").get(1));

        // The current latest dialog is captured first so that dialogAfterWork can wait for a newer
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        Launcher.longPress(HomeFragment.app_container_1);
        // Dropping on split_settings_icon opens the slot's bottom sheet, whose surface is expected
        // to be near black, with luminance below 0.1.
        Launcher.drop(HomeFragment.app_container_1, main.findViewById(R.id.split_settings_icon));
        Dialog sheet = Launcher.dialogAfterWork(before);
        MaterialShapeDrawable surface = (MaterialShapeDrawable) sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet).getBackground();
        assertTrue(ColorUtils.calculateLuminance(surface.getFillColor().getDefaultColor()) < 0.1);
        // Remove turns slot index 0 back into TAG_EMPTY//TAG_EMPTY.
        Launcher.click(sheet.getWindow().getDecorView(), app.getString(R.string.remove_str));
        Launcher.idle(100);
        assertEquals("TAG_EMPTY//TAG_EMPTY", lists.getArray("home_array_new").get(0));
    }

    static FolderFragment openFolder(MainActivity main, View slot) {
        slot.performClick();
        Launcher.idle(700);
        // The opened folder is the fragment in folder_container; the 700 ms idle comes before it
        // is looked up, and the result is null if none is there.
        return (FolderFragment) main.getSupportFragmentManager().findFragmentById(R.id.folder_container);
    }

    @Test
    public void foldersLaunchReorderTakeCollectionsRemoveAndClose() throws Exception {
        // With Photos also installed, first run puts both Chrome and Photos into firstfolder;
        // Instagram comes in later through the social collection.
        Launcher.install("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity", "Photos");
        Launcher.install("com.instagram.android", "com.instagram.android.activity.MainTabActivity", "Instagram");
        MainActivity main = Launcher.home().get();
        ArrayHelper lists = new ArrayHelper(app);
        String chrome = "TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main";
        String photos = "TAG_APP//com.google.android.apps.photos//com.google.android.apps.photos.home.HomeActivity";
        assertEquals(Arrays.asList(chrome, photos), lists.getArray("firstfolder"));

        FolderFragment folder = openFolder(main, HomeFragment.app_container_15);
        ViewGroup items = folder.getView().findViewById(R.id.folder_container);
        assertEquals(2, items.getChildCount());
        Launcher.longPress(items.getChildAt(0));
        // Dragging the first item onto the second swaps them in the firstfolder list as well as on
        // screen.
        Launcher.drop(items.getChildAt(0), items.getChildAt(1));
        assertEquals(Arrays.asList(photos, chrome), lists.getArray("firstfolder"));

        folder.getView().findViewById(R.id.imgOptions).performClick();
        Launcher.click(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.add_collection));
        Launcher.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.category_social));
        // Polls up to 50 times at 20 ms each, roughly one second, until the collection has added a
        // third entry; Instagram goes in at the front.
        for (int i = 0; i < 50 && lists.getArray("firstfolder").size() < 3; i++) {
            Thread.sleep(20);
            Launcher.idle(20);
        }
        assertEquals(Arrays.asList("TAG_APP//com.instagram.android//com.instagram.android.activity.MainTabActivity", photos, chrome), lists.getArray("firstfolder"));

        Dialog before = ShadowDialog.getLatestDialog();
        Launcher.longPress(items.getChildAt(1));
        // Index 1 is Photos at this point; dropping it on the view tagged FOLDER_APP_SETTINGS
        // opens its sheet, and Remove takes it out of the list.
        Launcher.drop(items.getChildAt(1), folder.getView().findViewWithTag("FOLDER_APP_SETTINGS"));
        Launcher.click(Launcher.dialogAfterWork(before).getWindow().getDecorView(), app.getString(R.string.remove_str));
        Launcher.idle(100);
        assertEquals(Arrays.asList("TAG_APP//com.instagram.android//com.instagram.android.activity.MainTabActivity", chrome), lists.getArray("firstfolder"));

        main.onBackPressed();
        // The back press closes the folder; the 1500 ms idle comes before the lookup that expects
        // no folder fragment.
        Launcher.idle(1500);
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.folder_container));

        folder = openFolder(main, HomeFragment.app_container_15);
        // Tapping rootView, outside the items, also closes the folder.
        folder.getView().findViewById(R.id.rootView).performClick();
        Launcher.idle(100);
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.folder_container));

        folder = openFolder(main, HomeFragment.app_container_15);
        shadowOf(app).clearNextStartedActivities();
        // A swipe across an item launches nothing and leaves the folder open.
        View swiped = ((ViewGroup) folder.getView().findViewById(R.id.folder_container)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // Down, move and up events 55 px apart horizontally make a swipe rather than a tap.
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 60, 5, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 60, 5, 0));
        Launcher.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.folder_container) != null);
        // A plain tap on the same item launches Chrome and closes the folder.
        Launcher.tap(((ViewGroup) folder.getView().findViewById(R.id.folder_container)).getChildAt(1));
        Launcher.idle(100);
        assertEquals("com.android.chrome/com.google.android.apps.chrome.Main", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.folder_container));
    }

    @Test
    public void utilityIconsToggleTheTorchAndOpenTheirScreensAndTheJarvisIconOpensAssistantOrDiy() throws Exception {
        // The flash feature and camera "0" are registered so that util_icon_1 has a torch to
        // switch on and off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity main = Launcher.home().get();

        Launcher.press(HomeFragment.util_icon_1);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        Launcher.press(HomeFragment.util_icon_1);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        shadowOf(app).clearNextStartedActivities();
        // util_icon_2 opens the dialer, util_icon_4 the media widget, and util_icon_3 adds a
        // FeedWrapper tagged feed_wrapper inside HomeFragment.
        Launcher.press(HomeFragment.util_icon_2);
        assertEquals(DialerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Launcher.press(HomeFragment.util_icon_4);
        assertEquals(MediaWidgetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Launcher.press(HomeFragment.util_icon_3);
        Launcher.idle(800);
        assertTrue(Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("feed_wrapper") instanceof FeedWrapper);

        // A tap on the jarvis icon starts the voice assistant, and a long press adds the DIY
        // fragment tagged diy_mode_frag to the activity.
        HomeFragment.jarvis_icon.performClick();
        assertEquals(JarvisVoiceAssist.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        HomeFragment.jarvis_icon.performLongClick();
        Launcher.idle(800);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("diy_mode_frag") instanceof A_DIYModeFragment);
    }

    @Test
    public void homeTopTextPulseReturnAnimationAndChargingShow() {
        // The text, pulse and return animation preferences are written before the activity is
        // built.
        MyApplication.getPrefs(app).edit().putString("jarvis_home_text", "FRIDAY").apply();
        Constants.setPulseOnOff(app, true);
        Constants.setReturnAnimation(app, 2);
        ActivityController<MainActivity> controller = Launcher.home();
        MainActivity main = controller.get();
        assertTrue(Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("home_top_container") instanceof HomeViewPagerFragment);
        assertEquals("FRIDAY", HomeFragment.jarvis_settings_text.getText().toString());
        assertTrue(((ViewGroup) main.findViewById(R.id.pulse_lay)).getChildAt(0) instanceof PulsatorLayout);

        Launcher.tap(HomeFragment.app_container_1);
        // After a launch, pausing and resuming applies return animation 2, which leaves
        // top_container scaled to 0.7.
        controller.pause().resume();
        assertEquals(0.7f, HomeFragment.top_container.getScaleX(), 0.01f);

        // A charging broadcast sets the static chargingAnimator to animate the jarvis icon; a
        // discharging one sets it back to null and restores the icon's scale to 1.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra("level", 40));
        Launcher.idle(100);
        // Animators under Robolectric finish at their first frame, so the running one is looked at.
        ObjectAnimator breathing = ReflectionHelpers.getStaticField(HomeFragment.class, "chargingAnimator");
        assertEquals(HomeFragment.jarvis_icon, breathing.getTarget());
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra("level", 40));
        Launcher.idle(100);
        assertNull(ReflectionHelpers.getStaticField(HomeFragment.class, "chargingAnimator"));
        assertEquals(1f, HomeFragment.jarvis_icon.getScaleX(), 0.001f);
    }
}
