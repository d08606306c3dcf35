/*
 * Shows no screen of its own. onCreate hands the package to the system's uninstall dialog and
 * waits. When that dialog returns, onActivityResult refreshes the launcher's app lists and home
 * icons, then closes the activity.
 */
package zennotec.launcher.jarvis.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import zennotec.launcher.MyBroadcast;

/**
 * Asks the system to uninstall the package in the "package_name" extra, then reloads the app
 * lists when the system's dialog returns.
 */
public class UninstallActivity extends Activity {
    /**
     * The request code lets onActivityResult recognise the return from this dialog.
     */
    private static final int REQUEST_UNINSTALL = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package_name");
        // With no package to remove there is nothing to ask, so the activity closes at once.
        if (packageName == null) {
            finish();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the reload runs whether the user confirmed or cancelled.
        if (requestCode == REQUEST_UNINSTALL) {
            MyBroadcast.reloadAllApps(this);
            MyBroadcast.loadHomeIcon(this);
            finish();
        }
    }
}
