/*
 * Helps make this app the default home screen. launchHomeOrClearDefaultsDialog asks the package
 * manager which activity answers the HOME intent. If this launcher or nothing is the default, it
 * flips a placeholder launcher component and starts the HOME intent. If another launcher holds the
 * default, it opens the home settings screen, or that launcher's app details page where no home
 * settings screen exists.
 */
package zennotec.launcher.jarvis.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class SetDefaultLauncher {
    public static final String LAUNCHER_PACKAGE = "zennotec.launcher.jarvis";
    public static final String LAUNCHER_CLASS = "zennotec.launcher.jarvis.MainActivity";
    Context activity;

    /**
     * The state is reduced to its ordinal below, so the constant order matters: ordinals 0 and 2
     * take the HOME-intent path, and 1 takes the settings path.
     */
    enum HomeState {
        GEL_IS_DEFAULT,
        OTHER_LAUNCHER_IS_DEFAULT,
        NO_DEFAULT
    }

    public SetDefaultLauncher(Context activity) {
        this.activity = activity;
    }

    /**
     * Two entries match when both the class name and the package name are equal; other ResolveInfo
     * fields are not compared.
     */
    private boolean inResolveInfoList(ResolveInfo resInfo, List<ResolveInfo> resInfoList) {
        for (ResolveInfo loopedResInfo : resInfoList) {
            if (loopedResInfo.activityInfo.name.equals(resInfo.activityInfo.name) &&
                loopedResInfo.activityInfo.packageName.equals(resInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private void setDefLauncher(Context activity) {
        PackageManager pm = activity.getPackageManager();
        ComponentName compName = new ComponentName(activity, FakeLauncherActivity.class);
        // The placeholder component is flipped between enabled and disabled before the HOME intent
        // starts, then reset to its manifest default right after.
        pm.setComponentEnabledSetting(compName, (pm.getComponentEnabledSetting(compName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(selector);
        activity.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    private void showClearDefaultsDialog(ResolveInfo resInfo) {
        resInfo.loadLabel(activity.getPackageManager());
        Intent intent;
        // A device without a home settings screen gets the details page of the current default
        // launcher instead.
        if (activity.getPackageManager().resolveActivity(new Intent("android.settings.HOME_SETTINGS"), 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", resInfo.activityInfo.packageName, null));
        } else {
            intent = new Intent("android.settings.HOME_SETTINGS");
        }
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception ignore) {
            // If neither settings screen can be opened, this falls back to the HOME-intent path.
            setDefLauncher(activity);
        }
    }

    public boolean launchHomeOrClearDefaultsDialog() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        HomeState homeState;
        if (LAUNCHER_PACKAGE.equals(resolveInfo.activityInfo.applicationInfo.packageName) && LAUNCHER_CLASS.equals(resolveInfo.activityInfo.name)) {
            homeState = HomeState.GEL_IS_DEFAULT;
        } else if (resolveInfo == null || resolveInfo.activityInfo == null || !inResolveInfoList(resolveInfo, activity.getPackageManager().queryIntentActivities(intent, 0))) {
            homeState = HomeState.NO_DEFAULT;
        } else {
            homeState = HomeState.OTHER_LAUNCHER_IS_DEFAULT;
        }
        // For example, OTHER_LAUNCHER_IS_DEFAULT has ordinal 1 and is the only state that goes to
        // the settings screen and returns false.
        int i = homeState.ordinal();
        if (i == 0 || i == 2) {
            setDefLauncher(activity);
            return true;
        }
        showClearDefaultsDialog(resolveInfo);
        return false;
    }
}
