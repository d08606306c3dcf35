/*
 * Shows a page of user-placed app widgets inside a tall scrolling area and lets the user add,
 * move, resize and remove them. Each widget is stored as one string in a persisted list under
 * homeName: the widget tag, the widget id, then any appended LOC_X_/LOC_Y_ and SIZE_X_/SIZE_Y_
 * tokens. loadHome reads that list and schedules addWidgetToHome for each entry, which rebuilds a
 * host view and places it from those tokens. Adding goes through loadAllWidgets, which binds a
 * newly allocated id either silently or through the system bind prompt and onActivityResult, after
 * which createWidget appends the entry and reloads. A long press calls resizerShow, whose touch
 * handlers append new position and size tokens to the same list, while static fields in Constants
 * track the one open edit overlay so removeResizerVIew can dismiss it from anywhere.
 */
package zennotec.launcher.jarvis.widgetpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LockableScrollView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment whose context and screen size are captured in onAttach, so onCreate, onCreateView and
 * every sizing step below depend on the fragment having been attached first.
 */
public class WidgetPage extends Fragment {

    /**
     * Key under which ArrayHelper persists the widget entry list; loading, adding, moving,
     * resizing and removing all read or write this same key.
     */
    public static final String homeName = "home_one";
    Context context;
    ImageView refresh_icon;
    RelativeLayout widgetOptionLay;
    ImageView topLineWidget;
    ImageView add_image;
    /**
     * Static so the drag handlers in resizerShow can ask it to stop intercepting touches while a
     * widget is being moved or resized.
     */
    public static LockableScrollView scroll_bar;
    RelativeLayout widget_header;
    RelativeLayout home_widget_lay;
    RelativeLayout mainContainer;
    ArrayHelper arrayHelper;
    ProgressBar pr_bar;
    int screenWidth;
    int screenHeight;
    Typeface typeface;
    TextView widgetTextTop;
    String iconPackName = "";
    /**
     * In-memory copy of the persisted list; each widget's listeners capture their index in it as
     * pos, so the list must be reloaded after any removal to keep those indices matching.
     */
    ArrayList<String> homeListArray = new ArrayList<>();
    /**
     * Created in onCreateView; loadHome schedules the staggered widget adds on it and clears every
     * pending message on it before each reload.
     */
    Handler handler;
    final Runnable runnable = new Runnable() {
        public void run() {
        }
    };
    /**
     * Offset between the resize handle's position and the finger's raw screen position, captured
     * on ACTION_DOWN so the handle then moves by exactly the finger's displacement.
     */
    float dXResize = 0;
    float dYResize = 0;
    /**
     * Request code that onActivityResult matches to recognise the result of the system widget bind
     * prompt started in loadAllWidgets.
     */
    int WIDGET_SELECTOR_REQUEST_CODE = 2019;
    /**
     * Id allocated for a widget that is waiting on the bind prompt; -1 means nothing is pending.
     * If the prompt is refused, onActivityResult releases this id.
     */
    private int pendingBindWidgetId = -1;
    /**
     * Reapplies theme colors and header sizes when a local "apply_theme_widget_page" broadcast
     * arrives; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver applyThemeWidget = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyChanges();

        }
    };
    private static String J_WID_CAT_INTER ="ca-app-pub-0000000000000000/0000000000";
    /**
     * Static, so shared by all instances; holds a loaded interstitial from load until it is
     * dismissed or fails to show, when the callbacks set it back to null.
     */
    private static InterstitialAd mInterstitialAd;
    RelativeLayout prLay;

