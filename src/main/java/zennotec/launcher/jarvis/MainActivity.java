/*
 * Runs the launcher's home screen: a three-page pager with the widget page, home and categories,
 * opened on the middle page. onCreate sets up Remote Config, ads, an edge-to-edge window,
 * broadcast receivers and the pager, then starts the billing, app update and review checks. Many
 * views and values are public statics that other classes and the static helpers here read and
 * change. onResume acts on one-shot flags in Constants and clears each before acting. A back press
 * always leaves DIY mode, then closes only the first open layer it finds, such as the panel, the
 * resizer or the news feed.
 */
package zennotec.launcher.jarvis;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.dialer.ContactsSingle;
import zennotec.launcher.jarvis.diyfragments.A_DIYModeFragment;
import zennotec.launcher.jarvis.jarviswidgets.PrimeSuccessDialog;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.jarviswidgets.WeatherBatteryBig;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.recievers.AppListener;
import zennotec.launcher.jarvis.recievers.BatteryBroadcastReciever;
import zennotec.launcher.jarvis.utils.SafeViewPager;
import zennotec.launcher.jarvis.widgetpage.WidgetPage;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.DrawerTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTransformer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import startup.loader.ActivityInitializer;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate after setContentView. applyChanges replaces its background, and its insets
     * listener pads it by the system bars.
     */
    public static ConstraintLayout main_root_view;

    /**
     * Static so that the static checkViewPagerTransform and other classes can reach it. It is null
     * until onCreate has found it, so callers must run after that point.
     */
    public static SafeViewPager viewPager;
    /**
     * Refreshed by applyChanges from Constants.isSwipeDownTOSearch. onResume copies it into the
     * touch mode of HomeFragment.dragTopLayout.
     */
    public static boolean isSwipeDownSearch = true;
    public static ArrayList<ContactsSingle> allContactsList = new ArrayList<>();
    public static ArrayList<ContactsSingle> speedContactList = new ArrayList<>();
    /**
     * onBackPressed reads this flag and, when it is true, clears it and closes the news feed
     * before doing anything else.
     */
    public static boolean newsShowing = false;
    /**
     * The stored "homesliding" value is compared with these names, ignoring case. A match at index
     * i selects TRANSFORM_CLASSES.get(i), so both lists must keep the same order.
     */
    public static String[] homeSlidingEffectsName = new String[]{"DefaultTransformer", "AccordionTransformer", "BackgroundToForegroundTransformer",
            "CubeInTransformer", "CubeOutTransformer", "DepthPageTransformer", "FlipHorizontalTransformer", "FlipVerticalTransformer", "ForegroundToBackgroundTransformer",
            "RotateDownTransformer", "RotateUpTransformer", "ScaleInOutTransformer", "StackTransformer", "TabletTransformer", "ZoomInTransformer",
            "ZoomOutSlideTransformer", "ZoomOutTransformer", "DrawerTransformer"};

    /**
     * One transformer class for each name of homeSlidingEffectsName, in the same order.
     */
    public static final ArrayList<TransformerItem> TRANSFORM_CLASSES = new ArrayList<>();

    static {
        // Position matters: for example, index 3 is CubeInTransformer for the name
        // "CubeInTransformer". Inserting or moving one line here without changing the name array
        // would apply a different effect.
        TRANSFORM_CLASSES.add(new TransformerItem(DefaultTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(AccordionTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(BackgroundToForegroundTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(CubeInTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(CubeOutTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(DepthPageTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(FlipHorizontalTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(FlipVerticalTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ForegroundToBackgroundTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(RotateDownTransformer.class));

        TRANSFORM_CLASSES.add(new TransformerItem(RotateUpTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ScaleInOutTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(StackTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(TabletTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ZoomInTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ZoomOutSlideTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ZoomOutTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(DrawerTransformer.class));

    }

    /**
     * Filled in asynchronously by activateReviewInfo once the request succeeds. Until then
     * startReviewFlow does nothing.
     */
    public static ReviewInfo reviewInfo;
    public static ReviewManager reviewManager;
    /**
     * Registered in onCreate for package added, install and removed broadcasts, and unregistered
     * in onDestroy.
     */
    AppListener AppListener;
    /**
     * Created by checkAppUpdate. showCompleteStatus uses it to finish an update, and onDestroy
     * removes the install listener from it.
     */
    AppUpdateManager mAppUpdateManager;
    /**
     * Listens for the local "main_activity_changes" action and reapplies the swipe-down setting
     * and the wallpaper through applyChanges.
     */
    private BroadcastReceiver makeChangesLocal = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                applyChanges("local_broad");
            }
        }
    };
    /**
     * Request code passed to startUpdateFlowForResult; onActivityResult checks for it to recognise
     * the update flow's result.
     */
    private static final int RC_APP_UPDATE = 1010;

    /**
     * Listens for the local "start_diy" action. DIY mode opens only if Constants.DIY_MODE_ON is
     * set when the broadcast arrives.
     */
    private BroadcastReceiver startDiy =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (context != null) {
                        startDIYMode();
                    }
                }
            };

    /**
     * Holds the most recent transaction begun by redoDIYFragment. Each call starts a new one.
     */
    FragmentTransaction fragmentTransaction4;
    int loadAdDiyMode = 0;

    /**
     * Clears the flag before opening, so a second broadcast, or the same check in onResume, does
     * not open DIY mode again until something sets the flag anew.
     */
    void startDIYMode() {
        if (Constants.DIY_MODE_ON) {
            Constants.DIY_MODE_ON = false;
            diyModeOnOff(context, true);
        }
    }

    /**
     * Pixel size read once in onCreate. Used to scale dialog corners and strokes and to size the
     * DIY mode shrink offsets.
     */
    int screenWidth, screenHeight;
    /**
     * Overlay for choosing the wallpaper dim level. showWallpaperDullnessDialog shows it; a tap on
     * it or a back press hides it.
     */
    public RelativeLayout wall_dull_lay;
    public TextView dull_wallpaper_text;
    /**
     * rb_0 to rb_5 each stand for one dim colour, ordered from no dimming to the darkest.
     */
    public RadioButton rb_0, rb_1, rb_2, rb_3, rb_4, rb_5;
    public RadioGroup rg_1;
    RelativeLayout prLay;
    /**
     * Built in onCreate before MyAdapter is constructed, because the adapter's constructor clears
     * and fills this list.
     */
    ArrayList<Fragment> fragmentsList;
    /**
     * Set to this at the very start of onCreate. Field initializers run earlier than that.
     */
    Context context;
    MyAdapter myAdapter;
    /**
     * Receives the sticky battery-changed broadcasts; registered in onCreate and unregistered in
     * onDestroy.
     */
    BatteryBroadcastReciever mReceiver;
    /**
     * Hosts the DIY mode fragment. It stays GONE until diyModeOnOff opens it.
     */
    RelativeLayout diy_fragment_container;
    FirebaseAnalytics analytics;



    /**
     * Pairs a page transformer class with its simple class name; title is used only by toString.
     */
    private static final class TransformerItem {

        final String title;

        final Class<? extends ViewPager.PageTransformer> clazz;

        /**
         * The title comes from getSimpleName. For example, DepthPageTransformer.class gives
         * "DepthPageTransformer", which matches its entry in homeSlidingEffectsName.
         */
        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }

    }

    /**
     * Reads the "homesliding" preference and checks every name for a match. On a match it creates
     * the transformer through its no-argument constructor and installs it with normal drawing
     * order. For example, a stored "zoomouttransformer" matches index 16 and installs
     * ZoomOutTransformer. If nothing matches, the pager keeps its current transformer. The i <
     * size guard keeps the index inside the class list.
     */
    public static void checkViewPagerTransform(Context context) {
        SharedPreferences sharedPreferences = MyApplication.getPrefs(context);
        for (int i = 0; i < homeSlidingEffectsName.length; i++) {
            if (i < TRANSFORM_CLASSES.size()
                    && sharedPreferences.getString("homesliding", "").equalsIgnoreCase(homeSlidingEffectsName[i])) {
                // If the transformer cannot be instantiated, the exception is only printed and the
                // pager keeps whatever transformer it had.
                try {
                    viewPager.setPageTransformer(false, TRANSFORM_CLASSES.get(i).clazz.newInstance());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only when swipeCatcher exists and ZOOM_IN_CALENDAR is false. It sets the flag first, so
     * repeated calls, one per back press, do nothing until the flag is cleared again. It animates
     * swipeCatcher back to scale 1 and offset 0 over 500 ms and fades the clock texts in. It sends
     * load_zoom_in_calendar right away and again when the date fade ends.
     */
    public static void hideZoomInCal(Context context) {
        if (HomeFragment.swipeCatcher != null && !Constants.ZOOM_IN_CALENDAR) {
            Constants.ZOOM_IN_CALENDAR = true;
            MyBroadcast.load_zoom_in_calendar(context);
            HomeFragment.swipeCatcher.animate().scaleX(1f).setDuration(500);
            HomeFragment.swipeCatcher.animate().scaleY(1f).setDuration(500);
            HomeFragment.swipeCatcher.animate().translationX(0).setDuration(500);
            HomeFragment.swipeCatcher.animate().translationY(0).setDuration(500);
            // Only time_circle_in is checked here; bigTimeText, ampmText and dateText are used
            // under the same check.
            if (TimeWeatherWidget.time_circle_in != null) {
                TimeWeatherWidget.time_circle_in.animate().alpha(1f).setDuration(500);
                TimeWeatherWidget.bigTimeText.animate().alpha(1f).setDuration(300);
                TimeWeatherWidget.ampmText.animate().alpha(1f).setDuration(300);
                // The second broadcast fires from the end action, 300 ms later, after the date
                // text is fully visible again.
                TimeWeatherWidget.dateText.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        MyBroadcast.load_zoom_in_calendar(context);
                    }
                }).alpha(1f).setDuration(300);
            }
        }
    }

    /**
     * The source string is only logged. Reads the swipe-down-to-search setting into
     * isSwipeDownSearch and replaces the root background with Constants.getWallpaper.
     * main_root_view must already be set, which is why onCreate calls this only after
     * setContentView. The dim-level handlers call it after storing a new colour so the background
     * is rebuilt.
     */
    void applyChanges(String source) {
        Log.e("calling_", source);
        if (Constants.isSwipeDownTOSearch(context)) {
            isSwipeDownSearch = true;
        } else {
            isSwipeDownSearch = false;
        }
        Drawable drawable = Constants.getWallpaper(context);
        main_root_view.setBackground(drawable);
    }

    /**
     * Builds a BillingClient with pending purchases enabled and an empty purchase listener. After
     * a successful connection it queries "inapp" purchases. An empty result stores "not
     * purchased". Otherwise every product of every purchase is checked in order, and each one
     * overwrites the stored flag: true for "jarvis.prime.upgrade" ignoring case, false for any
     * other id. The stored value therefore reflects the last product visited. A failed setup or
     * query leaves the stored flag as it was.
     */
    void checkInapp() {
        final BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                })
                .build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult1, purchases) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("testOffer", purchases.size() + " size");
                            if (purchases.size() == 0) {
                                Constants.setItemPurchased(context, false);
                            }
                            for (int i = 0; i < purchases.size(); i++) {
                                List<String> purchaseProducts = purchases.get(i).getProducts();
                                for (int j = 0; j < purchaseProducts.size(); j++) {
                                    String productId = purchaseProducts.get(j);
                                    Log.e("products_", productId);
                                    if (productId.equalsIgnoreCase("jarvis.prime.upgrade")) {
                                        Constants.setItemPurchased(context, true);
                                    } else {
                                        Constants.setItemPurchased(context, false);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    BillingClient billingClient;


    /**
     * ActivityInitializer.init runs before super.onCreate. context is assigned next because the
     * Remote Config callback, the ads thread and the receivers all use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitializer.init(this);
        super.onCreate(savedInstanceState);
        context = this;
        analytics = FirebaseAnalytics.getInstance(this);
        Constants.initSoundPool(this);
        // The threshold defaults to 80 until a fetch succeeds. The minimum fetch interval is 60 s.
        // On a successful fetch and activate, the value is cast to int and stored through
        // Constants. On failure the stored value is left unchanged.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("ads_opportunity_threshold", 80);
        firebaseRemoteConfig.setDefaultsAsync(defaults);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        long threshold = firebaseRemoteConfig.getLong("ads_opportunity_threshold");
                        Constants.setFirebaseThreshHoldValue(context, (int) threshold);
                    }
                });
        // The no-argument Handler posts to this thread's looper, here the main thread. After 500
        // ms a new thread initializes Mobile Ads, and the completion callback ignores the status.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(() -> {
                    // Initialize the Google Mobile Ads SDK on a background thread.
                    if (context != null) {
                        MobileAds.initialize(context, initializationStatus -> {
                        });
                    }
                }).start();
            }
        }, 500);


        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The second call replaces the first, so the effective mode is hidden plus adjust-nothing:
        // the keyboard starts hidden and does not resize or pan the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // These local receivers are registered here and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(makeChangesLocal
                , new IntentFilter("main_activity_changes"));
        LocalBroadcastManager.getInstance(context).registerReceiver(startDiy
                , new IntentFilter("start_diy"));

        // Lays content behind the status and navigation bars and makes both bars transparent. The
        // insets listener below then pads the root so content is not covered.
        if (getWindow() != null) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_main);
        main_root_view = (ConstraintLayout) findViewById(R.id.mainLay);
        ViewCompat.setOnApplyWindowInsetsListener(main_root_view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // Returning CONSUMED stops the insets from reaching child views, so they are not
            // padded a second time.
            return WindowInsetsCompat.CONSUMED;
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        fragmentsList = new ArrayList<Fragment>();
        viewPager = (SafeViewPager) findViewById(R.id.view_pager);
        diy_fragment_container = findViewById(R.id.diy_fragment_container);
        wall_dull_lay = findViewById(R.id.wall_dull_lay);
        prLay = findViewById(R.id.prLay);
        // Detaches any adapter, animation and child views before the new adapter is attached.
        viewPager.setAdapter(null);
        viewPager.clearAnimation();
        viewPager.removeAllViews();
        // fragmentsList must already exist here, because the adapter's constructor clears and
        // fills it.
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        checkViewPagerTransform(context);
        // Index 1 is HomeFragment in MyAdapter's list, so the launcher opens on the home page.
        viewPager.setCurrentItem(1);
        // With three pages, a limit of 3 keeps every page alive from any position. For example,
        // from page 0 the category page 2 is not destroyed.
        viewPager.setOffscreenPageLimit(3);
        dull_wallpaper_text = findViewById(R.id.dull_wallpaper_text);
        rg_1 = findViewById(R.id.rg_1);
        rb_0 = findViewById(R.id.rb_0);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rb_3 = findViewById(R.id.rb_3);
        rb_4 = findViewById(R.id.rb_4);
        rb_5 = findViewById(R.id.rb_5);

        mReceiver = new BatteryBroadcastReciever();
        // Registered on the activity's context, so it must be unregistered in onDestroy, which is
        // done there.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI in their data. Without this scheme the filter
        // would not match them.
        intentFilter.addDataScheme("package");
        AppListener = new AppListener();
        registerReceiver(AppListener, intentFilter);

        // DIY mode starts closed; diyModeOnOff(true) makes the container visible.
        diy_fragment_container.setVisibility(View.GONE);
        applyChanges("oncreate");
        // Billing, update and review checks all finish asynchronously through callbacks after
        // onCreate has returned.
        checkInapp();
        checkAppUpdate();
        activateReviewInfo();
    }

    /**
     * Static so that any activity can start the in-app review. It does nothing until
     * activateReviewInfo has obtained reviewInfo, which also means reviewManager is already set.
     * The flow's result is ignored.
     */
    public static void startReviewFlow(Activity activity) {
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> {
            });
        }
    }

    /**
     * Creates the shared reviewManager and asks for a ReviewInfo. Only a successful task stores
     * it.
     */
    void activateReviewInfo() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            }
        });
    }

    /**
     * Shows the restart snackbar once a flexible update has finished downloading.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showCompleteStatus();
            }
        }
    };

    /**
     * Asks Play for update info. When an update is available and the flexible type is allowed, it
     * starts the flow; its result comes back to onActivityResult under RC_APP_UPDATE. The install
     * listener is registered right away, whether or not an update exists.
     */
    private void checkAppUpdate() {
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, RC_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        mAppUpdateManager.registerListener(installStateUpdatedListener);
    }

    /**
     * Read by saleDialog, which does no counting while this is null.
     */
    SharedPreferences prefs = MyApplication.getPrefs(context);
    /**
     * Time in ms of the last prime dialog. At 0 the first call always passes the 3000 ms check.
     */
    private long lastPrimeDialogShownAt = 0L;

    /**
     * The default-launcher dialog clears its own ask flag when shown, so it appears at most once
     * through that flag. Every flag checked below is cleared before it is acted on, so each action
     * runs once per setting of the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isDefaultLauncher(context) && Constants.askDefaultLauncher(context)) {
            showSetDefaultLauncherDialog();
        }

        // After 1000 ms the bars are made transparent again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWindow() != null) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                    getWindow().setNavigationBarColor(Color.TRANSPARENT);
                }
            }
        }, 1000);
        if (Constants.DIY_MODE_ON) {
            Constants.DIY_MODE_ON = false;
            diyModeOnOff(context, true);
            Toast.makeText(context, getString(R.string.diy_mode_active), Toast.LENGTH_SHORT).show();
        }
        // Each call replaces the whole set of system UI flags: a stable layout when the status bar
        // is on, low profile otherwise.
        if (Constants.isStatusBarOn(context)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        if (HomeFragment.dragTopLayout != null) {
            if (isSwipeDownSearch) {
                HomeFragment.dragTopLayout.setTouchMode(true);
            } else {
                HomeFragment.dragTopLayout.setTouchMode(false);
            }
        }
        // A one-shot request to hide the big weather and battery widget; cleared before it is
        // applied.
        if (WeatherBatteryBig.HIDE_BIG_WEATHER) {
            WeatherBatteryBig.HIDE_BIG_WEATHER = false;
            TimeWeatherWidget.showHideWeatherBatteryBig(context, false);
        }

        // The flag is cleared only when the item is also purchased. Otherwise it stays set and is
        // checked again on the next resume.
        if (Constants.SHOW_PRIME_OWN && Constants.isItemPurchased(context)) {
            Constants.SHOW_PRIME_OWN = false;
            showPrimeDialogOnce(this);
        }
        if (Constants.showWallpaperDullnessDialog) {
            Constants.showWallpaperDullnessDialog = false;
            showWallpaperDullnessDialog(context);
        }

        // Constants.showRateDialog is called on every resume.
        Constants.showRateDialog(this);
    }

    /**
     * Debounces repeated requests within 3000 ms. Example: a call at 10,000 ms shows the dialog;
     * one at 12,000 ms returns because 2,000 < 3000; one at 13,500 ms shows it again.
     */
    private void showPrimeDialogOnce(Activity act) {
        long now = System.currentTimeMillis();
        if (now - lastPrimeDialogShownAt < 3000) {
            return;
        }

        lastPrimeDialogShownAt = now;
        new PrimeSuccessDialog(act, () -> {
            // nothing to do on dismiss
        }).show();
    }

    /**
     * Resolves the HOME intent with MATCH_DEFAULT_ONLY and compares the resolved package with this
     * app's package. It returns false when nothing resolves or when another package's activity is
     * returned, such as the system chooser when no default is set.
     */
    private boolean isDefaultLauncher(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo != null &&
                context.getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. The ask flag is cleared as
     * soon as the dialog is built, before the user chooses. "Set now" tries the home settings
     * screen, then the default apps screen, then shows a toast; either way the dialog is
     * dismissed.
     */
    private void showSetDefaultLauncherDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_default_launcher);
        dialog.setCancelable(false);
        LinearLayout main_container = dialog.findViewById(R.id.main_container);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        TextView btn_set_now = dialog.findViewById(R.id.btn_set_now);
        TextView btn_later = dialog.findViewById(R.id.btn_later);
        GradientDrawable mainBg = new GradientDrawable();
        // Integer arithmetic: with a 1080 px width the radius is 1080*3/100 = 32 px and the stroke
        // is 1080/200 = 5 px.
        mainBg.setCornerRadius(screenWidth * 3 / 100);
        mainBg.setColor(Constants.getSettingsAccentColor(context, 0.2f));
        mainBg.setStroke(screenWidth / 200, Color.WHITE);
        main_container.setBackground(mainBg);
        btn_set_now.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));
        Constants.setAskDefaultLauncher(context, false);
        btn_set_now.setOnClickListener(v -> {

            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {

                try {
                    Intent fallback = new Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                    startActivity(fallback);
                } catch (Exception e2) {
                    Toast.makeText(this, "Please set Jarvis Launcher from system settings.", Toast.LENGTH_LONG).show();
                }
            }

            dialog.dismiss();
        });

        btn_later.setOnClickListener(v -> {
            // Writes "asked_default_launcher" into the "jarvis_prefs" file, which is separate from
            // the prefs returned by MyApplication.getPrefs.
            getSharedPreferences("jarvis_prefs", MODE_PRIVATE)
                    .edit()
                    .putBoolean("asked_default_launcher", true)
                    .apply();

            dialog.dismiss();
        });
        dialog.show();
        // The width fills the screen and the height wraps the content. The transparent window
        // background lets the rounded mainBg corners show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any open popup when the launcher leaves the screen.
        MyPopUpWindow.hidePopUpView();
    }

    /**
     * Compares only the language code, so any English locale, such as en_GB or en_US, returns
     * true.
     */
    public static boolean isDeviceLanguageEnglish() {
        String language = Locale.getDefault().getLanguage();
        return language.equalsIgnoreCase("en");
    }

    /**
     * Returns early when there is no context or the activity is finishing or destroyed. Outside
     * India the banner image is replaced. A banner tap dismisses the dialog, logs an analytics
     * event that depends on the isUserInIndia branch, and opens NewBillingPage.
     * setCancelable(false) later overrides the earlier true, so back presses go only through the
     * key listener. Any exception is printed and no dialog is shown.
     */
    private void showOfferDialog() {
        try {
            if (context == null) return;

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
// Inflate custom layout
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_offer, null);
// Close button

            ImageView btnClose = dialogView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> dialog.dismiss());
