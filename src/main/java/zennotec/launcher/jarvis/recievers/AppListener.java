package zennotec.launcher.jarvis.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zennotec.launcher.MyBroadcast;

/**
 * Hears packages being added or removed and reloads the app lists; the drawer's reload feeds the
 * search and the categories, and the home circle reloads its slots.
 */
public class AppListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyBroadcast.reloadAllApps(context);
        MyBroadcast.loadHomeIcon(context);
    }
}
