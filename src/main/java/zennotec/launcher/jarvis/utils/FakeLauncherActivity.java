package zennotec.launcher.jarvis.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second, normally disabled HOME activity. SetDefaultLauncher enables it for a moment so the
 * system forgets its saved home app and shows the chooser; started by mistake, it just closes.
 */
public class FakeLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