// Offer banner
            ImageView offerBanner = dialogView.findViewById(R.id.offer_banner);
            if (!Constants.isUserInIndia(context)) {
                offerBanner.setImageResource(R.drawable.offer_image);
            }
            offerBanner.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    if (!Constants.isUserInIndia(context)) {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("offer_type", "independence_sale");
                            analytics.logEvent("offer_banner_india_click", bundle);
                        }
                    } else {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("offer_type", "english_speaking_offer");
                            analytics.logEvent("offer_banner_english_click", bundle);
                        }
                    }
                    Intent intent = new Intent(context, NewBillingPage.class);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            // A one-element array lets the lambda keep the time of the previous back press.
            final long[] lastBackPressTime = {0};
            // Back must be pressed twice within 2000 ms. Example: a press at 0 ms shows a toast; a
            // press at 1,500 ms dismisses; a press at 2,500 ms instead of 1,500 would show the
            // toast again and restart the window.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastBackPressTime[0] < 2000) {
                        dialog.dismiss(); // Close dialog
                    } else {
                        Toast.makeText(context, R.string.press_back_again_to_close, Toast.LENGTH_SHORT).show();
                        lastBackPressTime[0] = currentTime;
                    }
                    // Consuming the key keeps the dialog's default back handling from running.
                    return true; // Back handled
                }
                return false; // Other keys pass through
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dim overlay, which hides on a tap, and checks the radio button that matches the
     * stored dim colour. The colours are ARGB black with rising alpha, for example #50000000 is
     * alpha 0x50, that is 80 of 255. A stored value that matches none leaves every button
     * unchecked. The check state is set before this call attaches its listener. Each choice stores
     * its colour and calls applyChanges so the background is rebuilt.
     */
    public void showWallpaperDullnessDialog(Context context) {
        wall_dull_lay.setVisibility(View.VISIBLE);
        wall_dull_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wall_dull_lay.setVisibility(View.GONE);
            }
        });
        dull_wallpaper_text.setTypeface(Constants.getTypeface(context));
        rb_1.setTypeface(Constants.getTypeface(context));
        rb_2.setTypeface(Constants.getTypeface(context));
        rb_3.setTypeface(Constants.getTypeface(context));
        rb_4.setTypeface(Constants.getTypeface(context));
        rb_5.setTypeface(Constants.getTypeface(context));
        String dim = Constants.getMainDimColor(context);
        if (dim.equalsIgnoreCase("#00000000")) {
            rb_0.setChecked(true);
        } else if (dim.equalsIgnoreCase("#25000000")) {
            rb_1.setChecked(true);
        } else if (dim.equalsIgnoreCase("#50000000")) {
            rb_2.setChecked(true);
        } else if (dim.equalsIgnoreCase("#75000000")) {
            rb_3.setChecked(true);
        } else if (dim.equalsIgnoreCase("#90000000")) {
            rb_4.setChecked(true);
        } else if (dim.equalsIgnoreCase("#99000000")) {
            rb_5.setChecked(true);
        }
        rg_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_0:
                        Constants.setMainDimColor(context, "#00000000");
                        applyChanges("oncreate");
                        break;
                    case R.id.rb_1:
                        Constants.setMainDimColor(context, "#25000000");
                        applyChanges("oncreate");

                        break;
                    case R.id.rb_2:
                        Constants.setMainDimColor(context, "#50000000");
                        applyChanges("oncreate");

                        break;
                    case R.id.rb_3:
                        Constants.setMainDimColor(context, "#75000000");
                        applyChanges("oncreate");

                        break;
                    case R.id.rb_4:
                        Constants.setMainDimColor(context, "#90000000");
                        applyChanges("oncreate");

                        break;
                    case R.id.rb_5:
                        Constants.setMainDimColor(context, "#99000000");
                        applyChanges("oncreate");

                        break;
                }
            }
        });
    }

    /**
     * Does nothing once the item is purchased, once the billing page has been opened, or when
     * prefs is null. It counts calls in RESUME_COUNT_KEY. At 20 it stores -20, so the next trigger
     * needs 40 more calls. Example: calls 1 to 20 reach 20 and trigger; the counter then runs from
     * -19 up to 20 again. The offer dialog appears 4 s later for users in India or on an
     * English-language device, after the activity is checked again.
     */
    void saleDialog() {
        if (Constants.isItemPurchased(context)) {
            return;
        }
        if (Constants.isBillingPageOpened(context)) {
            return;
        }
        if (prefs != null) {
            int resumeCount = prefs.getInt("RESUME_COUNT_KEY", 0) + 1;
            prefs.edit().putInt("RESUME_COUNT_KEY", resumeCount).apply();
            if (resumeCount >= 20) {
                prefs.edit().putInt("RESUME_COUNT_KEY", -20).apply();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        if (context == null) return;

                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                        }
                        if (Constants.isUserInIndia(context)) {
                            showOfferDialog();
                        } else if (isDeviceLanguageEnglish()) {
                            showOfferDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 4000);
            }
        }
    }

    /**
     * The local receivers and the update listener are removed first. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the catch around the
     * three calls swallows it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(makeChangesLocal);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startDiy);
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
        try {
            if (AppListener != null) {
                unregisterReceiver(AppListener);
            }

            if (mReceiver != null) {
                unregisterReceiver(mReceiver);

            }
            unregisterReceiver(AppListener);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Opening shows a toast. After 500 ms it shrinks the pager to half size, moves it up 24% of
     * the height and right 22% of the width, gives it a rounded translucent frame and loads
     * A_DIYModeFragment into the container. Example at 1080x2340: translationY -561 and
     * translationX 237. Closing restores scale and offsets, hides the container, drops the frame
     * and replaces the fragment with an empty one.
     */
    void diyModeOnOff(Context context, boolean isOpen) {
        if (isOpen) {
            Toast.makeText(context, getString(R.string.diy_mode_active), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    diy_fragment_container.removeAllViews();
                    // Each animate() call returns the view's single animator, so these property
                    // changes run together as one animation.
                    viewPager.animate().scaleX(0.50f);
                    viewPager.animate().scaleY(0.50f);
                    viewPager.animate().translationY(-screenHeight * 24 / 100);
                    viewPager.animate().translationX(screenWidth * 22 / 100);
                    diy_fragment_container.setVisibility(View.VISIBLE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor("#50000000"));
                    gd.setStroke(screenWidth / 200, Color.parseColor("#444444"));
                    gd.setCornerRadius(screenWidth * 3 / 100);
                    viewPager.setBackground(gd);
                    redoDIYFragment(new A_DIYModeFragment(), "diy_mode_frag");
                }
            }, 500);

        } else {
            viewPager.animate().scaleX(1);
            viewPager.animate().scaleY(1f);
            viewPager.animate().translationY(0);
            viewPager.animate().translationX(0);
            diy_fragment_container.setVisibility(View.GONE);
            viewPager.setBackground(null);
            diy_fragment_container.removeAllViews();
            // Replacing with a plain Fragment removes A_DIYModeFragment through the fragment
            // manager, not only its views.
            redoDIYFragment(new Fragment(), "diy_mode_frag");
        }
    }

    /**
     * Always resets the zoomed calendar, hides the popup and leaves DIY mode. It pops one back
     * stack entry when there is one. Then it closes only the first open layer: the expanded panel,
     * the widget resizer or the news feed. If none is open, it hides the dim overlay and returns
     * to the home page. super.onBackPressed is never called, so back never finishes the launcher.
     */
    @Override
    public void onBackPressed() {
        hideZoomInCal(context);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // Runs the folder zoom-out on the popped folder's views; the bars are made transparent
            // again 1000 ms later.
            HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, HomeFragment.globalV, false, HomeFragment.globalFLowLay, 30);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getWindow() != null) {
                        getWindow().setNavigationBarColor(Color.TRANSPARENT);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            }, 1000);
        }
        MyPopUpWindow.hidePopUpView();
        diyModeOnOff(context, false);
        if (HomeFragment.sliding_layout != null && HomeFragment.sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (Constants.WIDGET_LONG_CLICK) {
            WidgetPage.removeResizerVIew();
        } else if (newsShowing) {
            newsShowing = false;
            // Both feed halves slide back over 300 ms while feed_lay hides at once. When the top
            // half finishes, the feed background hides, the fragments container is emptied and the
            // home swipe area is shown again with a zoom effect.
            FeedWrapper.topHaf.animate().translationY(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    FeedWrapper.feed_back.setVisibility(View.GONE);
                    HomeFragment.fragmentsContainer.removeAllViews();
                    HomeFragment.swipeCatcher.setVisibility(View.VISIBLE);
                    if (HomeFragment.swipeCatcher != null) {
                        HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, HomeFragment.jarvis_icon, false, null, 2.8f);
                    }
                }
            }).setDuration(300);
            FeedWrapper.bottomHalf.animate().translationY(0).setDuration(300);
            FeedWrapper.feed_lay.setVisibility(View.GONE);
        } else {
            if (wall_dull_lay != null && wall_dull_lay.getVisibility() == View.VISIBLE) {
                wall_dull_lay.setVisibility(View.GONE);
            }
            if (viewPager != null) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        }

    }


    /**
     * Any result other than RESULT_OK from the update flow, such as a user cancel, shows a toast.
     * super is always called, so other request codes are handled as usual.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(context, R.string.update_cancelled, Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The snackbar stays until its action is used. completeUpdate then installs the downloaded
     * update, which restarts the app.
     */
    private void showCompleteStatus() {
        if (context != null) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), context.getString(R.string.app_update_complete), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(context.getString(R.string.restart_launcher), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAppUpdateManager.completeUpdate();
                }
            });
            snackbar.show();
        }

    }

    /**
     * An inner class so it can fill the activity's fragmentsList. The order WidgetPage,
     * HomeFragment, CategoryFragment makes index 1 the home page that onCreate and onBackPressed
     * select.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
            fragmentsList.clear();

            fragmentsList.add(new WidgetPage());
            fragmentsList.add(new HomeFragment());
            fragmentsList.add(new CategoryFragment());
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in the constructor for that position; the index runs from
            // 0 to 2.
            return fragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }
    }


    /**
     * Swaps the fragment in the DIY container. commitAllowingStateLoss does not throw when the
     * state has already been saved, as can happen from delayed handlers. In that case the change
     * may be lost if the activity is later restored. Nothing happens before onCreate has set
     * context.
     */
    void redoDIYFragment(Fragment frag, String tag) {
        if (context != null) {
            fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction4.replace(R.id.diy_fragment_container, frag, tag);
            fragmentTransaction4.commitAllowingStateLoss();
        }


    }

}
