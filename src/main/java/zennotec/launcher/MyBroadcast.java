package zennotec.launcher;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The launcher's local broadcasts: each method sends the action whose receiver a screen registers,
 * so a change made on one screen reloads the others.
 */
public class MyBroadcast {

    private static void send(Context context, String action) {
        if (context == null) return;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /** HomeFragment rebuilds its circle, theme and top container. */
    public static void loadHomeIcon(Context context) {
        send(context, "load_home_icons");
    }

    /** AllAppsFragment reloads the installed apps. */
    public static void reloadAllApps(Context context) {
        send(context, "all_apps_load");
    }

    /** AllAppsFragment re-applies the look to the apps it holds. */
    public static void apply_changes_all_apps(Context context) {
        send(context, "apply_changes_all_apps");
    }

    /** WidgetPage re-colours itself. */
    public static void apply_theme_widget_page(Context context) {
        send(context, "apply_theme_widget_page");
    }

    /** GlobalSearchFrag re-colours itself. */
    public static void globalSearchApplyTheme(Context context) {
        send(context, "global_search_apply_theme");
    }

    /** CategoryFragment reloads its categories. */
    public static void reloadCategoryPage(Context context) {
        send(context, "reload_cat");
    }

    /** HomeFragment shows or hides the calendar zoom, as Constants.ZOOM_IN_CALENDAR says. */
    public static void load_zoom_in_calendar(Context context) {
        send(context, "load_zoom_in_calendar");
    }

    /** MainActivity re-applies the swipe-down setting and the wallpaper. */
    public static void mainActivityChanges(Context context) {
        send(context, "main_activity_changes");
    }

    /** MainActivity opens DIY mode when Constants.DIY_MODE_ON is set. */
    public static void start_diy_mode(Context context) {
        send(context, "start_diy");
    }
}
