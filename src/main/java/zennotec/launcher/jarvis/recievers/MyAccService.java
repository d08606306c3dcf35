/*
 * Ignores accessibility events and uses the service only as a vehicle for global actions. A local
 * broadcast receiver maps the "key" extra to one action. Keys are compared case-insensitively, and
 * a key that matches none of the listed words does nothing.
 */
package zennotec.launcher.jarvis.recievers;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Performs global actions (home, recents, back, etc.) requested via the local "do_stuff" broadcast.
 */
public class MyAccService extends AccessibilityService {


    /**
     * Each check below is a separate if, but a key equals at most one of the words, so at most one
     * action runs per broadcast.
     */
    private BroadcastReceiver doRecent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String key = intent.getStringExtra("key");
            // A broadcast without a "key" extra is ignored rather than failing on the comparisons
            // below.
            if (key == null)
            {
                return;
            }
            if (key.equalsIgnoreCase("home"))
            {
                // "home" is handled by launching the home activity instead of a global action;
                // NEW_TASK is required because a service context has no task of its own to start
                // an activity in.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
            if (key.equalsIgnoreCase("recent"))
            {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            }
            if (key.equalsIgnoreCase("back"))
            {
                performGlobalAction(GLOBAL_ACTION_BACK  );

            }

            if(key.equalsIgnoreCase("notification"))
            {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);

            }
            if(key.equalsIgnoreCase("screenshot"))
            {
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);

            }

            if(key.equalsIgnoreCase("power"))
            {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);

            }

            if(key.equalsIgnoreCase("lock"))
            {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);

            }

        }
    };

    /**
     * Left empty on purpose: the service reacts only to the "do_stuff" broadcasts, never to
     * accessibility events.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    protected void onServiceConnected() {
        System.out.println("onServiceConnected");
        // The receiver is registered only once the service is connected, so "do_stuff" broadcasts
        // sent before that are lost; it is unregistered when the service is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doRecent);
        // Because the unregister call above runs first, a repeated onServiceConnected still leaves
        // exactly one registration of doRecent.
        LocalBroadcastManager.getInstance(this).registerReceiver(doRecent, new IntentFilter("do_stuff"));

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches the receiver after the
        // service is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doRecent);
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {

    }

}
