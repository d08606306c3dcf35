/*
 * Drives the launcher's app drawer, the long-press app popup with its settings sheet, and the
 * global search screen under Robolectric. It checks the section lists in PInfo.sections, the
 * visible rows, the intents started and the lists Constants keeps. Each test changes state first,
 * such as profiles, the hidden list, the prime purchase or contacts, and then opens the home
 * activity through the Launcher helper. Views are reached through static fields such as
 * AllAppsFragment.recyler_view, HomeFragment.sliding_layout and GlobalSearchFrag.search_edit. The
 * helpers chain: row finds a drawer row by label, popup long-presses that row, and gearSheet
 * clicks an icon in the popup's header.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PaidUser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LauncherUtil;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.Section;
import zennotec.launcher.jarvis.utils.UninstallActivity;

/** The drawer, the app popup and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The install times 3000, 1000 and 2000 make Beta newest, Zed next and Alpha oldest.
        // Last-installed order is therefore Beta, Zed, Alpha, while name order is Alpha, Beta,
        // Zed, and the sort test depends on that difference.
        Launcher.install("com.example.beta", "com.example.beta.Main", "Beta", 3000L, Process.myUserHandle());
        Launcher.install("com.example.alpha", "com.example.alpha.Main", "Alpha", 1000L, Process.myUserHandle());
        Launcher.install("com.example.zed", "com.example.zed.Main", "Zed", 2000L, Process.myUserHandle());
    }

    /**
     * Keeps the section's own order, so an equality check on the result tests both which apps are
     * in the section and how they are sorted.
     */
    static List<String> names(Section section) {
        List<String> names = new ArrayList<>();
        for (PInfo info : section.getSectionPInfo()) names.add(info.getAppname());
        return names;
    }

    /** The drawer row that shows the label. */
    static View row(String label) {
        View view = Launcher.withText(AllAppsFragment.recyler_view, label);
        while (view.getId() != R.id.single_list) view = (View) view.getParent();
        return view;
    }

    static MainActivity openDrawer() {
        MainActivity main = Launcher.home().get();
        // Expanding the sliding panel is what brings up the drawer; the 500 ms idle comes before
        // any row lookup.
        HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Launcher.idle(500);
        return main;
    }

    @Test
    public void theDrawerListsEveryProfileInSectionsLeavesHiddenOutBadgesAndLaunches() {
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        // Registers profile user 10 under user 0; installing Alpha again for that handle gives a
        // second entry, labelled "Alpha (Clone)", in the same A section right after the first.
        shadowOf(users).addProfile(0, 10, "clone", 0);
        Launcher.install("com.example.alpha", "com.example.alpha.Main", "Alpha", 1000L, UserHandle.of(10));
        // With Zed hidden there is no Z section, so only A and B are left, which is why two
        // sections are expected.
        Constants.addAppTohiddenList(app, "com.example.zed");
        Constants.setNotification(app, true);
        // Notifications are turned on and Beta's package is in the static count list, so Beta's
        // row shows notiIcon while Alpha's stays GONE.
        MyNotificationService.notiCountsList.add("com.example.beta");
        openDrawer();

        assertEquals(2, PInfo.sections.size());
        assertEquals("A", PInfo.sections.get(0).getSectionName());
        assertEquals(List.of("Alpha", "Alpha (Clone)"), names(PInfo.sections.get(0)));
        assertEquals(List.of("Beta"), names(PInfo.sections.get(1)));
        assertEquals(View.VISIBLE, row("Beta").findViewById(R.id.notiIcon).getVisibility());
        assertEquals(View.GONE, row("Alpha").findViewById(R.id.notiIcon).getVisibility());

        Launcher.tap(row("Beta"));
        assertEquals("com.example.beta/com.example.beta.Main", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
        // Empties the static list so Beta's notification mark does not carry into later tests.
        MyNotificationService.notiCountsList.clear();
    }

    @Test
    public void theDrawerTogglesGridAndListAndOrdersByLastInstalled() {
        openDrawer();
        assertTrue(Constants.isGridMode(app));
        // Grid mode is on by default, and a grid cell centres its label; masking with
        // HORIZONTAL_GRAVITY_MASK drops the vertical gravity bits before comparing.
        assertEquals(Gravity.CENTER_HORIZONTAL, ((TextView) row("Beta").findViewById(R.id.app_name)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        AllAppsFragment.list_grid_img.performClick();
        Launcher.idle(300);
        assertFalse(Constants.isGridMode(app));
        // In list mode the label starts at the row's start; the relative mask keeps the relative
        // bit, so START is told apart from LEFT.
        assertEquals(Gravity.START, ((TextView) row("Beta").findViewById(R.id.app_name)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        AllAppsFragment.options_image.performClick();
        Launcher.idle(300);
        // The options image opens a popup window, and the by-last-installed entry is picked from
        // that window's content.
        Launcher.click(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.by_last_installed));
        // Date order puts every app in one section, so polling for a section count of 1 waits
        // until the rebuilt list is in place.
        Launcher.await(() -> PInfo.sections.size() == 1);
        assertFalse(Constants.isAlphaOrDate(app));
        assertEquals(1, PInfo.sections.size());
        assertEquals(List.of("Beta", "Zed", "Alpha"), names(PInfo.sections.get(0)));
    }

    /** The long-press popup of the drawer row with the label. */
    static View popup(String label) {
        // The long press fills the static MyPopUpWindow.popupWindowApp, and its content view is
        // what callers search.
        Launcher.longPress(row(label));
        Launcher.idle(300);
        return MyPopUpWindow.popupWindowApp.getContentView();
    }

    /** The gear sheet the popup's settings icon opens. */
    static View gearSheet(String label) {
        // Relies on layout position: the popup's first child is its header, and the header's
        // fourth child is the settings icon that opens the sheet.
        ViewGroup header = (ViewGroup) ((ViewGroup) popup(label)).getChildAt(0);
        header.getChildAt(3).performClick();
        // The sheet is a dialog, so its decor view is returned for Launcher.click to search by
        // text.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static boolean primeDialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog that contains premium_text is taken as the prime offer.
        return dialog.isShowing() && dialog.findViewById(R.id.premium_text) != null;
    }

    @Test
    public void theAppPopupOffersShortcutsHomeUninstallAndItsSheetEditsAndAsksPrimeToLockOrHide() throws Exception {
        Context beta = app.createPackageContext("com.example.beta", 0);
        // A dynamic shortcut "Compose" is bound to Beta's main activity so that Beta's popup can
        // list it.
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addDynamicShortcut(
                new ShortcutInfo.Builder(beta, "compose").setShortLabel("Compose").setActivity(new ComponentName("com.example.beta", "com.example.beta.Main")).build());
        MainActivity main = openDrawer();
        // Checked up front, so the shortcut assertion below runs with this launcher reported as
        // the default.
        assertTrue(LauncherUtil.isLauncherDefault(main));

        View popup = popup("Beta");
        assertTrue(Launcher.withText(popup, "Compose") != null);
        Launcher.click(popup, app.getString(R.string.add_to_home));
        Launcher.idle(100);
        // Add to home writes home slot index 0 as TAG_APP//package//activity//user handle.
        assertEquals("TAG_APP//com.example.beta//com.example.beta.Main//" + Process.myUserHandle(), new ArrayHelper(app).getArray("home_array_new").get(0));

        // popup() is called again and long-presses the row afresh, instead of reusing the earlier
        // content view.
        Launcher.click(popup("Beta"), app.getString(R.string.uninstall_str));
        Launcher.idle(300);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        // Uninstall is routed through UninstallActivity, with the package passed in the
        // package_name extra.
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals("com.example.beta", uninstall.getStringExtra("package_name"));

        Launcher.click(gearSheet("Beta"), app.getString(R.string.edit_app_icon));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditIconActivity.class.getName(), edit.getComponent().getClassName());
        // The compareString extra is the ComponentName's toString form.
        assertEquals("ComponentInfo{com.example.beta/com.example.beta.Main}", edit.getStringExtra("compareString"));

        // Hide and lock from a free account each bring up the prime dialog, and the hidden and
        // locked lists stay empty.
        Launcher.click(gearSheet("Beta"), app.getString(R.string.hide_app_str));
        assertTrue(primeDialogShows());
        Launcher.click(gearSheet("Beta"), app.getString(R.string.lock_str));
        Launcher.idle(300);
        assertTrue(primeDialogShows());
        assertTrue(Constants.getHiddenAppsList(app).isEmpty());
        assertTrue(Constants.getLockedList(app).isEmpty());
    }

    @Test
    public void aPaidUserLocksAndHidesFromTheSheetAndTheHiddenAppLeavesTheDrawer() throws Exception {
        // Marks the user as paid; refund runs in finally so the following tests start unpaid even
        // if an assertion fails.
        PaidUser.buyPrime();
        try {
            openDrawer();
            assertTrue(Constants.isItemPurchased(app));
            Launcher.click(gearSheet("Beta"), app.getString(R.string.lock_str));
            Launcher.idle(300);
            // Locking stores only the package name, without the activity or user.
            assertEquals(List.of("com.example.beta"), Constants.getLockedList(app));
            Launcher.click(gearSheet("Alpha"), app.getString(R.string.hide_app_str));
            // Hiding Alpha empties section A, so the wait ends once B has become the first
            // section.
            Launcher.await(() -> PInfo.sections.size() == 2 && "B".equals(PInfo.sections.get(0).getSectionName()));
            assertEquals(List.of("com.example.alpha"), Constants.getHiddenAppsList(app));
            // Of A, B and Z, only B and Z remain, and they stay in name order.
            assertEquals(List.of("B", "Z"), List.of(PInfo.sections.get(0).getSectionName(), PInfo.sections.get(1).getSectionName()));
        } finally {
            PaidUser.refund();
        }
    }

    /** Types into the search field and waits out its 150 ms pause. */
    static void type(String text) throws InterruptedException {
        GlobalSearchFrag.search_edit.setText(text);
        // Sleeps twice the search's pause in real time and then idles the looper, so the delayed
        // filtering has run before the caller reads the lists.
        Thread.sleep(300);
        Launcher.idle(100);
    }

    /**
     * Reads only the children the RecyclerView has laid out, not every adapter item, so it shows
     * what is on screen.
     */
    static List<String> shown(RecyclerView list, int textId) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return shown;
    }

    @Test
    public void searchFindsAppsAndContactsAsTypedSendsTheQueryOnAndRemembersWhatWasOpened() throws Exception {
        // Both contacts begin with "B"; Bella Swan, with id 7, comes first in the list, and her
        // launch URI below ends in 7.
        Contacts.install(new Object[]{8L, "Ben Stone", 0, 1, "555-0108"}, new Object[]{7L, "Bella Swan", 1, 9, "555-0107"});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The read permission and the contact-search setting are both in place before search
        // opens.
        Constants.setContactSearchEnabled(app, true);
        MainActivity main = Launcher.home().get();
        HomeFragment.search_text.performClick();
        Launcher.idle(500);
        // The search screen is the fragment tagged top_view in HomeFragment's child fragment
        // manager.
        View search = Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("top_view").getView();
        Thread.sleep(200);
        Launcher.idle(100);

        type("a");
        // With "a", Alpha and Beta are listed and Zed is not, while the contact container stays
        // GONE; "b" then shows both contacts.
        assertEquals(List.of("Alpha", "Beta"), shown(search.findViewById(R.id.apps_recyler_view), R.id.text1));
        assertEquals(View.GONE, search.findViewById(R.id.contact_search_container).getVisibility());
        type("b");
        assertEquals(View.VISIBLE, search.findViewById(R.id.contact_search_container).getVisibility());
        RecyclerView people = search.findViewById(R.id.contacts_recyler_view);
        assertEquals(2, people.getAdapter().getItemCount());
        assertTrue(Launcher.withText(people.getChildAt(0), "Bella Swan") != null);
        // A query of spaces only hides both the app and contact containers.
        type("  ");
        assertEquals(View.GONE, search.findViewById(R.id.apps_search_container).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.contact_search_container).getVisibility());
        type("b");

        // Tapping the first contact starts its contacts URI and adds its id, 7, to the recent
        // contacts list.
        people.getChildAt(0).findViewById(R.id.singlelist).performClick();
        Launcher.idle(200);
        assertEquals("content://com.android.contacts/contacts/7", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(List.of("7"), Constants.getRecentContactList(app));

        // The space and the ampersand come through percent-encoded as %20 and %26 in each URL
        // below.
        type("fish & chips");
        // button_1 opens the maps query, button_2 the store search and button_3 the web search.
        search.findViewById(R.id.button_1).performClick();
        Launcher.idle(200);
        assertEquals("http://maps.google.co.in/maps?q=fish%20%26%20chips", shadowOf(app).getNextStartedActivity().getDataString());
        search.findViewById(R.id.button_2).performClick();
        Launcher.idle(200);
        assertEquals("market://search?q=fish%20%26%20chips", shadowOf(app).getNextStartedActivity().getDataString());
        search.findViewById(R.id.button_3).performClick();
        Launcher.idle(200);
        assertEquals("http://www.google.com/search?q=fish%20%26%20chips", shadowOf(app).getNextStartedActivity().getDataString());
        search.findViewById(R.id.mic_icon).performClick();
        // No assistant handles the mic here, so a toast with the not-available string is shown.
        assertEquals(app.getString(R.string.google_assistant_not_available), ShadowToast.getTextOfLatestToast());

        type("bet");
        // The first result for "bet" is Beta; its mainlay view is tapped to launch it and record
        // it as a recent app.
        Launcher.tap(((RecyclerView) search.findViewById(R.id.apps_recyler_view)).getChildAt(0).findViewById(R.id.mainlay));
        assertEquals("com.example.beta/com.example.beta.Main", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
        // Recent apps are stored as package//activity//user handle, without the TAG_APP prefix.
        assertEquals(List.of("com.example.beta//com.example.beta.Main//" + Process.myUserHandle()), Constants.getRecentAppsList(app));
        Launcher.idle(500);
        HomeFragment.search_text.performClick();
        Launcher.idle(500);
        // When search opens again, the RECENT_FRAG child of top_view lists the app and the contact
        // opened earlier.
        View recent = Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("top_view").getChildFragmentManager().findFragmentByTag("RECENT_FRAG").getView();
        assertTrue(Launcher.withText(recent.findViewById(R.id.recent_apps_lay), "Beta") != null);
        assertTrue(Launcher.withText(recent.findViewById(R.id.recent_contacts_lay), "Bella Swan") != null);
    }
}
