/*
 * Robolectric tests of the settings screen and the features around it: each settings box opening
 * its screen or writing its preference, the app lock and hidden-apps gate in AppLockerPass, the
 * prime purchase flow, the package-change receiver, push messages turned into notifications, and
 * the prompts MainActivity shows on resume. setUp installs one app, Beta, and puts it in the first
 * home slot, so taps on app_container_1 and the package-removal check have a known target.
 * tearDown refunds prime so each test starts unpaid whatever the one before it bought.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.PaidUser;
import com.google.firebase.messaging.RemoteMessage;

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

import java.util.List;

import zennotec.launcher.jarvis.diyfragments.WallpaperActivity;
import zennotec.launcher.jarvis.settings.LockedAppsActivity;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.settings.ThemeActivity;
import zennotec.launcher.jarvis.utils.AppLockerPass;
import zennotec.launcher.jarvis.utils.MyFirebaseMessagingService;
import zennotec.launcher.jarvis.utils.PInfo;

/** Settings, app lock, hidden apps, prime, the install listener, push messages and the resume prompts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Launcher.install("com.example.beta", "com.example.beta.Main", "Beta");
        new zennotec.launcher.jarvis.utils.ArrayHelper(app).saveArray("home_array_new", new java.util.ArrayList<>(List.of("TAG_APP//com.example.beta//com.example.beta.Main")));
    }

    @After
    public void tearDown() {
        PaidUser.refund();
    }

    /**
     * Takes the oldest queued start from the screen; it throws a NullPointerException if nothing
     * was started, so each call must follow a click that starts an activity.
     */
    static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpenTheirScreensAndEachChoiceReachesWhereItIsRead() {
        Launcher.home();
        // Each click below starts one activity and started() consumes it, so every assert sees
        // only the intent of the click just before it.
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class).setup().get();
        settings.findViewById(R.id.prime_card).performClick();
        assertEquals(NewBillingPage.class.getName(), started(settings));
        settings.findViewById(R.id.box_customize).performClick();
        assertEquals(ThemeActivity.class.getName(), started(settings));
        settings.findViewById(R.id.wallpaper_container).performClick();
        assertEquals(WallpaperActivity.class.getName(), started(settings));
        settings.findViewById(R.id.box_feature).performClick();
        assertEquals(LockedAppsActivity.class.getName(), started(settings));
        settings.findViewById(R.id.other_box).performClick();
        Intent hidden = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppLockerPass.OPEN_HIDDEN_APPS, hidden.getStringExtra("package_name"));
        settings.findViewById(R.id.set_as_def_box).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // For the time, gesture and notification dialogs the preference is written as soon as the
        // option is picked; no confirm button is pressed.
        settings.findViewById(R.id.choose_time).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.time_radio_group)).check(R.id.radio_24);
        Launcher.idle(100);
        assertFalse(Constants.isTime12(app));

        // On save, the new name must reach the home fragment's text view directly, not only
        // storage.
        settings.findViewById(R.id.choose_home_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_jarvis)).setText("FRIDAY");
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        assertEquals("FRIDAY", HomeFragment.jarvis_settings_text.getText().toString());

        settings.findViewById(R.id.box_gesture).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group)).check(R.id.radioButton2);
        assertFalse(Constants.isSwipeDownTOSearch(app));

        settings.findViewById(R.id.notification_lay).performClick();
        ((android.widget.CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.switch_on_off)).setChecked(true);
        assertEquals("on", Constants.isNotification(app));
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        settings.findViewById(R.id.box_search).performClick();
        android.widget.ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking the first entry of the search-choice list turns app search off.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        assertFalse(Constants.isAppSearchEnabled(app));
    }

    /** The packages of the apps the screen started. */
    static List<String> opened(Activity screen) {
        // Drains the screen's start queue, so a later call sees nothing from earlier; intents
        // without an explicit component are left out.
        List<String> packages = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) packages.add(next.getComponent().getPackageName());
        }
        return packages;
    }

    @Test
    public void aLockedAppOpensOnlyAfterTheCredentialAndTheLockedListUnlocksIt() {
        MainActivity main = Launcher.home().get();
        Constants.addApptoLock(app, "com.example.beta");
        // With Beta locked and a secure keyguard, tapping the first home slot must start
        // AppLockerPass instead of Beta.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Launcher.tap(HomeFragment.app_container_1);
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLockerPass.class.getName(), gate.getComponent().getClassName());

        // The same gate intent is replayed twice: a cancelled credential result must finish the
        // gate without starting Beta, and an OK result must start it.
        AppLockerPass refused = Robolectric.buildActivity(AppLockerPass.class, gate).setup().get();
        Intent ask = shadowOf(refused).getNextStartedActivityForResult().intent;
        shadowOf(refused).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertFalse(opened(refused).contains("com.example.beta"));

        AppLockerPass pass = Robolectric.buildActivity(AppLockerPass.class, gate).setup().get();
        ask = shadowOf(pass).getNextStartedActivityForResult().intent;
        shadowOf(pass).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(opened(pass).contains("com.example.beta"));

        // The locked-apps screen also asks for the credential and lists Beta only after RESULT_OK.
        LockedAppsActivity locked = Robolectric.buildActivity(LockedAppsActivity.class).setup().get();
        ask = shadowOf(locked).getNextStartedActivityForResult().intent;
        shadowOf(locked).receiveResult(ask, Activity.RESULT_OK, null);
        Launcher.idle(300);
        ViewGroup list = locked.findViewById(R.id.flow_lay);
        assertTrue(Launcher.withText(list, "Beta") != null);
        View row = Launcher.withText(list, "Beta");
        while (row.getParent() != list) row = (View) row.getParent();
        ViewGroup cells = (ViewGroup) row;
        cells.getChildAt(1).performClick();
        Launcher.idle(500);
        assertTrue(Constants.getLockedList(app).isEmpty());
    }

    @Test
    public void hiddenAppsOpenFromTheDrawerMenuThroughTheGateAndCanBeUnhidden() {
        // Beta is hidden before home is built; the drawer's options popup offers the hidden-apps
        // entry, which starts AppLockerPass with OPEN_HIDDEN_APPS as package_name rather than a
        // real package.
        Constants.addAppTohiddenList(app, "com.example.beta");
        MainActivity main = Launcher.home().get();
        AllAppsFragment.options_image.performClick();
        Launcher.idle(300);
        Launcher.click(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.hidden_apps));
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLockerPass.OPEN_HIDDEN_APPS, gate.getStringExtra("package_name"));

        AppLockerPass hidden = Robolectric.buildActivity(AppLockerPass.class, gate).setup().get();
        ViewGroup list = hidden.findViewById(R.id.flow_lay);
        // Row children as the asserts use them: index 1 holds the app name and index 2 the unhide
        // control.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Beta", ((TextView) row.getChildAt(1)).getText().toString());
        Launcher.idle(100);
        // After a layout pass the row must fit inside the list and the unhide control inside the
        // row, so neither is clipped.
        assertTrue(row.getRight() <= list.getWidth() && row.getChildAt(2).getRight() <= row.getWidth());
        row.performClick();
        assertEquals("com.example.beta", shadowOf(hidden).getNextStartedActivity().getComponent().getPackageName());
        row.getChildAt(2).performClick();
        // Unhiding the only hidden app empties the stored list and makes textView2 visible.
        assertTrue(Constants.getHiddenAppsList(app).isEmpty());
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void primeShowsThePriceNeverSellsUnpaidAndAPurchaseShowsTheSuccessDialogOnce() throws Exception {
        MainActivity main = Launcher.home().get();
        assertFalse(Constants.isItemPurchased(app));
        NewBillingPage billing = Robolectric.buildActivity(NewBillingPage.class).setup().get();
        Launcher.idle(1000);
        TextView buy = billing.findViewById(R.id.purchase_btn);
        // The button must end with the price $4.99, and clicking it without a purchase must leave
        // isItemPurchased false.
        assertTrue(buy.getText().toString(), buy.getText().toString().endsWith("$4.99"));
        buy.performClick();
        Launcher.idle(500);
        assertFalse(Constants.isItemPurchased(app));

        // After 26 increments KEY_CLICK_COUNT_2 reads 0, not 26; with -1 as the default, this also
        // proves the key was written.
        for (int i = 0; i < 26; i++) HomeFragment.incrementAdCounter(main);
        assertEquals(0, MyApplication.getPrefs(app).getInt("KEY_CLICK_COUNT_2", -1));

        // After buyPrime a new MainActivity reports the purchase; with SHOW_PRIME_OWN set, one
        // pause and resume must clear the flag and show the success dialog, so it appears once.
        PaidUser.buyPrime();
        ActivityController<MainActivity> paid = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.idle(500);
        assertTrue(Constants.isItemPurchased(app));
        Constants.SHOW_PRIME_OWN = true;
        paid.pause().resume();
        Launcher.idle(100);
        assertFalse(Constants.SHOW_PRIME_OWN);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    static boolean listed(String pkg) {
        // Iterates a copy, so a list replaced or changed while the reload runs doesn't break the
        // loop.
        for (PInfo info : new java.util.ArrayList<>(AllAppsFragment.allAppsList)) {
            if (info.getPname().equals(pkg)) return true;
        }
        return false;
    }

    @Test
    public void anInstalledOrRemovedPackageReloadsTheLists() {
        MainActivity main = Launcher.home().get();
        Launcher.install("com.example.gamma", "com.example.gamma.Main", "Gamma");
        // The broadcast is sent after Gamma is in the package manager; await then polls listed
        // until Gamma appears.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        Launcher.await(() -> listed("com.example.gamma"));
        assertTrue(listed("com.example.gamma"));

        // Removing Beta, the only app on home, must turn its slot into TAG_EMPTY//TAG_EMPTY in the
        // stored home array.
        shadowOf(app.getPackageManager()).removePackage("com.example.beta");
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        Launcher.idle(100);
        assertEquals("TAG_EMPTY//TAG_EMPTY", new zennotec.launcher.jarvis.utils.ArrayHelper(app).getArray("home_array_new").get(0));
    }

    @Test
    public void aPushMessageBecomesANotificationOnTheJarvisChannelThatOpensTheApp() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle text = new Bundle();
        text.putString("gcm.n.title", "Update");
        text.putString("gcm.n.body", "New themes are here");
        service.onMessageReceived(new RemoteMessage(text));
        Bundle picture = new Bundle();
        picture.putString("gcm.n.title", "Wallpaper");
        picture.putString("gcm.n.body", "A new one");
        picture.putString("gcm.n.image", Constants.BASE_URL + "files/wallpapers/space/galaxy.png");
        service.onMessageReceived(new RemoteMessage(picture));
        // Network work runs up to 20 times until two notifications are posted, since one message
        // carries an image under BASE_URL.
        for (int i = 0; i < 20 && shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() < 2; i++) {
            ClockWeatherTest.network();
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // Each notification must use jarvis_channel and carry a content intent with an
            // explicit component.
            assertEquals("jarvis_channel", n.getChannelId());
            assertNotNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());
        }
        // onNewToken is only called, not checked; the test passes as long as it doesn't throw.
        service.onNewToken("token");
    }

    @Test
    public void onResumeTheLauncherAsksToBecomeDefaultAndLaterToBeRated() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.otherhome";
        other.activityInfo.name = "com.example.otherhome.Home";
        // With another activity registered for the home intent the launcher isn't the sole home,
        // and opening home must then show a dialog.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        ActivityController<MainActivity> main = Launcher.home();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After fifteen pause and resume cycles the latest dialog must be the rating one, holding
        // btn_rate.
        for (int i = 0; i < 15; i++) main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate) != null);
    }
}
