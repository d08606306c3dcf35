/*
 * Stand-in for the "startup.loader" library, which no registry serves here (see README, stubs/).
 * MainActivity calls it before super.onCreate so that its setup is in place before fragments are
 * restored; this project needs no such setup, so init does nothing.
 */
package startup.loader;

import android.app.Activity;

public class ActivityInitializer {
    private ActivityInitializer() {
    }

    public static void init(Activity activity) {
    }
}
