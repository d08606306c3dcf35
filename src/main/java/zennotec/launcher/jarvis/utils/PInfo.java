/*
 * Holds one launchable activity for the app drawer and builds the drawer's whole app list.
 * getPackages runs loadApps on a one-off background thread. loadApps walks every user profile and
 * each launcher activity of every installed package, picks an icon according to the display
 * settings, drops hidden packages and sorts the result. A task posted to the main thread then
 * copies the list into AllAppsFragment's static lists, groups it into sections, refreshes the
 * adapter, shows the list and broadcasts that apps changed. isAppReady is false from getPackages
 * until that task finishes.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PInfo {

    /**
     * Rebuilt on the main thread on every load and copied into AllAppsFragment.sectionArrayList
     * for the drawer.
     */
    public static ArrayList<Section> sections = new ArrayList<>();
    public static boolean isAppReady = false;
    /**
     * The profile this activity belongs to; launching needs it together with pname and launchName.
     */
    public UserHandle userHandle;
    private Drawable icon;
    private Date installDate;
    private boolean isSelected;
    /**
     * appname is the shown label, pname the package name and launchName the activity class name.
     */
    private String appname = "", pname = "";
    private String launchName = "";

    private void loadApps(Context context) {
        // Load preferences
        boolean textOnlyMode = Constants.isTextOnlyMode(context);
        boolean isSync = Constants.isIconSyncMode(context);
        int tintColor = Constants.getAppsTintColor(context);

        ArrayList<PInfo> tmpApps = new ArrayList<>();
        String iconpack = Constants.getIconPackStr(context);
        LauncherApps launcherApps =
                (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserManager userManager =
                (UserManager) context.getSystemService(Context.USER_SERVICE);

        if (launcherApps == null || userManager == null) {
            Log.e("PInfo", "LauncherApps or UserManager not available");
            return;
        }

        ArrayList<String> hiddenApps = Constants.getHiddenAppsList(context);

        // Loop over all profiles
        for (UserHandle profile : userManager.getUserProfiles()) {
            try {
                // A package may have several launcher activities, and each one becomes its own
                // entry.
                for (String packageName : Constants.getInstalledPackages(context, profile)) {
                    try {
                        // Failures are caught per package and per profile, so a faulty package or
                        // profile only loses its own entries.
                        for (LauncherActivityInfo appInfo : launcherApps.getActivityList(packageName, profile)) {
                            PInfo app = new PInfo();
                            app.appname = appInfo.getLabel().toString();
                            app.pname = appInfo.getComponentName().getPackageName();
                            app.launchName = appInfo.getComponentName().getClassName();

                            // Icon source depends on text-only and icon sync modes
                            if (textOnlyMode) {
                                app.icon = null;
                            } else if (isSync) {
                                // In sync mode the icon is a tinted one requested from
                                // IconTintUtils at size 96, ignoring the icon pack.
                                app.icon = IconTintUtils.getTintedAppIcon(context, app.pname, 96, tintColor);
                            } else {
                                app.icon = Constants.getAppIcon(context, app.pname, app.launchName, iconpack, profile);
                            }

                            app.installDate = new Date(appInfo.getFirstInstallTime());
                            app.userHandle = profile;

                            // Apps from any profile other than the running one get a " (Clone)"
                            // label suffix and a badged icon.
                            if (!profile.equals(android.os.Process.myUserHandle())) {
                                app.appname += " (Clone)";
                                app.icon = Constants.addCloneBadge(context, app.icon);
                            }

                            // Hidden packages are filtered by package name after being built, so
                            // one entry hides that package in every profile.
                            if (!hiddenApps.contains(app.pname)) {
                                tmpApps.add(app);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("PInfo", "Error getting activities for package " + packageName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("PInfo", "Error getting apps for profile " + profile, e);
            }
        }

        // Sort alphabetically, or newest install first when the drawer is set to last installed
        boolean alphabetic = Constants.isAlphaOrDate(context);
        if (alphabetic) {
            // The compare ignores case, so "apple" sorts before "Banana".
            Collections.sort(tmpApps, Comparator.comparing(PInfo::getAppname, String::compareToIgnoreCase));
        } else {
            // Reversing the date order puts the most recently installed app first.
            Collections.sort(tmpApps, Comparator.comparing(PInfo::getInstallDate).reversed());
        }

        // Update UI safely on main thread
        View mainLayRef = AllAppsFragment.mainLay;
        View prLayRef = AllAppsFragment.pr_lay;

        if (mainLayRef == null) {
            Log.w("PInfo", "mainLay is null, aborting UI update");
            return;
        }

        // Lists are cleared and refilled on the UI thread so adapters never see a half-filled
        // list. The post goes to the main looper: one to mainLay from this thread is lost when
        // mainLay is attached at that moment.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (AllAppsFragment.allAppsList != null) {
                    AllAppsFragment.allAppsList.clear();
                    AllAppsFragment.allAppsList.addAll(tmpApps);
                }

                sections.clear();
                // Section letters are the upper-cased first characters of the labels, made unique
                // by the set and then sorted. An empty label adds no letter.
                HashSet<String> alphabet = new HashSet<>();
                for (PInfo pInfo : tmpApps) {
                    if (!pInfo.getAppname().isEmpty()) {
                        alphabet.add(pInfo.getAppname().substring(0, 1).toUpperCase());
                    }
                }
                ArrayList<String> alphabetList = new ArrayList<>(alphabet);
                Collections.sort(alphabetList);
                // By last installed, the drawer is one section in install order.
                if (!alphabetic) {
                    // Emptying the letter list skips the loop below, so the single install-order
                    // section holds every app.
                    alphabetList.clear();
                    sections.add(new Section(context.getString(R.string.by_last_installed), tmpApps));
                }

                for (String alphabetKey : alphabetList) {
                    ArrayList<PInfo> thisSection = new ArrayList<>();
                    for (PInfo pInfo : tmpApps) {
                        // Either case of the letter matches, so "zoom" and "Zoom" both go to
                        // section "Z".
                        if (pInfo.getAppname().startsWith(alphabetKey) || pInfo.getAppname().startsWith(alphabetKey.toLowerCase())) {
                            thisSection.add(pInfo);
                        }
                    }
                    // Each section keeps the apps in the sorted order of tmpApps.
                    sections.add(new Section(alphabetKey, thisSection));
                }

                if (AllAppsFragment.sectionArrayList != null) {
                    AllAppsFragment.sectionArrayList.clear();
                    AllAppsFragment.sectionArrayList.addAll(sections);
                }

                if (AllAppsFragment.sectionRecyclerAdapter != null) {
                    AllAppsFragment.sectionRecyclerAdapter.notifyDataSetChanged();
                }

                mainLayRef.setVisibility(View.VISIBLE);
                if (prLayRef != null) prLayRef.setVisibility(View.GONE);

                // Tells the home and search listeners to reload now that the list is complete; the
                // category page is reloaded as well.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("relog_home_top"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("search_apps_update"));
                MyBroadcast.reloadCategoryPage(context);

                // Set only when the whole update ran without an exception; a failure leaves it
                // false.
                isAppReady = true;
                Log.d("AppsLoader", "Loaded apps (main + clone): " + tmpApps.size());
            } catch (Exception e) {
                Log.e("PInfo", "Error updating UI with loaded apps", e);
            }
        });
    }

    public String getAppname() {
        return appname;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public String getLaunchName() {
        return launchName;
    }

    public void getPackages(Context context) {
        isAppReady = false;
        // A new single-thread executor is made per call. shutdown lets the submitted load finish
        // and then ends the thread. The application context is passed so the worker never holds an
        // activity.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> loadApps(context.getApplicationContext()));
        executor.shutdown();
    }

    public String getPname() {
        return pname;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
