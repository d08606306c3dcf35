/*
 * Shows the launcher's app categories as a grid of category headers and app tiles, all built from
 * one saved string list, plus an optional row of up to five recently installed apps. The list
 * lives in the static categoryApps and is stored through ArrayHelper under MAIN_CAT_LIST. Each
 * header is written as "CAT_NAME//name" and is followed by its apps as
 * "APP_PACK//package##launchName##userHandle//name". Each change to the list rewrites it, saves it
 * and calls loadFragment, which parses the saved copy on a background thread and posts the
 * finished views to flow_lay. A local "reload_cat" broadcast triggers applyChanges, which restyles
 * the header bar, reloads both sections and, on the first run, seeds the music and social
 * categories. The add dialog, the bottom-sheet editor and tile drag-and-drop change the list, and
 * all of them depend on context from onAttach and on w and h from onCreateView.
 */
package zennotec.launcher.jarvis.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyPopUpWindow;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.jarviswidgets.DragLinearLayout;
import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.nex3z.flowlayout.FlowLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CategoryFragment extends Fragment implements View.OnDragListener {

    /**
     * Resource ids given to the icon and label of every tile built by createAppItemView. All tiles
     * share these two ids, so a lookup by id has to start from the tile itself.
     */
    private static final int ID_APP_NAME = R.id.app_name;
    private static final int ID_APP_ICON = R.id.app_icon;
    /**
     * Key under which ArrayHelper stores the category list. Every save and load in this class uses
     * it, so changing it leaves previously saved categories unread.
     */
    public static String MAIN_CAT_LIST = "MAIN_CAT_LIST";
    /**
     * These views are static, so they point at the views of whichever instance ran onCreateView
     * last. applyChanges, loadFragment and loadRecentApps all draw into them.
     */
    public static LinearLayout recentAppsLay;
    public static ImageView create_collection;
    public static FlowLayout flow_lay;
    public static FlowLayout recent_apps;

    /**
     * Set to true by onDrag when a drag starts on any view that has this fragment as its drag
     * listener.
     */
    public static boolean drag_started = false;

    /**
     * Static flag written just before MyPopUpWindow.showPopApp is called. It is true when the
     * press came from a recent-apps tile and false when it came from a category tile.
     */
    public static boolean RECENT_APP_LONG_PRESS = false;
    /**
     * In-memory copy of the saved category list, in display order. Headers are "CAT_NAME//name"
     * and app entries are "APP_PACK//package##launchName##userHandle//name", or the older
     * "APP_PACK//package//name", where the last field names the header the app belongs to. Indices
     * matter: loadFragment gives each tile the index of its entry as view id, and onDrag and
     * addAppsToCCategory use those indices directly.
     */
    private static ArrayList<String> categoryApps = new ArrayList<>();
    /**
     * Entries checked in the app picker. AllAppsAdapter's constructor replaces it with a new list,
     * its checkboxes add or remove entries, and the picker's Save button splices them into
     * categoryApps.
     */
    ArrayList<String> appsToAddList;
    String iconPackStr;
    /**
     * Created in onCreateView. Every save and load of MAIN_CAT_LIST goes through an ArrayHelper
     * bound to the fragment's context.
     */
    ArrayHelper arrayHelper;
    Typeface typeface;
    LinearLayout mainLay;
    RelativeLayout cat_header;
    RelativeLayout mainContainer;
    ImageView top_line_cat;
    String url = "http://apps.example/apps/index.php/app/social_pk";
    /**
     * Localized category names shown to the user. collectionNamesArrayToGet holds the asset file
     * base names at the same indices, so index i in one list must describe the same category as
     * index i in the other.
     */
    public ArrayList<String> collectionNamesArray;
    public ArrayList<String> collectionNamesArrayToGet;
    /**
     * Screen width and height in pixels, read in onCreateView. Nearly every size here is a percent
     * of these, written as n * w / 100 so the integer division comes last; 41 / 100 * w would give
     * 0.
     */
    int w, h;
    String themeName;
    /**
     * Prefixes of the two entry kinds in categoryApps. loadFragment, editCategory and the dialogs
     * compare against them ignoring case.
     */
    String TAG_CAT = "CAT_NAME";
    String TAG_PACK = "APP_PACK";
    /**
     * Tags on category tiles: STILL_VIEW for a tile at rest, DRAG_VIEW for the one being dragged.
     * onDrag only animates when the target carries STILL_VIEW and the dragged view carries
     * DRAG_VIEW, and ACTION_DRAG_ENDED puts a DRAG_VIEW tile back to STILL_VIEW.
     */
    String STILL_VIEW = "CAT_STILL_VIEW";
    String DRAG_VIEW = "CAT_DRAG_VIEW";
    TextView recent_text;
    TextView category_text;
    /**
     * When true, app icons get the shape drawable from Constants as background. It is refreshed
     * from Constants.isAdaptiveIcon at the start of each load.
     */
    boolean isShowAppBack = false;
    private float originalX = 0;
    private float originalY = 0;
    float initialX;
    float initialY;
    Runnable longPressRunnable;
    String pNameGlobal = "";
    String lNameGlobal = "";
    int locationGLobal = 0;
    View viewGlobal = null;
    ScrollView scrollView;
    ImageView edit_cat_button;
    // Handler to handle delayed execution
    Handler touchHandler;
    // Flag to check if long press is triggered
    boolean isLongPressTriggered = false;
    private TranslateAnimation translateAnimation;
    /**
     * Receives the local "reload_cat" broadcast. It is registered in onCreate and unregistered in
     * onDestroy, so it only runs while the fragment exists.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyChanges();
            // The default categories need the app list, which is ready from the first reload
            // PInfo sends.
            if (PInfo.isAppReady) firsTimeAddCat();
        }
    };
    /**
     * Static so the ad delivered to the async load callback outlives the call that requested it.
     * It is cleared when the ad is dismissed, fails to show or fails to load.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Ad unit id passed to InterstitialAd.load.
     */
    private static String J_WID_CAT_INTER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * First drag position seen in ACTION_DRAG_LOCATION. A value of 0 means none is recorded yet,
     * and both a drop and the end of a drag reset it to 0.
     */
    float originalPointX = 0, originalPointY = 0;
    Context context;
    /**
     * Single shared worker for doMainLoadingWork, so category loads run one after another in the
     * order they are queued. It is shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries results from worker threads back to the main thread, where views may be changed.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    int cal = 0;
    HashSet<String> hashSet = new HashSet<>();
    ArrayList<String> tempList = new ArrayList<>();

    /**
     * Requests an interstitial ad and shows it as soon as it loads. Nothing is requested for users
     * who bought the item or when Constants.canShowAd returns false. Load errors are only logged
     * and leave mInterstitialAd null.
     */
    private static void loadInterstitialAdAndShow(Activity activity) {
        if (Constants.isItemPurchased(activity)) return;
        if (!Constants.canShowAd(activity)) return;

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, J_WID_CAT_INTER, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The ad is stored before showAd runs, because showAd reads it from the static
                    // field.
                    mInterstitialAd = interstitialAd;
                    showAd(activity); // Show immediately when loaded
                    Log.d("AdMob", "Interstitial ad loaded");
                    setAdCallbacks();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                    mInterstitialAd = null;
                }
            });
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    /**
     * Attaches full-screen callbacks that drop the static reference once the ad closes or cannot
     * be shown, so a later showAd finds null.
     */
    private static void setAdCallbacks() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial closed");
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AdMob", "Failed to show interstitial: " + adError.getMessage());
                    mInterstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMob", "Interstitial shown");
                }
            });
        }
    }

    /**
     * Shows the stored ad if one is loaded and otherwise only logs. An exception thrown by show is
     * caught and logged.
     */
    private static void showAd(Activity activity) {
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show(activity);
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }

    /**
     * Reads an asset file from the app's assets into a String using the platform default charset.
     * It returns "" if the file cannot be opened or read. Callers split that on "," and get one
     * empty name, which matches no package.
     */
    public String LoadData(String inFile) {
        String contents = "";
        try {
            InputStream stream = context.getAssets().open(inFile);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            contents = new String(buffer);
        } catch (IOException e) {
            // A missing asset leaves the result empty
        }
        return contents;
    }

    /**
     * Rebuilds categoryApps grouped by header. Each header in catNames, in order, is followed by
     * every entry of pack_names whose third "//" field equals that header's name, ignoring case.
     * Example: headers [CAT_NAME//music, CAT_NAME//social] and apps [APP_PACK//a##x##0//social,
     * APP_PACK//b##y##0//music] give [CAT_NAME//music, APP_PACK//b..., CAT_NAME//social,
     * APP_PACK//a...]. An app whose category matches no header is left out.
     */
    void applyCHangeEditCat(ArrayList<String> catNames, ArrayList<String> pack_names) {
        ArrayList<String> newListWithFullNames = new ArrayList<>();
        for (int i = 0; i < catNames.size(); i++) {
            String catName = catNames.get(i);
            String[] catNames_splits = catName.split("//");
            newListWithFullNames.add(catName);
            for (int j = 0; j < pack_names.size(); j++) {
                String packName = pack_names.get(j);
                String[] pack_names_splits = packName.split("//");
                Log.e("splits", pack_names_splits[2] + "   " + catNames_splits[1]);
                if (pack_names_splits[2].equalsIgnoreCase(catNames_splits[1])) {
                    newListWithFullNames.add(packName);
                }
            }
        }
        categoryApps.clear();
        categoryApps.addAll(newListWithFullNames);
        // Saved before redrawing because loadFragment reloads categoryApps from storage rather
        // than using the in-memory list.
        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
        loadFragment();
    }

    /**
     * Seeds one predefined category without a dialog. Only "social" and "music" add anything. They
     * map to indices 0 and 6 of collectionNamesArray, the positions where onCreateView puts those
     * two names.
     */
    void firstTimeLoad(String packSocial, Dialog dialog) {
        ArrayList<String> sdf = new ArrayList<String>();
        sdf.clear();
        String data = LoadData(packSocial + ".txt");
        String[] itemsNumber = data.split(",");
        for (int i = 0; i < itemsNumber.length; i++) {
            sdf.add(itemsNumber[i]);
        }
        // The index selects the display name written into the new entries, so it must stay in step
        // with the order of names in onCreateView.
        if (packSocial.equalsIgnoreCase("social")) {
            doMainLoadingWork(dialog, packSocial, 0);
        } else if (packSocial.equalsIgnoreCase("music")) {
            doMainLoadingWork(dialog, packSocial, 6);
        }
    }

    /**
     * Fills one category from the asset file named catFileName, lowercased, plus ".txt". On the
     * worker thread it keeps each listed package found in the drawer's app list. On the main
     * thread it appends a header and one entry per app to categoryApps, saves, shows a toast,
     * closes dialog2 if it is showing, and redraws. If no listed package matches, only a toast is
     * shown and dialog2 stays open.
     */
    void doMainLoadingWork(Dialog dialog2, String catFileName, int catIndex) {
        // Each load fills its own set, so two loads started together (the first run's music and
        // social) keep their apps apart.
        HashSet<String> hashSet = new HashSet<>();
        if (tempList != null) {
            tempList.clear();
        }
        executor.execute(() -> {
            // Package names listed in the category asset file
            String[] packNames = LoadData(catFileName.toLowerCase() + ".txt").split(",");
            // Each name is trimmed so spaces or line breaks around the commas in the asset file do
            // not stop a match.
            ArrayList<String> trimmedPackNames = new ArrayList<>();
            for (String packName : packNames) {
                trimmedPackNames.add(packName.trim());
            }
            // While the drawer list is still null or empty nothing matches, and the main-thread
            // step shows the no-apps toast.
            if (AllAppsFragment.allAppsList != null && !AllAppsFragment.allAppsList.isEmpty()) {
                for (String packName : trimmedPackNames) {
                    for (PInfo app : AllAppsFragment.allAppsList) {
                        if (app.getPname().equals(packName)) {
                            // Only the first drawer entry with this package is used, because of
                            // the break. The set also drops a repeat when the file lists a package
                            // twice. A null user handle is written as the text "null".
                            hashSet.add(packName + "##" + app.getLaunchName() + "##" + app.userHandle);
                            break;
                        }
                    }
                }
            }
            mainHandler.post(() -> {
                // The fragment may have been detached while the worker ran. In that case nothing
                // is saved or shown.
                if (context == null || !isAdded()) return;

                if (hashSet.isEmpty()) {
                    Toast.makeText(context, R.string.no_apps_found_cat, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Because the apps are copied out of a HashSet, their order inside the category
                // follows the set's iteration order, not the order of the asset file.
                ArrayList<String> foundApps = new ArrayList<>(hashSet);
                ArrayList<String> newEntries = new ArrayList<>();
                // Header and apps get the same lowercased name, which is what applyCHangeEditCat
                // and the remove action in editCategory match on. addCategoryHeader capitalizes
                // the first letter again for display.
                newEntries.add(TAG_CAT + "//" + collectionNamesArray.get(catIndex).toLowerCase());
                for (String app : foundApps) {
                    newEntries.add(TAG_PACK + "//" + app + "//" + collectionNamesArray.get(catIndex).toLowerCase());
                }
                // The new category is appended after all existing ones.
                categoryApps.addAll(newEntries);
                new ArrayHelper(context).saveArray(MAIN_CAT_LIST, categoryApps);
                Toast.makeText(context, context.getString(R.string.category_added), Toast.LENGTH_SHORT).show();
                if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.dismiss();
                }
                loadFragment();
            });
        });
    }

    /**
     * Builds one tile of the add dialog: a row 41% of screen width wide and 15% high, holding a
     * label 30% wide and an add icon 10% by 6%. At w = 1080 that gives a 442 by 162 px row, a 324
     * px label and a 108 by 64 px icon.
     */
    LinearLayout getNamesBlock(String name) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(41 * w / 100, 15 * w / 100);
        linearParams.setMargins(w / 100, w / 100, w / 100, w / 100);
        linearLayout.setLayoutParams(linearParams);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, w / 100, 0, w / 100);
        textView.setLayoutParams(params);
        textView.setTypeface(Constants.getTypeface(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        textView.setText(name);
        textView.setTextColor(Color.parseColor("#fbfbfb"));

        linearLayout.addView(textView);

        ImageView imageView = new ImageView(context);

        imageView.setImageResource(R.drawable.add_icon_cat);
        linearLayout.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
        linearLayout.setElevation(1f);
        imageView.setPadding(w / 100, w / 100, w / 100, w / 100);

        imageView.setLayoutParams(new LinearLayout.LayoutParams(10 * w / 100, 6 * w / 100));
        linearLayout.addView(imageView);


        return linearLayout;
    }

    /**
     * Seeds the music and social categories only while the cat_first_launch preference is still
     * true. The preference is set to false before the loads start, so later "reload_cat"
     * broadcasts, which also call this method, skip the seeding.
     */
    void firsTimeAddCat() {
        SharedPreferences preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("cat_first_launch", true);
        if (isFirstRun) {
            preferences.edit().putBoolean("cat_first_launch", false).apply();
            // Both loads go to the single shared executor, so their worker steps run in order with
            // music queued first.
            firstTimeLoad("music", null);
            firstTimeLoad("social", null);
        }

    }

    /**
     * Makes the view for one category header: a thin transparent spacer above a rounded label with
     * an arrow icon. The label is drawn at 0.8 scale and shows the stored name with its first
     * letter capitalized. Tapping anywhere on the header opens the edit sheet. When the fragment
     * is detached, an empty layout is returned instead.
     */
    View addCategoryHeader(String catHeadername) {
        if (!isAdded() || context == null) {
            return new LinearLayout(context);
        }

        LinearLayout mainLinearLay = new LinearLayout(context);
        LinearLayout.LayoutParams mainLpBlock = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLinearLay.setLayoutParams(mainLpBlock);
        mainLinearLay.setOrientation(LinearLayout.VERTICAL);
        mainLinearLay.setGravity(Gravity.START);

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#00000000"));
        // The spacer is w / 200 high, which is 5 px at w = 1080.
        LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w / 200);
        linp.setMargins(2 * w / 100, 0, 2 * w / 100, 0);
        view.setLayoutParams(linp);
        mainLinearLay.addView(view);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, h / 100, (5 * w / 100), h / 300);
        textView.setLayoutParams(params);
        textView.setPadding(3 * w / 100, w / 100, 3 * w / 100, w / 100);
        textView.setText(capitalizeFirstLetter(catHeadername));
        textView.setGravity(Gravity.START);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_size_text));
        textView.setTextColor(Color.parseColor("#fbfbfb"));
        textView.setShadowLayer(15, 0, 0, Constants.getColor2(context));

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.d_arrow);
        if (drawable != null) {
            // The arrow is 3% of screen width on each side, 32 px at w = 1080.
            // setCompoundDrawables draws with the bounds exactly as set, so they must be set
            // first.
            drawable.setBounds(0, 0, 3 * w / 100, 3 * w / 100); // Set the size of the image
            textView.setCompoundDrawables(drawable, null, null, null); // Set image on the left
        }
        textView.setCompoundDrawablePadding(w / 100);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(w / 100);
        int clr = Constants.manipulateColor(Constants.getColor2(context), 0.1f);
        shape.setColor(clr);
        shape.setStroke(w / 500, Constants.getColor1(context));
        textView.setBackground(shape);


        mainLinearLay.addView(textView);

        textView.setTypeface(Constants.getTypeface(context));
        textView.setScaleX(0.8f);
        textView.setScaleY(0.8f);

        // The click listener is on the whole header block, not just the label, so the spacer area
        // also opens the editor.
        mainLinearLay.setOnClickListener(v -> {
            editCategory(false);
        });

        return mainLinearLay;
    }

    /**
     * Adds one tile for the recent-apps row to the given FlowLayout. The tile is a column 17% of
     * screen width wide, with the icon loaded asynchronously through Constants above a label of at
     * most two lines. In text-only mode the icon holder collapses to 0 by 0 and the column takes
     * the shape background instead. A tap launches the app, and a 500 ms hold opens the app popup.
     */
    void addAppItem(final String pName, String appname, String l_name, FlowLayout linearLayout) {
        int iconSize = Constants.getHomeAppSize(context);
        Log.d("l_name", l_name);
        // Create the main LinearLayout
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                17 * w / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mainLayoutParams.setMargins(w/100,  h/100, w/100, 0);
        mainLayout.setLayoutParams(mainLayoutParams);

        ShapeableImageView appIcon = new ShapeableImageView(context);
        // The icon is a square whose side is the home app size from Constants, taken as a percent
        // of screen width. With a size of 14 and w = 1080, the side is 151 px.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                iconSize * w / 100,
                iconSize * w / 100
        );
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        appIcon.setLayoutParams(rp);
        appIcon.setScaleX(0.8f);
        appIcon.setScaleY(0.8f);
        // No user handle is passed here, unlike category tiles, so the icon is loaded for the
        // package and launch name alone.
        Constants.loadAppIconAsync(context, pName, l_name, iconPackStr, appIcon, null);
        if (isShowAppBack) {
            appIcon.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        }
        Constants.setAdaptiveShape(context, appIcon);

        RelativeLayout firstChildLayout = new RelativeLayout(context);
        firstChildLayout.addView(appIcon);
        mainLayout.addView(firstChildLayout);
        // Adding a TextView to the second child layout

        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                iconSize * w / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(w/100,  w/100, w/100, w/100);
        textView.setText(appname);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#fbfbfb"));
        textView.setTypeface(Constants.getTypeface(context));
        if (Constants.isTextOnlyMode(context)) {
            appIcon.setVisibility(View.GONE);
            firstChildLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            textView.setMaxLines(2);
            textView.setEllipsize(null);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // Larger text
            textView.setTextColor(Constants.getColor2(context));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textView.setBreakStrategy(android.text.Layout.BREAK_STRATEGY_SIMPLE);
            }
            mainLayout.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
            textView.setPadding(2 * w / 100, h / 100, 2 * w / 100, h / 100);
        }
        mainLayout.addView(textView);

        linearLayout.addView(mainLayout);

        Constants.doTextLineCorrection(appname, textView);

        // Taps and long presses are handled by hand so the press can scale the tile and a hold can
        // be told apart from a tap. Every case returns true, so the tile keeps receiving the
        // gesture after ACTION_DOWN.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            private boolean longPressed = false;
            private Runnable longPressRunnable;
            private float initialX, initialY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Reset longPressed flag
                        longPressed = false;
                        Constants.fillColorEffect(context, view);
                        // Save the initial touch position
                        initialX = event.getRawX();
                        initialY = event.getRawY();

                        // Apply the scaling effect when the touch starts
                        view.setScaleX(0.95f);
                        view.setScaleY(0.95f);
                        // Set up the long-press action with a handler
                        longPressRunnable = () -> {
                            // Setting longPressed makes the following ACTION_UP skip the launch,
                            // so a hold does not also open the app.
                            longPressed = true;
                            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); // Add haptic feedback

                            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                            // The recent-apps row sets this to true; tiles built in loadFragment
                            // set it to false before the same popup call.
                            RECENT_APP_LONG_PRESS = true;
                            MyPopUpWindow.showPopApp((Activity) context, view, view.getId(), initialX, initialY, pName, l_name, "", false, true, false);

                        };

                        view.postDelayed(longPressRunnable, 500); // Set the long-press duration
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Calculate the movement distance
                        float deltaX = Math.abs(event.getRawX() - initialX);
                        float deltaY = Math.abs(event.getRawY() - initialY);

                        // Define movement threshold
                        float MOVEMENT_THRESHOLD = 20;
                        // Moving more than 20 px on either axis from the touch-down point only
                        // cancels the pending long press. Lifting the finger afterwards still
                        // counts as a tap and launches the app.
                        if (deltaX > MOVEMENT_THRESHOLD || deltaY > MOVEMENT_THRESHOLD) {
                            // If the movement exceeds the threshold, prevent the long press
                            view.removeCallbacks(longPressRunnable); // Stop long press detection
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Remove any pending long press and revert the scaling
                        view.removeCallbacks(longPressRunnable);
                        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();

                        if (!longPressed) {
                            // Handle quick tap action (short press)
                            LaunchApp.launcheActivity(context, pName, l_name, null, view);
                        }
                        return true;

                    // A cancelled gesture, for example when a parent scroll takes over, drops the
                    // pending long press without launching anything.
                    case MotionEvent.ACTION_CANCEL:
                        // Reset everything if the gesture is cancelled
                        view.removeCallbacks(longPressRunnable);
                        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        return true;
                }

                return true;
            }
        });
    }

    /**
     * Shows or hides the recent-apps row. When the setting is off, the row slides left by a full
     * screen width over 300 ms and is then hidden. When it is on, the label is styled and the row
     * slides back to 0. A one-off worker then picks up to five of the most recently installed apps
     * and rebuilds recent_apps on the main thread.
     */
    void loadRecentApps() {
        isShowAppBack = Constants.isAdaptiveIcon(context);
        // The drawer's list is null until AllAppsFragment has loaded; the loader below then stops.
        List<PInfo> list_recent = AllAppsFragment.allAppsList == null ? null : new ArrayList<>(AllAppsFragment.allAppsList);

        if (!Constants.isShowRecentApps(context)) {
            recentAppsLay.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    recentAppsLay.setVisibility(View.GONE);
                }
            }).translationX(-w).setDuration(300);
            return;
        }

        // Proceed if recent apps should be shown

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are h / 100 above and h / 300 below, which is 24 px and 8 px at h = 2400.
        layoutParams.setMargins(0, h / 100, 5 * w / 100, h / 300);
        recent_text.setLayoutParams(layoutParams);
        recent_text.setPadding(3 * w / 100, w / 100, 3 * w / 100, w / 100);
        recent_text.setGravity(Gravity.START);

        recent_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_size_text));
        recent_text.setTextColor(Color.parseColor("#fbfbfb"));
        recent_text.setScaleX(0.8f);
        recent_text.setScaleY(0.8f);
        int color2 = Constants.getColor2(context);
        recent_text.setShadowLayer(15, 0, 0, color2);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.d_recent);

        if (drawable != null) {
            drawable.setBounds(0, 0, 3 * w / 100, 3 * w / 100);
            recent_text.setCompoundDrawables(drawable, null, null, null);
        }
        recent_text.setCompoundDrawablePadding(w / 100);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(w / 100);
        shape.setColor(Constants.manipulateColor(Constants.getColor2(context), 0.1f));
        shape.setStroke(w / 500, Constants.getColor1(context));
        recent_text.setBackground(shape);
        recent_text.setTypeface(Constants.getTypeface(context));
        // Undoes an earlier slide-out: the row is made visible and animated back to translationX
        // 0.
        recentAppsLay.setVisibility(View.VISIBLE);
        recentAppsLay.animate().translationX(0).setDuration(300);

        // A fresh executor is made per call. The shutdown at the end lets its one queued task
        // finish while accepting no more.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        recent_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCategory(false);
            }
        });

        executor.execute(() -> {
            if (list_recent == null) return;

            // Sorts the private copy, newest install first, so the drawer's own list keeps its
            // order.
            Collections.sort(list_recent, (o1, o2) -> o2.getInstallDate().compareTo(o1.getInstallDate()));
            ArrayList<PInfo> installedAppsCount = new ArrayList<>();
            for (PInfo app : list_recent) {
                // Hidden apps and this launcher's own package are skipped before counting, so five
                // visible apps are taken whenever that many exist.
                if (Constants.getHiddenAppsList(context).contains(app.getPname())) continue;
                if (app.getPname().equals(context.getPackageName())) continue;

                installedAppsCount.add(app);
                if (installedAppsCount.size() >= 5) break;
            }
            handler.post(() -> {
                // The redraw is skipped if the fragment was detached while the worker ran.
                if (!isAdded() || context == null) return;

                // The row is cleared right before adding, so each call replaces its tiles rather
                // than adding to them.
                recent_apps.removeAllViews();
                for (PInfo pInfo : installedAppsCount) {
                    addAppItem(pInfo.getPname(), pInfo.getAppname(), pInfo.getLaunchName(), recent_apps);
                }
            });
        });
        executor.shutdown();
    }

    // ================== LIFECYCLE METHODS ==================

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context stored here is used by nearly every method, including the receiver
        // registration in onCreate, which the lifecycle runs after onAttach.
        this.context = context;
        if (touchHandler == null) {
            touchHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Redraws the category grid from storage. It reloads categoryApps from ArrayHelper, dropping
     * entries that have no "//" or have a blank first or second field. A one-off worker then turns
     * each entry into a header view or an app tile, and the main thread replaces flow_lay's
     * children with them. Uninstalled or hidden apps are skipped but keep their index. Nothing is
     * drawn while AllAppsFragment.allAppsList is null.
     */
    void loadFragment() {
        isShowAppBack = Constants.isAdaptiveIcon(context);
        // This copy of the drawer list, taken on the calling thread, is what the worker searches
        // for launch names.
        List<PInfo> appsListCopy = AllAppsFragment.allAppsList == null ? new ArrayList<>() : new ArrayList<>(AllAppsFragment.allAppsList);

        categoryApps.clear();
        List<String> rawEntries = arrayHelper.getArray(MAIN_CAT_LIST);

        // Reinitialize categoryApps to avoid accumulation from previous calls
        categoryApps = new ArrayList<>();
        if (rawEntries != null) {
            for (String entry : rawEntries) {
                if (entry != null && entry.contains("//")) {
                    String[] parts = entry.split("//");
                    // Examples: "CAT_NAME//" splits to just ["CAT_NAME"] because Java drops
                    // trailing empty strings, and "//social" has a blank first field. Both are
                    // skipped and logged.
                    if (parts.length >= 2 && !parts[0].trim().isEmpty() && !parts[1].trim().isEmpty()) {
                        categoryApps.add(entry);
                    } else {
                        Log.w("CategoryFragment", "Skipped malformed entry: " + entry);
                    }
                } else {
                    Log.w("CategoryFragment", "Skipped invalid entry: " + entry);
                }
            }
        }

        ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The worker reads this snapshot, so later changes to categoryApps do not affect a draw
        // already in progress.
        final List<String> entries = new ArrayList<>(categoryApps);

        backgroundExecutor.execute(() -> {
            if (AllAppsFragment.allAppsList == null) return;

            // The hidden-app list is read once per draw and checked against each package name.
            ArrayList<String> itemsList = Constants.getHiddenAppsList(context);
            ArrayList<View> views = new ArrayList<>();
            // Local copy of the width; every "w" inside this worker refers to it.
            int w = this.w;

            // With no stored entries, the grid is simply cleared.
            if (entries.isEmpty()) {
                mainThreadHandler.post(() -> flow_lay.removeAllViews());
                return;
            }

            // Each view keeps the index i of its entry, not its position among the added views, so
            // ids stay equal to categoryApps indices even when entries are skipped.
            for (int i = 0; i < entries.size(); i++) {
                String[] splits = entries.get(i).split("//");
                String type = splits[0];
                String packageName = splits[1];

                // The middle field decides the format. One part means a header or an older app
                // entry holding only the package. Three parts mean package, launch name and user
                // handle.
                String[] packParts = packageName.split("##");

                if (packParts.length == 1) {
                    // Category header
                    if (type.equalsIgnoreCase(TAG_CAT)) {
                        // The header view is built only while the fragment is attached.
                        if (isAdded() && context != null) {
                            views.add(addCategoryHeader(splits[1])); // Add view to local list
                        }

                    } else if (type.equalsIgnoreCase(TAG_PACK)) {
                        // Uninstalled and hidden packages are left out of the grid but stay in the
                        // saved list.
                        if (!Constants.isPackageExisted(context, packageName)) continue;
                        if (itemsList.contains(packageName)) continue;

                        // Older entries carry no launch name, so it is looked up by package in the
                        // drawer snapshot. It stays "" when the package is not found there.
                        String launchName = "";
                        for (PInfo app : appsListCopy) {
                            if (app.getPname().equals(packageName)) {
                                launchName = app.getLaunchName();
                                break;
                            }
                        }

                        RelativeLayout relativeLayout = new RelativeLayout(context);
                        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));

                        View appItem = createAppItemView(packageName, getAppName(context, packageName), launchName, "");
                        // The view id is the entry's index in categoryApps. onDrag reads it to
                        // know which two entries to swap.
                        relativeLayout.setId(i);
                        relativeLayout.setTag(STILL_VIEW);
                        // Each tile is a drop target for the others; onDrag animates and swaps
                        // them.
                        relativeLayout.setOnDragListener(this);
                        relativeLayout.addView(appItem);

                        views.add(relativeLayout); // Add view to local list

                        String finalLaunchName = launchName;
                        // Same tap and hold handling as in addAppItem, with the same 20 px
                        // threshold and 500 ms delay, except that the hold also starts a drag.
                        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                            private boolean longPressed = false;
                            private Runnable longPressRunnable;
                            private float initialX, initialY;

                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        longPressed = false;
                                        initialX = event.getRawX();
                                        initialY = event.getRawY();
                                        view.setScaleX(0.95f);
                                        view.setScaleY(0.95f);
                                        Constants.fillColorEffect(context, appItem);
                                        longPressRunnable = () -> {
                                            longPressed = true;
                                            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                                            RECENT_APP_LONG_PRESS = false;
                                            MyPopUpWindow.showPopApp((Activity) context, view, view.getId(), initialX, initialY, packageName, finalLaunchName, "", false, true, false);
                                            // The tile itself becomes the drag's local state,
                                            // which onDrag reads back with getLocalState. Hiding
                                            // the tile and tagging it DRAG_VIEW marks it as the
                                            // one in motion until ACTION_DRAG_ENDED restores it.
                                            view.startDragAndDrop(null, new View.DragShadowBuilder(view), view, 0);
                                            view.setVisibility(View.INVISIBLE);
                                            view.setTag(DRAG_VIEW);
                                        };
                                        view.postDelayed(longPressRunnable, 500);
                                        return true;

                                    case MotionEvent.ACTION_MOVE:
                                        float deltaX = Math.abs(event.getRawX() - initialX);
                                        float deltaY = Math.abs(event.getRawY() - initialY);
                                        float MOVEMENT_THRESHOLD = 20;
                                        if (deltaX > MOVEMENT_THRESHOLD || deltaY > MOVEMENT_THRESHOLD) {
                                            view.removeCallbacks(longPressRunnable);
                                        }
                                        return true;

                                    case MotionEvent.ACTION_UP:
                                        view.removeCallbacks(longPressRunnable);
                                        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                                        if (!longPressed) {
                                            LaunchApp.launcheActivity(context, packageName, finalLaunchName, null, view);
                                        }
                                        return true;

                                    case MotionEvent.ACTION_CANCEL:
                                        view.removeCallbacks(longPressRunnable);
                                        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                                        return true;
                                }
                                return true;
                            }
                        });

                        // Notification badge
                        TextView textView = new TextView(context);
                        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                                Constants.getNotificationSize(context) * w / 100,
                                Constants.getNotificationSize(context) * w / 100
                        );
                        // The badge sits to the right of the icon: its left margin is the icon
                        // width minus w / 200. With a home app size of 14 and w = 1080, that is
                        // 151 - 5 = 146 px. The badge starts hidden.
                        textParams.setMargins(((Constants.getHomeAppSize(context) * w / 100) - (w / 200)), 0, 0, 0);
                        textView.setLayoutParams(textParams);
                        textView.setTextSize(11f);
                        textView.setBackground(Constants.getNotificationIcon(context));
                        textView.setTextColor(Color.parseColor("#222222"));
                        textView.setTypeface(Constants.getTypeface(context));
                        textView.setGravity(Gravity.CENTER);
                        relativeLayout.addView(textView);
                        textView.setVisibility(View.GONE);

                        // In text-only mode there is no icon to sit beside, so the badge moves to
                        // the top end corner with w / 100 margins.
                        if (Constants.isTextOnlyMode(context)) {
                            ViewGroup.LayoutParams params = textView.getLayoutParams();
                            if (params instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                relativeParams.setMargins(w / 100, w / 100, w / 100, 0);
                                textView.setLayoutParams(relativeParams);
                            }
                        }
                    }
                } else if (packParts.length == 3) {
                    // The three fields of "package##launchName##userHandle", as written by
                    // doMainLoadingWork and the app picker.
                    String actualPkg = packParts[0];
                    String finalLaunchName = packParts[1];
                    String userHandle = packParts[2];

                    if (!Constants.isPackageExisted(context, actualPkg)) continue;
                    if (itemsList.contains(actualPkg)) continue;

                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    // The stored user handle string is passed along so the icon is loaded for that
                    // user.
                    View appItem = createAppItemView(actualPkg, getAppName(context, actualPkg), finalLaunchName, userHandle);
                    relativeLayout.setId(i);
                    relativeLayout.setTag(STILL_VIEW);
                    relativeLayout.setOnDragListener(this);
                    relativeLayout.addView(appItem);
                    views.add(relativeLayout); // Add view to local list

                    relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                        private boolean longPressed = false;
                        private Runnable longPressRunnable;
                        private float initialX, initialY;

                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    longPressed = false;
                                    initialX = event.getRawX();
                                    initialY = event.getRawY();
                                    view.setScaleX(0.95f);
                                    view.setScaleY(0.95f);
                                    Constants.fillColorEffect(context, appItem);
                                    longPressRunnable = () -> {
                                        longPressed = true;
                                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                                        RECENT_APP_LONG_PRESS = false;
                                        MyPopUpWindow.showPopApp((Activity) context, view, view.getId(), initialX, initialY, actualPkg, finalLaunchName, "", false, true, false);
                                        view.startDragAndDrop(null, new View.DragShadowBuilder(view), view, 0);
                                        view.setVisibility(View.INVISIBLE);
                                        view.setTag(DRAG_VIEW);
                                    };
                                    view.postDelayed(longPressRunnable, 500);
                                    return true;

                                case MotionEvent.ACTION_MOVE:
                                    float deltaX = Math.abs(event.getRawX() - initialX);
                                    float deltaY = Math.abs(event.getRawY() - initialY);
                                    float MOVEMENT_THRESHOLD = 20;
                                    if (deltaX > MOVEMENT_THRESHOLD || deltaY > MOVEMENT_THRESHOLD) {
                                        view.removeCallbacks(longPressRunnable);
                                    }
                                    return true;

                                case MotionEvent.ACTION_UP:
                                    view.removeCallbacks(longPressRunnable);
                                    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                                    if (!longPressed) {
                                        // Unlike the older format, these tiles launch with the
                                        // parsed user handle, so the launch targets the stored
                                        // user.
                                        LaunchApp.launcheActivity(context, actualPkg, finalLaunchName, Constants.parseUserHandle(context, userHandle), view);
                                    }
                                    return true;

                                case MotionEvent.ACTION_CANCEL:
                                    view.removeCallbacks(longPressRunnable);
                                    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                                    return true;
                            }
                            return true;
                        }
                    });

                    // Notification badge
                    TextView textView = new TextView(context);
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                            Constants.getNotificationSize(context) * w / 100,
                            Constants.getNotificationSize(context) * w / 100
                    );
                    textParams.setMargins(((Constants.getHomeAppSize(context) * w / 100) - (w / 200)), 0, 0, 0);
                    textView.setLayoutParams(textParams);
                    textView.setTextSize(11f);
                    textView.setBackground(Constants.getNotificationIcon(context));
                    textView.setTextColor(Color.parseColor("#222222"));
                    textView.setTypeface(Constants.getTypeface(context));
                    textView.setGravity(Gravity.CENTER);
                    relativeLayout.addView(textView);
                    textView.setVisibility(View.GONE);

                    if (Constants.isTextOnlyMode(context)) {
                        ViewGroup.LayoutParams params = textView.getLayoutParams();
                        if (params instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            relativeParams.setMargins(w / 100, w / 100, w / 100, 0);
                            textView.setLayoutParams(relativeParams);
                        }
                    }
                }
            }

            // All views are swapped in one main-thread pass: the old children are removed and the
            // new ones added in a single posted task.
            mainThreadHandler.post(() -> {
                flow_lay.removeAllViews();
                for (View view : views) {
                    flow_lay.addView(view);
                }
            });
        });
        // The task already queued still runs. The executor only stops accepting new work, and its
        // thread ends when the task does.
        backgroundExecutor.shutdown();
    }

    /**
     * Re-reads the look settings, lays out the header bar and its two square buttons, restyles the
     * recent label, then redraws both sections. It returns at once if the fragment is detached or
     * has no context.
     */
    void applyChanges() {
        if (context == null || !isAdded()) return;

        isShowAppBack = Constants.isAdaptiveIcon(context);
        iconPackStr = Constants.getIconPackStr(context);
        typeface = Constants.getTypeface(context);

        themeName = Constants.getTheme(context);

        create_collection.setImageResource(R.drawable.add_icon);
        edit_cat_button.setImageResource(R.drawable.edit_icon);

        category_text.setTextColor(Constants.getColor2(context));
        Constants.addGlowToText(context, category_text, Constants.getColor1(context));

        // The header label is 30% by 14% of screen width and centered, which is 324 by 151 px at w
        // = 1080.
        RelativeLayout.LayoutParams recentTextParams = new RelativeLayout.LayoutParams(30 * w / 100, 14 * w / 100);
        recentTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        category_text.setLayoutParams(recentTextParams);

        // The divider is 88% of the width and h / 300 high, which is 950 by 8 px at w = 1080 and h
        // = 2400.
        RelativeLayout.LayoutParams hr_paray = new RelativeLayout.LayoutParams(88 * w / 100, h / 300);
        hr_paray.addRule(RelativeLayout.CENTER_HORIZONTAL);

        top_line_cat.setLayoutParams(hr_paray);
        hr_paray.setMargins(0, 3 * h / 100, 0, 0);
        top_line_cat.setBackgroundColor(Constants.getColor2(context));
        top_line_cat.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        top_line_cat.setBackgroundColor(Color.parseColor("#00000000"));

        // The edit button is an 11% square, 118 px at w = 1080, at the start of the bar. It is
        // vertically centered with a 5% start margin, and the add button below mirrors it at the
        // end.
        RelativeLayout.LayoutParams add_button_params = new RelativeLayout.LayoutParams(11 * w / 100, 11 * w / 100);
        add_button_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        add_button_params.addRule(RelativeLayout.CENTER_VERTICAL);
        add_button_params.setMargins(5 * w / 100, 0, 0, 0);
        edit_cat_button.setLayoutParams(add_button_params);
        edit_cat_button.setBackground(Constants.getShape4Drawable(context, Constants.getShape4String(context)));
        edit_cat_button.setImageResource(R.drawable.baseline_edit_24);
        edit_cat_button.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);

        // The tint is applied after setImageResource so it reaches the drawable now shown; setting
        // a new image afterwards would drop it.
        edit_cat_button.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);


        RelativeLayout.LayoutParams cat_header_params = new RelativeLayout.LayoutParams(98 * w / 100, 14 * w / 100);
        cat_header_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cat_header.setLayoutParams(cat_header_params);
        cat_header.getBackground().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);


        RelativeLayout.LayoutParams add_button_params_plus = new RelativeLayout.LayoutParams(11 * w / 100, 11 * w / 100);
        add_button_params_plus.addRule(RelativeLayout.ALIGN_PARENT_END);
        add_button_params_plus.addRule(RelativeLayout.CENTER_VERTICAL);
        add_button_params_plus.setMargins(0, 0, 5 * w / 100, 0);
        create_collection.setLayoutParams(add_button_params_plus);
        create_collection.setBackground(Constants.getShape4Drawable(context, Constants.getShape4String(context)));
        create_collection.setImageResource(R.drawable.add_icon_cat);
        create_collection.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        create_collection.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

        LinearLayout.LayoutParams layoutParamsNew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsNew.setMargins(2 * w / 100, 0, 5 * w / 100, 0);
        recent_text.setLayoutParams(layoutParamsNew);
        recent_text.setPadding(2 * w / 100, 2 * w / 100, 2 * w / 100, 2 * w / 100);
        recent_text.setGravity(Gravity.START);

        recent_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size_text));
        recent_text.setTextColor(Color.parseColor("#fbfbfb"));
        // The grid and the recent row each load on their own worker, so either may finish first.
        loadFragment();
        loadRecentApps();

        // This runs before the workers post their views, so it only reaches views already in the
        // tree. The posted tiles set their own typeface.
        setTypefaceAll(mainContainer, typeface);
    }

    /**
     * Inflates the layout, loads categoryApps from storage, reads the screen size, fills the two
     * parallel category name lists and wires the buttons and background gestures. No tiles are
     * added to flow_lay or recent_apps here; loadFragment and loadRecentApps do that when called
     * through applyChanges or the edit actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.category_fragment, container, false);
        // Needs the context set in onAttach.
        arrayHelper = new ArrayHelper(context);
        categoryApps.clear();
        categoryApps = new ArrayList<>(arrayHelper.getArray(MAIN_CAT_LIST));
        scrollView = v.findViewById(R.id.scrollView2);
        iconPackStr = Constants.getIconPackStr(context);
        category_text = v.findViewById(R.id.category_text);
        recentAppsLay = v.findViewById(R.id.recentAppsLay);
        edit_cat_button = v.findViewById(R.id.edit_cat_button);
        cat_header = v.findViewById(R.id.cat_header);
        top_line_cat = v.findViewById(R.id.top_line_cat);
        typeface = Constants.getTypeface(context);

        // Width and height come from the display metrics, so all percent sizes follow the screen,
        // not the container.
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;

        collectionNamesArray = new ArrayList<>();
        collectionNamesArray.add(getString(R.string.category_social));
        collectionNamesArray.add(getString(R.string.category_media));
        collectionNamesArray.add(getString(R.string.category_video));
        collectionNamesArray.add(getString(R.string.category_games));
        collectionNamesArray.add(getString(R.string.category_shopping));
        collectionNamesArray.add(getString(R.string.category_lifestyle));
        collectionNamesArray.add(getString(R.string.category_music));
        collectionNamesArray.add(getString(R.string.category_photos));
        collectionNamesArray.add(getString(R.string.category_productivity));
        collectionNamesArray.add(getString(R.string.category_tools));
        collectionNamesArray.add(getString(R.string.category_buisness));
        collectionNamesArray.add(getString(R.string.category_communication));
        collectionNamesArray.add(getString(R.string.category_entertainment));
        collectionNamesArray.add(getString(R.string.category_transport));
        collectionNamesArray.add(getString(R.string.category_personalization));

        // Asset base names, in the same order as collectionNamesArray. showCollectionDialog
        // lowercases one and strips its spaces to find the file, so "Productivity" reads
        // productivity.txt.
        collectionNamesArrayToGet = new ArrayList<>();
        collectionNamesArrayToGet.add("Social");
        collectionNamesArrayToGet.add("Media");
        collectionNamesArrayToGet.add("Video");
        collectionNamesArrayToGet.add("Games");
        collectionNamesArrayToGet.add("Shopping");
        collectionNamesArrayToGet.add("Lifestyle");
        collectionNamesArrayToGet.add("Music");
        collectionNamesArrayToGet.add("Photos");
        collectionNamesArrayToGet.add("Productivity");
        collectionNamesArrayToGet.add("Tools");
        collectionNamesArrayToGet.add("Business");
        collectionNamesArrayToGet.add("Communication");
        collectionNamesArrayToGet.add("Entertainment");
        collectionNamesArrayToGet.add("Transport");
        collectionNamesArrayToGet.add("Personalization");


        recent_text = v.findViewById(R.id.recent_text);
        create_collection = v.findViewById(R.id.add_image);
        mainLay = v.findViewById(R.id.linearLayout);
        mainContainer = v.findViewById(R.id.mainLay);

        flow_lay = v.findViewById(R.id.flow_lay);
        recent_apps = v.findViewById(R.id.recent_apps);

        // Tapping empty space in either grid closes any open app popup.
        flow_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPopUpWindow.hidePopUpView();
            }
        });
        recent_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPopUpWindow.hidePopUpView();

            }
        });
        // Both containers also listen for drags, so a drag passing over empty space still reaches
        // onDrag.
        flow_lay.setOnDragListener(this);
        recent_apps.setOnDragListener(this);

        create_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Press feedback: the button shrinks to 0.7 over 100 ms, and the end action
                // returns it to 0.8, may request an ad and opens the add dialog.
                create_collection.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constants.isItemPurchased(context)) {
                            if (getActivity() != null) {
                                loadInterstitialAdAndShow(getActivity());
                            }
                        }
                        if (getActivity() != null && isAdded()) {
                            create_collection.animate().scaleX(0.8f).scaleY(0.8f);
                        }
                        // The dialog opens right away. The ad, if one is requested, shows whenever
                        // its load finishes.
                        showCollectionDialog();
                    }
                }).setDuration(100);
            }
        });
        edit_cat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_cat_button.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        edit_cat_button.animate().scaleX(0.8f).scaleY(0.8f);
                        editCategory(false);
                    }
                }).setDuration(100);
            }
        });

        // Gestures on the main layout: a single tap closes the popup, a double tap calls lock(),
        // and a long press opens the settings page.
        final GestureSwipeListenerApps gestureSwipeListenerApps =
                new GestureSwipeListenerApps(context);

        GestureDetector gestureDetector = new GestureDetector(context,
                gestureSwipeListenerApps);

        mainLay.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true keeps the touch stream coming after ACTION_DOWN, which the
                // detector needs in order to recognise double taps and long presses.
                return true;
            }
        });

        return v;
    }

    /**
     * Returns the app's label from PackageManager, or the package name itself when no installed
     * package matches.
     */
    public String getAppName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return (ai != null ? pm.getApplicationLabel(ai) : pkg).toString();
    }

    /**
     * Slides CC back to its own place. All offsets are measured from aa's window position. With aa
     * and BB being the same dragged tile, as onDrag passes them, the start offset is aa minus CC.
     * Example: a dragged tile at x = 100 and a target at x = 300 give a start of -200, so the
     * target starts 200 px to the left and moves to 0 over 200 ms.
     */
    void comeBackToStillView(View aa, View BB, View CC) {
        // Offsets are measured relative to aa; CC slides back from BB's position to its own

        int[] draggedCoord = new int[2];
        BB.getLocationInWindow(draggedCoord);

        int[] originalCoord = new int[2];
        aa.getLocationInWindow(originalCoord);

        int originalStartX = draggedCoord[0] - originalCoord[0];
        int originalStartY = draggedCoord[1] - originalCoord[1];

        int[] destinationCoord = new int[2];
        CC.getLocationInWindow(destinationCoord);

        int[] originalCoord2 = new int[2];
        aa.getLocationInWindow(originalCoord2);

        int destinationX = destinationCoord[0] - originalCoord[0];
        int destinationY = destinationCoord[1] - originalCoord2[1];

        int relativeDestinationX = originalStartX - destinationX;
        int relativeDestinationY = originalStartY - destinationY;

        this.translateAnimation =
                new TranslateAnimation(relativeDestinationX, 0, relativeDestinationY, 0);
        this.translateAnimation.setDuration(200);
        // fillAfter keeps the final frame, which here is the tile's own spot.
        this.translateAnimation.setFillAfter(true);
        CC.startAnimation(this.translateAnimation);
    }

    /**
     * Slides CC onto BB's spot and holds it there. Offsets are window positions measured from aa,
     * and with aa and BB both the dragged tile, the move is aa minus CC. Example: a dragged tile
     * at x = 100 and a target at x = 300 move the target by -200, onto the dragged tile's slot,
     * over 200 ms.
     */
    void gotoDraggedViewLocation(View aa, View BB, View CC) {
        // Offsets are measured relative to aa; CC slides onto BB's position

        int[] originalCoord1 = new int[2];
        BB.getLocationInWindow(originalCoord1);

        int[] originalCoord = new int[2];
        aa.getLocationInWindow(originalCoord);

        int originalStartX = originalCoord1[0] - originalCoord[0];
        int originalStartY = originalCoord1[1] - originalCoord[1];

        int[] destinationCoord1 = new int[2];
        CC.getLocationInWindow(destinationCoord1);

        int[] originalCoord2 = new int[2];
        aa.getLocationInWindow(originalCoord2);

        int destinationX = destinationCoord1[0] - originalCoord[0];
        int destinationY = destinationCoord1[1] - originalCoord2[1];

        int relativeDestinationX = originalStartX - destinationX;
        int relativeDestinationY = originalStartY - destinationY;

        this.translateAnimation = new TranslateAnimation(0, relativeDestinationX, 0, relativeDestinationY);
        this.translateAnimation.setDuration(200);

        this.translateAnimation.setFillEnabled(true);
        // fillAfter keeps the tile drawn at the end position until comeBackToStillView or a redraw
        // replaces it. The view's real layout position does not change.
        this.translateAnimation.setFillAfter(true);
        this.translateAnimation.setFillEnabled(true);

        CC.startAnimation(this.translateAnimation);
    }


    /**
     * Drag listener for every tile and both grids. Entering a tile slides it onto the dragged
     * tile's slot, and exiting slides it back. A drop swaps the two entries in categoryApps, saves
     * and redraws. It returns true for every event, which for ACTION_DRAG_STARTED tells the
     * framework this view wants the rest of the drag's events.
     */
    @Override
    public boolean onDrag(View targetView, DragEvent event) {
        // The local state is the tile passed to startDragAndDrop in loadFragment.
        View draggedView = (View) event.getLocalState();


        // Handle different drag actions
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // The dragged view entered the target view's boundaries: move the target aside.
                if (STILL_VIEW.equals(targetView.getTag()) && DRAG_VIEW.equals(draggedView.getTag())) {
                    gotoDraggedViewLocation(draggedView, draggedView, targetView);

                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event after a reset records the starting point. Because 0
                // stands for unset, a drag whose first reading is exactly 0 on an axis records the
                // next value instead.
                if (originalPointX == 0) {
                    originalPointX = event.getX();
                }
                if (originalPointY == 0) {
                    originalPointY = event.getY();
                }

                // The popup closes once the pointer moves more than 2% of screen width from that
                // point on either axis, which is 21 px at w = 1080.
                float X_TH = 2 * w / 100;
                boolean isMinimumXCrossed = Math.abs(event.getX() - originalPointX) > X_TH;
                boolean isMinimumYCrossed = Math.abs(event.getY() - originalPointY) > X_TH;

                if (isMinimumXCrossed || isMinimumYCrossed) {
                    MyPopUpWindow.hidePopUpView();
                }

                break;

            case DragEvent.ACTION_DRAG_EXITED:
                // The dragged view left the target view's boundaries: move the target back.
                if (STILL_VIEW.equals(targetView.getTag()) && DRAG_VIEW.equals(draggedView.getTag())) {
                    comeBackToStillView(draggedView, draggedView, targetView);
                }
                break;

            case DragEvent.ACTION_DROP:
                // The dragged view was dropped onto the target view: swap the two entries.
                originalPointX = 0;
                originalPointY = 0;
                // Both ids are the categoryApps indices set in loadFragment. The check below keeps
                // only ids that fall inside the list.
                int draggedViewId = targetView.getId();
                int targetViewId = draggedView.getId();
                if (draggedViewId >= 0 && targetViewId >= 0 && draggedViewId < categoryApps.size() && targetViewId < categoryApps.size()) {
                    String draggedViewPos = categoryApps.get(draggedViewId);
                    String targetViewPos = categoryApps.get(targetViewId);

                    String[] drag_splits = draggedViewPos.split("//");
                    String[] target_splits = targetViewPos.split("//");

                    // Before the swap, the two entries trade their third field, the category name,
                    // so each app carries the category of the slot it lands in. Example:
                    // "APP_PACK//p1//music" at 3 and "APP_PACK//p2//social" at 8 end up as
                    // "APP_PACK//p2//music" at 3 and "APP_PACK//p1//social" at 8.
                    categoryApps.set(draggedViewId, drag_splits[0] + "//" + drag_splits[1] + "//" + target_splits[2]);
                    categoryApps.set(targetViewId, target_splits[0] + "//" + target_splits[1] + "//" + drag_splits[2]);

                    Collections.swap(categoryApps, draggedViewId, targetViewId);
                    draggedView.setTag(STILL_VIEW);
                    // Saved before loadFragment, which reloads from storage.
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                    loadFragment();

                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                originalPointX = 0;
                originalPointY = 0;
                // Set the visibility of the dragged view back to VISIBLE.
                // Ensure draggedView is not null before accessing it
                View basView = draggedView;
                if (basView != null) {
                    // Posted so it runs after this callback returns. Only a tile still tagged
                    // DRAG_VIEW is shown again, so a tile already reset by a drop is left alone.
                    basView.post(() -> {
                        if (DRAG_VIEW.equals(basView.getTag())) {
                            basView.setVisibility(View.VISIBLE);
                            basView.setTag(STILL_VIEW); // Reset drag state
                        }
                    });
                } else {
                    Log.w("CategoryFragment", "draggedView is null in ACTION_DRAG_ENDED");
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Opens the app picker for the category catname. The adapter collects checked apps in
     * appsToAddList, and Save inserts them into categoryApps at pos_after_click, saves and
     * redraws. With nothing checked, Save only shows a toast and the dialog stays open.
     */
    void addAppsToCCategory(String catname, int pos_after_click) {

        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.all_apps_selection);
        // Previous picks are cleared. When allAppsList is null, no adapter is made to replace the
        // list.
        if (appsToAddList != null) {
            appsToAddList.clear();
        }
        IndexFastScrollRecyclerView recyler_view = dialog.findViewById(R.id.recyler_view);
        recyler_view.setLayoutManager(new LinearLayoutManager(context));

        // Without the drawer list no adapter is set, and the picker shows no apps.
        if (AllAppsFragment.allAppsList != null) {
            boolean isTextOnlyMode = Constants.isTextOnlyMode(context);
            recyler_view.setAdapter(new AllAppsAdapter(context,
                    AllAppsFragment.allAppsList, catname, pos_after_click, isTextOnlyMode));

        }


        Button save = dialog.findViewById(R.id.save_button);
        save.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appsToAddList != null) {
                    if (appsToAddList.size() > 0) {

                        // Inserts the picks at pos_after_click by moving the tail behind them.
                        // Example: [H1, a, H2, b] with picks [x, y] at position 1 gets the tail
                        // [a, H2, b] appended to the picks, the list is cut to [H1], and the
                        // result is [H1, x, y, a, H2, b].
                        for (int i = pos_after_click; i < categoryApps.size(); i++) {
                            appsToAddList.add(categoryApps.get(i));
                        }
                        // Removing after the specified position
                        categoryApps.subList(pos_after_click, categoryApps.size()).clear();

                        categoryApps.addAll(appsToAddList);


                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);

                        loadFragment();

                        // Cleared after use so the next Save in this dialog starts with no picks.
                        appsToAddList.clear();
                        Toast.makeText(context, context.getString(R.string.apps_added), Toast.LENGTH_SHORT).show();

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_select_apps_to_add), Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });

        dialog.show();

    }

    /**
     * When the accessibility service is enabled, sends "lock" to it through a local broadcast.
     * Otherwise it shows the dialog from Constants for enabling the service, if an activity is
     * available.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else {
            if (getActivity() == null) {
                return;
            }
            Constants.showAccessibilityDialog(getActivity());
        }
    }

    /**
     * Shows a bottom sheet listing each category header as a row with a drag handle, an edit icon
     * and a remove icon, plus a row for the recent apps when they are shown. Reordering the rows
     * regroups and saves the list at once through applyCHangeEditCat. Edit opens the app picker
     * for that category, and remove deletes the category with its apps.
     */
    void editCategory(boolean isFromCome) {
        if (!isAdded() || context == null) {
            Log.w("CategoryFragment", "editCategory called when fragment is not attached.");
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        Typeface typeface1 = Constants.getTypeface(context);

        // With no entries there is nothing to list, so only a toast is shown.
        if (categoryApps.isEmpty()) {
            Toast.makeText(context, getString(R.string.no_cat_added), Toast.LENGTH_SHORT).show();
            return;
        }
        // Main layout.
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(mainLayout);
        // Recent apps section.
        if (Constants.isShowRecentApps(context)) {
            // The recent row sits outside the drag layout, so it cannot be reordered. Removing it
            // only turns the setting off.
            LinearLayout recentLayout = new LinearLayout(context);
            recentLayout.setOrientation(LinearLayout.HORIZONTAL);
            recentLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, w / 100, 0, w / 100);
            recentLayout.setLayoutParams(layoutParams);
            recentLayout.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);

            // Empty icon slot, keeps the row aligned with the category rows.
            mainLayout.addView(recentLayout);
            ImageView appIcon = new ImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(6 * w / 100, 7 * w / 100);
            imageParams.setMargins(2 * w / 100, 0, 5 * w / 100, 0);
            appIcon.setLayoutParams(imageParams);
            recentLayout.addView(appIcon);
            recentLayout.setElevation(1f);

            // Recent apps name.
            String appName = context.getString(R.string.recent_install_apps);
            TextView appNameTextView = new TextView(context);
            appNameTextView.setLayoutParams(new LinearLayout.LayoutParams(48 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
            appNameTextView.setTextColor(Color.parseColor("#fbfbfb"));
            appNameTextView.setTypeface(typeface1);
            recentLayout.addView(appNameTextView);
            appNameTextView.setText(appName);
            // Empty edit slot.
            ImageView editImage = new ImageView(context);
            LinearLayout.LayoutParams editImageParams = new LinearLayout.LayoutParams(10 * w / 100, 5 * w / 100);
            editImageParams.setMargins(0, 0, 2 * w / 100, 0);
            editImage.setLayoutParams(editImageParams);
            recentLayout.addView(editImage);

            // Remove image.
            ImageView removeImage = new ImageView(context);
            removeImage.setImageResource(R.drawable.remove_icon);
            LinearLayout.LayoutParams removeImageParams = new LinearLayout.LayoutParams(10 * w / 100, 5 * w / 100);
            removeImageParams.setMargins(0, 0, 2 * w / 100, 0);
            removeImage.setLayoutParams(removeImageParams);
            final BottomSheetDialog finalDialog = dialog;
            removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning the setting off and calling loadRecentApps slides the row away.
                    Constants.setShowRecentApps(context, false);
                    loadRecentApps();
                    finalDialog.dismiss();
                }
            });
            recentLayout.addView(removeImage);

            // Add a line.
            View view = new View(context);
            view.setBackgroundColor(Color.parseColor("#20efefef"));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(lineParams);
            mainLayout.addView(view);
        }
        // Drag linear layout.
        DragLinearLayout dragLinearLayout = new DragLinearLayout(context);
        // Only header rows are added here, in categoryApps order, so a row's position in this
        // layout matches its index in catNames. The save text view added afterwards comes last.
        dragLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(dragLinearLayout);


        mainLayout.setPadding(2 * w / 100, 2 * w / 100, 2 * w / 100, 2 * w / 100);
        mainLayout.setBackgroundColor(Color.parseColor("#111111"));

        // large_pack_names collects every non-header entry, and catNames collects "CAT_NAME//name"
        // for each header. Together they are what applyCHangeEditCat regroups.
        ArrayList<String> large_pack_names = new ArrayList<>();
        ArrayList<String> catNames = new ArrayList<>();

        for (
                int i = 0; i < categoryApps.size(); i++) {
            String catPacName = categoryApps.get(i);
            String[] splits = catPacName.split("//");

            if (splits[0].equalsIgnoreCase(TAG_CAT)) {

                // Category row layout.
                LinearLayout playlistLayout = new LinearLayout(context);
                playlistLayout.setOrientation(LinearLayout.HORIZONTAL);
                playlistLayout.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, w / 100, 0, w / 100);
                playlistLayout.setLayoutParams(layoutParams);
                playlistLayout.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);

                // Drag handle image.
                dragLinearLayout.addView(playlistLayout);
                ImageView dragImage = new ImageView(context);
                dragImage.setImageResource(R.drawable.drag_reorder_white);
                dragImage.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context, 1f), PorterDuff.Mode.MULTIPLY);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(6 * w / 100, 7 * w / 100);
                imageParams.setMargins(2 * w / 100, 0, 5 * w / 100, 0);
                dragImage.setLayoutParams(imageParams);
                playlistLayout.addView(dragImage);
                playlistLayout.setElevation(1f);

                // Category name.
                String playlistName = splits[1];
                TextView playlistNameTextView = new TextView(context);
                playlistNameTextView.setLayoutParams(new LinearLayout.LayoutParams(48 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
                playlistNameTextView.setTextColor(Color.parseColor("#fbfbfb"));
                playlistNameTextView.setTypeface(typeface1);
                playlistLayout.addView(playlistNameTextView);

                // Stored names of the predefined categories are matched to their localized
                // strings. Any other name, such as a custom category, is shown as stored.
                if (playlistName.equalsIgnoreCase("Social")) {
                    playlistNameTextView.setText(context.getString(R.string.category_social));
                } else if (playlistName.equalsIgnoreCase("Media")) {
                    playlistNameTextView.setText(context.getString(R.string.category_media));
                } else if (playlistName.equalsIgnoreCase("Video")) {
                    playlistNameTextView.setText(context.getString(R.string.category_video));
                } else if (playlistName.equalsIgnoreCase("Games")) {
                    playlistNameTextView.setText(context.getString(R.string.category_games));
                } else if (playlistName.equalsIgnoreCase("Shopping")) {
                    playlistNameTextView.setText(context.getString(R.string.category_shopping));
                } else if (playlistName.equalsIgnoreCase("LifeStyle") || playlistName.equalsIgnoreCase("life style")) {
                    playlistNameTextView.setText(context.getString(R.string.category_lifestyle));
                } else if (playlistName.equalsIgnoreCase("Music")) {
                    playlistNameTextView.setText(context.getString(R.string.category_music));
                } else if (playlistName.equalsIgnoreCase("Photos")) {
                    playlistNameTextView.setText(context.getString(R.string.category_photos));
                } else if (playlistName.equalsIgnoreCase("Productivity")) {
                    playlistNameTextView.setText(context.getString(R.string.category_productivity));
                } else if (playlistName.equalsIgnoreCase("Tools")) {
                    playlistNameTextView.setText(context.getString(R.string.category_tools));
                } else if (playlistName.equalsIgnoreCase("Business")) {
                    playlistNameTextView.setText(context.getString(R.string.category_buisness));
                } else if (playlistName.equalsIgnoreCase("Communication")) {
                    playlistNameTextView.setText(context.getString(R.string.category_communication));
                } else if (playlistName.equalsIgnoreCase("Entertainment")) {
                    playlistNameTextView.setText(context.getString(R.string.category_entertainment));
                } else if (playlistName.equalsIgnoreCase("Transport")) {
                    playlistNameTextView.setText(context.getString(R.string.category_transport));
                } else if (playlistName.equalsIgnoreCase("Personalization")) {
                    playlistNameTextView.setText(context.getString(R.string.category_personalization));
                } else {
                    playlistNameTextView.setText(playlistName);
                }

                // Edit image.
                ImageView editImage = new ImageView(context);
                LinearLayout.LayoutParams editImageParams = new LinearLayout.LayoutParams(10 * w / 100, 5 * w / 100);
                editImageParams.setMargins(0, 0, 2 * w / 100, 0);
                editImage.setLayoutParams(editImageParams);
                playlistLayout.addView(editImage);
                editImage.setImageResource(R.drawable.edit_icon);
                editImage.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context, 1f), PorterDuff.Mode.MULTIPLY);

                // Remove image.
                ImageView removeImage = new ImageView(context);
                removeImage.setImageResource(R.drawable.remove_icon);
                LinearLayout.LayoutParams removeImageParams = new LinearLayout.LayoutParams(10 * w / 100, 5 * w / 100);
                removeImageParams.setMargins(0, 0, 2 * w / 100, 0);
                removeImage.setLayoutParams(removeImageParams);
                removeImage.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context, 1f), PorterDuff.Mode.MULTIPLY);
                final BottomSheetDialog finalDialog = dialog;
                removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the header whose name field equals this row's name, and each app
                        // entry whose third field equals it, both ignoring case.
                        Iterator<String> iterator = categoryApps.iterator();
                        while (iterator.hasNext()) {
                            String s = iterator.next();
                            String[] cat_splits = s.split("//");

                            if (cat_splits[1].equalsIgnoreCase(splits[1])) {
                                iterator.remove(); // Removes the element from categoryApps
                            }
                            if (cat_splits.length == 3) {
                                if (cat_splits[2].equalsIgnoreCase(splits[1])) {
                                    iterator.remove(); // Removes the element from categoryApps
                                }
                            }
                        }
                        // Saved first. editCategory(true) then regroups the remaining entries and
                        // saves again without showing a sheet.
                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                        finalDialog.dismiss();


                        editCategory(true);
                        loadFragment();
                        Toast.makeText(context, context.getString(R.string.category_removed), Toast.LENGTH_SHORT).show();

                    }
                });
                int finalI = i;
                editImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String catName = splits[1];
                        // finalI + 1 makes the picker insert the new apps right after this header.
                        addAppsToCCategory(catName, finalI + 1);
                        finalDialog.dismiss();
                    }
                });
                playlistLayout.addView(removeImage);
                // Set the draggable view and handle.
                dragLinearLayout.setViewDraggable(playlistLayout, dragImage);
                // The header string is rebuilt from its name field, in the same "CAT_NAME//name"
                // form as the stored entry.
                catNames.add(TAG_CAT + "//" + catPacName.split("//")[1]);
            } else {

                large_pack_names.add(categoryApps.get(i));
            }

        }


        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {


                // The row order is mirrored in catNames, then the whole list is rebuilt and saved.
                // App entries follow their header to its new place.
                Collections.swap(catNames, firstPosition, secondPosition);
                applyCHangeEditCat(catNames, large_pack_names);
            }
        });

        // Save layout.
        TextView saveTextView = new TextView(context);
        saveTextView.setText(getString(R.string.save_changes));
        saveTextView.setTypeface(typeface1);
        dragLinearLayout.addView(saveTextView);
        saveTextView.setTextColor(Color.parseColor("#fbfbfb"));

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#111111"));
        shape.setStroke(w / 200, Color.parseColor("#fbfbfb"));
        saveTextView.setBackground(shape);
        saveTextView.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 3 * h / 100, 0, 0);
        saveTextView.setLayoutParams(textParams);
        saveTextView.setGravity(Gravity.CENTER);
        saveTextView.setVisibility(View.VISIBLE);
        final BottomSheetDialog finalDialog = dialog;
        // The remove action calls back here with true, so the remaining headers and apps are
        // regrouped and saved without opening a new sheet.
        if (isFromCome) {
            applyCHangeEditCat(catNames, large_pack_names);
            dialog.dismiss();
            return;
        }
        // The save row stays hidden, because each swap is already saved by the swap listener.
        saveTextView.setVisibility(View.GONE);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCHangeEditCat(catNames, large_pack_names);
                finalDialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the context from onAttach and unregistered in onDestroy. applyChanges
        // then runs on each "reload_cat" broadcast while the fragment exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateUiBroadcast, new IntentFilter("reload_cat"));
    }

    /**
     * Dialog for adding a category. It offers a tile for a new custom name, a tile that turns the
     * recent-apps row back on, and one tile per predefined category. A predefined tile checks the
     * saved list for a header of that name and, if there is none, hands the matching asset file to
     * doMainLoadingWork, which closes this dialog once apps are found.
     */
    void showCollectionDialog() {
        final Dialog dialog = new Dialog(context);

        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(linearLayout2);
        // MATCH_PARENT width overrides the default dialog width.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        TextView textView = new TextView(context);
        textView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        textView.setText(context.getString(R.string.add_collection));
        textView.setTextColor(Color.parseColor("#efefef"));
        textView.setTypeface(Constants.getTypeface(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        linearLayout2.addView(textView);

        linearLayout2.setBackgroundColor(Color.parseColor("#111111"));
        ScrollView sv_custom = new ScrollView(context);
        linearLayout2.addView(sv_custom);

        FlowLayout linearLayout = new FlowLayout(context);
        linearLayout.setPadding(2 * w / 100, 0, 2 * w / 100, 2 * w / 100);
        sv_custom.addView(linearLayout);
        // Adding the first name message block.

        LinearLayout lina_first = getNamesBlock(context.getString(R.string.new_cat));
        linearLayout.addView(lina_first);

        LinearLayout lina_second = getNamesBlock(context.getString(R.string.recent_install_apps));
        linearLayout.addView(lina_second);

        // One tile per entry of collectionNamesArray. The click handler keeps the index so it can
        // read the matching asset name.
        int size = collectionNamesArray.size();

        for (int i = 0; i < size; i++) {

            String name = collectionNamesArray.get(i);

            LinearLayout linearLayout1 = new LinearLayout(context);
            LinearLayout.LayoutParams params234 = new LinearLayout.LayoutParams(41 * w / 100, 15 * w / 100);
            params234.setMargins(w / 100, w / 100, w / 100, w / 100);
            linearLayout1.setLayoutParams(params234);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setGravity(Gravity.CENTER_VERTICAL);


            TextView textView1 = new TextView(context);
            LinearLayout.LayoutParams params123 = new LinearLayout.LayoutParams(30 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            params123.setMargins(0, w / 100, 0, w / 100);
            textView1.setLayoutParams(params123);
            textView1.setEllipsize(TextUtils.TruncateAt.END);
            textView1.setMaxLines(2);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView1.setTypeface(typeface);
            textView1.setMaxLines(1);
            textView1.setEllipsize(TextUtils.TruncateAt.END);
            textView1.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
            textView1.setText(name);
            textView1.setTextColor(Color.parseColor("#fbfbfb"));

            ImageView imageView = new ImageView(context);

            imageView.setImageResource(R.drawable.add_icon_cat);


            imageView.setPadding(w / 100, w / 100, w / 100, w / 100);

            imageView.setLayoutParams(new LinearLayout.LayoutParams(10 * w / 100, 6 * w / 100));

            GradientDrawable shape = new GradientDrawable();
            int clr = Constants.getSettingsAccentColor(context, 0.3f);
            shape.setColor(clr);

            linearLayout1.addView(textView1);
            linearLayout1.addView(imageView);
            linearLayout1.setBackground(shape);
            linearLayout1.setElevation(1f);

            int finalI = i;
            linearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String catName = TAG_CAT + "//" + collectionNamesArray.get(finalI);
                    categoryApps.clear();
                    // Reloaded from storage so the duplicate check sees the saved list.
                    categoryApps.addAll(arrayHelper.getArray(MAIN_CAT_LIST));

                    for (int i = 0; i < categoryApps.size(); i++) {
                        String s = categoryApps.get(i);
                        String[] split = s.split("//");
                        // Only the first two fields are compared, ignoring case, so
                        // "CAT_NAME//Social" matches a stored "CAT_NAME//social".
                        String compare_name = "" + split[0] + "//" + split[1];

                        if (compare_name.equalsIgnoreCase(catName)) {
                            Toast.makeText(context, context.getString(R.string.category_already_added), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    ArrayList<String> toGetArray = new ArrayList<>();
                    toGetArray.clear();
                    // The file name comes from the English base name, lowercased and with spaces
                    // removed, so "Personalization" becomes "personalization". The lowercased
                    // display name is what goes into the entries.
                    String name = collectionNamesArrayToGet.get(finalI).toLowerCase().replace(" ", "");
                    doMainLoadingWork(dialog, name, finalI);

                }
            });

            linearLayout.addView(linearLayout1);

        }

        // The recent tile only toggles the setting; it is never stored in categoryApps.
        lina_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isShowRecentApps(context)) {
                    Toast.makeText(context, context.getString(R.string.category_already_added), Toast.LENGTH_SHORT).show();
                } else {
                    Constants.setShowRecentApps(context, true);
                    Toast.makeText(context, context.getString(R.string.category_added), Toast.LENGTH_SHORT).show();
                    loadRecentApps();
                    dialog.dismiss();
                }


            }
        });
        lina_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser closes before the name dialog opens. The inner dialog variable
                // shadows the outer one from here on.
                dialog.dismiss();
                final Dialog dialog = new Dialog(context);
                LinearLayout mainLy = new LinearLayout(context);
                mainLy.setOrientation(LinearLayout.VERTICAL);
                dialog.setContentView(mainLy);

                mainLy.setPadding(5 * w / 100, 5 * w / 100, 5 * w / 100, 5 * w / 100);

                final EditText enterCatName = new EditText(context);
                enterCatName.setLayoutParams(new LinearLayout.LayoutParams(60 * w / 100,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                mainLy.setBackgroundColor(Color.parseColor("#111111"));
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor("#222222"));
                shape.setCornerRadius(4 * w / 100);
                enterCatName.setBackground(shape);
                enterCatName.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
                enterCatName.setHint(context.getString(R.string.collection_name));
                TextView tv_save = new TextView(context);
                LinearLayout.LayoutParams linea_params = new LinearLayout.LayoutParams(
                        60 * w / 100, ViewGroup.LayoutParams.WRAP_CONTENT);

                linea_params.setMargins(0, 5 * w / 100, 3 * w / 100, 3 * w / 100);
                tv_save.setLayoutParams(linea_params);
                tv_save.setText(getString(R.string.add_collection));
                tv_save.setGravity(Gravity.CENTER);
                tv_save.setPadding(3 * w / 100, 3 * w / 100,
                        3 * w / 100, 3 * w / 100);
                tv_save.setTypeface(typeface);
                enterCatName.setTypeface(typeface);

                tv_save.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
                tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name is ignored without feedback.
                        if (enterCatName.length() > 0) {
                            // Only a name exactly equal, case included, to a predefined display
                            // name is refused. Other names, including ones already used for custom
                            // categories, are accepted.
                            if (!collectionNamesArray.contains(enterCatName.getText().toString())) {
                                // The header is appended to categoryApps itself, since this
                                // variable refers to the same list, and then saved.
                                ArrayList<String> playlistArrayList = categoryApps;
                                playlistArrayList.add(TAG_CAT + "//" + enterCatName.getText().toString());
                                ArrayHelper arrayHelper = new ArrayHelper(context);
                                arrayHelper.saveArray(MAIN_CAT_LIST, playlistArrayList);
                                // Computed before loadFragment clears and reloads categoryApps. It
                                // points just past the new header, where the picker inserts the
                                // apps.
                                int pos_after_click = playlistArrayList.size();

                                loadFragment();
                                addAppsToCCategory(enterCatName.getText().toString(), pos_after_click);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, R.string.please_choose_a_different_name, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                mainLy.addView(enterCatName);
                mainLy.addView(tv_save);

                dialog.show();

            }
        });
        dialog.show();

    }

    /**
     * Walks the view tree and sets the typeface on every TextView. Buttons and EditTexts are
     * TextView subclasses and get it too.
     */
    private void setTypefaceAll(View view, Typeface mytypeface) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for(int i=0; i < vg.getChildCount(); i++) {
                setTypefaceAll(vg.getChildAt(i), mytypeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(mytypeface);
        }}

    /**
     * Uppercases only the first character, so "social" becomes "Social". null and "" are returned
     * unchanged.
     */
    public static String capitalizeFirstLetter(String input) {
        if (input == null || input.isEmpty()) {
            return input; // Return as is if null or empty
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same context as the registration in onCreate, so the same LocalBroadcastManager
        // instance releases the receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateUiBroadcast);
        // Only the shared executor is shut down here. The executors created in loadFragment and
        // loadRecentApps shut down once their one task is done.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    void scaleAnimate(View changedView, float scaleStartX, float scaleEndX, float scaleStartY, float scaleEndY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                scaleStartX, scaleEndX,
                scaleStartY, scaleEndY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        changedView.startAnimation(scaleAnimation);
    }

    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        // Shadow size, used to scale the drawn view
        private Point mScaleFactor;
        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            float scaleX = (float) mScaleFactor.x / (getView().getWidth());
            float scaleY = (float) mScaleFactor.y / (getView().getHeight());
            canvas.scale(scaleX, scaleY);

            // Draw the view's default shadow onto the canvas
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics (Point size,Point touch){
            int offsetX = getView().getWidth() / 2;
            int offsetY = getView().getHeight() / 2;
            final int width = (getView().getWidth()+offsetX);
            final int height = (getView().getHeight()+offsetY);
            size.set(width,height);
            mScaleFactor = size;
            touch.set(width/2,height/2);
        }
    }

    /**
     * Sends msg under the extra "key" as a local "do_stuff" broadcast. Only receivers registered
     * for that action with LocalBroadcastManager in this process receive it.
     */
    private static void sendMessageService(Context context, String msg) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds a category tile: a column 19% of screen width wide, 205 px at w = 1080, with the icon
     * in a RelativeLayout above a two-line label. The icon side is the home app size percent of w.
     * userHandle is parsed through Constants and passed to the async icon loader. In text-only
     * mode the icon holder collapses to 0 by 0, and the column takes the shape background and is
     * drawn at 0.9 scale.
     */
    View createAppItemView(String packageName, String appname, String launchName, String userHandle) {
        int iconSize = Constants.getHomeAppSize(context);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                19 * w / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mainLayoutParams.setMargins(0, h / 100, 0, 0);
        mainLayout.setLayoutParams(mainLayoutParams);

        // Create a placeholder for the first image view
        RelativeLayout firstChildLayout = new RelativeLayout(context);
        mainLayout.addView(firstChildLayout);

        ShapeableImageView appIcon = new ShapeableImageView(context);
        appIcon.setId(ID_APP_ICON);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                iconSize * w / 100,
                iconSize * w / 100
        );
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        appIcon.setLayoutParams(rp);

        if (isShowAppBack) {
            appIcon.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        }

        UserHandle userhandlee = Constants.parseUserHandle(context, userHandle);

        Constants.loadAppIconAsync(context, packageName, launchName, iconPackStr, appIcon, userhandlee);
        Constants.setAdaptiveShape(context, appIcon);
        firstChildLayout.addView(appIcon);

        // Create a placeholder for the first text view
        TextView textView = new TextView(context);
        textView.setId(ID_APP_NAME);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textView.setLayoutParams(textViewParams);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(w/100,  w/100, w/100, w/100);
        textView.setText(appname);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#fbfbfb"));
        textView.setTypeface(Constants.getTypeface(context));
        mainLayout.addView(textView);
        if (Constants.isTextOnlyMode(context)) {
            appIcon.setVisibility(View.GONE);
            // Remove icon-related margins and padding
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            mainLayout.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
            mainLayout.setScaleX(0.9f);
            mainLayout.setScaleY(0.9f);
            firstChildLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    0
            ));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Constants.getColor2(context));
            textView.setPadding(2 * w / 100, h / 100, 2 * w / 100, h / 100);
            // Only the top and bottom padding change; start and end keep their current values.
            mainLayout.setPadding(mainLayout.getPaddingLeft(), w / 200, mainLayout.getPaddingRight(), w / 200);
        } else {
            appIcon.setVisibility(View.VISIBLE);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            // Outside text-only mode the holder and icon get their full layout params back, so the
            // icon keeps its square size.
            firstChildLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            RelativeLayout.LayoutParams rp12 = new RelativeLayout.LayoutParams(
                    iconSize * w / 100,
                    iconSize * w / 100
            );
            rp12.addRule(RelativeLayout.CENTER_HORIZONTAL);
            appIcon.setLayoutParams(rp12);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        Constants.doTextLineCorrection(appname, textView);

        return mainLayout;
    }

    /**
     * Gesture callbacks for the fragment's background. Flings are not handled, a single tap closes
     * the popup, a long press opens SettingsPage, and a double tap calls lock.
     */
    public class GestureSwipeListenerApps extends
            GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public GestureSwipeListenerApps(Context myContext) {
            this.myContext = myContext;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {



            // Returning false leaves flings unconsumed.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            MyPopUpWindow.hidePopUpView();

            return super.onSingleTapConfirmed(motionEvent);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            Intent i = new Intent(context, SettingsPage.class);
            // Starts the settings page with the fragment's own startActivity, which needs the
            // fragment to be attached to an activity.
            startActivity(i);

            super.onLongPress(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }
    }

    /**
     * Adapter for the app picker. Each row shows one drawer app with a checkbox. Checking adds
     * "APP_PACK//package##launchName##userHandle//catName" to the fragment's appsToAddList, and
     * unchecking removes that exact string. It also supplies the section letters for the
     * fast-scroll index.
     */
    public class AllAppsAdapter
            extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {
        private List<PInfo> appsInfos;
        private Context context;
        private String cat_name;
        private int posAfterClick;
        private boolean isTextOnly;


        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String cat_name, int posAfterClick, boolean isTextOnlyMode) {
            this.appsInfos = appsInfos;
            this.context = context;
            this.cat_name = cat_name;
            this.posAfterClick = posAfterClick;
            isTextOnly = isTextOnlyMode;
            // Replaces the fragment's list, so each new picker starts empty, and the Save button
            // reads what this adapter fills.
            appsToAddList = new ArrayList<String>();
        }

        @Override
        public AllAppsAdapter.MyViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_single_linear_selection, parent, false);

            return new AllAppsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(
                AllAppsAdapter.MyViewHolder holder, int position) {
            PInfo data = appsInfos.get(position);
            String pname = data.getPname();
            String lname = data.getLaunchName();

            // Concatenating with "" turns a null handle into the text "null", the same form
            // doMainLoadingWork writes.
            String userHandle = "" + data.userHandle;

            holder.app_icon.setImageDrawable(data.getIcon());
            holder.app_name.setText(data.getAppname());
            // The listener is replaced on every bind and captures this row's package, so toggling
            // a box edits the entry for the app it shows.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        String toADD_packages = TAG_PACK + "//" + pname + "##" + lname + "##" + userHandle + "//" + cat_name;
                        appsToAddList.add(toADD_packages);
                    } else {
                        String toADD_packages = TAG_PACK + "//" + pname + "##" + lname + "##" + userHandle + "//" + cat_name;
                        // List.remove(Object) deletes the first string equal in content, which is
                        // the entry added when the box was checked.
                        appsToAddList.remove(toADD_packages);
                    }
                }
            });
            // Text-only mode hides the icon and enlarges the label to 14 sp in color 2, matching
            // the tiles in the grid.
            if (isTextOnly) {
                holder.app_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.app_icon.setVisibility(View.GONE);
                holder.app_name.setTextColor(Constants.getColor2(context));
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView only reuses a holder for the
            // same position, and a checked box stays with its app while scrolling.
            return position;
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public int getPositionForSection(int i) {
            // Reads mSectionPositions, which only getSections fills, so getSections must run
            // before this.
            return mSectionPositions.get(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            // Every position reports section 0.
            return 0;
        }

        private
        @NonNull
        ArrayList<Integer> mSectionPositions;

        /**
         * Builds one section per new uppercase first letter of the app names, in list order, with
         * the first position where each letter appears. Example: ["Alpha", "apple", "Beta"] gives
         * sections ["A", "B"] and positions [0, 2]. Each app with an empty name adds its own "##"
         * section. A null list gives no sections.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos != null) {
                if (appsInfos.size() <= 0) {
                    return new String[0];
                }
                for (int i = 0, size = appsInfos.size(); i < size; i++) {
                    if (appsInfos.get(i).getAppname().length() > 0) {
                        String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    } else {
                        sections.add("##");
                        mSectionPositions.add(i);
                    }

                }
            }
            if (appsInfos == null) {
                return new String[0];
            } else {
                return sections.toArray(new String[0]);
            }
        }

        /**
         * Holds one picker row's views. The icon is sized in the constructor, so every row uses
         * the same square.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public LinearLayout single_list;
            public TextView app_name;
            public CheckBox checkBox;

            public MyViewHolder(View itemView) {
                super(itemView);
                app_icon = itemView.findViewById(R.id.app_icon);
                app_name = itemView.findViewById(R.id.app_name);
                single_list = itemView.findViewById(R.id.single_list);
                checkBox = itemView.findViewById(R.id.checkBox);
                app_name.setTypeface(typeface);
                // Home app size as a percent of width, e.g. 14 * 1080 / 100 = 151 px.
                int iconSize = Constants.getHomeAppSize(context) * w / 100;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
                app_icon.setLayoutParams(lp);
                Constants.setAdaptiveShape(context, app_icon);


            }
        }


    }
}
