/*
 * Launches an app's activity from the drawer, with checks in a set order: a click sound, then an
 * open app popup is closed instead of launching, then a locked package goes to the passcode
 * screen, then a disabled component is refused. The launch tries LauncherApps first, which can
 * start an activity in another user profile and animate from the tapped view. If that throws, a
 * plain launcher Intent is tried, then the package manager's own launch intent. openHiddenApps
 * reuses the passcode screen with a marker value in place of a package name.
 */
package zennotec.launcher.jarvis.utils;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyPopUpWindow;
import zennotec.launcher.jarvis.R;

public class LaunchApp {

    /**
     * Builds the rectangle from the view's top-left screen position plus its current width and
     * height. For example, a 100 by 120 view at (40, 300) gives Rect(40, 300, 140, 420).
     */
    private static Rect getViewBounds(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static void launcheActivity(Context context, String packageName, String componentName, UserHandle userHandle, View appView) {
        Log.e("launch_app", packageName + "  " + componentName);

        Constants.clickSoundEffect(context);

        // A tap while the popup is showing only closes it, so the same tap never also launches the
        // app.
        if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
            MyPopUpWindow.hidePopUpView();
            return;
        }

        // Locked packages are never launched from here; the passcode screen receives the package
        // name instead.
        if (Constants.getLockedList(context).contains(packageName)) {
            whereToGo(context, packageName);
            return;
        }

        // Fallback to personal user if missing
        if (userHandle == null) {
            userHandle = android.os.Process.myUserHandle();
        }

        ComponentName cn = new ComponentName(packageName, componentName);

        try {
            PackageManager pm = context.getPackageManager();
            // The disabled states are checked before LauncherApps so the user sees the specific
            // "disabled" message rather than the generic failure toast.
            int enabledSetting = pm.getComponentEnabledSetting(cn);
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                Toast.makeText(context, context.getString(R.string.app_is_disabled), Toast.LENGTH_SHORT).show();
                return;
            }

            if (userHandle != null) {
                LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                // The enabled check is made for the given user, so a clone profile's activity is
                // tested in that profile. When it reports false, the method stops with a toast and
                // does not try the Intent fallbacks below.
                if (launcher != null && launcher.isActivityEnabled(cn, userHandle)) {
                    Rect sourceBounds = null;
                    ActivityOptions options = null;
                    if (appView != null) {
                        sourceBounds = getViewBounds(appView);
                        // The reveal grows the new window from the tapped view's full measured
                        // area, starting at its top-left corner.
                        options = ActivityOptions.makeClipRevealAnimation(appView, 0, 0,
                                appView.getMeasuredWidth(), appView.getMeasuredHeight());
                    }
                    // With no view, sourceBounds and options both stay null and the activity
                    // starts without a launch animation.
                    launcher.startMainActivity(cn, userHandle, sourceBounds, options != null ? options.toBundle() : null);
                    return;
                } else {
                    Toast.makeText(context, context.getString(R.string.cannot_launch_this_app), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("LaunchApp", "Failed to launch via LauncherApps: " + e.getMessage());
            // fallback to Intent below
        }

        // fallback regular launch
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setComponent(cn);
            // NEW_TASK lets the start work from a context that is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(i);
        } catch (Exception e) {
            // final fallback to package manager launch intent
            try {
                // Reached only when the explicit component Intent throws; the package's own
                // launcher entry is used instead of the given class name.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                } else {
                    Toast.makeText(context, context.getString(R.string.cannot_launch_this_app), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.e("LaunchApp", "Fallback launch failed: " + ex.getMessage());
            }
        }
    }

    public static void openHiddenApps(Context context) {
        whereToGo(context, "open_hidden_apps");
    }

    /**
     * The "package_name" extra carries either a real package name or the "open_hidden_apps"
     * marker. Unlike the fallback launch above, this Intent sets no NEW_TASK flag.
     */
    private static void whereToGo(Context context, String what) {
        Intent intent = new Intent(context, AppLockerPass.class);
        intent.putExtra("package_name", what);
        context.startActivity(intent);
    }
}