    /**
     * Returns early for purchasers or when Constants.canShowAd declines; otherwise requests an
     * interstitial and shows it as soon as loading completes. Load errors and exceptions are only
     * logged, so callers continue either way.
     */
    private static void loadInterstitialAdAndShow(Activity context) {
        if (Constants.isItemPurchased(context)) return;
        if (!Constants.canShowAd(context)) {
            return;
        }

        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(
                    context,
                    J_WID_CAT_INTER,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // Stored before showAd runs because showAd reads the static field, not
                            // the callback argument.
                            mInterstitialAd = ad;
                            showAd(context);
                            Log.d("AdMob", "Interstitial ad loaded");
                            // Installs callbacks that clear the static reference on dismissal or
                            // show failure, so the next request starts from an empty slot.
                            setAdCallbacks();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    }
            );
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    /**
     * Shows the ad only when one is loaded; with none it just logs, and a failure while showing is
     * logged rather than thrown.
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

    private static void setAdCallbacks() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial closed");
                    mInterstitialAd = null;

                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
     * Dismisses the single edit overlay recorded at the end of resizerShow: clears the layout's
     * background and detaches the resize handle (REMOVEVIEW) and the bordered overlay
     * (REMOVEVIEW2). When WIDGET_LONG_CLICK is false it does nothing, which is why it can be
     * called on every single tap and before opening a new overlay.
     */
    public static void removeResizerVIew() {
        if (Constants.WIDGET_LONG_CLICK) {
            Constants.WIDGET_LONG_CLICK = false;
            Constants.WIDGET_LONG_CLICK_LAY.setBackgroundColor(0);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW2);
        }
    }

    /**
     * When the accessibility service is enabled the lock request is handed to it by message;
     * otherwise the user is shown the dialog to enable it, but only while the fragment still has
     * an activity.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else {
            if (getActivity() != null) {
                Constants.showAccessibilityDialog(getActivity());
            }
        }
    }

    /**
     * The message travels as the "key" extra of a local broadcast with action "do_stuff", so it
     * reaches only receivers registered with LocalBroadcastManager in this process for that
     * action.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context stored in onAttach, which the fragment lifecycle runs before onCreate.
        LocalBroadcastManager.getInstance(context).registerReceiver(applyThemeWidget,
                new IntentFilter("apply_theme_widget_page"));

    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the receiver no longer reapplies changes to
        // views of a destroyed fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(applyThemeWidget);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_page, container, false);
        add_image = view.findViewById(R.id.add_image);
        mainContainer = view.findViewById(R.id.main_container);

        refresh_icon = (ImageView) view.findViewById(R.id.widget_option);
        widgetTextTop = (TextView) view.findViewById(R.id.textView35);

        // Built here rather than in a field initializer because context is only available after
        // onAttach.
        arrayHelper = new ArrayHelper(context);

        iconPackName = Constants.getIconPackStr(context);

        scroll_bar = (LockableScrollView) view.findViewById(R.id.scroll_bar);
        home_widget_lay = (RelativeLayout) view.findViewById(R.id.home_widget_lay);
        pr_bar = view.findViewById(R.id.pr_bar);
        topLineWidget = (ImageView) view.findViewById(R.id.top_line_cat);
        widget_header = (RelativeLayout) view.findViewById(R.id.widget_header);
        widgetOptionLay = (RelativeLayout) view.findViewById(R.id.option_lay);
        // The widget area is twice the screen height so widgets can sit below the first screen and
        // be scrolled to; the move bounds in resizerShow use the same doubled height.
        FrameLayout.LayoutParams homeLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight * 2);

        home_widget_lay.setLayoutParams(homeLayout);
        prLay = view.findViewById(R.id.prLay);

        handler = new Handler();
        handler.postDelayed(runnable, 5000L);

        scroll_bar.setScrollingEnabled(true);


        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_image.animate().scaleX(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        add_image.animate().scaleX(0.8f);
                        add_image.animate().scaleY(0.8f);
                        // Free users who already have more than one entry get the premium dialog
                        // instead of the picker. Example: with 0 or 1 entries the picker opens, so
                        // a free user can reach 2 entries; with 2 entries the dialog appears.
                        if (!Constants.isItemPurchased(context)) {
                            if (homeListArray.size() > 1) {
                                Constants.showPrimeDialog(context);
                            } else {
                                if (!Constants.isItemPurchased(context)) {
                                    if (getActivity() != null) {
                                        // The ad is requested alongside opening the picker; the
                                        // picker opens whatever the ad outcome.
                                        loadInterstitialAdAndShow(getActivity());
                                    }
                                }
                                // The progress overlay stays visible until loadAllWidgets hides
                                // it; the 300 ms delay lets it appear before the dialog is built,
                                // since building loads every provider's label and images on the
                                // main thread.
                                prLay.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have been detached during the 300 ms
                                        // wait, in which case the picker is not built.
                                        if (context != null) {
                                            loadAllWidgets();


                                        }
                                    }
                                }, 300);
                            }
                        } else {
                            // Purchased users skip the entry limit and the ad and go straight to
                            // the picker.
                            prLay.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context != null) {
                                        loadAllWidgets();

                                    }
                                }
                            }, 300);
                        }

                    }
                }).setDuration(50);
                add_image.animate().scaleY(0.7f).setDuration(100);
            }
        });
//gestures
        GestureSwipeListenerApps gestureSwipeListenerApps = new GestureSwipeListenerApps(context);
        GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListenerApps);
        // Returning true consumes every touch on the empty widget area so the detector sees whole
        // gesture sequences: double tap locks, long press opens settings, and a confirmed single
        // tap closes the edit overlay.
        home_widget_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                return true;
            }
        });
        //gestures end
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh_icon.animate().rotation(360f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        refresh_icon.animate().rotation(-360f).setDuration(500);
                    }
                }).setDuration(500);
                Toast.makeText(context, context.getString(R.string.reloading_widgets), Toast.LENGTH_LONG).show();
                // Clearing all widget views at once and rebuilding after one second gives a full
                // reload from the stored list, followed by reapplying the theme.
                home_widget_lay.removeAllViews();
                pr_bar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHome();
                        applyChanges();
                        pr_bar.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
        // Initial build; it needs the handler and arrayHelper created above, so it must stay after
        // them.
        loadHome();
        applyChanges();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context contex) {
        super.onAttach(contex);
        // Context and screen size in pixels are captured here; every percentage-based size in this
        // class is computed from these two values.
        context = contex;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sizes are percentages of screen width with integer division. Example for a 1080 px wide
     * screen: header 1058 x 151, refresh and add buttons 118 px square with 32 px padding and a 54
     * px side margin.
     */
    void applyChanges() {
        widgetTextTop.setTextColor(Constants.getColor2(context));
        Constants.addGlowToText(context, widgetTextTop, Constants.getColor1(context));
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(screenWidth * 30 / 100, (screenWidth * 14) / 100);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        widgetTextTop.setLayoutParams(textViewParams);
        // The line is one three-hundredth of the screen height tall, e.g. 8 px on a 2400 px
        // screen.
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(screenWidth * 88 / 100, screenHeight / 300);
        topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topLineWidget.setLayoutParams(topParams);
        topParams.setMargins(0, screenHeight * 3 / 100, 0, 0);
        topLineWidget.setBackgroundColor(Constants.getColor2(context));
        topLineWidget.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        topLineWidget.setBackgroundColor(0);

        RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(screenWidth * 11 / 100, screenWidth * 11 / 100);
        optionParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        optionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        optionParams.setMargins(screenWidth * 5 / 100, 0, 0, 0);
        refresh_icon.setLayoutParams(optionParams);
        refresh_icon.setBackground(Constants.getShape4Drawable(context, Constants.getShape4String(context)));
        refresh_icon.setImageResource(R.drawable.refresh_icon);
        refresh_icon.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
        // MULTIPLY scales each icon pixel by the theme color, so white parts of the icon take that
        // color.
        refresh_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(screenWidth * 11 / 100, screenWidth * 11 / 100);
        addParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        addParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addParams.setMargins(0, 0, screenWidth * 5 / 100, 0);
        add_image.setLayoutParams(addParams);
        add_image.setBackground(Constants.getShape4Drawable(context, Constants.getShape4String(context)));
        add_image.setImageResource(R.drawable.add_icon);
        add_image.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
        add_image.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // The header background is tinted with color1 while the title text and both icons use
        // color2.
        widget_header.getBackground().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(screenWidth * 98 / 100, screenWidth * 14 / 100);

        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        widget_header.setLayoutParams(headerParams);


    }

    /**
     * Rebuilds the widget area from the persisted list: refreshes the typeface and list, cancels
     * pending work, clears the area, then schedules one addWidgetToHome per widget entry.
     */
    void loadHome() {
        typeface = Constants.getTypeface(context);
        homeListArray = arrayHelper.getArray(homeName);
        // Cancels adds still queued from a previous load, so quick repeated reloads do not place
        // the same widget twice.
        handler.removeCallbacksAndMessages(null);
        home_widget_lay.removeAllViews();
        if (!homeListArray.isEmpty() && context != null) {
            for (int i = 0; i < homeListArray.size(); i++) {
                int pos = i;
                // Element 0 is the tag and element 1 the widget id; entries with fewer parts or
                // another tag are skipped but keep their index, so pos still matches the list.
                String[] itemsArray = homeListArray.get(i).split("//");
                if (itemsArray.length > 1) {
                    if (itemsArray[0].equalsIgnoreCase(Constants.TAG_WIDGET)) {
                        int newID = Integer.parseInt(itemsArray[1]);
                        // Each add runs 200 ms after the previous one: index 0 at once, index 3
                        // after 600 ms.
                        handler.postDelayed(() -> {
                            try {
                                addWidgetToHome(newID, pos);
                            } catch (Exception e) {
                                // A failure for one widget is logged and the remaining scheduled
                                // widgets still load.
                                Log.e("WidgetLoad", "Failed to add widget at index " + pos, e);
                            }
                        }, i * 200);

                    }
                }
            }
        }

    }

    /**
     * Does nothing unless the shared widget manager and host in MyApplication exist; the work is
     * posted to the main looper, where the host view is created, wrapped in a RelativeLayout and
     * placed from the entry's tokens.
     */
    private void addWidgetToHome(int id, int pos) {
        if (MyApplication.mAppWidgetManager != null && MyApplication.mAppWidgetHost != null) {
            Log.d("appWidgetId", "addWidgetToHome: " + id);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // The post can run after the fragment has detached, in which case no views are
                // created.
                if (!isAdded() || context == null) return;
                AppWidgetProviderInfo appWidget = MyApplication.mAppWidgetManager.getAppWidgetInfo(id);
                // Creates the host view for the stored id from the provider info the shared
                // manager reports for that id.
                WidgetView hostView = (WidgetView) MyApplication.mAppWidgetHost.createView(context.getApplicationContext(), id, appWidget);
                hostView.setAppWidget(id, appWidget);

                RelativeLayout layout = new RelativeLayout(context);
                // Starting size only; the params are replaced below with the stored or default
                // size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 50 / 100, screenHeight * 20 / 100);

                layout.setLayoutParams(params);
                layout.addView(hostView);
                home_widget_lay.addView(layout);
                RelativeLayout.LayoutParams widget_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                hostView.setLayoutParams(widget_params);
                // A long press on either the widget itself or its wrapper opens the edit overlay
                // for this entry and id.
                hostView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        resizerShow(layout, hostView, pos, id);
                        return true;
                    }
                });
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        resizerShow(layout, hostView, pos, id);
                        return true;
                    }
                });

                // Moving and resizing append tokens instead of replacing them, so an entry can
                // hold several LOC_ or SIZE_ tokens and this loop keeps the last of each. Example:
                // "…//LOC_X_100.0//LOC_Y_0.0//LOC_X_300.0//LOC_Y_40.0" places the widget at x 300,
                // y 40.
                String[] itemsArray = homeListArray.get(pos).split("//");
                int screenWidth = this.screenWidth;
                // Defaults when an entry has no tokens; on a 1080 px wide screen: x 540, y 0, size
                // 540 x 324.
                float locX = screenWidth * 50 / 100;
                float locY = 0;
                int sizeX = screenWidth * 50 / 100;
                int sizeY = screenWidth * 30 / 100;
                for (int i = 0; i < itemsArray.length; i++) {
                    if (itemsArray[i].startsWith("LOC_X_")) {
                        locX = Float.parseFloat(itemsArray[i].replace("LOC_X_", ""));
                    } else if (itemsArray[i].startsWith("LOC_Y_")) {
                        locY = Float.parseFloat(itemsArray[i].replace("LOC_Y_", ""));
                    } else if (itemsArray[i].startsWith("SIZE_X_")) {
                        sizeX = Integer.parseInt(itemsArray[i].replace("SIZE_X_", ""));
                    } else if (itemsArray[i].startsWith("SIZE_Y_")) {
                        sizeY = Integer.parseInt(itemsArray[i].replace("SIZE_Y_", ""));
                    }
                }

                layout.setX(locX);
                layout.setY(locY);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(sizeX, sizeY));
            });
        }
    }

    /**
     * Reads the persisted list fresh, appends "tag//id" for an already bound id, saves it and
     * reloads, so the new widget appears at the default position and size.
     */
    void createWidget(int widgetId) {


        /*
         * Now that the user has chosen the widget, it's time to add it to the home screen
         */
        ArrayList<String> newHome = arrayHelper.getArray(homeName);
        newHome.add(Constants.TAG_WIDGET + "//" + widgetId);
        arrayHelper.saveArray(homeName, newHome);
        loadHome();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Handles the result of the system bind prompt started from the picker.
        if (requestCode == WIDGET_SELECTOR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    // -1 when the id extra is absent; the value is passed on unchanged.
                    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    createWidget(appWidgetId);
                }

            } else {
                // On refusal the allocated but unbound id is released and the pending marker
                // reset.
                if (pendingBindWidgetId != -1 && MyApplication.mAppWidgetHost != null) {
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(pendingBindWidgetId);
                    pendingBindWidgetId = -1;
                }
                Toast.makeText(context, getString(R.string.permission_not_given), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //widget manager Start
    void loadAllWidgets() {
        // Builds a dialog listing every installed widget provider as a row of icon, label and
        // preview; tapping a row allocates and binds an id for that provider.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.load_widgets_container);
        LinearLayout allWidgetsContainer = dialog.findViewById(R.id.main_container);
        TextView header_text = dialog.findViewById(R.id.widgetText);
        header_text.setTypeface(Constants.getTypeface(context));
        dialog.show();

        if (MyApplication.mAppWidgetManager != null) {
            List<AppWidgetProviderInfo> infos = MyApplication.mAppWidgetManager.getInstalledProviders();
            try {
                // The comparator compares t1 to t2, sorting labels in descending case-insensitive
                // order, and the reverse below turns that into A to Z. Example: "Clock", "alarm"
                // sort to Clock, alarm and reverse to alarm, Clock.
                Collections.sort(infos, new Comparator<AppWidgetProviderInfo>() {
                    @Override
                    public int compare(AppWidgetProviderInfo t2, AppWidgetProviderInfo t1) {
                        return t1.loadLabel(context.getPackageManager()).compareToIgnoreCase(t2.loadLabel(context.getPackageManager()));
                    }
                });
            } catch (Exception e) {
            }
            Collections.reverse(infos);
            for (int i = 0; i < infos.size(); i++) {
                AppWidgetProviderInfo info = infos.get(i);
                Log.e("app_widgets_previewImage", info.provider + "");
                // A provider may supply no preview image; that case falls back to the icon below.
                Drawable previewImage = info.loadPreviewImage(context, 0);
                String title = info.loadLabel(context.getPackageManager());
                // Icon requested at density 160.
                Drawable icon = info.loadIcon(context, 160);
                RelativeLayout rootParentLay = new RelativeLayout(context);
                rootParentLay.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth * 90 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT));
                ImageView iconImage = new ImageView(context);
                RelativeLayout.LayoutParams iconImageParams = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
                iconImageParams.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                iconImage.setLayoutParams(iconImageParams);
                iconImage.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                iconImage.setImageDrawable(icon);
                TextView textView = new TextView(context);
                RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewParam.setMargins(screenWidth * 18 / 100, screenWidth * 7 / 100, 0, 0);
                textView.setLayoutParams(textViewParam);
                textView.setText(title);
                textView.setTypeface(Constants.getTypeface(context));
                textView.setTextColor(Color.WHITE);
                ImageView imageView = new ImageView(context);
                RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(screenWidth * 80 / 100, screenHeight * 15 / 100);
                imageViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageViewParam.setMargins(0, screenWidth * 15 / 100, 0, screenWidth * 2 / 100);
                imageView.setLayoutParams(imageViewParam);
                imageView.setImageDrawable(previewImage);
                // Without a preview the row shows the provider icon, padded so it does not fill
                // the whole preview area.
                if (previewImage == null) {
                    imageView.setImageDrawable(icon);
                    imageView.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                }
                View tabView = new View(context);

                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 200);
                viewParams.setMargins(screenWidth * 2 / 100, 0, screenWidth * 2 / 100, 0);
                viewParams.addRule(RelativeLayout.BELOW, imageView.getId());
                tabView.setLayoutParams(viewParams);
                tabView.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.3f));
                rootParentLay.addView(imageView);
                rootParentLay.addView(iconImage);
                rootParentLay.addView(textView);
                rootParentLay.addView(tabView);
                allWidgetsContainer.setBackgroundColor(Color.parseColor("#111111"));
                allWidgetsContainer.addView(rootParentLay);
                // Copied into a final local so the click listener picks the provider of this row.
                int finalI = i;
                rootParentLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MyApplication.mAppWidgetHost != null && MyApplication.mAppWidgetManager != null) {

                            AppWidgetProviderInfo appWidget = infos.get(finalI);
                            int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();
                            // When the app may bind this provider without asking, the entry is
                            // added at once and the dialog closed; otherwise the system bind
                            // prompt opens and the dialog stays up.
                            if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidget.provider)) {
                                createWidget(appWidgetId);
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidget.provider);
                                // Recorded so onActivityResult can release this id if the prompt
                                // is refused.
                                pendingBindWidgetId = appWidgetId;
                                startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                            }

                        }
                    }
                });

                // Hides the progress overlay shown by the add button once rows are being built.
                if (prLay != null) {
                    prLay.setVisibility(View.GONE);
                }
            }
        }
    }

    //widget manager Ends
    @SuppressLint("ClickableViewAccessibility")
    void resizerShow(RelativeLayout layout, WidgetView hostView, int pos, int widget_id) {
        // Opens the edit overlay on one widget: a bottom-right resize handle, a bordered overlay
        // that drags the widget, and a remove button, then registers them in Constants as the
        // current overlay.
        int screen_wid = getResources().getDisplayMetrics().widthPixels;
        int screen_hed = getResources().getDisplayMetrics().heightPixels;

        // Only one overlay is open at a time, so any previous one is closed first.
        removeResizerVIew();
        hostView.animate().scaleX(0.9f).setDuration(200);
        hostView.animate().withEndAction(new Runnable() {
            @Override
            public void run() {

                hostView.animate().scaleX(1f);
                hostView.animate().scaleY(1f);
            }
        }).scaleY(0.9f).setDuration(200);

        // Square handle one tenth of the screen width, pinned to the wrapper's bottom-right
        // corner.
        ImageView resizeView = new ImageView(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100);
        p.addRule(RelativeLayout.ALIGN_PARENT_END);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resizeView.setLayoutParams(p);
        resizeView.setImageResource(R.drawable.resize_widget);
        resizeView.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);

        resizeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Stops the pager and scroll view from taking over the gesture while the
                        // handle is dragged.
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        scroll_bar.requestDisallowInterceptTouchEvent(true);
                        dXResize = view.getX() - motionEvent.getRawX();
                        dYResize = view.getY() - motionEvent.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newX = motionEvent.getRawX() + dXResize;
                        float newY = motionEvent.getRawY() + dYResize;
                        // Sets a minimum size: the handle's left must stay beyond 12% of the
                        // screen width and its top beyond 5% of the height. On 1080 x 2400 that is
                        // x > 129 and y > 120; moves past it are ignored.
                        if (newX > screen_wid * 12 / 100 && newY > screen_hed * 5 / 100) {
                            view.animate()
                                    .x(newX)
                                    .y(newY)
                                    .setDuration(0)
                                    .start();
                            // Width is the handle's new left plus the handle's own size, so the
                            // handle stays at the bottom-right corner. Example on 1080 px: handle
                            // at x 432 gives 432 + 108 = 540. Height adds the same width-based
                            // size because the handle is square.
                            int newWidth = ((int) (motionEvent.getRawX() + dXResize)) + screen_wid * 10 / 100;
                            int newHeight = ((int) (motionEvent.getRawY() + dYResize)) + screen_wid * 10 / 100;
                            layout.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));
                        }

                        break;
                    case MotionEvent.ACTION_UP: {

                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        scroll_bar.requestDisallowInterceptTouchEvent(false);

                        // Appends the measured size as SIZE_ tokens and saves; addWidgetToHome
                        // uses the last such tokens on the next load.
                        String newHeight = homeListArray.get(pos) + "//SIZE_X_" + layout.getWidth() + "//SIZE_Y_" + layout.getHeight();
                        homeListArray.set(pos, newHeight);
                        arrayHelper.saveArray(homeName, homeListArray);
                    }
                    break;
                    // A cancelled drag releases the parents' touch handling without saving a new
                    // size.
                    case MotionEvent.ACTION_CANCEL: {
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        scroll_bar.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });

        // Covers the whole widget with a translucent bordered layer that receives drags for moving
        // it.
        RelativeLayout overlay = new RelativeLayout(context);
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlay.setOnTouchListener(new View.OnTouchListener() {
            float x1, x2, y1, y2, dx, dy;
            private float initialX;
            private float initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long startClickTime;
            private final int MAX_CLICK_DURATION = 300;
            private final int MAX_CLICK_DISTANCE = 5; // pixels


            @SuppressLint("NotifyDataSetChanged")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float newTouchX;
                float newTouchY;

                float newX;
                float newY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the pager and scroll view from intercepting while the widget is
                        // being moved.
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        scroll_bar.requestDisallowInterceptTouchEvent(true);
                        layout.clearAnimation();
                        layout.setAlpha(1f);
                        if (handler != null) {
                            handler.removeCallbacks(runnable);


                        }
                        // Start positions of the wrapper and the finger; moves are applied as
                        // displacement from these.
                        initialX = layout.getX();
                        initialY = layout.getY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();

                        return true;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        scroll_bar.requestDisallowInterceptTouchEvent(false);
                        float x = layout.getX();
                        float y = layout.getY();
                        // Appends the final position as LOC_ tokens and saves on every release,
                        // even when the widget did not move.
                        String newHeight = homeListArray.get(pos) + "//LOC_X_" + x + "//LOC_Y_" + y;
                        homeListArray.set(pos, newHeight);
                        arrayHelper.saveArray(homeName, homeListArray);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The finger displacement is truncated to whole pixels before being added
                        // to the start position.
                        newTouchX = (int) (event.getRawX() - initialTouchX);
                        newTouchY = (int) (event.getRawY() - initialTouchY);
                        newX = initialX + newTouchX;
                        newY = initialY + newTouchY;
                        // Each axis is checked on its own, so a move outside bounds on one axis
                        // still applies on the other. x stays within the screen width (e.g. 0 to
                        // 540 for a 540 px widget on 1080 px) and y within twice the screen
                        // height, matching the widget area.
                        if (newX > 0 && newX < screen_wid - layout.getWidth()) {
                            layout.setX(newX);
                        }
                        if (newY > 0 && newY < screen_hed * 2 - layout.getHeight()) {
                            layout.setY(newY);
                        }

                        return true;
                    case MotionEvent.ACTION_CANCEL: {
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        scroll_bar.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });
        // Remove button, one tenth of the screen width square, at the overlay's top-right.
        ImageView removeButton = new ImageView(context);
        RelativeLayout.LayoutParams removeButtonParams = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100);
        removeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        removeButton.setLayoutParams(removeButtonParams);
        removeButton.setImageResource(R.drawable.remove_icon);
        removeButton.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);

        overlay.addView(removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.mAppWidgetHost != null) {
                    removeButton.setVisibility(View.GONE);
                    // Removes the entry, saves, releases the id from the host and reloads, because
                    // every later entry's index shifts down by one and their listeners must be
                    // rebuilt with the new pos values.
                    homeListArray.remove(pos);
                    arrayHelper.saveArray(homeName, homeListArray);
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(widget_id);
                    home_widget_lay.removeView(layout);
                    loadHome();
                }
            }
        });
        // The handle is added after the overlay so it is drawn above it and gets touches on that
        // corner first.
        layout.addView(overlay);
        layout.addView(resizeView);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.parseColor("#50000000"));
        border.setStroke(screen_wid / 200, Color.parseColor("#fbfbfb"));
        overlay.setBackground(border);




        // Records this overlay as the current one so removeResizerVIew can find and detach it
        // later.
        Constants.WIDGET_LONG_CLICK = true;
        Constants.WIDGET_LONG_CLICK_LAY = layout;
        Constants.REMOVEVIEW = resizeView;
        Constants.REMOVEVIEW2 = overlay;
    }

    /**
     * Gesture listener for the empty widget area; its handlers call the enclosing fragment's
     * methods.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public GestureSwipeListenerApps(Context context) {
            super();

            this.myContext = context;
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap requests a screen lock, through the accessibility service or the prompt
            // to enable it.
            lock();

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {

            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are left unhandled by returning false.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // Long press on empty space opens the settings page.
            startActivity(new Intent(context, SettingsPage.class));

            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A confirmed single tap closes any open edit overlay.
            removeResizerVIew();
            return super.onSingleTapConfirmed(e);

        }

    }

}
