/*
 * Asks the package manager which activity the default home intent resolves to, and compares that
 * activity's package with this app's package.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Whether this launcher is the device's home app.
 */
public class LauncherUtil {
    public static boolean isLauncherDefault(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // When no home app is set as default, the match is null or belongs to another package, so
        // the answer is false.
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }
}
