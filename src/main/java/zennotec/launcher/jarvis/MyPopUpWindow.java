/*
 * Builds the long-press menus for home-grid slots and app entries, the sort menu of the app list,
 * and a full-screen grid picker that fills a home slot. The home layout is a string list saved
 * through ArrayHelper under "home_array_new", and each entry holds fields joined by "//". Every
 * change to that list is saved back and followed by MyBroadcast.loadHomeIcon so the grid redraws.
 * Floating menus share the one static PopupWindow, and the app menu closes it on a shared timer
 * about three seconds after showing. Option rows come from addItemSettings and are sized as
 * percentages of the screen.
 */
package zennotec.launcher.jarvis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.LauncherUtil;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.UninstallActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPopUpWindow {
    /**
     * The single floating menu in use. Each show method replaces it, and hidePopUpView, row clicks
     * and the auto-hide timer dismiss it. Code that reads it must allow for null, because nothing
     * is shown before the first long press.
     */
    public static PopupWindow popupWindowApp;
    /**
     * The most recent picker from selectHomeApp. It is kept static so that AllAppsAdapter can
     * dismiss it once a choice has been saved.
     */
    private static Dialog addAppsDialog;
    /**
     * Shared lock state of the app whose menu was opened last. showPopApp and lockApp write it,
     * and the settings sheet and the shortcut lookup read it later, so its value follows whichever
     * menu ran last.
     */
    private static boolean isApplocked = false;
    /**
     * Percent of screen width for a row built with lay2 false. On a 1080 px wide screen that is 55
     * * 1080 / 100 = 594 px.
     */
    public static int widht = 55;
    /**
     * Percent of screen height for one option row. The popups also multiply it by their child
     * count to get their own height, so a popup is exactly as tall as its rows.
     */
    public static int box_height = 6;
    private static boolean spaceAvailable = false;
    private static Runnable autoHideRunnable;
    /**
     * Handler on the main looper. The auto-hide runnable is posted and removed only through this
     * handler, so removeCallbacks here cancels it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Uptime in milliseconds of the latest showPopApp. The auto-hide runnable measures its
     * three-second limit from this value, so a fresh show pushes the dismissal back.
     */
    private static long lastShownAtMs = 0L;
    /**
     * Weak reference to the popup the timer should close. A pending runnable therefore does not
     * keep a discarded PopupWindow or its views alive.
     */
    private static java.lang.ref.WeakReference<PopupWindow> currentPopupRef = new java.lang.ref.WeakReference<>(null);

    /**
     * Builds one option row: a square icon followed by a label. lay2 true gives a full-width row
     * for the bottom sheet, and false gives a fixed width for the floating popups. isUninstall
     * turns both the text and the icon red.
     */
    private static LinearLayout addItemSettings(Activity activity, Drawable drawable, int text, boolean isUninstall, boolean lay2) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        Typeface typeface = Constants.getTypeface(activity);

        LinearLayout layout = new LinearLayout(activity);
        // On a 1080x2340 screen a row is 6 * 2340 / 100 = 140 px tall. Its width is either the
        // parent's full width or 594 px. Integer division drops fractions, so rows can come out a
        // pixel shorter than the exact percentage.
        if (lay2)
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (box_height * screenHeight / 100)));
        else
            layout.setLayoutParams(new LinearLayout.LayoutParams((widht * screenWidth / 100), (box_height * screenHeight / 100)));
        layout.setPadding((screenWidth * 3 / 100), 0, (screenWidth * 3 / 100), 0);

        ImageView imageView = new ImageView(activity);
        // The icon is a square of 7% of the screen width, 75 px on a 1080 px wide screen, whatever
        // the drawable's own size.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 7 / 100, (screenWidth * 7 / 100)));
        imageView.setImageDrawable(drawable);

        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((screenWidth * 3 / 100), 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.parseColor("#FBFBFB"));

        layout.addView(imageView);
        layout.addView(textView);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // The red MULTIPLY filter is set on the drawable object returned by ResourcesCompat, not
        // on the ImageView. It runs after the plain text colour so the red replaces the default.
        if (isUninstall) {
            textView.setTextColor(Color.RED);
            imageView.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        return layout;
    }

    /**
     * Closes the shared popup and cancels any pending auto-hide. When no popup was ever created
     * the call does nothing, and a timer that is still pending is then left in place.
     */
    public static void hidePopUpView() {
        if (popupWindowApp != null) {
            if (popupWindowApp.isShowing()) popupWindowApp.dismiss();
            if (autoHideRunnable != null) MAIN.removeCallbacks(autoHideRunnable);
        }
    }

    /**
     * Thin divider for the bottom sheet. Its height is screenWidth / 300, 3 px at 1080 wide, and
     * it has 5% of the width as left and bottom margin, tinted with the accent colour at half
     * strength.
     */
    private static View lineView(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        View view = new View(context);
        view.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth / 300));
        int margin = screenWidth * 5 / 100;
        params.setMargins(margin, 0, 0, margin);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Toggles the lock for one package. A locked package is unlocked at once. Locking needs a
     * purchase, and without one only the prime dialog is shown and the list stays as it was. The
     * static isApplocked records the state found before the toggle.
     */
    private static void lockApp(Context context, String packageName) {
        List<String> lockedList = Constants.getLockedList(context);
        if (lockedList.contains(packageName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }

        if (isApplocked) {
            Constants.unlockApp(context, packageName);
        } else {
            if (!Constants.isItemPurchased(context)){
                Constants.showPrimeDialog(context);
                return;
            }
            Constants.addApptoLock(context, packageName);
        }
    }

    /**
     * Fills the bottom sheet's option list for one home slot and wires the clicks. pos is the
     * index in "home_array_new", pname is the slot's package or a tag, and lname is the launch
     * name passed to the icon editor.
     */
    private static void populateDialogOptions(Activity activity,
                                              BottomSheetDialog dialog,
                                              LinearLayout layout,
                                              int pos, String pname, String lname) {

        // The sheet may be filled after a background load finishes, so the activity can be
        // finishing by then. Returning here leaves the list empty.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return; // activity not in valid state
        }

        List<String> lockedApps = Constants.getLockedList(activity);

        // A local flag, separate from the static isApplocked, read once to choose between the lock
        // and unlock labels.
        boolean isApplocked = lockedApps.contains(pname);

        // All nine rows are built in every case, and the mode below decides which ones join the
        // layout. Listeners are also set on rows that never appear, which is harmless because
        // nobody can tap them.
        LinearLayout changeApp = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.change_app, null),
                R.string.change_app, false, true);

        LinearLayout addToHome = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.add_icon, null),
                R.string.add_app, false, true);

        LinearLayout makeFolder = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.folder_icon_white, null),
                R.string.make_folder, false, true);

        LinearLayout lockApp = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.lock_icon_white, null),
                isApplocked ? R.string.unlock_str : R.string.lock_str, false, true);

        LinearLayout hideApp = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.hide_icon, null),
                R.string.hide_app_str, false, true);

        LinearLayout editIcon = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.edit_app_icon, null),
                R.string.edit_app_icon, false, true);

        LinearLayout infoIcon = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.info_icon, null),
                R.string.app_info, false, true);

        LinearLayout storeIcon = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.baseline_play_arrow_24, null),
                R.string.play_store_str, false, true);

        LinearLayout removeApp = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.cross_icon, null),
                R.string.remove_str, false, true);

        LinearLayout uninstallApp = addItemSettings(
                activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.uninstall_icon_white, null),
                R.string.uninstall_str, true, true);

        // Add views depending on mode
        if (pname.equalsIgnoreCase(Constants.TAG_EMPTY)) {
            // The mode is chosen from pname. An empty slot offers add and make-folder, a folder
            // slot offers remove only, and any other value is treated as an app and gets the full
            // list.
            layout.addView(addToHome);
            layout.addView(makeFolder);
        }else  if (pname.equalsIgnoreCase(Constants.TAG_FOLDER)) {
            layout.addView(removeApp);
        }else {
            layout.addView(changeApp);
            layout.addView(makeFolder);
            layout.addView(lockApp);
            layout.addView(hideApp);
            layout.addView(editIcon);
            layout.addView(storeIcon);
            layout.addView(infoIcon);
            layout.addView(removeApp);
            layout.addView(uninstallApp);
        }

        // Set click listeners
        changeApp.setOnClickListener(view -> {
            // Change-app and add-to-home both open the picker for the same slot index, and the
            // picker writes the chosen app into "home_array_new" at pos.
            selectHomeApp(activity, pos, false);
            dialog.dismiss();
        });

        addToHome.setOnClickListener(view -> {
            selectHomeApp(activity, pos, false);
            dialog.dismiss();
        });

        makeFolder.setOnClickListener(view -> {
            ArrayHelper arrayHelper = new ArrayHelper(activity);
            ArrayList<String> homeAppsName = arrayHelper.getArray("home_array_new");
            // A slot entry splits on "//" into its type and value fields. An entry with no
            // separator gives one field and is left untouched, though the sheet still closes.
            String[] string = homeAppsName.get(pos).split("//");
            if (string.length > 1) {
                String type = string[0];
                // A fresh ten-character key names the folder's own saved list in ArrayHelper, and
                // the slot then points to that key.
                String folderKey = Constants.generateRandomString(10);
                // Only an app slot gets seeded into the new folder, stored as "app//pkg//launch".
                // Other types produce an empty folder.
                if (type.equalsIgnoreCase(Constants.TAG_APP)) {
                    // The app branch reads string[2], so an app entry is taken to hold three
                    // fields. For example "app//com.x//com.x.Main" seeds the folder list with that
                    // same three-field string.
                    String folderItem = Constants.TAG_APP + "//" + string[1] + "//" + string[2];
                    ArrayList<String> folderApps = new ArrayList<>();
                    folderApps.add(folderItem);
                    arrayHelper.saveArray(folderKey, folderApps);
                }
                // Whatever the slot held before, it now becomes the folder type joined with the
                // key by "//". The whole home list is saved and redrawn.
                homeAppsName.set(pos, Constants.TAG_FOLDER + "//" + folderKey);
                arrayHelper.saveArray("home_array_new", homeAppsName);
                MyBroadcast.loadHomeIcon(activity);
            }
            dialog.dismiss();
        });

        lockApp.setOnClickListener(view -> {
            dialog.dismiss();
            lockApp(activity, pname);
        });

        hideApp.setOnClickListener(view -> {
            // Hiding needs a purchase. Without it only the prime dialog appears, and the sheet
            // stays open.
            if(Constants.isItemPurchased(activity)){
                dialog.dismiss();
                Constants.addAppTohiddenList(activity, pname);
                MyBroadcast.reloadAllApps(activity);

                //remove from home screen page if it is present
                ArrayHelper arrayHelper = new ArrayHelper(activity);
                ArrayList<String> homeAppsName = arrayHelper.getArray("home_array_new");
                // Every slot whose second field equals pname, ignoring case, becomes an empty
                // pair. The slot keeps its index, so the other positions on the grid do not shift.
                for (int i=0; i<homeAppsName.size(); i++){
                    String[] string = homeAppsName.get(i).split("//");
                    // Entries without "//" have one field and are skipped, so string[1] is only
                    // read when it exists.
                    if (string.length > 1){ //to avoid array index out of bound exception
                        if (string[1].equalsIgnoreCase(pname)){
                            string[0] = Constants.TAG_EMPTY;
                            string[1] = Constants.TAG_EMPTY;
                            homeAppsName.set(i, string[0]+"//"+string[1]);
                        }
                    }
                }
                arrayHelper.saveArray("home_array_new", homeAppsName);
                MyBroadcast.loadHomeIcon(activity);
            }else {
                Constants.showPrimeDialog(activity);
            }
        });

        editIcon.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, EditIconActivity.class);
            PackageManager pm = activity.getPackageManager();
            String appName;
            try {
                // If the package is gone, the raw package name is used as the editor's title
                // instead of a label.
                ApplicationInfo info = pm.getApplicationInfo(pname, 0);
                appName = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                appName = pname;
            }
            intent.putExtra("appname", appName);
            intent.putExtra("launchname", lname);
            intent.putExtra("packagename", pname);
            // This matches the text form of an Android ComponentName,
            // "ComponentInfo{package/class}", which lets the editor compare it with component
            // strings.
            intent.putExtra("compareString", "ComponentInfo{" + pname + "/" + lname + "}");
            activity.startActivity(intent);
        });

        storeIcon.setOnClickListener(view -> {
            dialog.dismiss();

            try {
                // The market: scheme opens a store app if one is installed. If none can handle it,
                // the web URL is tried next, and a toast is the last resort.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pname));
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pname));
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        infoIcon.setOnClickListener(view -> {
            dialog.dismiss();
            try {
                // Opens the system details page for this package. Devices without that screen fall
                // back to the general app list in settings.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + pname);
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                activity.startActivity(intent);
            }
        });

        removeApp.setOnClickListener(view -> {
            dialog.dismiss();
            ArrayHelper arrayHelper = new ArrayHelper(activity);
            ArrayList<String> homeAppsName = arrayHelper.getArray("home_array_new");
            // The slot is blanked rather than removed, so later indices in "home_array_new" still
            // match their grid positions.
            homeAppsName.set(pos, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            arrayHelper.saveArray("home_array_new", homeAppsName);
            MyBroadcast.loadHomeIcon(activity);
        });

        uninstallApp.setOnClickListener(view -> {
            dialog.dismiss();
            uninstallApp(activity, pname);
        });
    }

    /**
     * Stores the sort choice, true for alphabetic and false for install date, then asks the app
     * list to reload so it takes effect.
     */
    private static void rearrageList(Context context, boolean isAlphabetic) {
        if (isAlphabetic) {
            Constants.setAlphaOrDate(context, true);
        } else {
            Constants.setAlphaOrDate(context, false);
        }
        MyBroadcast.reloadAllApps(context);
    }

    /**
     * Opens a full-screen dialog with a four-column grid of all apps. A tap writes the choice into
     * "home_array_new" at location. bool is passed to the adapter as its quick-settings flag.
     */
    public static void selectHomeApp(Context context, int location, boolean bool) {

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        String get_icontheme = Constants.getIconPackStr(context);
        addAppsDialog = new Dialog(context);
        addAppsDialog.setContentView(R.layout.home_app_select_dialog);
        if (addAppsDialog.getWindow() != null)
            addAppsDialog.getWindow().setLayout(screenWidth, screenHeight);

        RelativeLayout main_container_popup = addAppsDialog.findViewById(R.id.main_container);
        // 1f * 0.1f is 0.1, a faint tint of the accent colour behind the grid.
        main_container_popup.setBackgroundColor(Constants.getSettingsAccentColor(context, 1f * 0.1f));

        TextView select_app = addAppsDialog.findViewById(R.id.select_app);
        select_app.setTypeface(Constants.getTypeface(context));

        IndexFastScrollRecyclerView recyclerView = addAppsDialog.findViewById(R.id.recyler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        // The adapter uses the list already loaded by AllAppsFragment. When that list is null, no
        // adapter is set and the dialog opens with an empty grid.
        if (AllAppsFragment.allAppsList != null) {
            boolean isTextMode = Constants.isTextOnlyMode(context);
            AllAppsAdapter adapter = new AllAppsAdapter(context, AllAppsFragment.allAppsList, get_icontheme, location, bool, isTextMode);
            recyclerView.setAdapter(adapter);
        }
        addAppsDialog.show();
    }

    /**
     * Shows the sort and hidden-apps menu of the app list at the touch point (x, y), relative to
     * the window that holds view.
     */
    public static void showAllAppsPopUp(Activity activity, View view, float x, float y) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        Constants.hideKeyboard(activity);
        LinearLayout linearLayout = new LinearLayout(activity);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Constants.getSettingsAccentColor(activity, 0.08f));
        shape.setCornerRadius(3 * screenWidth / 100);
        shape.setStroke((screenWidth / 400), Color.parseColor("#20efefef"));
        linearLayout.setBackground(shape);

        // Three rows: alphabetic order, order by last installed, and the hidden apps screen.
        LinearLayout linearLayout1 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.atoz, null), R.string.alphabetic_arrange, false, false);
        linearLayout.addView(linearLayout1);

        LinearLayout linearLayout2 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.info_icon, null), R.string.by_last_installed, false, false);
        linearLayout.addView(linearLayout2);

        LinearLayout linearLayout3 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.hide_icon_white, null), R.string.hidden_apps, false, false);
        linearLayout.addView(linearLayout3);

        Drawable drawable1 = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.recent_apps_icon, null);

        // The menu is 45% of the screen wide and three rows tall. At 1080x2340 that is 486 x 420
        // px.
        int width = 45 * screenWidth / 100;
        int height = linearLayout.getChildCount() * (box_height * screenHeight / 100);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowApp != null) popupWindowApp.dismiss();
                LaunchApp.openHiddenApps(activity);
            }
        });

        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reorder runs 100 ms after the tap, which gives the touch time to finish
                // before the popup closes and the list reloads.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) popupWindowApp.dismiss();
                        rearrageList(activity, true);
                    }
                }, 100);
            }
        });

        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) popupWindowApp.dismiss();
                        rearrageList(activity, false);
                    }
                }, 100);
            }
        });

        // With the pivot at the top-left corner, the scale-in below grows from the touch point.
        linearLayout.setPivotX(0);
        linearLayout.setPivotY(0);

        int finalX = (int) x;
        int finalY = (int) y;

        // The right-edge test uses a 40% width. For example, x = 800 on a 1080 px screen gives 800
        // + 432 > 1080, so the menu opens at 368 and its pivot moves to the right.
        if ((x + (40 * screenWidth / 100)) > screenWidth) {
            finalX = (int) (x - (40 * screenWidth / 100));
            linearLayout.setPivotX(screenWidth);
        }

        // If the menu would pass the bottom edge, it opens above the touch point instead, and the
        // pivot moves so it grows upward.
        if ((y + height) > screenHeight) {
            finalY = (int) (y - height);
            linearLayout.setPivotY(screenHeight);
        }

        // Focusable is true here, so a tap outside or the back key closes the menu. This path does
        // not start the auto-hide timer.
        popupWindowApp = new PopupWindow(linearLayout, width, height, true);
        popupWindowApp.showAtLocation(view, Gravity.START | Gravity.TOP, finalX, finalY);

        // The scale starts at zero after showAtLocation, so the menu grows over 300 ms instead of
        // appearing at full size.
        linearLayout.setScaleY(0f);
        linearLayout.setScaleX(0f);
        linearLayout.animate().scaleX(1f).setDuration(300);
        linearLayout.animate().scaleY(1f).setDuration(300);
    }

    /**
     * Shows the bottom-sheet options for a home slot at index pos. Empty and folder slots show at
     * once. App slots first load the label and icon on a worker thread.
     */
    public static void showDragDropDialog(Activity activity, int pos, String pname, String lname) {

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return; // activity not valid
        }

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.pop_up_option);

        ConstraintLayout main_container_popup = dialog.findViewById(R.id.main_container);
        // The layout is expected to contain main_container, because it is used without a null
        // check. The icon, title and option list are checked below before use.
        main_container_popup.setBackgroundColor(Constants.getSettingsAccentColor(activity, 0.08f));

        RoundedImageView icon = dialog.findViewById(R.id.imageView20);
        TextView textTitle = dialog.findViewById(R.id.app_name_text);
        LinearLayout dialogView = dialog.findViewById(R.id.pop_up_option_lay);

        if (icon != null) {
            int pad = screenWidth / 200;
            icon.setPadding(pad, pad, pad, pad);
            icon.setCornerRadius(screenWidth * 4 / 100);
        }

        if (textTitle != null) {
            textTitle.setMaxLines(1);
            textTitle.setEllipsize(TextUtils.TruncateAt.END);
            textTitle.setTypeface(Constants.getTypeface(activity));
            textTitle.setGravity(Gravity.CENTER_VERTICAL);
            textTitle.setTextColor(Color.WHITE);
        }

        // Empty and folder slots have no package to describe, so the header is hidden and the
        // sheet is filled directly on the calling thread.
        if (pname.equalsIgnoreCase(Constants.TAG_EMPTY) || pname.equalsIgnoreCase(Constants.TAG_FOLDER)) {
            if (icon != null) icon.setVisibility(View.GONE);
            if (textTitle != null) textTitle.setVisibility(View.GONE);
            dialog.show();
            populateDialogOptions(activity, dialog, dialogView, pos, pname, lname);
            return;
        }

        // Async background load of app label and icon
        new Thread(() -> {
            // The label and the icon-pack lookup run off the main thread. Only the results go back
            // to the UI through the main looper.
            final String appName;
            final Drawable appIcon;

            try {
                PackageManager pm = activity.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(pname, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(appInfo).toString();
                appIcon = Constants.getAppIcon(activity, pname, lname, Constants.getIconPackStr(activity), null);
            } catch (PackageManager.NameNotFoundException e) {
                // For a missing package the sheet still opens, with the unknown-app title, no icon
                // and the options for pname.
                Log.e("MyPopUpWindow", "Package not found: " + pname, e);
                final String appNameFallback = activity.getString(R.string.unknown_app);

                // Post fallback to UI thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The activity may have closed while the worker ran. Showing a dialog on a
                    // finished activity would fail, so nothing is shown then.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        if (textTitle != null) textTitle.setText(appNameFallback);
                        dialog.show();
                        populateDialogOptions(activity, dialog, dialogView, pos, pname, lname);
                    }
                });
                return;
            }

            // Post to UI thread
            new Handler(Looper.getMainLooper()).post(() -> {
                // The sheet is shown before it is filled. populateDialogOptions then adds rows to
                // a dialog that is already on screen.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (textTitle != null) textTitle.setText(appName);
                    if (icon != null && appIcon != null) icon.setImageDrawable(appIcon);
                    dialog.show();
                    populateDialogOptions(activity, dialog, dialogView, pos, pname, lname);
                }
            });
        }).start();
    }

    /**
     * Shakes view three times, for one second each, until the "pop_up_intro" preference becomes
     * true. That happens when the settings icon in showPopApp is tapped.
     */
    static void showGuideFirstTime(Context context, View anchorView, View view) {
        if (context == null) return;
        if (anchorView == null) return;
        if (view == null) return;

        SharedPreferences prefs = MyApplication.getPrefs(context);
        // The default false means a user who has never opened the settings sheet keeps seeing the
        // shake on every app menu.
        Boolean isFirstTime = prefs.getBoolean("pop_up_intro", false);
        if (!isFirstTime) {
            YoYo.with(Techniques.Shake).repeat(3).duration(1000).playOn(view);
        }
    }

    /**
     * This is the long-press popup for an app. isMainCatMode2 gives a remove-only menu. Otherwise
     * it shows a header, up to four shortcuts and actions. It also schedules auto-hide and
     * restores itemView's visibility.
     */
    public static void showPopApp(Activity activity, View itemView, int loc_pos, float x, float y, String pname, String lname, String handleID, boolean hide_info, boolean recent, boolean isMainCatMode2) {

        // Only isFinishing is checked here. A popup shown on a finishing activity would have no
        // window to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(activity);

        LinearLayout linearLayout = new LinearLayout(activity);

        // This mode lists one remove row. It deletes the entry at loc_pos from "home_array_new"
        // and shifts every later slot down by one.
        if (isMainCatMode2) {

            LinearLayout RemoveLay2 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.cross_icon, null), R.string.remove_str, false, false);
            linearLayout.addView(RemoveLay2);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Constants.getSettingsAccentColor(activity, 0.08f));
            shape.setCornerRadius(3 * screenWidth / 100);
            shape.setStroke((screenWidth / 400), Color.parseColor("#20efefef"));
            linearLayout.setBackground(shape);

            RemoveLay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayHelper arrayHelper = new ArrayHelper(activity);
                    ArrayList<String> mainList = arrayHelper.getArray("home_array_new");
                    // ArrayList.remove(int) removes by index here, not by value, and it throws if
                    // loc_pos is outside the list.
                    mainList.remove(loc_pos);
                    arrayHelper.saveArray("home_array_new", mainList);
                    MyBroadcast.loadHomeIcon(activity);
                    popupWindowApp.dismiss();
                }
            });

            // One row at 60% width. At 1080x2340 the popup is 648 x 140 px.
            int width = 60 * screenWidth / 100;
            int height = linearLayout.getChildCount() * (box_height * screenHeight / 100);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            linearLayout.setPivotX(0);
            linearLayout.setPivotY(0);

            int finalX = (int) x;
            int finalY = (int) y;

            if ((x + (40 * screenWidth / 100)) > screenWidth) {
                finalX = (int) (x - (40 * screenWidth / 100));
                linearLayout.setPivotX(screenWidth);
            }

            if ((y + height) > screenHeight) {
                finalY = (int) (y - height);
                linearLayout.setPivotY(screenHeight);
            }

            // The old popup is closed before the static field is overwritten. Otherwise it would
            // stay on screen with nothing left to dismiss it.
            if (popupWindowApp != null && popupWindowApp.isShowing())
                popupWindowApp.dismiss();

            // Focusable only when the menu is neither for a recent item nor one with info hidden,
            // so only the full app menu takes focus and closes on an outside tap.
            boolean focusable = !recent ? !hide_info : false;
            popupWindowApp = new PopupWindow(linearLayout, width, height, focusable);
            popupWindowApp.showAtLocation(itemView, Gravity.START | Gravity.TOP, finalX, finalY);

            linearLayout.setScaleY(0f);
            linearLayout.setScaleX(0f);
            linearLayout.animate().scaleX(1f).setDuration(300);
            linearLayout.animate().scaleY(1f).setDuration(300);

        } else {

            // Full app menu: a header with the icon, label and action icons, then up to four
            // shortcuts, then the action rows.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Constants.getSettingsAccentColor(activity, 0.08f));
            shape.setCornerRadius(3 * screenWidth / 100);
            shape.setStroke((screenWidth / 400), Color.parseColor("#20efefef"));
            linearLayout.setBackground(shape);

            RelativeLayout relativeLayout = new RelativeLayout(activity);

            // The header is 5% of the screen height, about 117 px at 2340, and is separate from
            // the 6% option rows.
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (5 * screenHeight / 100)));

            View view1 = new View(activity);
            // A thin light line along the header's bottom edge, inset 3% of the width on each
            // side.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth / 300));
            param.setMargins((3 * screenWidth / 100), 0, (3 * screenWidth / 100), 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view1.setLayoutParams(param);
            view1.setLayoutParams(param);
            view1.setBackgroundColor(Color.parseColor("#90fbfbfb"));
            linearLayout.addView(relativeLayout);

            TextView appName = new TextView(activity);
            // The label box is 30% of the width. Its left margin is 5% in text-only mode and 10%
            // otherwise, which clears room for the icon.
            RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams((30 * screenWidth / 100), (5 * screenHeight / 100));
            if (Constants.isTextOnlyMode(activity))
                params11.setMargins((5 * screenWidth / 100), 0, 0, 0);
            else
                params11.setMargins((10 * screenWidth / 100), 0, 0, 0);

            appName.setMaxLines(1);
            appName.setEllipsize(TextUtils.TruncateAt.END);
            appName.setLayoutParams(params11);
            appName.setTypeface(Constants.getTypeface(activity));
            appName.setGravity(Gravity.CENTER_VERTICAL);
            appName.setTextColor(Color.WHITE);

            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pname, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // A package that cannot be found gets "(unknown)" as its label, so the header still
            // appears.
            final String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "(unknown)").toString();
            appName.setText(applicationName);

            RoundedImageView app_icon = new RoundedImageView(activity);

            // In text-only mode the icon is sized 0 x 0, so it takes no space without being
            // removed from the layout.
            if (Constants.isTextOnlyMode(activity)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins((3 * screenWidth / 100), 0, 0, 0);
                app_icon.setLayoutParams(params);
            } else {
                // The icon is 3% of the screen height square, about 70 px at 2340, centred
                // vertically in the header.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((3 * screenHeight / 100), (3 * screenHeight / 100));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins((3 * screenWidth / 100), 0, 0, 0);
                app_icon.setLayoutParams(params);
            }

            app_icon.setPadding(screenWidth / 200, screenWidth / 200, screenWidth / 200, screenWidth / 200);
            app_icon.setCornerRadius(8 * screenWidth / 100);
            app_icon.setImageDrawable(Constants.getAppIcon(activity, pname, lname, Constants.getIconPackStr(activity), null));

            relativeLayout.addView(app_icon);

            // The settings icon sits at the far end of the header. The info icon uses an end
            // margin of 5% of the screen height, which places it just left of the settings icon,
            // because both are 4% of the height wide.
            ImageView arrowIcon = new ImageView(activity);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((4 * screenHeight / 100), (4 * screenHeight / 100));
            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.setMargins(0, 0, (2 * screenWidth / 100), 0);
            arrowIcon.setLayoutParams(params1);
            arrowIcon.setImageResource(R.drawable.baseline_settings_24);
            arrowIcon.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);

            ImageView infoIcon = new ImageView(activity);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((4 * screenHeight / 100), (4 * screenHeight / 100));
            params2.addRule(RelativeLayout.ALIGN_PARENT_END);
            params2.setMargins(0, 0, (5 * screenHeight / 100), 0);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            infoIcon.setLayoutParams(params2);
            infoIcon.setImageResource(R.drawable.baseline_info_24);
            infoIcon.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);

            relativeLayout.addView(appName);
            relativeLayout.addView(view1);
            // When hide_info is true both header icons are left out, yet their listeners are still
            // set below.
            if (!hide_info) {
                relativeLayout.addView(arrowIcon);
                relativeLayout.addView(infoIcon);
            }

            // The lock state is read fresh for this package. It decides whether shortcuts are
            // fetched and which label the settings sheet shows.
            isApplocked = Constants.getLockedList(activity).contains(pname);

            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    if (activity == null) return; // early exit
                    // Saving this flag stops the first-run shake from showGuideFirstTime on later
                    // menus.
                    SharedPreferences prefs = MyApplication.getPrefs(activity);
                    prefs.edit().putBoolean("pop_up_intro", true).apply();

                    final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                    dialog.setContentView(R.layout.pop_up_option);
                    // The sheet is shown before its views are looked up, so findViewById returns
                    // the laid-out children.
                    dialog.show();

                    ConstraintLayout main_container_popup = dialog.findViewById(R.id.main_container);
                    main_container_popup.setBackgroundColor(Constants.getSettingsAccentColor(activity, 0.08f));

                    RoundedImageView app_icon = dialog.findViewById(R.id.imageView20);
                    TextView app_name = dialog.findViewById(R.id.app_name_text);
                    app_icon.setPadding(screenWidth / 200, screenWidth / 200, screenWidth / 200, screenWidth / 200);
                    app_icon.setCornerRadius(4 * screenWidth / 100);
                    app_icon.setImageDrawable(Constants.getAppIcon(activity, pname, lname, Constants.getIconPackStr(activity), null));

                    // Fetch app name
                    PackageManager pm = activity.getPackageManager();
                    // An empty slot shows a generic icon and the select-app text. If the package
                    // lookup fails, the method returns early and the sheet keeps only its header.
                    if (pname.equalsIgnoreCase(Constants.TAG_EMPTY)) {
                        app_icon.setImageResource(R.drawable.baseline_apps_24);
                        app_name.setText(R.string.select_app);
                    } else {
                        String appName;
                        try {
                            // When the package is found, the icon is loaded a second time after
                            // the label. The row list below is built only on this path or for an
                            // empty slot.
                            ApplicationInfo ai = pm.getApplicationInfo(pname, PackageManager.GET_META_DATA);
                            appName = pm.getApplicationLabel(ai).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            app_icon.setImageResource(R.drawable.baseline_apps_24);
                            app_name.setText("unknown");
                            return; // exit early
                        }

                        app_name.setText(appName);
                        app_icon.setImageDrawable(Constants.getAppIcon(activity, pname, lname, Constants.getIconPackStr(activity), null));
                    }

                    app_name.setMaxLines(1);
                    app_name.setEllipsize(TextUtils.TruncateAt.END);
                    app_name.setTypeface(Constants.getTypeface(activity));
                    app_name.setGravity(Gravity.CENTER_VERTICAL);
                    app_name.setTextColor(Color.WHITE);

                    final Drawable drawable1 = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.edit_app_icon, null);

                    LinearLayout lay = dialog.findViewById(R.id.pop_up_option_lay);

                    // Rows in order: edit icon, lock or unlock, hide. A divider follows each one.
                    final LinearLayout lay1 = addItemSettings(activity, drawable1, R.string.edit_app_icon, false, true);
                    lay.addView(lay1);
                    lay.addView(lineView(activity));

                    final LinearLayout lay2;
                    // The label reflects the static lock flag as it stands when the settings icon
                    // is tapped, not the state of the target package when that tap happens.
                    if (isApplocked) {
                        final Drawable drawable2 = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.unlock_icon_white, null);
                        lay2 = addItemSettings(activity, drawable2, R.string.unlock_str, false, true);
                        lay.addView(lay2);
                    } else {
                        final Drawable drawable2 = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.lock_icon_white, null);
                        lay2 = addItemSettings(activity, drawable2, R.string.lock_str, false, true);
                        lay.addView(lay2);
                    }

                    lay.addView(lineView(activity));

                    final Drawable drawable4 = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.hide_icon, null);
                    final LinearLayout lay4 = addItemSettings(activity, drawable4, R.string.hide_app_str, false, true);
                    lay.addView(lay4);
                    lay.addView(lineView(activity));

                    lay1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // The label is read again at click time through the application
                            // context. "(unknown)" is used if the package has gone since the sheet
                            // opened.
                            PackageManager pm = activity.getApplicationContext().getPackageManager();
                            ApplicationInfo ai;
                            try {
                                ai = pm.getApplicationInfo(pname, 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                                ai = null;
                            }
                            final String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "(unknown)").toString();
                            Intent intent = new Intent(activity, EditIconActivity.class);
                            intent.putExtra("appname", applicationName);
                            intent.putExtra("launchname", lname);
                            intent.putExtra("packagename", pname);
                            intent.putExtra("compareString", "ComponentInfo{" + pname + "/" + lname + "}");
                            activity.startActivity(intent);
                        }
                    });
                    // Same hide flow as in populateDialogOptions. It needs a purchase, and each
                    // matching home slot becomes an empty pair at the same index.
                    lay4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(Constants.isItemPurchased(activity)){
                                dialog.dismiss();
                                Constants.addAppTohiddenList(activity, pname);
                                MyBroadcast.reloadAllApps(activity);

                                //remove from home screen page if it is present
                                ArrayHelper arrayHelper = new ArrayHelper(activity);
                                ArrayList<String> homeAppsName = arrayHelper.getArray("home_array_new");
                                // Unlike the bottom-sheet version, this loop reads string[1]
                                // without first checking the field count.
                                for (int i=0; i<homeAppsName.size(); i++){
                                    String[] string = homeAppsName.get(i).split("//");
                                    if (string[1].equalsIgnoreCase(pname)){
                                        string[0] = Constants.TAG_EMPTY;
                                        string[1] = Constants.TAG_EMPTY;
                                        homeAppsName.set(i, string[0]+"//"+string[1]);
                                    }
                                }
                                arrayHelper.saveArray("home_array_new", homeAppsName);
                                MyBroadcast.loadHomeIcon(activity);
                            }else {
                                Constants.showPrimeDialog(activity);
                            }
                        }
                    });

                    lay2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The lock toggle runs 200 ms later, after the tap feedback, and then
                            // closes the sheet.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    lockApp(activity, pname);
                                }
                            }, 200);
                        }
                    });
                    // Once the sheet is set up, the floating popup behind it is closed.
                    MyPopUpWindow.hidePopUpView();
                }
            });

            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the settings page is delayed 200 ms and closes the popup first. The
                    // page falls back to the app list when the details screen is missing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindowApp != null) popupWindowApp.dismiss();
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + pname);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                activity.startActivity(intent);
                            }
                        }
                    }, 200);
                }
            });

            // Decides whether the popup is worth showing. Locked apps skip the lookup and leave
            // the flag false.
            final boolean[] shortCutFound = {false};

            if (!isApplocked) {
                // LauncherApps.getShortcuts is only allowed for the default home app, so the
                // lookup runs only in that case. Otherwise the flag just follows hide_info.
                if (LauncherUtil.isLauncherDefault(activity)) {
                    LauncherApps launcherApps = (LauncherApps) activity.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                    // Set to true before the query, so a failed or denied lookup still shows the
                    // popup.
                    shortCutFound[0] = true;

                    try {
                        List<ShortcutInfo> shortcutList = null;
                        try {
                            // The query covers dynamic, pinned and manifest shortcuts. It runs for
                            // the user that owns the package's uid, which lets the menu find
                            // shortcuts of work-profile apps.
                            shortcutList = launcherApps.getShortcuts(new LauncherApps.ShortcutQuery().setPackage(pname).setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST), UserHandle.getUserHandleForUid(activity.getPackageManager().getPackageUid(pname, PackageManager.GET_META_DATA)));
                            // The flag turns false only for a non-null empty list. A null result
                            // keeps it true.
                            shortCutFound[0] = !(shortcutList != null && shortcutList.isEmpty());
                            if (shortcutList != null && !shortcutList.isEmpty()) {
                                // The list is cut to four entries. For example, six shortcuts lose
                                // indices 4 and 5, and exactly four clears an empty range.
                                if (shortcutList.size() >= 4)
                                    shortcutList.subList(4, shortcutList.size()).clear();

                                for (ShortcutInfo shortcut : shortcutList) {
                                    try {
                                        // Each shortcut's icon is fetched at the screen density.
                                        // If one shortcut fails to load or render, it is logged
                                        // and skipped, and the rest still appear.
                                        Drawable icon = launcherApps.getShortcutIconDrawable(shortcut, activity.getResources().getDisplayMetrics().densityDpi);
                                        LinearLayout optLay = Constants.addItemSettings2(activity, icon, shortcut.getShortLabel() + "");
                                        linearLayout.addView(optLay);

                                        optLay.setOnClickListener(view -> {
                                            try {
                                                // The launch goes through LauncherApps with the
                                                // shortcut's own user. Failures are logged, and the
                                                // popup closes either way.
                                                launcherApps.startShortcut(shortcut.getPackage(), shortcut.getId(), null, null, shortcut.getUserHandle());
                                            } catch (Exception e) {
                                                Log.w("ShortcutLaunch", "Failed to launch shortcut", e);
                                            }
                                            if (popupWindowApp != null) popupWindowApp.dismiss();
                                        });
                                    } catch (Exception e) {
                                        Log.w("ShortcutIcon", "Failed to render shortcut", e);
                                    }
                                }
                            }
                        } catch (SecurityException | PackageManager.NameNotFoundException e) {
                            Log.w("ShortcutAccess", "Permission denied or app not found", e);
                        }
                    } catch (Exception e) {
                        Log.e("ShortcutError", "Unexpected error fetching shortcuts", e);
                    }
                } else if (!hide_info) {
                    // When this is not the default home app, shortcuts cannot be read. The popup
                    // is still shown, for its action rows, as long as info is not hidden.
                    shortCutFound[0] = true;
                }
            }

            boolean show_pop_up = shortCutFound[0];
            // When info is hidden and nothing was found, no popup is created. The auto-hide setup
            // and itemView restore at the end are then skipped too.
            if (!show_pop_up && hide_info) return;

            // Action rows are added only when info is not hidden, so in the hide_info case the
            // popup holds shortcuts alone.
            if (!hide_info) {
                LinearLayout lay2 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.change_app, null), R.string.change_app, false, false);
                if (hide_info) {
                    linearLayout.addView(lay2);
                    lay2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectHomeApp(activity, loc_pos, false);
                            popupWindowApp.dismiss();
                        }
                    });
                }

                // Adds this app to the home screen through Constants.addAppToHome, passing the
                // handle id received by this method.
                LinearLayout lay3 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.home_all_apps_filled, null), R.string.add_to_home, false, false);
                if (!hide_info) {
                    linearLayout.addView(lay3);
                    lay3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Constants.addAppToHome(activity, pname, lname, handleID, false, 0, true);
                        }
                    });
                }

                LinearLayout RemoveLay2 = addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.cross_icon, null), R.string.remove_str, false, false);
                if (hide_info) {
                    linearLayout.addView(RemoveLay2);
                    RemoveLay2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayHelper arrayHelper = new ArrayHelper(activity);
                            ArrayList<String> mainList = arrayHelper.getArray("home_array_new");
                            mainList.remove(loc_pos);
                            arrayHelper.saveArray("home_array_new", mainList);
                            MyBroadcast.loadHomeIcon(activity);
                            popupWindowApp.dismiss();
                        }
                    });
                }

                // For a recent item, unless CategoryFragment.RECENT_APP_LONG_PRESS is set, the
                // remove row deletes the entry at loc_pos from the category list and reloads that
                // page.
                if (recent && !CategoryFragment.RECENT_APP_LONG_PRESS) {
                    linearLayout.addView(RemoveLay2);
                    RemoveLay2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayHelper arrayHelper = new ArrayHelper(activity);
                            // A copy of the stored list is edited so the saved array is rebuilt
                            // from it.
                            ArrayList<String> mainList = new ArrayList<>(arrayHelper.getArray(CategoryFragment.MAIN_CAT_LIST));

                            // The index is checked first. If it is out of range, a toast reports
                            // the failure, and the unchanged list is still saved and the page
                            // reloaded.
                            if (loc_pos >= 0 && loc_pos < mainList.size()) {
                                mainList.remove(loc_pos);
                            } else {
                                Log.w("MyPopUpWindow", "Invalid index " + loc_pos + " for list size " + mainList.size());
                                Toast.makeText(activity, activity.getString(R.string.unable_to_remove_item), Toast.LENGTH_SHORT).show();
                            }

                            arrayHelper.saveArray(CategoryFragment.MAIN_CAT_LIST, mainList);
                            MyBroadcast.reloadCategoryPage(activity);
                            popupWindowApp.dismiss();
                        }
                    });
                }

                final Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.uninstall_icon_white, null);

                // The uninstall row is always last and shown in red.
                LinearLayout uninstallApp1 = addItemSettings(activity, drawable, R.string.uninstall_str, true, false);
                linearLayout.addView(uninstallApp1);

                uninstallApp1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the row background removes any pressed highlight. After 200 ms
                        // the popup closes and UninstallActivity starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uninstallApp1.setBackgroundColor(Color.TRANSPARENT);
                                if (popupWindowApp != null) popupWindowApp.dismiss();
                                uninstallApp(activity, pname);
                            }
                        }, 200);
                    }
                });
            }

            int width = 60 * screenWidth / 100;
            // Height follows the rows actually added. For example, the header, two shortcuts and
            // two actions make 5 rows, and 5 * 140 = 700 px at 2340 high.
            int height = linearLayout.getChildCount() * (box_height * screenHeight / 100);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            linearLayout.setPivotX(0);
            linearLayout.setPivotY(0);

            int finalX = (int) x;
            int finalY = (int) y;

            if ((x + (40 * screenWidth / 100)) > screenWidth) {
                finalX = (int) (x - (40 * screenWidth / 100));
                linearLayout.setPivotX(screenWidth);
            }

            // The gap is 40% of the home icon size, which is a percent of the width. For example,
            // a size of 15 gives 15 * 40 / 100 = 6, and 6 * 1080 / 100 = 64 px.
            int gap = Constants.getHomeAppSize(activity) * 40 / 100;
            gap = gap * screenWidth / 100;

            // The gap keeps the menu clear of the pressed icon. It opens below the touch point
            // plus the gap, or above it minus height and gap when it would run past the bottom.
            if ((y + height) > screenHeight) {
                finalY = (int) (y - height - gap);
                linearLayout.setPivotY(screenHeight);
            } else {
                finalY = (int) (y + gap);
            }

            if (popupWindowApp != null && popupWindowApp.isShowing())
                popupWindowApp.dismiss();

            boolean focusable = !recent ? !hide_info : false;
            popupWindowApp = new PopupWindow(linearLayout, width, height, focusable);
            popupWindowApp.showAtLocation(itemView, Gravity.START | Gravity.TOP, finalX, finalY);

            linearLayout.setScaleY(0f);
            linearLayout.setScaleX(0f);
            linearLayout.animate().scaleX(1f).setDuration(300);
            linearLayout.animate().scaleY(1f).setDuration(300);

            // One second after showing, the settings icon shakes if the user has not opened the
            // settings sheet yet.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideFirstTime(activity, infoIcon, arrowIcon);
                }
            }, 1000);
        }

        // Both drag flags are checked together. itemView is made visible again only when neither
        // page has a drag under way.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    // This runs 300 ms after the menu opens, by which time a drag started from the
                    // same long press will have set its flag.
                    public void run() {
                        if (!HomeFragment.drag_started && !CategoryFragment.drag_started) itemView.setVisibility(View.VISIBLE);
                    }
                }, 300);

        // The timer closes this popup, not a newer one. Each show overwrites the reference, so
        // only the latest popup is tracked.
        currentPopupRef = new java.lang.ref.WeakReference<>(popupWindowApp);
        // A manual dismiss removes the pending runnable, so the timer does not fire for a popup
        // that is already gone.
        popupWindowApp.setOnDismissListener(() -> { if (autoHideRunnable != null) MAIN.removeCallbacks(autoHideRunnable); });

        lastShownAtMs = android.os.SystemClock.uptimeMillis();

        // A single runnable is created once and reused. It reads lastShownAtMs and currentPopupRef
        // when it runs, not when it was created.
        if (autoHideRunnable == null) {
            autoHideRunnable = new Runnable() {
                @Override public void run() {
                    long now = android.os.SystemClock.uptimeMillis();
                    // It first fires at 2000 ms, finds 1000 ms left and posts itself again for
                    // that time, then dismisses at about 3000 ms. A re-show in between moves
                    // lastShownAtMs forward and extends the wait.
                    long remaining = 3000 - (now - lastShownAtMs);
                    if (remaining > 0) { MAIN.postDelayed(this, remaining); return; }
                    PopupWindow pw = currentPopupRef.get();
                    if (pw != null && pw.isShowing()) pw.dismiss();
                }
            };
        }

        // The old callback is removed before posting, so at most one copy of the runnable is ever
        // pending on MAIN.
        MAIN.removeCallbacks(autoHideRunnable);
        MAIN.postDelayed(autoHideRunnable, 2000);
    }

    /**
     * Uninstalling goes through UninstallActivity, which receives the package under the extra
     * "package_name".
     */
    public static void uninstallApp(Context context, String pname) {
        Intent intent = new Intent(context, UninstallActivity.class);
        intent.putExtra("package_name", pname);
        context.startActivity(intent);
    }

    /**
     * Grid adapter for the home-slot picker. Each tap writes one app into "home_array_new" at
     * location. It also indexes sections by the first letter for the fast-scroll bar.
     */
    private static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {
        private List<PInfo> appsInfos;
        private Context context;
        private boolean isTextOnly;
        private int location;
        ArrayHelper arrayHelper;
        Typeface typeface;
        boolean isQuickSettings;
        /**
         * Filled by getSections. getPositionForSection reads it, so getSections must run first or
         * the list is still null.
         */
        private ArrayList<Integer> mSectionPositions;

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String get_icontheme, int loc, boolean isQuickSetting, boolean isTextOnly) {
            this.appsInfos = appsInfos;
            this.context = context;
            this.isTextOnly = isTextOnly;

            this.location = loc;
            arrayHelper = new ArrayHelper(context);
            typeface = Constants.getTypeface(context);
            isQuickSettings = isQuickSetting;
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Maps a section index to the first list position with that letter, as recorded by
            // getSections.
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0, so the index bar does not track the scroll
            // position.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // Sections follow list order and are not sorted. For example, "Alpha", "apple", "Beta"
            // give A at 0 and B at 2, because uppercasing merges "a" into "A".
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            // An empty or null app list gives no sections, and mSectionPositions stays empty.
            if (appsInfos == null || appsInfos.size() <= 0) {
                return new String[0];
            }

            for (int i = 0, size = appsInfos.size(); i < size; i++) {
                // A blank name adds "##" each time, with no duplicate check, so several blank
                // names give several "##" sections.
                if (appsInfos.get(i).getAppname().length() <= 0) {
                    sections.add("##");
                    mSectionPositions.add(i);
                    continue;
                }
                String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                if (!sections.contains(section)) {
                    sections.add(section);
                    mSectionPositions.add(i);
                }
            }
            return sections.toArray(new String[0]);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name;
            public LinearLayout single_list;

            /**
             * The tile size is set once per holder, from screen percentages. Text-only tiles are
             * 22% by 15% of the width, 237 x 162 px at 1080 wide.
             */
            public MyViewHolder(View view) {
                super(view);
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);

                app_name.setTypeface(typeface);
                Constants.setAdaptiveShape(context, app_icon);

                if (isTextOnly) {
                    single_list.setPadding((2 * screenWidth / 100), (1 * screenHeight / 100), (2 * screenWidth / 100), (1 * screenHeight / 100));
                    single_list.setLayoutParams(new ViewGroup.LayoutParams((22 * screenWidth / 100), (15 * screenWidth / 100)));
                } else {
                    single_list.setPadding((2 * screenWidth / 100), (2 * screenHeight / 100), (2 * screenWidth / 100), (2 * screenHeight / 100));
                }
            }
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
            // pname and lname are copied into final locals so the click listener and the delayed
            // runnable can use them.
            final PInfo info = appsInfos.get(listPosition);
            final String pname = info.getPname();
            final String lname = info.getLaunchName();

            holder.app_icon.setImageDrawable(info.getIcon());
            holder.app_name.setText(info.getAppname());

            holder.single_list.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A short press effect: the tile shrinks to 85% over 200 ms and springs back
                    // when that ends.
                    holder.single_list.animate().scaleY(0.85f).scaleX(0.85f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            holder.single_list.animate().scaleY(1f).scaleX(1f);
                        }
                    }).setDuration(200);
                    // The raw "pname//lname" pair is saved into the slot at once. addAppToHome
                    // then runs with this slot index after 250 ms.
                    String value = pname + "//" + lname;
                    ArrayList<String> homeApps1 = arrayHelper.getArray("home_array_new");
                    homeApps1.set(location, value);
                    arrayHelper.saveArray("home_array_new", homeApps1);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The user handle goes as a string, so apps from another profile keep
                            // their owner. The picker closes after the home grid reloads.
                            Constants.addAppToHome(context, pname, lname, info.userHandle + "", true, location, true);
                            MyBroadcast.loadHomeIcon(context);
                            if (addAppsDialog != null && addAppsDialog.isShowing())
                                addAppsDialog.dismiss();
                        }
                    }, 250);
                }
            });

            // Text-only mode hides the icon, centres the label on a themed tile and scales the
            // tile to 90%. This is set on every bind, and nothing here resets it for normal mode.
            if (isTextOnly) {
                holder.app_icon.setVisibility(View.GONE);
                holder.app_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.app_name.setTextColor(Constants.getColor2(context));
                holder.single_list.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
                holder.app_name.setPadding(0, 0, 0, 0);
                holder.single_list.setScaleY(0.9f);
                holder.single_list.setScaleX(0.9f);
                holder.app_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.app_name.setGravity(Gravity.CENTER);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_apps_select_single, parent, false);
            return new MyViewHolder(itemView);
        }
    }
}
