/*
 * Drives the animated home screen of the launcher, where the views live in static fields so that
 * static helpers such as appIconGoAwayComeBack, bottomIconGoAnim and bottomIconComeAnim can move
 * them without a fragment instance. The circle of app containers hides in two phases: it first
 * spreads the pairs vertically, then folds them horizontally, while the bottom icons leave at the
 * same time. Showing the circle runs the same steps in reverse order. The appIconVisible flag
 * picks the direction, and it is flipped only inside animation end actions. Broadcast receivers
 * reload the icons, the top container or the calendar panel, but only while the fragment is still
 * attached.
 *
 * Drives the launcher home screen. A static routine animates the ring of app containers and the
 * surrounding chrome out of view or back into it. A first-run routine seeds the stored home
 * layout, and tap handlers toggle the torch and flip icons with a 3D effect. The views sit in
 * static fields so the static routine can reach them without an instance, and they must all be
 * assigned before it runs. The home layout is a string list stored through ArrayHelper under
 * "home_array_new": placeholders are filled on the caller's thread, installed apps are resolved on
 * a worker thread, and the result goes back to the main thread to be saved and reloaded.
 *
 * Drives the launcher's home screen. Static methods animate a shared set of static view
 * references: app containers, utility icons, the central icon, decorative lines, and the top and
 * bottom containers. They also zoom a folder layout onto a tapped icon and swap the heading text
 * for a timed message. Because the views sit in static fields, any caller can run these effects
 * once the fields hold views, and most methods return early while their first checked field is
 * null. A second path counts actions in shared preferences and, on the 26th call, loads an
 * interstitial and shows it as soon as it arrives; instance methods send a lock command to the
 * accessibility service and build a clock/battery animation bottom sheet.
 *
 * Lays out the launcher home screen: fifteen icon slots, a menu for empty slots, a first-launch
 * showcase for the settings button, and a configurable pulse animation. appIconsLayReload discards
 * and recreates every slot inside the static app_icons_lay, gives each an id equal to its child
 * index, and places them by RelativeLayout rules as two mirrored five-slot arcs plus a bottom row.
 * showEmptyBoxPopup either hands a slot index to MyPopUpWindow or turns that slot's entry in the
 * saved "home_array_new" list into a folder, then broadcasts a reload. Every size and margin is a
 * percentage of the static w or h, and context and app_icons_lay must be set before these methods
 * run.
 *
 * Runs the launcher's home screen: it binds the views, themes them, and turns touches on
 * home-screen app items into either a launch or a long-press popup plus drag. findViewByIds must
 * run first, with context and the static width w already set, because applyTheme, the animations
 * and handleAppTouch all read the fields it fills. A long press records the app, shows
 * MyPopUpWindow, passes the index to splitJarvisIcon and starts a drag drawn by
 * MyDragShadowBuilder. jarvisIconBackNormal later returns the four split pieces to rest and shows
 * the whole jarvis_icon again. Per-gesture touch state sits in fields shared by every item, while
 * per-item flags come in as one-element arrays that the long-press runnable can change.
 *
 * Builds the launcher's home grid by turning a saved list of slot entries into views inside
 * fourteen fixed RelativeLayout containers. loadHome reads settings and the stored list, prunes
 * entries whose packages are gone, writes the cleaned list back, then fills each slot as an empty
 * placeholder, an app icon or label, or a folder preview. Each slot gets its own listeners for
 * clicks, long-press drags and taps that launch apps. The static containers, globalV,
 * globalFLowLay and swipeCatcher are shared across the class. w and h must be set in onAttach
 * before any layout sizes are worked out.
 *
 * Builds and runs the launcher home screen. onCreate registers local broadcast receivers and
 * prepares the home list, the storage helper and the audio manager. onCreateView inflates the
 * layout and wires the assistant icon, the four utility icons, the pull-down search panel, the
 * slide-up app drawer and the swipe gestures, then loads the home grid and its child fragments.
 * onDrag reorders home entries, or moves them into folders, in the list stored under
 * "home_array_new" and reloads the grid after each change. Many views and flags are public static,
 * so they are shared across the app rather than held per instance.
 *
 * Hosts the launcher's home screen: it sizes its child views from the shared screen dimensions,
 * swaps child fragments into its containers, and runs the icon animations. settingsLayoutParams
 * must run after the views and the static w and h are set, since every width, height and margin is
 * a percentage of them. splitJarvisIcon cuts the centre icon's bitmap into quarters on a worker
 * thread, then hands off to spltAnimateJarvisIcon on the main thread to spread and rotate them.
 * The gesture listener and drag shadow builder serve touch handling: long press opens settings,
 * double tap locks, single tap hides the popup.
 */
package zennotec.launcher.jarvis;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import zennotec.launcher.jarvis.jarviswidgets.ZoomInCalendarFrag;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import github.chenupt.dragtoplayout.DragTopLayout;
import java.util.ArrayList;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.pm.PackageManager;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.Switch;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.recievers.MyAccService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.concurrent.ThreadLocalRandom;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.SettingsPage;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.UserHandle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import zennotec.launcher.jarvis.utils.LaunchApp;
import com.google.android.material.shape.CornerFamily;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.ArcTextView2;
import zennotec.launcher.jarvis.utils.IconTintUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;
import java.util.ListIterator;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.GestureDetector;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;
import java.util.Collections;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.LinearInterpolator;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;

/**
 * Home screen fragment that also registers as a drag listener. Its static layout fields and static
 * animation helpers are shared across the whole class, so they stay bound to the views last
 * assigned to them.
 *
 * The static view references are shared by every instance, so the instance that assigned them last
 * owns whatever the static animation code moves.
 *
 * Fragment for the home page, whose view references are published through static fields so the
 * static animation helpers below can reach them without a fragment instance.
 *
 * The view fields are static so that static methods such as startEndPulseEffect can reach them
 * without an instance; each reload or restart replaces what they point to.
 *
 * Most views are public static fields, so other classes reach them directly; each findViewByIds
 * call overwrites them with the newest inflated view.
 *
 * Registered as a drag listener, so drops on views can be handled by this fragment; the shadow
 * drawn while dragging comes from MyDragShadowBuilder below.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {
    /**
     * Durations in milliseconds: TIME_1 drives the first phase of each hide or show sequence and
     * the delayed follow-up steps, and TIME_2 drives the second phase.
     */
    public static int CIRCLE_ANIM_TIME_1 = 300;
    public static int CIRCLE_ANIM_TIME_2 = 300;
    /**
     * Parent of all fifteen slots; it must be non-null before appIconsLayReload is called.
     */
    public static RelativeLayout app_icons_lay;
    /**
     * Static view references read by the static animation helpers, which dereference them
     * directly, so they must be assigned before any of those helpers runs.
     */
    public static RelativeLayout bottom_container, top_line, line_bottom,
            maha_main_lay, util_icon_1, util_icon_2, util_icon_3, util_icon_4;
    public static ViewGroup globalFLowLay;
    // Set when a folder opens, to the folder's slot layout and its preview FlowLayout, so the zoom
    // effect and later code can refer to them.
    public static View globalV;
    /**
     * Slot order matters: appIconsLayReload adds them in this order and uses the child index as
     * the id, so app_container_no_more gets id 12, app_container_14 gets id 13 and
     * app_container_15 gets id 14.
     */
    public static RelativeLayout app_container_1, app_container_2,
            app_container_3, app_container_4, app_container_5, app_container_6,
            app_container_7, app_container_8, app_container_9, app_container_10, app_container_11,
            app_container_12, app_container_14, app_container_15, app_container_no_more,
            line_center_vertical, line_center_left, jarvis_glow_back,
            app_center_hori, apps_circle;
    public static TextView jarvis_settings_text, search_text;
    public static ImageView settings_icon_jarvis;
    public static RelativeLayout jarvis_text_lay;
    /**
     * Pull-down panel that holds global search; opening it runs the EXPANDED branch of its
     * listener below.
     */
    public static DragTopLayout dragTopLayout;
    /**
     * Assistant icon: a tap opens the voice assistant and a long press enters DIY mode.
     */
    public static ShapeableImageView jarvis_icon;
    public static ImageView musicIcon, sounds_big_view;
    /**
     * True while the app circle is shown; it is set only when the final phase of a hide or show
     * finishes, so calling again mid-animation repeats the same direction.
     */
    public static boolean appIconVisible = true;
    /**
     * Cleared by the long-press runnable just before the drag starts; no code here sets it to
     * true.
     */
    public static boolean drag_started = false;
    /**
     * Pixel sizes that every percentage offset is computed from; while they are zero, every
     * translation below resolves to zero.
     */
    public static int h;
    /**
     * Screen width and height in pixels. Offsets and stroke sizes are whole-number percentages of
     * these, computed with integer math.
     */
    public static int w;
    /**
     * Set just before a tap launches an app; nothing here reads it.
     */
    public static boolean onResumeAnimationAfterClick = false;
    /**
     * Ad unit id passed to InterstitialAd.load; every interstitial in this class is requested with
     * it.
     */
    private static String J_HOME_WID_INTER = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Holds the most recently loaded interstitial from onAdLoaded until it is dismissed or fails
     * to show, at which point it is set back to null so the same ad object is never reused.
     */
    private static InterstitialAd mInterstitialAd;
    public static FrameLayout top_container;
    public static FrameLayout fragmentsContainer;
    /**
     * The PulsatorLayout currently attached to pulse_lay. It stays null until the pulse is first
     * switched on, and it is replaced on every later switch-on.
     */
    private static PulsatorLayout pulseEffect;
    // The charging animation of the Jarvis icon, null while not charging.
    private static ObjectAnimator chargingAnimator;
    /**
     * Host for the pulse view; startEndPulseEffect does nothing at all while this is null.
     */
    private static RelativeLayout pulse_lay;
    /**
     * Target of the first-launch showcase; the delayed runnable gives up if this is still null
     * when it fires.
     */
    private static ImageView settings_2;
    ShapeableImageView split_1, split_2, split_3, split_4;
    RelativeLayout top_drag_view;
    // Rebuilt on every loadHome so its order matches the numbering of the static containers.
    ArrayList<RelativeLayout> homeIconsLays;
    /**
     * Resolved on the first toggle that reaches the lookup and reused afterwards. It stays null
     * until a lookup succeeds.
     */
    private String cameraId;
    public static ConstraintLayout ui_box;
    private CameraManager cameraManager;
    /**
     * Slide-up app drawer; its slide offset drives the drawer translation and the arrow animation.
     */
    public static SlidingUpPanelLayout sliding_layout;
    public static ImageView bottom_arrow_1, bottom_arrow_2,
            bottom_arrow_3;
    ImageView split_back_glow, split_settings_icon;
    TextView split_center;
    RelativeLayout drag_layout, drag_bottom_lay;
    /**
     * globalLName, globalPName and location record the label, package and index of the app last
     * long-pressed.
     */
    String globalLName = "", globalPName = "";
    AudioManager audio_mngr;
    /**
     * Used to build every view and to read settings; it must be non-null before any instance
     * method here runs.
     */
    Context context;
    ScaleAnimation scaleAnimation;
    Animation rotation, translateAnimation;
    /**
     * Persists string lists by key; used here for the home list and for each folder's contents.
     */
    ArrayHelper arrayHelper;
    public static SwipeCatcher swipeCatcher;
    /**
     * Carries the 200 ms long-press delay; ACTION_UP, ACTION_MOVE and ACTION_CANCEL remove the
     * pending runnable from it.
     */
    Handler oneSecondHandler;
    /**
     * Each container keeps its own transaction field; every call overwrites it with a fresh
     * transaction, so the fields only hold the most recent one.
     */
    FragmentTransaction fragmentTransaction2, fragmentTransaction4, fragmentTransaction5, fragmentTransactionTop;
    /**
     * Drawer content; it sits 10% of h lower while the drawer is closed and slides up to 0 as the
     * drawer opens.
     */
    RelativeLayout all_apps_fragment_container;
    // Saved home entries in slot order: entry i fills homeIconsLays.get(i).
    ArrayList<String> homeAppsList;
    RelativeLayout jarvis_split_lay;
    Typeface typeface;
    /**
     * startTime, initialX and initialY describe the current gesture only; ACTION_DOWN overwrites
     * them for whichever item is touched.
     */
    long startTime, endtime;
    // Read from Constants at the start of each loadHome, so a settings change takes effect on the
    // next reload.
    boolean showAppName, iconSyncMode;
    // Index of the slot where the current drag started.
    int location = 0;
    int TIME_PRESSED = 600;
    /**
     * Holds the torch state this fragment last requested. Only flashLightOnOff changes it, so it
     * does not follow the torch if something else switches it.
     */
    private boolean flashOn = false;
    float initialX, initialY;
    boolean touchedNow = false;
    ImageView flashLightIcon, news_icon, dialer_icon;
    /**
     * Where the current drag began. The value 0 means unset; both fields are reset on drop and on
     * drag end.
     */
    float orignalPointX = 0, orignalPointY = 0;
    /**
     * One flag for the whole fragment, not per item: set by a slop-crossing move or a cancel, and
     * reset on the next ACTION_DOWN.
     */
    boolean cancelLaunch = false;
    // Icon pack setting passed to every icon load. The value "default_app" selects round
    // RoundedImageView icons.
    String iconPackStr = "";
    ImageView point_center, rotate_circle;
    /**
     * The most recent empty-slot popup. Its item listeners dismiss whatever this field holds at
     * click time, which is always the popup created by the latest showEmptyBoxPopup call.
     */
    PopupWindow popupWindow;
    /**
     * Rebuilds the home icons, then applies the theme, then recreates the top container, so the
     * new top fragment sees the reloaded icons and theme.
     */
    private BroadcastReceiver loadHomeIcons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached, and touching its views or
            // fragment manager then would fail, so the update is dropped.
            if (context == null || !isAdded()) {
                return;
            }
            loadHome();
            applyTheme();
            redoTopContainer(new HomeViewPagerFragment(), "home_top_container");

        }
    };
    /**
     * Rebuilds the top container with a fresh HomeViewPagerFragment whenever "relog_home_top" is
     * broadcast.
     */
    private BroadcastReceiver reloadHomeTopContainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !isAdded()) {
                return;
            }
            redoTopContainer(new HomeViewPagerFragment(), "home_top_container");

        }
    };
    /**
     * Toggles the calendar panel according to Constants.ZOOM_IN_CALENDAR, always under the same
     * tag "zoom_in_calendar".
     */
    private BroadcastReceiver load_zoom_in_calendar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !isAdded()) {
                return;
            }
            if (Constants.ZOOM_IN_CALENDAR) {
                // When the flag is set, the container is emptied and a blank Fragment is placed
                // under the tag instead of ZoomInCalendarFrag.
                fragmentsContainer.removeAllViews();
                redoZoomInCalendar(new Fragment(), "zoom_in_calendar");
            } else {
                redoZoomInCalendar(new ZoomInCalendarFrag(), "zoom_in_calendar");
            }


        }
    };

    /**
     * Slides a view so that it sits centred inside maha_main_lay, animating over 400 ms.
     */
    private static void animateFolderItem(View item) {
        // Deferred with post so the sizes and screen positions are read after layout; before
        // layout, getWidth and getHeight return 0.
        maha_main_lay.post(() -> {
            int parentWidth = maha_main_lay.getWidth(); // Use getWidth() for exact size
            int parentHeight = maha_main_lay.getHeight();

            // Get child item's screen position
            int[] itemLocation = new int[2];
            item.getLocationOnScreen(itemLocation);

            // Get parent container's screen position
            int[] parentLocation = new int[2];
            maha_main_lay.getLocationOnScreen(parentLocation);

            // Item's offset inside the parent container
            int translationX = itemLocation[0] - parentLocation[0];
            int translationY = itemLocation[1] - parentLocation[1];

            // The top-left corner that centres the item. For example, a 1080x1920 parent and a
            // 200x200 item give a target of 440, 860.
            float targetX = (parentWidth - item.getWidth()) / 2f;
            float targetY = (parentHeight - item.getHeight()) / 2f;

            // The distance from the current offset to the target. An item at offset 100, 200 in
            // that parent gets xDiff 340 and yDiff 660.
            float xDiff = targetX - translationX;
            float yDiff = targetY - translationY;

            item.animate()
                    .translationX(xDiff)
                    .translationY(yDiff)
                    .setDuration(400)
                    .start();
        });
    }

    /**
     * Toggles the app circle. When shown, it hides the circle and pushes the top container up;
     * when hidden, it restores both. getIcon additionally resets jarvis_icon to full scale.
     */
    public static void appIconGoAwayComeBack(boolean getIcon) {
        // Returns silently until these views are bound, for example before the layout has been
        // inflated.
        if (top_container == null || apps_circle == null || app_container_1 == null ||
                app_container_2 == null || app_container_3 == null || app_container_4 == null ||
                app_container_5 == null || app_container_6 == null || app_container_7 == null ||
                app_container_8 == null || app_container_9 == null || app_container_10 == null ||
                line_center_left == null || jarvis_icon == null) {
            return;
        }
        if (appIconVisible) {
            // Moves the top container up by h pixels, which with a screen-sized h takes it off the
            // top edge.
            top_container.animate().translationY(-h).setDuration(500L);
            apps_circle.animate().scaleY(0f).setDuration(CIRCLE_ANIM_TIME_1);
            apps_circle.animate().scaleX(1.2f).setDuration(CIRCLE_ANIM_TIME_1);
            apps_circle.animate().alpha(0f).setDuration(CIRCLE_ANIM_TIME_1);
            // Phase one spreads mirrored pairs (1 with 6, 2 with 7, 4 with 9, 5 with 10)
            // vertically and outward. With w = 1080, container 1 goes to 367, -216; the integer
            // maths multiplies first and truncates toward zero.
            app_container_1.animate().translationY(w * 34 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6.animate().translationY(w * 34 / 100).translationX(w * 20 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_2.animate().translationY(w * 18 / 100).translationX(w * -7 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7.animate().translationY(w * 18 / 100).translationX(w * 7 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_4.animate().translationY(w * -18 / 100).translationX(w * -7 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9.animate().translationY(w * -18 / 100).translationX(w * 7 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_5.animate().translationY(w * -34 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            // Phase two starts only when container 10 finishes phase one, so both phases never
            // overlap.
            app_container_10.animate().translationY(w * -34 / 100).translationX(w * 20 / 100).withEndAction(() -> {
                // Shrinks the centre line to nothing while it shifts right by 10 percent of w.
                line_center_left.animate().scaleX(0f).translationX(w * 10 / 100)
                        .setDuration(CIRCLE_ANIM_TIME_2);

                // These translations are absolute and replace the phase-one X values. Left and
                // right pairs cross over, for example container 1 goes from -20 to +18 percent of
                // w, and containers 3 and 8, untouched in phase one, now move by 37 percent.
                app_container_1.animate().translationX(w * 18 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_6.animate().translationX(w * -18 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_2.animate().translationX(w * 32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_7.animate().translationX(w * -32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_3.animate().translationX(w * 37 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_8.animate().translationX(w * -37 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_4.animate().translationX(w * 32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_9.animate().translationX(w * -32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_5.animate().translationX(w * 18 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_10.animate().translationX(w * -18 / 100).setDuration(CIRCLE_ANIM_TIME_2);

                // Set only here, after phase two has been started, so the next call runs the show
                // branch.
                appIconVisible = false;
            }).setDuration(CIRCLE_ANIM_TIME_1);

            bottomIconGoAnim();
        } else {
            // Show path: the top container returns over 1000 ms, twice as long as the hide move.
            top_container.animate().translationY(0).setDuration(1000L);


            // Containers 3 and 8 come back first, because they were moved only in phase two.
            app_container_3.animate().translationX(0f).setDuration(CIRCLE_ANIM_TIME_2);


            line_center_left.animate().scaleX(1f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_2);

            bottomIconComeAnim();

            // Container 8's end action runs the second show phase, so the circle and the remaining
            // pairs return only after the horizontal fold is undone.
            app_container_8.animate().translationX(0f)
                    .withEndAction(() -> {
                        // animate() returns the view's single ViewPropertyAnimator, so scale and
                        // alpha chained here run as one animation back to the full circle.
                        apps_circle.animate().scaleY(1f).scaleX(1f).alpha(1f).setDuration(CIRCLE_ANIM_TIME_1);


                        app_container_1.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);
                        app_container_6.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);
                        app_container_2.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);
                        app_container_7.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);
                        app_container_4.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);
                        app_container_9.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);

                        app_container_5.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_1);
                        // Container 10 uses TIME_2 rather than TIME_1, so its return can end at a
                        // different time from its neighbours.
                        app_container_10.animate().translationY(0f).translationX(0f).setDuration(CIRCLE_ANIM_TIME_2);
                        appIconVisible = true;
                    })
                    .setDuration(CIRCLE_ANIM_TIME_2);

        }
        // Independent of the direction taken, it restores the icon's scale when getIcon is true.
        if (getIcon) {
            if (jarvis_icon != null)
                jarvis_icon.animate().scaleX(1f).scaleY(1f).setDuration(200);
        }

    }

    /**
     * Multiplies the drawable's colours by the given value, which is passed straight to
     * setColorFilter as a colour int and not looked up as a resource. A view without a drawable is
     * left unchanged.
     */
    private void applyColorFilter(ImageView view, int colorRes) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(colorRes, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Brings containers 11, 12, 14, 15 and the four utility icons back to zero translation, and
     * restores the lines and text scaled away by bottomIconGoAnim.
     */
    public static void bottomIconComeAnim() {
        // Separate calls on the same view within one pass join the same pending animator, so
        // setting X and Y on separate lines still animates them together.
        app_container_11.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_11.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_15.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_12.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_12.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_14.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_1.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_1.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_2.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_2.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_3.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        line_bottom.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
        line_bottom.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);
        search_text.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);

        top_line.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
        top_line.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);

        jarvis_text_lay.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);

        // new Handler() binds to the calling thread's looper, which here is the main thread. This
        // delayed step runs after any go step posted earlier with the same delay, so it zeroes
        // again the Y moves that step would make.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed step is skipped when app_container_1 is null by the time it runs.
                if (app_container_1 != null) {
                    app_container_11.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    app_container_15.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    app_container_12.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    app_container_14.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    util_icon_1.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    util_icon_4.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    util_icon_2.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    util_icon_3.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    line_center_vertical.animate().scaleY(1).setDuration(CIRCLE_ANIM_TIME_1);
                }
            }
        }, CIRCLE_ANIM_TIME_1);

    }

    /**
     * Two-step exit of the bottom row: it first fans the icons sideways, then, after TIME_1,
     * pushes them vertically and collapses the centre line.
     */
    public static void bottomIconGoAnim() {
        // Utility icons move up (negative Y) by a share of h while app containers move down by the
        // same share. With h = 1920, 9 percent gives 172 pixels.
        util_icon_1.animate().translationX(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_1.animate().translationY(h * -9 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationX(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationY(h * -9 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_2.animate().translationX(w * 28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_2.animate().translationY(h * -2 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3.animate().translationX(w * -28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3.animate().translationY(h * -2 / 100).setDuration(CIRCLE_ANIM_TIME_1);

        // Containers 11 and 15 go 40 percent of w to either side, and 12 and 14 go 28 percent,
        // mirroring the utility icons above them.
        app_container_11.animate().translationX(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_11.animate().translationY(h * 9 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15.animate().translationX(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15.animate().translationY(h * 9 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_12.animate().translationX(w * 28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_12.animate().translationY(h * 2 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14.animate().translationX(w * -28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14.animate().translationY(h * 2 / 100).setDuration(CIRCLE_ANIM_TIME_1);

        line_bottom.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);
        line_bottom.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);
        search_text.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);

        top_line.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);
        top_line.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);

        jarvis_text_lay.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);

        // Posted one TIME_1 later, so the second step begins as the sideways fan ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The vertical offsets here are percentages of w, not h. With w = 1080, -40
                // percent is -432 and -55 percent is -594; containers go up and utility icons go
                // down by the matching amounts.
                app_container_11.animate().translationY(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_15.animate().translationY(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_12.animate().translationY(w * -55 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_14.animate().translationY(w * -55 / 100).setDuration(CIRCLE_ANIM_TIME_1);

                util_icon_1.animate().translationY(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                util_icon_4.animate().translationY(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                util_icon_2.animate().translationY(w * 55 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                util_icon_3.animate().translationY(w * 55 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                line_center_vertical.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
            }
        }, CIRCLE_ANIM_TIME_1);
    }

    /**
     * Converts density-independent pixels to pixels with the display density, which needs context
     * to be set.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 16 dp at density 2.75 is 44.0, which gives 44.
        return Math.round((float) dp * density);
    }


    /**
     * With do_this true, the ten ring containers collapse toward the centre line, the row below
     * shrinks, arrows and lines fade, and the label switches to music mode. With false, everything
     * animates back to its resting size and position.
     */
    public static void enterExitMusicActivity(Context context, boolean do_this) {
        if (do_this) {


            // Each pair of containers is a left/right mirror: same vertical offset, opposite
            // horizontal sign. Multiplying before dividing keeps precision; with w = 1080 and h =
            // 2000, container 1 moves 162 px right and 400 px down while scaling to zero.
            app_container_1.animate().scaleX(0).scaleY(0).translationY(h * 20 / 100).translationX(w * 15 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6.animate().scaleX(0).scaleY(0).translationY(h * 20 / 100).translationX(w * -15 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_2.animate().scaleX(0).scaleY(0).translationY(h * 15 / 100).translationX(w * 20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7.animate().scaleX(0).scaleY(0).translationY(h * 15 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_3.animate().scaleX(0).scaleY(0).translationY(0).translationX(w * 25 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_8.animate().scaleX(0).scaleY(0).translationY(0).translationX(w * -25 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_4.animate().scaleX(0).scaleY(0).translationY(h * -15 / 100).translationX(w * 20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9.animate().scaleX(0).scaleY(0).translationY(h * -15 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_5.animate().scaleX(0).scaleY(0).translationY(h * -20 / 100).translationX(w * 15 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_10.animate().scaleX(0).scaleY(0).translationY(h * -20 / 100).translationX(w * -15 / 100).setDuration(CIRCLE_ANIM_TIME_2);

            // These animations set no duration, so they run at the animator's default length
            // instead of CIRCLE_ANIM_TIME_1.
            app_container_11.animate().scaleX(0).scaleY(0).translationY(h * 5 / 100);
            app_container_12.animate().scaleX(0).scaleY(0).translationY(h * 5 / 100);
            // Horizontal scale stays at 0.7 while vertical scale goes to zero, so this container
            // flattens into a line instead of shrinking to a point.
            app_container_14.animate().scaleX(0.7f).scaleY(0).translationY(h * 5 / 100);
            app_container_15.animate().scaleX(0).scaleY(0).translationY(h * 5 / 100);
            search_text.animate().scaleX(0.7f).scaleY(0.7f).translationY(h * 5 / 100);
            line_bottom.animate().alpha(0).translationY(h * 5 / 100);
            util_icon_1.animate().scaleX(0).scaleY(0).translationY(h * -5 / 100);
            util_icon_2.animate().scaleX(0).scaleY(0).translationY(h * -5 / 100);
            util_icon_3.animate().scaleX(0).scaleY(0).translationY(h * -5 / 100);
            util_icon_4.animate().scaleX(0).scaleY(0).translationY(h * -5 / 100);
            jarvis_text_lay.animate().scaleX(0.9f).scaleY(0.9f).translationY(h * 2 / 100);
            // The label text changes at once; only its layout's scale and offset are animated.
            jarvis_settings_text.setText("M.U.S.I.C");

            top_line.animate().alpha(0).scaleY(0.5f).scaleX(0.5f).translationY(0);
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(w / 300, Constants.getColor1(context));
            shape.setCornerRadius(w / 100);


            bottom_arrow_1.animate().alpha(0);
            bottom_arrow_2.animate().alpha(0);
            bottom_arrow_3.animate().alpha(0);

            settings_2.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                }
            }).alpha(0);
            // The circle fades to half opacity and grows a little more vertically than
            // horizontally. It takes 750 ms, longer than the 300 ms container collapse.
            apps_circle.animate().alpha(0.5f).scaleX(1.4f).scaleY(1.5f).setDuration(750);
        } else {
            // Enter apps

            app_container_1.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            // The return scale comes from Constants.homeIconsSize rather than 1, and translation 0
            // puts each container back at its layout position.
            app_container_2.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_3.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_4.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_5.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_6.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_7.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_8.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_9.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_10.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);

            // The bottom-row containers only moved vertically on exit, so only translationY needs
            // resetting.
            app_container_11.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);
            app_container_12.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);
            app_container_14.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);
            app_container_15.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);

            // Search text, the bottom line and the utility icons return to unit scale and zero
            // offset, undoing the exit branch.
            search_text.animate().scaleX(1).scaleY(1).translationY(0).setDuration(300);
            line_bottom.animate().alpha(1).translationY(0).setDuration(300);
            util_icon_1.animate().scaleX(1).scaleY(1).translationY(0).setDuration(300);
            util_icon_2.animate().scaleX(1).scaleY(1).translationY(0).setDuration(300);
            util_icon_3.animate().scaleX(1).scaleY(1).translationY(0).setDuration(300);
            util_icon_4.animate().scaleX(1).scaleY(1).translationY(0).setDuration(300);
            jarvis_text_lay.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(300);

            // The exit branch wrote "M.U.S.I.C" into jarvis_settings_text. This branch hands the
            // label to setJarvisTextString rather than restoring a fixed string.
            setJarvisTextString(context);
            top_line.animate().scaleY(1).scaleX(1).alpha(1).translationY(0).setDuration(300);
            settings_2.animate().alpha(1).setDuration(300);
            apps_circle.animate().alpha(1).scaleX(1).scaleY(1).setDuration(300);
            // The arrows fade back in at the default duration, the same way they were hidden.
            bottom_arrow_1.animate().alpha(1);
            bottom_arrow_2.animate().alpha(1);
            bottom_arrow_3.animate().alpha(1);


        }
    }

    /**
     * Does anything only when the stored layout is empty. Once any entries are stored, a later
     * call leaves the list untouched.
     */
    private void fillWithEmpty() {
        ArrayList<String> home_array_new = arrayHelper.getArray("home_array_new");

        if (home_array_new.isEmpty()) {
            // Creates fourteen placeholder slots, indices 0 to 13. The code below relies on index
            // 13 existing so it can hold the folder.
            for (int i = 1; i <= 14; i++) {
                home_array_new.add(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            }

            // The placeholders are saved at once, so a repeat call sees a non-empty list and skips
            // seeding, even before the worker has finished.
            arrayHelper.saveArray("home_array_new", home_array_new);

            // Prepare background work
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // This handler posts to the main looper so the final save and reload run on the main
            // thread rather than the worker.
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> {

                // Package and activity pairs tried in order as default home entries. Only pairs
                // that pass the isAppInstalled check are placed.
                String[][] fallbackApps = {
                        {"com.whatsapp", "com.whatsapp.Main"},
                        {"com.instagram.android", "com.instagram.android.activity.MainTabActivity"},
                        {"com.facebook.katana", "com.facebook.katana.LoginActivity"},
                        {"com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"},
                        {"com.spotify.music", "com.spotify.music.MainActivity"},
                        {"com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"},
                        {"com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity"},
                        {"com.snapchat.android", "com.snapchat.android.LandingPageActivity"},
                        {"com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.splash.SplashActivity"},
                        {"com.google.android.apps.maps", "com.google.android.maps.MapsActivity"},
                        {"com.android.chrome", "com.google.android.apps.chrome.Main"},
                        {"com.amazon.mShop.android.shopping", "com.amazon.mShop.home.HomeActivity"},
                        {"com.google.android.apps.nbu.paisa.user", "com.google.nbu.paisa.flutter.gpay.app.LauncherActivity"}
                };

                // One index is shared across all slots, so each fallback is tried once and never
                // placed twice. If entries 0 and 1 fail the check and entry 2 passes, slot 0 gets
                // entry 2 and the next empty slot starts at entry 3. When the list runs out, the
                // remaining slots keep their placeholder.
                int fallbackIndex = 0;

                for (int i = 0; i < home_array_new.size(); i++) {
                    // Compares against the literal string "TAG_EMPTY//TAG_EMPTY"; only slots that
                    // match it exactly are replaced.
                    if (home_array_new.get(i).equals("TAG_EMPTY//TAG_EMPTY")) {
                        while (fallbackIndex < fallbackApps.length) {
                            String pkg = fallbackApps[fallbackIndex][0];
                            String act = fallbackApps[fallbackIndex][1];
                            fallbackIndex++;
                            // Each check runs on the worker thread. A fallback that fails the
                            // check is still consumed, so it is never tried for a later slot.
                            if (isAppInstalled(context.getApplicationContext(), pkg)) {
                                // Record format: type tag, package and activity, joined by "//".
                                home_array_new.set(i, "TAG_APP//" + pkg + "//" + act);
                                break;
                            }
                        }
                    }
                }

                // First Folder Setup
                ArrayList<String> firstfolder = new ArrayList<>();
                // Contents of the default folder. Nothing checks whether these apps are installed
                // before they are saved.
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.subscriptions.red//com.google.android.apps.subscriptions.red.LauncherActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.videos//com.google.android.videos.GoogleTvEntryPoint");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.nbu.paisa.user//com.google.nbu.paisa.flutter.gpay.app.LauncherActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.chromecast.app//com.google.android.apps.chromecast.app.DiscoveryActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.gm//com.google.android.gm.ConversationListActivityGmail");
                firstfolder.add(Constants.TAG_APP + "//com.android.chrome//com.google.android.apps.chrome.Main");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.docs//com.google.android.apps.docs.app.NewMainProxyActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.nbu.files//com.google.android.apps.nbu.files.home.HomeActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.maps//com.google.android.maps.MapsActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.tachyon//com.google.android.apps.tachyon.MainActivity");
                firstfolder.add(Constants.TAG_APP + "//com.google.android.apps.photos//com.google.android.apps.photos.home.HomeActivity");

                // The folder list is saved from the worker thread, while the home layout is saved
                // later on the main thread.
                arrayHelper.saveArray("firstfolder", firstfolder);

                // Index 13, the fourteenth slot, is overwritten with a folder record naming the
                // "firstfolder" key, replacing any fallback placed there.
                if (home_array_new.size() >= 14) {
                    home_array_new.set(13, Constants.TAG_FOLDER + "//" +"firstfolder");
                }

                // Done on main thread
                handler.post(() -> {
                    // The worker can finish after the fragment is detached. The seeded layout is
                    // then discarded, and only the placeholders saved earlier remain, so a later
                    // call will not seed again.
                    if (isAdded() && context != null) {
                        arrayHelper.saveArray("home_array_new", home_array_new);
                        // loadHome runs only after the seeded list has been saved.
                        loadHome();
                    }
                });
            });
            executor.shutdown();
        }
    }




    /**
     * Each tap toggles the device torch, with a click sound and a 40 ms vibration as feedback. If
     * the app popup is showing, the tap only dismisses it and the torch is left alone.
     */
    private void flashLightOnOff() {
        Constants.clickSoundEffect(context);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // -1 asks for the default vibration amplitude.
            v.vibrate(VibrationEffect.createOneShot(40, -1));
        }
        if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
            MyPopUpWindow.popupWindowApp.dismiss();
        } else {
            PackageManager pm = context.getPackageManager();
            // On a device without a flash, the tap shows a toast and changes nothing.
            if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // CameraManager is fetched once and kept in the field for later taps.
                if (cameraManager == null) {
                    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                }

                if (cameraManager == null) {
                    Toast.makeText(context, context.getString(R.string.camera_service_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Resolve camera ID only once
                if (cameraId == null) {
                    try {
                        // The first camera id in the list is used. An error or an empty list
                        // returns before any state or view changes, and cameraId stays null so the
                        // next tap tries again.
                        String[] cameraIds = cameraManager.getCameraIdList();
                        if (cameraIds == null || cameraIds.length <= 0) {
                            Toast.makeText(context, R.string.no_usable_camera_found, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        cameraId = cameraIds[0];
                    } catch (CameraAccessException | RuntimeException e) {
                        Log.e("FlashToggle", "Failed to get camera ID", e);
                        Toast.makeText(context, R.string.camera_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The glow background is tinted with color2 in MULTIPLY mode on every toggle,
                // before the branch, so both states share that tint.
                Drawable background = jarvis_glow_back.getBackground();
                background.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                // Toggle flashlight
                if (!flashOn) {
                    // State and glow are set before the torch call and reverted if it throws, so a
                    // failed attempt leaves flashOn false and the glow hidden.
                    flashOn = true;
                    jarvis_glow_back.setVisibility(View.VISIBLE);
                    try {
                        cameraManager.setTorchMode(cameraId, true);
                        jarvisText(context, R.string.flash_on);
                    } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                        Log.e("FlashToggle", "Failed to turn on flashlight", e);
                        Toast.makeText(context, R.string.unable_to_turn_on_flashlight, Toast.LENGTH_SHORT).show();
                        flashOn = false;
                        jarvis_glow_back.setVisibility(View.GONE);
                    }
                } else {
                    // When turning off, state, icon and glow are updated first. If the torch call
                    // then fails, only a toast is shown and flashOn still reads off.
                    flashOn = false;
                    // setImageResource replaces the previous drawable and its filter, so the new
                    // default icon is tinted again right after.
                    flashLightIcon.setImageResource(R.drawable.utility_flashlight_icon);
                    Drawable drawable = flashLightIcon.getDrawable();
                    if (drawable != null) {
                        drawable.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                    }
                    jarvis_glow_back.setVisibility(View.GONE);
                    try {
                        cameraManager.setTorchMode(cameraId, false);
                        jarvisText(context, R.string.flash_off);
                    } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                        Log.e("FlashToggle", "Failed to turn off flashlight", e);
                        Toast.makeText(context, context.getString(R.string.unable_to_turn_on_flashlight), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.this_feature_is_incompatible_to_this_device), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Spins imageView a full turn about its vertical axis, with a custom evaluator shaping each
     * frame.
     */
    private void flipArcToCallBUtton(ImageView imageView) {
        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(imageView, "rotationY", 0.f, 360.f);
        oa1.setDuration(2000);
        oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.start();

        final Camera camera = new Camera();
        oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.setDuration(1000);

        oa1.setFloatValues(0, 360.0f);
        // Besides interpolating, the evaluator mirrors, fades and re-matrixes the image on every
        // frame, then returns the angle the animator writes into rotationY.
        oa1.setEvaluator(new FloatEvaluator() {
            @Override
            public Float evaluate(float fraction, Number startValue, Number endValue) {
                float startFloat = startValue.floatValue();
                // Plain linear interpolation: with values 0 to 360 and fraction 0.25, the angle is
                // 90.
                float angle = startFloat + fraction * (endValue.floatValue() - startFloat);
                // Between 90 and 270 degrees the back of the view faces the viewer, so scaleX is
                // set to -1 to keep the image from reading mirrored.
                if (angle > 90 && angle < 270)
                    imageView.setScaleX(-1);
                else
                    imageView.setScaleX(1);

                // save and restore around rotateY stop rotations from piling up on the shared
                // Camera; without them, each frame would add its angle to the one before.
                camera.save();
                camera.rotateY(angle);
                Matrix matrix = new Matrix();
                camera.getMatrix(matrix);
                camera.restore();
                // Shifting to the centre before the rotation and back after it makes the 3D turn
                // pivot on the image centre rather than its top-left corner.
                matrix.preTranslate(-imageView.getWidth() / 2.0f, -imageView.getHeight() / 2.0f);
                matrix.postTranslate(imageView.getWidth() / 2.0f, imageView.getHeight() / 2.0f);

                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                imageView.setPivotX(imageView.getWidth() / 2.0f);
                imageView.setPivotY(imageView.getHeight() / 2.0f);
                // Alpha is 0 at 0 and 360 degrees and 1 at 180. At 90 degrees it is 1 - 90/180 =
                // 0.5.
                imageView.setAlpha(1.0f - Math.abs((float) 180 - angle) / (float) 180);
                imageView.setImageMatrix(matrix);
                return angle;
            }
        });
    }


    /**
     * Flips imageView a half turn, then swaps in the given drawable when the animation ends.
     */
    private void flipArcToSoundButtons(ImageView imageView, int drawable, float start, float end) {

        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(imageView, "rotationY", start, end);
        oa1.setDuration(1000);
        oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.start();

        final Camera camera = new Camera();
        oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.setDuration(500);

        oa1.setFloatValues(0, 180.0f);
        oa1.setEvaluator(new FloatEvaluator() {
            @Override
            public Float evaluate(float fraction, Number startValue, Number endValue) {
                // Same interpolation as the full flip, here over 0 to 180: fraction 0.5 gives 90
                // degrees.
                float startFloat = startValue.floatValue();
                float angle = startFloat + fraction * (endValue.floatValue() - startFloat);
                if (angle > 90 && angle < 270)
                    imageView.setScaleX(-1);
                else
                    imageView.setScaleX(1);

                camera.save();
                camera.rotateY(angle);
                Matrix matrix = new Matrix();
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(-imageView.getWidth() / 2.0f, -imageView.getHeight() / 2.0f);
                matrix.postTranslate(imageView.getWidth() / 2.0f, imageView.getHeight() / 2.0f);

                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                imageView.setPivotX(imageView.getWidth() / 2.0f);
                imageView.setPivotY(imageView.getHeight() / 2.0f);
                // At the final 180 degrees, alpha is 1 and scaleX stays -1, so the image ends
                // fully opaque and still mirrored.
                imageView.setAlpha(1.0f - Math.abs((float) 180 - angle) / (float) 180);
                imageView.setImageMatrix(matrix);
                return angle;
            }
        });

        // The new drawable is set only after the flip ends, then tinted with color2 in MULTIPLY
        // mode.
        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                imageView.setImageResource(drawable);
                imageView.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            }
        });
    }


    /**
     * Zooming in scales folderLay from its top-left corner and shifts it so the icon's centre ends
     * up at the folder's centre; zooming out returns scale and translation to identity and fades
     * viewToHide back in. Both branches run over 350 ms.
     */
    public static void folderZoomInEffect(View folderLay, View iconView, boolean isZoomIn, ViewGroup viewToHide, float scaleFactor ) {
        if (folderLay == null || iconView == null) return;

        if (isZoomIn) {
            // Posting defers the work until after the next layout pass, so getWidth, getHeight and
            // getLocationOnScreen report real values rather than zero for a freshly shown view.
            folderLay.post(() -> {
                // A zero pivot makes scaling grow away from the top-left corner, which is what
                // lets the translation formula below use plain local coordinates times
                // scaleFactor.
                folderLay.setPivotX(0f);
                folderLay.setPivotY(0f);

                // Get icon center in screen space
                int[] iconLoc = new int[2];
                iconView.getLocationOnScreen(iconLoc);
                float iconCenterX = iconLoc[0] + iconView.getWidth() / 2f;
                float iconCenterY = iconLoc[1] + iconView.getHeight() / 2f;

                // Get folderLay's location on screen
                int[] frameLoc = new int[2];
                folderLay.getLocationOnScreen(frameLoc);

                // Convert to folderLay's local coordinates
                float localIconX = iconCenterX - frameLoc[0];
                float localIconY = iconCenterY - frameLoc[1];

                // Folder center
                float folderPivotX = folderLay.getWidth() / 2f;
                float folderPivotY = folderLay.getHeight() / 2f;

                // Apply offset: move the scaled icon point to the folder center
                float translationX = folderPivotX - localIconX * scaleFactor;
                float translationY = folderPivotY - localIconY * scaleFactor;

                folderLay.animate()
                        .scaleX(scaleFactor)
                        .scaleY(scaleFactor)
                        .translationX(translationX)
                        .translationY(translationY)
                        .setDuration(350)
                        .start();

                // Hidden instantly rather than faded, so it is already invisible while the folder
                // grows over it.
                if (viewToHide != null) viewToHide.setAlpha(0f);
            });
        } else {
            folderLay.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(0f)
                    .translationY(0f)
                    .setDuration(350)
                    .start();

            // The fade-in starts 200 ms into the 350 ms shrink and lasts 600 ms; the animator
            // starts on its own on the next frame without an explicit start call.
            if (viewToHide != null) viewToHide.animate().alpha(1f).setStartDelay(200).setDuration(600);
        }

    }


    /**
     * Shows a message resource in the heading with a fade-in and a single-line marquee, then after
     * 2000 ms fades in again and restores the saved heading through setJarvisTextString.
     */
    public static void jarvisText(Context context, int originalText) {
        if (context == null) return;
        if (jarvis_text_lay == null) return;
        jarvis_settings_text.setAlpha(0f);
        jarvis_settings_text.animate().alpha(1f).setDuration(400);

        jarvis_settings_text.setText(originalText);
        jarvis_settings_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        jarvis_settings_text.setMaxLines(1);
        // Marquee scrolling only runs while the TextView is selected, so this is required for long
        // messages to scroll.
        jarvis_settings_text.setSelected(true);
        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a thread with a looper, normally the main thread, which also owns the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jarvis_settings_text.setAlpha(0f);
                jarvis_settings_text.animate().alpha(1f).setDuration(400);
                setJarvisTextString(context);
            }
        }, 2000);
    }


    public static void setJarvisTextString(Context context) {
        // Reads the user's saved heading from the app preferences, falling back to the default
        // when nothing has been saved.
        String jarvisTextString = MyApplication.getPrefs(context).getString("jarvis_home_text", "J.A.R.V.I.S");

        jarvis_settings_text.setText(jarvisTextString);
    }


    /**
     * Replays the R.anim.layout_anim_2 layout animation on the bottom container and, when it
     * exists, the time/weather widget's layout; each gets its own controller so their timings run
     * independently.
     */
    public static void homePageAnimation4(Context context1) {
        if (bottom_container == null) return;
        LayoutAnimationController animation2 = AnimationUtils.loadLayoutAnimation(context1, R.anim.layout_anim_2);
        bottom_container.setLayoutAnimation(animation2);
        // scheduleLayoutAnimation only arms the animation; it plays on the container's next layout
        // pass.
        bottom_container.scheduleLayoutAnimation();
        if (TimeWeatherWidget.mainLay != null) {
            LayoutAnimationController animation3 = AnimationUtils.loadLayoutAnimation(context1, R.anim.layout_anim_2);
            TimeWeatherWidget.mainLay.setLayoutAnimation(animation3);
            TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
        }
    }


    /**
     * Same as homePageAnimation4 but with R.anim.layout_anim, giving the alternative entry
     * animation for the bottom container and the time/weather widget.
     */
    public static void homePageAnimation3(Context context1) {
        if (bottom_container == null) return;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context1, R.anim.layout_anim);
        bottom_container.setLayoutAnimation(animation);
        bottom_container.scheduleLayoutAnimation();
        if (TimeWeatherWidget.mainLay != null) {
            LayoutAnimationController animation1 = AnimationUtils.loadLayoutAnimation(context1, R.anim.layout_anim);
            TimeWeatherWidget.mainLay.setLayoutAnimation(animation1);
            TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
        }
    }


    /**
     * Gives each RelativeLayout child of the bottom container its own random shrink from 1.5x to
     * normal size, while the top container is scaled from 0.7x back to 1x.
     */
    public static void homePageAnimation2() {
        if (bottom_container == null) return;

        for (int i = 0; i < bottom_container.getChildCount(); i++) {
            // nextInt's upper bound is exclusive, so durations fall between 100 and 999 ms.
            int randomDuration = ThreadLocalRandom.current().nextInt(100, 1000);

            View view = bottom_container.getChildAt(i);
            //scale
            if (view instanceof RelativeLayout) {
                view.setScaleX(1.5f);
                view.setScaleY(1.5f);
                // Both properties are set through the same ViewPropertyAnimator, so the second
                // call joins the first animation rather than replacing it.
                view.animate().scaleX(1f).setDuration(randomDuration);
                view.animate().scaleY(1f).setDuration(randomDuration);
            }

            //scale
            top_container.setScaleX(0.7f);
            top_container.setScaleY(0.7f);
            top_container.animate().scaleX(1f).setDuration(randomDuration);
            top_container.animate().scaleY(1f).setDuration(randomDuration);
        }
    }


    /**
     * Entry animation that gathers all app containers and utility icons at one point and lets them
     * fly back to their laid-out positions, with the outer ring containers and utility icons also
     * growing from a tenth of their size.
     */
    public static void homePageAnimation1(Context context) {
        if (app_container_1 == null) return;

        // setX sets translationX to the difference between the target x and the view's layout
        // position, so animating translation back to 0 later returns each view to where its layout
        // put it. Example with w = 1080: 1080 * 40 / 100 = 432.
        app_container_1.setX(w * 40 / 100);
        app_container_1.setY(h * 25 / 100);
        app_container_2.setX(((w * 40) / 100));
        app_container_2.setY(h * 25 / 100);
        app_container_3.setX(((w * 40) / 100));
        app_container_3.setY(h * 25 / 100);
        app_container_4.setX(((w * 40) / 100));
        app_container_4.setY(h * 25 / 100);
        app_container_5.setX(((w * 40) / 100));
        app_container_5.setY(h * 25 / 100);
        app_container_6.setX(((w * 40) / 100));
        app_container_6.setY(h * 25 / 100);
        app_container_7.setX(((w * 40) / 100));
        app_container_7.setY(h * 25 / 100);
        app_container_8.setX(w * 40 / 100);
        app_container_8.setY(h * 25 / 100);
        app_container_9.setX(w * 40 / 100);
        app_container_9.setY(h * 25 / 100);
        app_container_10.setX(w * 40 / 100);
        app_container_10.setY(h * 25 / 100);
        app_container_11.setX(w * 40 / 100);
        // Containers 11, 12, 14 and 15 start from half the height instead of a quarter. Example
        // with h = 2400: the others start at y 600 and these at y 1200.
        app_container_11.setY(h * 50 / 100);
        app_container_12.setX(w * 40 / 100);
        app_container_12.setY(h * 50 / 100);
        app_container_14.setX(w * 40 / 100);
        app_container_14.setY(h * 50 / 100);
        app_container_15.setX(w * 40 / 100);
        app_container_15.setY(h * 50 / 100);
        app_container_11.setScaleX(0.1f);
        app_container_11.setScaleY(0.1f);
        app_container_12.setScaleX(0.1f);
        app_container_12.setScaleY(0.1f);
        app_container_14.setScaleX(0.1f);
        app_container_14.setScaleY(0.1f);
        app_container_15.setScaleX(0.1f);
        app_container_15.setScaleY(0.1f);

        util_icon_1.setX(w * 40 / 100);
        // Utility icons start almost at the top edge: with h = 2400, h / 300 is 8.
        util_icon_1.setY(h / 300);
        util_icon_1.setScaleX(0.1f);
        util_icon_1.setScaleY(0.1f);

        util_icon_2.setX(w * 40 / 100);
        util_icon_2.setY(h / 300);
        util_icon_2.setScaleX(0.1f);
        util_icon_2.setScaleY(0.1f);

        util_icon_3.setX(w * 40 / 100);
        util_icon_3.setY(h / 300);
        util_icon_3.setScaleX(0.1f);
        util_icon_3.setScaleY(0.1f);

        util_icon_4.setX(w * 40 / 100);
        util_icon_4.setY(h / 300);
        util_icon_4.setScaleX(0.1f);
        util_icon_4.setScaleY(0.1f);

        // The ring and the two lines start invisible and fade in over 1500 ms, three times longer
        // than the icon movement, so they settle after the icons are in place.
        apps_circle.setAlpha(0f);
        top_line.setAlpha(0f);
        line_bottom.setAlpha(0f);

        int durationMilliSec = 500;
        app_container_1.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_1.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_2.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_2.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_3.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_3.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_4.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_4.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_5.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_5.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_6.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_6.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_7.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_7.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_8.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_8.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_9.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_9.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_10.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_10.animate().translationY(0f).setDuration(durationMilliSec);
        util_icon_1.animate().translationX(0f).setDuration(durationMilliSec);
        util_icon_1.animate().translationY(0f).setDuration(durationMilliSec);
        util_icon_2.animate().translationX(0f).setDuration(durationMilliSec);
        util_icon_2.animate().translationY(0f).setDuration(durationMilliSec);
        util_icon_3.animate().translationX(0f).setDuration(durationMilliSec);
        util_icon_3.animate().translationY(0f).setDuration(durationMilliSec);
        util_icon_4.animate().translationX(0f).setDuration(durationMilliSec);
        util_icon_4.animate().translationY(0f).setDuration(durationMilliSec);

        util_icon_1.animate().scaleX(1f).setDuration(durationMilliSec);
        util_icon_1.animate().scaleY(1f).setDuration(durationMilliSec);
        util_icon_2.animate().scaleX(1f).setDuration(durationMilliSec);
        util_icon_2.animate().scaleY(1f).setDuration(durationMilliSec);
        util_icon_3.animate().scaleX(1f).setDuration(durationMilliSec);
        util_icon_3.animate().scaleY(1f).setDuration(durationMilliSec);
        util_icon_4.animate().scaleX(1f).setDuration(durationMilliSec);
        util_icon_4.animate().scaleY(1f).setDuration(durationMilliSec);

        // These four containers grow to the user's chosen home icon scale rather than to 1, so
        // their final size follows the preference read from Constants.
        app_container_11.animate().scaleX(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_11.animate().scaleY(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_12.animate().scaleX(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_12.animate().scaleY(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_14.animate().scaleX(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_14.animate().scaleY(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_15.animate().scaleX(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_15.animate().scaleY(Constants.homeIconsSize(context)).setDuration(durationMilliSec);
        app_container_11.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_11.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_12.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_12.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_14.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_14.animate().translationY(0f).setDuration(durationMilliSec);
        app_container_15.animate().translationX(0f).setDuration(durationMilliSec);
        app_container_15.animate().translationY(0f).setDuration(durationMilliSec);

        apps_circle.animate().alpha(1f).setDuration(1500);
        top_line.animate().alpha(1f).setDuration(1500);
        line_bottom.animate().alpha(1f).setDuration(1500);
    }


    /**
     * Locking goes through the accessibility service; if it isn't enabled, the user is shown the
     * dialog that asks for it instead, and nothing is sent. Both branches use the fragment's
     * context field.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else if (getActivity() != null) {
            Constants.showAccessibilityDialog(getActivity());
        }
    }


    /**
     * Builds an image view for the notification badge: a square whose side is getNotificationSize
     * percent of w, aligned to the parent's end with a 1% end margin. Example: size 8 and w = 1080
     * give 86 px with a 10 px margin.
     */
    private ImageView notiIcon() {
        ImageView simpleImageView = new ImageView(context);
        RelativeLayout.LayoutParams imLay = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context) * w / 100, Constants.getNotificationSize(context) * w / 100);
        imLay.addRule(RelativeLayout.ALIGN_PARENT_END);
        imLay.setMargins(0, 0, w / 100, 0);
        simpleImageView.setLayoutParams(imLay);
        simpleImageView.setBackground(Constants.getNotificationIcon(context));
        return simpleImageView;
    }


    /**
     * Local broadcasts reach only receivers in the same process registered with
     * LocalBroadcastManager for the "do_stuff" action, which read the command from the "key"
     * extra.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Resizes the central icon to sizeValue percent of w, centred in its parent. Example: 30 with
     * w = 1080 gives 324 px. The stored bitmap and shape are applied only when isProCustom is
     * false; otherwise the existing image is kept.
     */
    public static void setJarvisIcon(Context context, boolean isProCustom, int sizeValue) {
        if (context == null || jarvis_icon == null) return;

        RelativeLayout.LayoutParams imLay = new RelativeLayout.LayoutParams(sizeValue * w / 100, sizeValue * w / 100);
        imLay.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_icon.setLayoutParams(imLay);

        if (!isProCustom) {
            Bitmap custom_bm = Constants.getJarvisIcon(context);
            jarvis_icon.setImageBitmap(custom_bm);
            jarvis_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Constants.setJarvisShape(context, jarvis_icon);
        }
    }


    // Counts actions and shows an interstitial once the count passes 25
    public static void incrementAdCounter(Activity ac) {
        if (ac == null) return;
        SharedPreferences prefs = MyApplication.getPrefs(ac);
        // The count survives restarts because it lives in preferences; the first call stores 1.
        int count = prefs.getInt("KEY_CLICK_COUNT_2", 0) + 1;
        prefs.edit().putInt("KEY_CLICK_COUNT_2", count).apply();

        Log.d("Counter", "Incremented Count: " + count);

        // The reset happens on the 26th call whether or not an ad is later shown, so purchased
        // users also cycle the counter without seeing ads.
        if (count > 25) {
            resetCounter(ac);
            if (!Constants.isItemPurchased(ac)) {
                loadInterstitialAdAndShow(ac);
            }
        }
    }


    private static void resetCounter(Context context) {
        MyApplication.getPrefs(context).edit().putInt("KEY_CLICK_COUNT_2", 0).apply();
        Log.d("Counter", "Counter reset to 0");
    }


    /**
     * Loading is asynchronous: this returns at once, and the ad is shown from onAdLoaded using the
     * activity captured here. Purchase status and Constants.canShowAd are both checked first, so
     * no request is made when either blocks ads.
     */
    private static void loadInterstitialAdAndShow(Activity activity) {
        if (Constants.isItemPurchased(activity)) return;
        if (!Constants.canShowAd(activity)) return;

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, J_HOME_WID_INTER, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                    // Clearing the field on failure keeps showAd from presenting a previous ad
                    // object.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // The ad is shown as soon as it loads rather than waiting for a later trigger,
                    // so the user sees it right after the qualifying action.
                    showAd(activity);
                    Log.d("AdMob", "Interstitial ad loaded");
                    setAdCallbacks();
                }
            });
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }


    /**
     * Presents the stored interstitial over the given activity. Exceptions from show are logged
     * rather than thrown, so a failure here never crashes the caller.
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
     * Registers the full-screen callback that clears the static ad reference once the ad is closed
     * or fails to show, since a shown interstitial can't be displayed again.
     */
    private static void setAdCallbacks() {
        if (mInterstitialAd == null) return;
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


    /**
     * Opens a bottom sheet with two switches that turn the clock and battery loop animations on
     * and off, using the app's typeface for the title and both switches.
     */
    private void showClockBatteryAnimDialog(Context context) {
        Typeface typeface = Constants.getTypeface(context);
        BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.clock_bat_anim_dialog);
        sheetDialog.show();
        // The views are looked up after setContentView and show, when the dialog's content exists;
        // the code assumes the layout has textView5, switch1 and switch2.
        TextView text = sheetDialog.findViewById(R.id.textView5);
        text.setTypeface(typeface);
        Switch switch1 = sheetDialog.findViewById(R.id.switch1);
        Switch switch2 = sheetDialog.findViewById(R.id.switch2);
        switch1.setTypeface(typeface);
        switch2.setTypeface(typeface);

        // Disabled, checked and default states all map to the same colour, so the track and thumb
        // look the same whatever the switch state.
        ColorStateList myList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{Color.parseColor("#fbfbfb"), Color.parseColor("#fbfbfb"), Color.parseColor("#fbfbfb")});
        switch1.getTrackDrawable().setTintList(myList);
        switch1.getThumbDrawable().setTintList(myList);

        switch2.getTrackDrawable().setTintList(myList);
        switch2.getThumbDrawable().setTintList(myList);

        // The initial states are set before the listeners are attached, so loading the saved
        // values doesn't write them back or restart the widget animations.
        if (Constants.isClockAnimOn(context)) {
            switch1.setChecked(true);
        } else switch1.setChecked(false);

        if (Constants.isBatteryAnimOn(context)) {
            switch2.setChecked(true);
        } else switch2.setChecked(false);


        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves the new choice first so that clockLoopAnimationOnOff, which is given only
                // the context, acts on the updated setting.
                Constants.setClockAnimOnOff(context, b);
                TimeWeatherWidget.clockLoopAnimationOnOff(context);
            }
        });
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same order as the clock switch: save the battery animation flag, then let the
                // widget start or stop its wave animation.
                Constants.setBatteryAnimOnOff(context, b);
                TimeWeatherWidget.waveLoadAnimtionOnOff(context);
            }
        });
    }




    /**
     * Rebuilds the slot views from scratch. Any children, listeners or references held on the old
     * containers are lost, because the static fields are re-pointed at new, empty views.
     */
    void appIconsLayReload(){

        app_icons_lay.removeAllViews();


        // New instances on each call; after this the previous containers are no longer attached to
        // app_icons_lay.
        app_container_1 = new RelativeLayout(context);
        app_container_2 = new RelativeLayout(context);
        app_container_3 = new RelativeLayout(context);
        app_container_4 = new RelativeLayout(context);
        app_container_5 = new RelativeLayout(context);
        app_container_6 = new RelativeLayout(context);
        app_container_7 = new RelativeLayout(context);
        app_container_8 = new RelativeLayout(context);
        app_container_9 = new RelativeLayout(context);
        app_container_10 = new RelativeLayout(context);
        app_container_11 = new RelativeLayout(context);
        app_container_12 = new RelativeLayout(context);
        app_container_no_more = new RelativeLayout(context);
        app_container_14 = new RelativeLayout(context);
        app_container_15 = new RelativeLayout(context);

        // The order of these addView calls sets each child's index, and the loop below turns that
        // index into the id used by the ABOVE and BELOW rules.
        app_icons_lay.addView(app_container_1);
        app_icons_lay.addView(app_container_2);
        app_icons_lay.addView(app_container_3);
        app_icons_lay.addView(app_container_4);
        app_icons_lay.addView(app_container_5);
        app_icons_lay.addView(app_container_6);
        app_icons_lay.addView(app_container_7);
        app_icons_lay.addView(app_container_8);
        app_icons_lay.addView(app_container_9);
        app_icons_lay.addView(app_container_10);
        app_icons_lay.addView(app_container_11);
        app_icons_lay.addView(app_container_12);
        app_icons_lay.addView(app_container_no_more);
        app_icons_lay.addView(app_container_14);
        app_icons_lay.addView(app_container_15);

        // INVISIBLE rather than GONE, so this slot is still measured and laid out while not being
        // drawn.
        app_container_no_more.setVisibility(View.INVISIBLE);


        app_container_1.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_2.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_3.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_4.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_5.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_6.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_7.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_8.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_9.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_10.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_no_more.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_12.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_14.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_11.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_15.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));


        // ids follow the child order so the layout rules below can refer to them
        for (int i=0;i<app_icons_lay.getChildCount();i++){
            ((RelativeLayout)app_icons_lay.getChildAt(i)).setId(i);
        }


        //set Size
        int width_height = Constants.appIconSize(context) * w / 100;
        // This is the slot height. In text-only mode the width grows by 30% and the height becomes
        // 70% of that enlarged width. For example, with appIconSize 15 and w 1080 the base is 162;
        // text-only mode gives a width of 210 (210.6 truncated) and a height of 147. Integer
        // division truncates at every step.
        int width_height_2 = Constants.appIconSize(context) * w / 100;
        if (Constants.isTextOnlyMode(context)){
            width_height = width_height * 130/100;
            width_height_2 = width_height* 70/100;
        }
        // The left column is a chain: 1 above 2, 2 above 3, 3 vertically centred, 4 below 3, 5
        // below 4. Start margins of 25%, 12%, 5%, 12% and 25% of w bend the chain into an arc
        // bulging toward the screen edge; with w 1080 these are 270, 129, 54, 129 and 270 px.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams1.addRule(RelativeLayout.ABOVE, app_container_2.getId());
        layoutParams1.setMargins(w * 25/100,0,0,w /100);
        app_container_1.setLayoutParams(layoutParams1);

        // The params variable names do not follow the container numbers: layoutParams7 is applied
        // to container 6, layoutParams9 to container 7 and layoutParams95 to container 9. The
        // right column mirrors the left one using end margins.
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams7.addRule(RelativeLayout.ABOVE, app_container_7.getId());
        layoutParams7.setMargins(0,0,w *25/100,w /100);
        app_container_6.setLayoutParams(layoutParams7);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams2.addRule(RelativeLayout.ABOVE, app_container_3.getId());
        layoutParams2.setMargins(w * 12/100,0,0,w * 3/100);
        app_container_2.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams9.addRule(RelativeLayout.ABOVE, app_container_8.getId());
        layoutParams9.setMargins(0,0,w * 12/100,w * 3/100);
        app_container_7.setLayoutParams(layoutParams9);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Container 3 anchors the left column; every other left slot is positioned relative to it
        // through the ids set earlier, so those ids must exist before these rules are added.
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams3.setMargins(w * 5/100,0,0,0);
        app_container_3.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Container 8 anchors the right column in the same way that container 3 anchors the left.
        layoutParams8.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams8.setMargins(0,0,w * 5 /100,0);
        app_container_8.setLayoutParams(layoutParams8);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams4.addRule(RelativeLayout.BELOW, app_container_3.getId());
        layoutParams4.setMargins(w * 12/100,w * 3/100,0,0);
        app_container_4.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams95 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams95.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams95.addRule(RelativeLayout.BELOW, app_container_8.getId());
        layoutParams95.setMargins(0,w * 3/100,w * 12/100,0);
        app_container_9.setLayoutParams(layoutParams95);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams5.addRule(RelativeLayout.BELOW, app_container_4.getId());
        layoutParams5.setMargins(w * 25/100,w /100,0,0);
        app_container_5.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams10.addRule(RelativeLayout.BELOW, app_container_9.getId());
        layoutParams10.setMargins(0,w /100,w * 25/100,0);
        app_container_10.setLayoutParams(layoutParams10);

        // The hidden slot is horizontally centred on the bottom edge with a margin of h/200, for
        // example 11 px when h is 2340.
        RelativeLayout.LayoutParams layoutParamsno_more = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParamsno_more.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsno_more.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // Align with bottom of parent
        layoutParamsno_more.setMargins(0, 0, 0, h / 200);
        app_container_no_more.setLayoutParams(layoutParamsno_more);

        // The corner slots form two rows. Slots 11 and 15 sit h*8/100 above the bottom and 2% of w
        // in from the sides, while slots 12 and 14 sit h/100 above the bottom and 12% of w in.
        // With h 2340 the two bottom margins are 187 and 23 px.
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams11.setMargins(w * 2/100, 0, 0, h * 8 /100);
        app_container_11.setLayoutParams(layoutParams11);

        RelativeLayout.LayoutParams layoutParams15 = new RelativeLayout.LayoutParams(width_height, width_height_2);
        layoutParams15.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams15.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams15.setMargins(w / 100, 0, w * 2/100, h * 8 /100);
        app_container_15.setLayoutParams(layoutParams15);

        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams12.setMargins(w * 12/100,0,0, h /100);
        app_container_12.setLayoutParams(layoutParams12);

        RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(width_height ,width_height_2);
        layoutParams14.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams14.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams14.setMargins(0,0,w * 12/100, h /100);
        app_container_14.setLayoutParams(layoutParams14);

    }




    /**
     * Shows a two-item menu under anchorView for the slot at index array_no in "home_array_new".
     * That index must be valid for the saved list, or the folder action throws when it reads the
     * entry.
     */
    private void showEmptyBoxPopup(View anchorView, int array_no) {
        Typeface typeface = Constants.getTypeface(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a root, so the popup's size comes from the PopupWindow constructor
        // below rather than from the layout's root params.
        View popupView = inflater.inflate(R.layout.popup_list, null);

        // Find the container for the popup items
        LinearLayout container = popupView.findViewById(R.id.popup_container);

        // Define the items for the popup menu
        int[] icons = {R.drawable.baseline_apps_24, R.drawable.folder_icon_small};
        // Parallel to icons: index 0 adds an app and index 1 makes a folder, and the click
        // listener switches on that same index.
        String[] texts = {context.getString(R.string.add_app), context.getString(R.string.make_folder)};

        // Add items to the popup menu
        for (int i = 0; i < icons.length; i++) {
            View popupItemView = inflater.inflate(R.layout.popup_item, container, false);

            ImageView icon = popupItemView.findViewById(R.id.item_icon);
            TextView text = popupItemView.findViewById(R.id.item_text);
            text.setTypeface(typeface);
            icon.setImageResource(icons[i]);
            text.setText(texts[i]);

            int finalI = i; // Use final or effectively final variable for lambda
            popupItemView.setOnClickListener(v -> {
                // Handle click on each item
                if (finalI == 0) {
                    // Only the slot index is passed on; how the chosen app is stored is handled by
                    // MyPopUpWindow.
                    MyPopUpWindow.selectHomeApp(context,array_no,false);
                }
                if (finalI == 1) {
                    ArrayHelper arrayHelper = new ArrayHelper(context);

                    // Entries are stored as "type//value" strings; a folder entry is written in
                    // the same form with a generated key as its value.
                    ArrayList<String> alphaArray = arrayHelper.getArray("home_array_new");

                    String item = alphaArray.get(array_no);

                    String[] itemArray = item.split("//");

                    // An entry without the "//" separator, such as an empty string, splits into
                    // one part and is left untouched, so no folder is created and no reload is
                    // broadcast.
                    if (itemArray.length > 1){

                        String type = itemArray[0];

                        // A random 10-character key names the new folder's own saved list.
                        String uniqueFolderString  = Constants.generateRandomString(10);

                        // IF IT IS APP
                        if (type.equalsIgnoreCase(Constants.TAG_APP)){
                            String add_app_folder = Constants.TAG_APP+"//"+itemArray[1]+"//"+itemArray[2];
                            ArrayList<String> folder_array_list = new ArrayList<>();
                            folder_array_list.add(add_app_folder);
                            arrayHelper.saveArray(uniqueFolderString, folder_array_list);
                        }


                        String folder_string = Constants.TAG_FOLDER + "//" + uniqueFolderString;

                        // The entry is replaced at the same index, so every other slot keeps its
                        // position.
                        alphaArray.set(array_no,folder_string);

                        arrayHelper.saveArray("home_array_new", alphaArray);

                        // This is sent only after the save, so a reload triggered by the broadcast
                        // reads the updated list.
                        MyBroadcast.loadHomeIcon(context);


                    }

                }
                // Close the popup once the item has been handled
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            });

            container.addView(popupItemView);
        }

        // Create the popup window
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                h * 15/100,
                true);  // Focusable

        // Set background (transparent to allow for custom layout background)
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set outside touchable
        popupWindow.setOutsideTouchable(true);

        // Set elevation for shadow
        popupWindow.setElevation(8f);

        // Create a custom background with rounded corners
        GradientDrawable background = new GradientDrawable();
        // The container, not the window, draws the visible background; the window's own background
        // is transparent.
        background.setColor(Constants.getSettingsAccentColor(context, 0.08f)); // Background color
        // For example, w 1080 gives a 32 px radius.
        background.setCornerRadius(w * 3 / 100); // Rounded corners
        // The stroke is w/400 px wide, for example 2 px at w 1080; integer division makes it 0
        // when w is below 400.
        background.setStroke(w / 400, Color.parseColor("#20efefef")); // Border color and thickness

        // Apply the custom background to the container
        container.setBackground(background);

        // Determine the position to show the popup
        popupWindow.showAsDropDown(anchorView, 0, 10); // Y offset
    }



    /**
     * Opens a dialog that only shows the widgets layout; no listeners or data are attached to it
     * here.
     */
    private void showHomePageWidgets(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.home_page_widgets);
        dialog.show();
    }




    /**
     * Builds a 40%-of-w-wide vertical menu of three rows, each 10% of w tall. Only the widgets row
     * gets a click listener here.
     */
    private void showHomePopSettings(){
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w *20/100));
    linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(Color.parseColor("#111111"));
        shape.setCornerRadius(w*3/100);
        shape.setStroke(w/300, Constants.getColor2(context));
        linearLayout.setBackground(shape);

        TextView add_apps_ = new TextView(context);
    add_apps_.setText(getString(R.string.add_apps));
    add_apps_.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w * 10/100));
        add_apps_.setGravity(Gravity.CENTER);
        add_apps_.setTypeface(Constants.getTypeface(context));
        add_apps_.setTextColor(Color.WHITE);
        linearLayout.addView(add_apps_);



        TextView customise_home = new TextView(context);
        customise_home.setText(getString(R.string.customise_home));
        customise_home.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w * 10/100));
        customise_home.setGravity(Gravity.CENTER);
        customise_home.setTypeface(Constants.getTypeface(context));
        customise_home.setTextColor(Color.WHITE);
        linearLayout.addView(customise_home);

        TextView home_page_widget = new TextView(context);
        home_page_widget.setText(getString(R.string.home_page_widget));
        home_page_widget.setLayoutParams(new LinearLayout.LayoutParams(w * 40/100,w * 10/100));
        home_page_widget.setGravity(Gravity.CENTER);
        home_page_widget.setTypeface(Constants.getTypeface(context));
        home_page_widget.setTextColor(Color.WHITE);
        linearLayout.addView(home_page_widget);

        // This local variable shadows the popupWindow field, so the dismiss call in
        // showEmptyBoxPopup never affects this window. Its height of 30% of w fits the three 10%
        // rows.
        final PopupWindow popupWindow = new PopupWindow(linearLayout,w * 40/100,w * 30/100,true);


        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }


        home_page_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the widgets dialog on each click, without closing this menu first.
                showHomePageWidgets();
            }
        });



    }



    /**
     * Waits two seconds, then, on first launch only, highlights settings_2 with a showcase.
     * Tapping it opens SettingsPage and clears the flag. The delay lets the fragment finish
     * attaching, and the guard handles the case where it has detached in the meantime.
     */
    private void showSettingsShowcaseAndOpen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay
                if (!isAdded() || context == null || settings_2 == null) return;

                // Captured by the listener below, which writes the flag through this same
                // instance.
                SharedPreferences prefs = MyApplication.getPrefs(context);

                // A missing key counts as a first launch, so the showcase appears until the flag
                // has been written false.
                boolean isFirstLaunch = prefs.getBoolean("first_launch", true);
                if (!isFirstLaunch || getActivity() == null) return;

                TapTargetView.showFor(getActivity(),
                        TapTarget.forView(settings_2, getString(R.string.settings_str), getString(R.string.customize_your_launcher_here))
                                .outerCircleColor(R.color.settings_back_light)
                                .targetCircleColor(android.R.color.white)
                                .textColor(android.R.color.white)
                                .titleTextSize(20)
                                .descriptionTextSize(16)
                                .cancelable(false)
                                .tintTarget(true),
                        new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                // Settings opens before the flag is cleared. Because the showcase
                                // is not cancelable, the flag is only written when the user taps
                                // the target, so the showcase shows again on every call until
                                // then.
                                Intent intent = new Intent(context, SettingsPage.class);
                                startActivity(intent);


                                // apply writes the flag asynchronously; a later check in the same
                                // process still sees false through this preferences object.
                                prefs.edit().putBoolean("first_launch", false).apply();
                            }
                        });
            }
        }, 2000);
    }



    /**
     * Static, so settings screens can restart or stop the pulse without a fragment instance. It
     * uses the static pulse_lay and w, does nothing until pulse_lay is set, and each "on" call
     * tears down the old pulse and builds a new one from the current settings.
     */
    public static void startEndPulseEffect(Context context1) {



        if (pulse_lay != null){
            if (Constants.getPulseOnOff(context1)){
                // The old view is detached before it is stopped and replaced, so only one pulse
                // view is ever attached.
                pulse_lay.removeAllViews();
                if (pulseEffect != null){
                    pulseEffect.stop();
                    pulseEffect = null;
                }

                // Create a new pulse effect layout and set up parameters
                pulseEffect = new PulsatorLayout(context1);
                // Percentage of w used for both sides of the pulse view; for example, 50 with w
                // 1080 gives a 540 px square.
                int sizePercent = Constants.getPulseSize(context1);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        sizePercent * w / 100,
                        sizePercent * w / 100
                );
                pulseEffect.setLayoutParams(params);

                // Set the customized pulse color, duration and count
                int customColor = Constants.getPulseColor(context1);
                int duration = Constants.getPulseDuration(context1);
                int count = Constants.getPulseCount(context1);

                // Apply the properties to pulseEffect
                pulseEffect.setColor(customColor);
                pulseEffect.setDuration(duration); // Duration in milliseconds
                pulseEffect.setCount(count);       // Number of pulses
                pulseEffect.start();               // Start the pulse effect


                // Add the pulse layout to the main layout
                pulse_lay.addView(pulseEffect);
            }
            else {
                // pulseEffect is stopped but not set to null here, so the next "on" call stops it
                // again before replacing it.
                if (pulseEffect != null){
                    pulseEffect.stop();
                }
                pulse_lay.removeAllViews();

            }
        }
    }


    /**
     * While the phone charges, the Jarvis icon breathes: it grows to 110% and back, endlessly,
     * unless the battery animation is switched off. Repeated calls keep the one animation; a new
     * home page takes it over.
     */
    public static void startChargingAnimation() {
        if (jarvis_icon == null || !Constants.isBatteryAnimOn(jarvis_icon.getContext())) return;
        if (chargingAnimator != null && chargingAnimator.getTarget() == jarvis_icon) return;
        stopCharging();
        chargingAnimator = ObjectAnimator.ofPropertyValuesHolder(jarvis_icon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
        chargingAnimator.setDuration(1000);
        chargingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        chargingAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        chargingAnimator.start();
    }



    /**
     * Ends the charging animation and puts the icon back to its normal size.
     */
    public static void stopCharging() {
        if (chargingAnimator == null) return;
        chargingAnimator.cancel();
        chargingAnimator = null;
        if (jarvis_icon != null) {
            jarvis_icon.setScaleX(1f);
            jarvis_icon.setScaleY(1f);
        }
    }


    /**
     * Needs context and every view bound by findViewByIds; a missing view or drawable makes the
     * chained calls throw.
     */
    void applyTheme() {

        Typeface typeface = Constants.getTypeface(context);
        jarvis_settings_text.setTypeface(typeface);
        search_text.setTypeface(typeface);
        util_icon_1.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
        util_icon_2.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
        util_icon_3.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
        util_icon_4.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
        apps_circle.setBackgroundResource(R.drawable.apps_circle);
        search_text.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
        // MULTIPLY tints the white parts of each drawable to colour 2 and leaves black parts
        // black, so one grey-scale asset serves every theme colour.
        apps_circle.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);


        line_bottom.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        settings_2.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        top_line.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        settings_icon_jarvis.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // Tinted first and then hidden, so it already matches the theme if other code shows it
        // again.
        settings_icon_jarvis.setVisibility(View.GONE);
        jarvis_text_lay.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
        search_text.setTextColor(Constants.getColor2(context));
        // All three arrows get the same drawable before being tinted on the next lines.
        bottom_arrow_1.setImageResource(R.drawable.bottom_arrow_1);
        bottom_arrow_2.setImageResource(R.drawable.bottom_arrow_1);
        bottom_arrow_3.setImageResource(R.drawable.bottom_arrow_1);
        //theme color
        bottom_arrow_1.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        bottom_arrow_2.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        bottom_arrow_3.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        dialer_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        news_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        musicIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        flashLightIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // The false flag and the stored size go straight to setJarvisIcon, which is defined
        // outside this file.
        setJarvisIcon(context, false, Constants.getJarvisSize(context));

        jarvis_settings_text.setTextColor(Constants.getColor2(context));
        search_text.setTextColor(Constants.getColor2(context));
        // Glow is added after the text colour is set, using the same colour 2.
        Constants.addGlowToText(context, jarvis_settings_text, Constants.getColor2(context));
        Constants.addGlowToText(context, search_text, Constants.getColor2(context));
    }


    /**
     * A plain white oval, built fresh on every call, so callers never share one drawable's state.
     */
    Drawable getDummyJarvisIcon() {
        GradientDrawable q = new GradientDrawable();
        q.setShape(GradientDrawable.OVAL);
        q.setColor(Color.WHITE);
        return q;
    }


    /**
     * Same as the white oval, but black.
     */
    Drawable getDummyIcon2() {
        GradientDrawable q = new GradientDrawable();
        q.setShape(GradientDrawable.OVAL);
        q.setColor(Color.BLACK);
        return q;
    }


    /**
     * Called for every touch event on a home-screen app item; pressFired and movedFlag are
     * one-element arrays so the long-press lambda and later events of the same gesture share them.
     * Example with touchSlop 8: release after 150 ms having moved 3 px launches the app. Moving 12
     * px cancels both launch and long press. Holding for 200 ms fires the popup and drag instead.
     */
    boolean handleAppTouch(boolean[] pressFired, boolean[] movedFlag, RelativeLayout item,
                           Runnable[] longPressRunnable,
                           String pname, String label, int index, int touchSlop, UserHandle userHandle, View roundIcon, MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                cancelLaunch = false;   // reset for new gesture
                pressFired[0] = false;
                movedFlag[0] = false;

                // Start time and raw screen coordinates are the reference for the 300 ms tap limit
                // and the slop checks in later events.
                startTime = System.currentTimeMillis();
                touchedNow = true;
                // Shrinks the item to 95% as press feedback; ACTION_UP, the first slop-crossing
                // move and ACTION_CANCEL all scale it back to 100%.
                scaleAnimate(item, 1.0f, 0.95f, 1.0f, 0.95f);
                Constants.fillColorEffect(context, roundIcon);

                initialX = event.getRawX();
                initialY = event.getRawY();

                // long press: show the app popup and start dragging the item
                longPressRunnable[0] = () -> {
                    // Marking the press as fired stops the coming ACTION_UP from also launching
                    // the app.
                    pressFired[0] = true;
                    drag_started = false;

                    // The popup and haptic step needs an attached activity; the split and drag
                    // below still run without one.
                    if (getActivity() != null) {
                        item.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        globalPName = pname;
                        globalLName = label;
                        location = index;
                        // The popup is posted another 200 ms later, so it appears about 400 ms
                        // after touch-down and after the drag has begun.
                        new Handler().postDelayed(() -> MyPopUpWindow.showPopApp(
                                getActivity(), item, index, initialX, initialY, pname, label, "", true, false, false
                        ), 200);
                    }

                    splitJarvisIcon(context, index);

                    // The item itself is the drag's local state, so drop handlers can reach the
                    // dragged view; no ClipData is attached.
                    item.startDrag(
                            null,
                            new MyDragShadowBuilder(item),
                            item,
                            0
                    );
                    // The real item is hidden while its shadow is dragged, and tagged so drag
                    // handling can tell a home-app drag apart.
                    item.setVisibility(View.INVISIBLE);
                    item.setTag("HOME_APPS_DRAG_TAG");
                };

                // Long press fires 200 ms after touch-down unless an up, cancel or slop-crossing
                // move removes it first.
                oneSecondHandler.postDelayed(longPressRunnable[0], 200);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // cancel pending long-press
                oneSecondHandler.removeCallbacks(longPressRunnable[0]);

                scaleAnimate(item, 0.95f, 1.0f, 0.95f, 1.0f);

                // Elapsed time and travel since touch-down decide whether this release counts as a
                // tap.
                long elapsedTime = System.currentTimeMillis() - startTime;

                float deltaX = Math.abs(event.getRawX() - initialX);
                float deltaY = Math.abs(event.getRawY() - initialY);
                boolean movedSignificantly = (deltaX > touchSlop) || (deltaY > touchSlop);

                // All four conditions must hold. Because the long press fires at 200 ms,
                // pressFired usually blocks a launch before the 300 ms limit is reached.
                if (!pressFired[0] && !movedSignificantly && !cancelLaunch && elapsedTime < 300) {
                    onResumeAnimationAfterClick = true;

                    LaunchApp.launcheActivity(context, pname, label, userHandle, roundIcon);
                }
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                float deltaX = Math.abs(event.getRawX() - initialX);
                float deltaY = Math.abs(event.getRawY() - initialY);
                // movedFlag makes this block run only on the first move past the slop, not on
                // every later move.
                if (!movedFlag[0]) {
                    if (deltaX > touchSlop || deltaY > touchSlop) {
                        movedFlag[0] = true;
                        cancelLaunch = true;

                        oneSecondHandler.removeCallbacks(longPressRunnable[0]);
                        // Lets the parent intercept again, so a drag that began on an icon can
                        // turn into the container's scroll or swipe.
                        roundIcon.getParent().requestDisallowInterceptTouchEvent(false);
                        scaleAnimate(item, 0.95f, 1.0f, 0.95f, 1.0f);
                    }
                }
                return true;
            }

            // A cancelled gesture is marked as moved and as a cancelled launch, so no later up on
            // this item can launch.
            case MotionEvent.ACTION_CANCEL: {
                oneSecondHandler.removeCallbacks(longPressRunnable[0]);
                pressFired[0] = false;
                movedFlag[0] = true;
                cancelLaunch = true;
                scaleAnimate(item, 0.95f, 1.0f, 0.95f, 1.0f);
                return true;
            }
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }


    /**
     * Besides returning the label, this updates Constants.isPhoneSilent as a side effect. Any
     * other ringer value returns "" and leaves that flag unchanged.
     */
    protected String getRingerModeString() {
        String ringerMode = "";
        switch (audio_mngr.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                ringerMode = "Silent";
                Constants.isPhoneSilent = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerMode = "Vibrate";
                Constants.isPhoneSilent = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ringerMode = "Normal";
                Constants.isPhoneSilent = false;
                break;
        }
        if (ringerMode.equalsIgnoreCase("Normal") || ringerMode.equalsIgnoreCase("Vibrate") || ringerMode.equalsIgnoreCase("Silent")) {
        }
        return ringerMode;
    }


    // Animates viewToMove from secondCord's offset (relative to firstCord) back to its own place.
    void comeBackToStillView(View firstCord, View secondCord, View viewToMove) {
        // The start offset works out to secondCord's window position minus viewToMove's. Example:
        // firstCord x 100, secondCord x 300, viewToMove x 180 gives transX 200, prevTransX 80 and
        // a start of +120, then the animation glides to 0.
        int[] location3 = new int[2];
        secondCord.getLocationInWindow(location3);
        int[] location2 = new int[2];
        firstCord.getLocationInWindow(location2);
        float transX = (float) (location3[0] - location2[0]);
        float transY = (float) (location3[1] - location2[1]);
        int[] previousLocation = new int[2];
        viewToMove.getLocationInWindow(previousLocation);
        int[] location4 = new int[2];
        firstCord.getLocationInWindow(location4);
        float prevTransX = (float) (previousLocation[0] - location2[0]);
        float prevTransY = (float) (previousLocation[1] - location4[1]);
        translateAnimation = new TranslateAnimation(transX - prevTransX, 0.0f, transY - prevTransY, 0.0f);
        translateAnimation.setDuration(200);
        // The end point is the view's own layout spot, so fillAfter just keeps it at rest there.
        translateAnimation.setFillAfter(true);
        viewToMove.startAnimation(translateAnimation);
    }


    // Animates viewToMove from its own place to secondCord's offset (relative to firstCord).
    void gotoDraggedViewLocation(View firstCord, View secondCord, View viewToMove) {
        int[] location3 = new int[2];
        secondCord.getLocationInWindow(location3);
        int[] location2 = new int[2];
        firstCord.getLocationInWindow(location2);
        float transX = (float) (location3[0] - location2[0]);
        float transY = (float) (location3[1] - location2[1]);
        int[] previousLocation = new int[2];
        viewToMove.getLocationInWindow(previousLocation);
        int[] location4 = new int[2];
        firstCord.getLocationInWindow(location4);
        float prevTransX = (float) (previousLocation[0] - location2[0]);
        float prevTransY = (float) (previousLocation[1] - location4[1]);
        translateAnimation = new TranslateAnimation(0.0f, transX - prevTransX, 0.0f, transY - prevTransY);
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        // fillAfter keeps the view drawn at secondCord's spot after 200 ms, while its layout
        // position and touch area stay where they were.
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        viewToMove.startAnimation(translateAnimation);
    }


    /**
     * Binds every view this fragment uses; all later methods depend on it having run against the
     * inflated layout.
     */
    void findViewByIds(View view) {
        pulse_lay = view.findViewById(R.id.pulse_lay);
        search_text = view.findViewById(R.id.search_text);
        jarvis_settings_text = view.findViewById(R.id.jarvis_settings_text);
        jarvis_text_lay = view.findViewById(R.id.jarvis_text_lay);
        settings_icon_jarvis = view.findViewById(R.id.settings_icon_jarvis);
        jarvis_icon = view.findViewById(R.id.jarvis_icon);
        sounds_big_view = view.findViewById(R.id.sounds_big_view);
        bottom_container = view.findViewById(R.id.bottom_container);
        app_icons_lay = view.findViewById(R.id.app_icons);
        app_center_hori = view.findViewById(R.id.app_center_hori);
        maha_main_lay = view.findViewById(R.id.maha_main_lay);
        rotate_circle = view.findViewById(R.id.rotate_circle);
        settings_2 = view.findViewById(R.id.settings_2);
        musicIcon = view.findViewById(R.id.music_util_icon);
        top_container = view.findViewById(R.id.top_container);
        ui_box = view.findViewById(R.id.ui_box);
        util_icon_1 = view.findViewById(R.id.util_icon_1);
        util_icon_2 = view.findViewById(R.id.util_icon_2);
        util_icon_3 = view.findViewById(R.id.util_icon_3);
        util_icon_4 = view.findViewById(R.id.util_icon_4);
        point_center = view.findViewById(R.id.point_center);
        line_center_left = view.findViewById(R.id.line_center_left);
        line_center_vertical = view.findViewById(R.id.line_center_vertical);
        line_bottom = view.findViewById(R.id.line_bottom);
        top_line = view.findViewById(R.id.line_top);
        apps_circle = view.findViewById(R.id.apps_circle);
        sliding_layout = view.findViewById(R.id.sliding_layout);
        drag_bottom_lay = view.findViewById(R.id.drag_bottom_lay);
        drag_layout = view.findViewById(R.id.drag_layout);
        bottom_arrow_1 = view.findViewById(R.id.bottom_arrow_1);
        bottom_arrow_2 = view.findViewById(R.id.bottom_arrow_2);
        bottom_arrow_3 = view.findViewById(R.id.bottom_arrow_3);
        all_apps_fragment_container = view.findViewById(R.id.all_apps_fragment_container);
        dialer_icon = view.findViewById(R.id.dialer_icon);
        news_icon = view.findViewById(R.id.news_icon);
        flashLightIcon = view.findViewById(R.id.flash_light_icon);
        jarvis_glow_back = view.findViewById(R.id.jarvis_glow_back);
        // The glow layer and the split-icon layer start hidden; jarvisIconBackNormal hides the
        // split layer again when it finishes.
        jarvis_glow_back.setVisibility(View.GONE);
        dragTopLayout = view.findViewById(R.id.dragtoplay);
        swipeCatcher = view.findViewById(R.id.swipe_catcher);
        top_drag_view = view.findViewById(R.id.top_drag_view);
        fragmentsContainer = view.findViewById(R.id.fragments_container);
        jarvis_split_lay = view.findViewById(R.id.jarvis_split_lay);
        jarvis_split_lay.setVisibility(View.GONE);
        split_center = view.findViewById(R.id.split_center);
        split_1 = view.findViewById(R.id.split_1);
        split_2 = view.findViewById(R.id.split_2);
        split_3 = view.findViewById(R.id.split_3);
        split_4 = view.findViewById(R.id.split_4);
        split_back_glow = view.findViewById(R.id.split_option_icon);
        split_settings_icon = view.findViewById(R.id.split_settings_icon);

        // Multiplying before dividing keeps precision in integer maths. Example: size 100 and w
        // 1080 give 100*1080/250 = 432 px for each corner.
        int topLeft = Constants.getJarvisSize(context)*w/250;
        int topRight = Constants.getJarvisSize(context)*w/250;
        int bottomLeft = Constants.getJarvisSize(context)*w/250;
        int bottomRight = Constants.getJarvisSize(context)*w/250;

        // Each quarter gets rounding only on its outer corner, so the four pieces together show
        // one rounded outline. split_1 is top-left, split_2 top-right, split_3 bottom-left and
        // split_4 bottom-right.
        split_1.setShapeAppearanceModel(split_1.getShapeAppearanceModel().toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, topLeft)
                .setTopRightCorner(CornerFamily.ROUNDED, 0)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0)
                .build());

        split_2.setShapeAppearanceModel(split_2.getShapeAppearanceModel().toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0)
                .setTopRightCorner(CornerFamily.ROUNDED, topRight)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0)
                .build());

        split_3.setShapeAppearanceModel(split_3.getShapeAppearanceModel().toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0)
                .setTopRightCorner(CornerFamily.ROUNDED, 0)
                .setBottomLeftCorner(CornerFamily.ROUNDED, bottomLeft)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0)
                .build());

        split_4.setShapeAppearanceModel(split_4.getShapeAppearanceModel().toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0)
                .setTopRightCorner(CornerFamily.ROUNDED, 0)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
                .setBottomRightCorner(CornerFamily.ROUNDED, bottomRight)
                .build());

    }


    /**
     * Replays the entry animation on the app row, the bottom bar and the time/weather widget; it
     * exits quietly if the views are not bound yet.
     */
    void homePageAnimation5(Context context) {
        if (bottom_container == null) {
            return;
        }
        // A separate controller is loaded for each container instead of sharing one instance.
        LayoutAnimationController animation2 = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
        app_icons_lay.setLayoutAnimation(animation2);
        app_icons_lay.scheduleLayoutAnimation();

        animation2 = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
        bottom_container.setLayoutAnimation(animation2);
        bottom_container.scheduleLayoutAnimation();

        // The widget's layout is a static that stays null until that widget exists, so it is
        // animated only when present.
        if (TimeWeatherWidget.mainLay != null) {
            animation2 = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
            TimeWeatherWidget.mainLay.setLayoutAnimation(animation2);
            TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
        }


    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, which becomes
     * false. Other exceptions are not caught.
     */
    boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Reverses the split state over 300 ms: the quarters return to zero offset, the lines and apps
     * circle fade back in, and the split extras fade out.
     */
    void jarvisIconBackNormal() {

        jarvis_split_lay.animate().rotation(0).setDuration(300);
        split_1.animate().translationX(0).setDuration(300);
        // A second animate() call on the same view adds translationY to the same animator, so both
        // axes move together.
        split_1.animate().translationY(0).setDuration(300);
        split_2.animate().translationX(0).setDuration(300);
        split_2.animate().translationY(0).setDuration(300);
        split_3.animate().translationX(0).setDuration(300);
        split_3.animate().translationY(0).setDuration(300);
        split_4.animate().translationX(0).setDuration(300);
        // Only split_4 carries the end action. When it lands, the whole jarvis_icon is shown again
        // and the split layer is hidden.
        split_4.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {

                jarvis_icon.setVisibility(View.VISIBLE);
                jarvis_split_lay.setVisibility(View.GONE);
            }
        }).setDuration(300);


        line_center_vertical.animate().scaleY(1).setDuration(300);
        line_center_left.animate().scaleX(1).setDuration(300);
        line_bottom.animate().alpha(1).setDuration(300);
        top_line.animate().alpha(1).setDuration(300);

        apps_circle.animate().alpha(1).setDuration(300);

        split_back_glow.animate().alpha(0).setDuration(300);
        split_settings_icon.animate().alpha(0).setDuration(300);
        rotate_circle.animate().alpha(0).setDuration(100);
        // Stops any view Animation still running on the circle; the alpha fade above runs on a
        // separate animator and is not affected.
        rotate_circle.clearAnimation();

    }


    /**
     * Drag shadow that is half the view's width larger in each direction, with the finger at its
     * centre.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // The shadow size chosen in onProvideShadowMetrics().
        private Point mScaleFactor;

        /**
         * Keeps the dragged view, which getView() returns for sizing and drawing.
         */
        public MyDragShadowBuilder(View v) {

            super(v);

        }

        // Makes the shadow larger than the original View and puts the touch point
        // in its middle.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // Defines local variables
            int width, height;

            // Width of the original View plus half of it
            width = getView().getWidth() + getView().getWidth() / 2;

            // Height of the original View plus half of its width
            height = getView().getHeight() + getView().getWidth() / 2;

            // Example: a 120x160 view gives a 180x220 shadow with the touch point at (90, 110).
            size.set(width, height);
            // Keeps the Point object itself, not a copy, for onDrawShadow to read.
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Draws the View scaled to the shadow size chosen in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Scales by shadow size over view size per axis. For 120x160 that is 1.5 horizontally
            // and 1.375 vertically, so views that are not square are stretched slightly unevenly.
            canvas.scale(
                    (float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight()
            );
            getView().draw(canvas);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;

        // These first reads are always overwritten by the orientation branch below.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // Swaps the metrics in landscape so w is always the portrait width. For example, 2340x1080
        // in landscape gives w=1080 and h=2340.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

    }



    // Runs from a posted Runnable. The isAdded and context check skips the load if the fragment
    // was detached before the post ran.
    void loadAppIconInBackground(String pkgName, String lName, ImageView imageView, UserHandle userHandle) {

        if(isAdded() && context != null){
            Constants.loadAppIconAsync(context, pkgName, lName, iconPackStr, imageView, userHandle);
        }

    }



    void loadGlobalSearchFragment() {

        // Clears old views from the top area before the child fragment manager puts
        // GlobalSearchFrag into it under the tag "top_view".
        top_drag_view.removeAllViews();
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        Fragment myFragment = new GlobalSearchFrag();
        ft.replace(R.id.top_drag_view, myFragment, "top_view");
        // Unlike commit, commitAllowingStateLoss does not throw if the host state has already been
        // saved.
        ft.commitAllowingStateLoss();

    }



    void loadHome() {

        // Settings are read once per reload, and later steps use these local copies and fields.
        iconSyncMode = Constants.isIconSyncMode(context);

        showAppName = Constants.isShowAppNameHome(context);

        int color1 = Constants.getColor1(context);

        Typeface font = Constants.getTypeface(context);
        typeface=font;

        int appsTintColor = Constants.getAppsTintColor(context);

        iconPackStr = Constants.getIconPackStr(context);

        // Clears the list and reloads it from storage under "home_array_new", so repeated calls
        // never add duplicate entries.
        homeAppsList.clear();
        ArrayHelper arrayHelper = new ArrayHelper(context);
        String key = "home_array_new";

        ArrayList<String> list = arrayHelper.getArray(key);
        this.homeAppsList.addAll(list);
        ListIterator<String> it;

        // Runs before the containers are gathered below, so homeIconsLays picks up whatever the
        // static fields hold after this call.
        appIconsLayReload();

        // Entry i maps to index i here. Because app_container_13 is absent, list index 12 is
        // container 14 and index 13 is container 15.
        homeIconsLays = new ArrayList<>();
        homeIconsLays.clear();
        homeIconsLays.add(app_container_1);
        homeIconsLays.add(app_container_2);
        homeIconsLays.add(app_container_3);
        homeIconsLays.add(app_container_4);
        homeIconsLays.add(app_container_5);
        homeIconsLays.add(app_container_6);
        homeIconsLays.add(app_container_7);
        homeIconsLays.add(app_container_8);
        homeIconsLays.add(app_container_9);
        homeIconsLays.add(app_container_10);
        homeIconsLays.add(app_container_11);
        homeIconsLays.add(app_container_12);
        homeIconsLays.add(app_container_14);
        homeIconsLays.add(app_container_15);

        // On tablets every container shrinks to 0.85 and gets padding. The loop at the end of this
        // method resets the scale of every slot that has an entry, so the 0.85 only stays on slots
        // beyond the list's length.
        if (Constants.isTab(context)) {

            // For example, w=1080 gives a padding of 5 px.
            int padding = w / 200;

            app_container_1.setScaleX(0.85f);
            app_container_1.setScaleY(0.85f);
            app_container_2.setScaleX(0.85f);
            app_container_2.setScaleY(0.85f);
            app_container_3.setScaleX(0.85f);
            app_container_3.setScaleY(0.85f);
            app_container_4.setScaleX(0.85f);
            app_container_4.setScaleY(0.85f);
            app_container_5.setScaleX(0.85f);
            app_container_5.setScaleY(0.85f);
            app_container_6.setScaleX(0.85f);
            app_container_6.setScaleY(0.85f);
            app_container_7.setScaleX(0.85f);
            app_container_7.setScaleY(0.85f);
            app_container_8.setScaleX(0.85f);
            app_container_8.setScaleY(0.85f);
            app_container_9.setScaleX(0.85f);
            app_container_9.setScaleY(0.85f);
            app_container_10.setScaleX(0.85f);
            app_container_10.setScaleY(0.85f);
            app_container_11.setScaleX(0.85f);
            app_container_11.setScaleY(0.85f);
            app_container_12.setScaleX(0.85f);
            app_container_12.setScaleY(0.85f);
            app_container_14.setScaleX(0.85f);
            app_container_14.setScaleY(0.85f);
            app_container_15.setScaleX(0.85f);
            app_container_15.setScaleY(0.85f);
            
            app_container_1.setPadding(padding, padding, padding, padding);
            app_container_2.setPadding(padding, padding, padding, padding);
            app_container_3.setPadding(padding, padding, padding, padding);
            app_container_4.setPadding(padding, padding, padding, padding);
            app_container_5.setPadding(padding, padding, padding, padding);
            app_container_6.setPadding(padding, padding, padding, padding);
            app_container_7.setPadding(padding, padding, padding, padding);
            app_container_8.setPadding(padding, padding, padding, padding);
            app_container_9.setPadding(padding, padding, padding, padding);
            app_container_10.setPadding(padding, padding, padding, padding);
            app_container_11.setPadding(padding, padding, padding, padding);
            app_container_12.setPadding(padding, padding, padding, padding);
            app_container_14.setPadding(padding, padding, padding, padding);
            app_container_15.setPadding(padding, padding, padding, padding);

        }

        // Removes views and animations left from the last render so that a reload never stacks
        // duplicate icons.
        for (int i = 0; i < homeIconsLays.size(); i++) {
            RelativeLayout layout = homeIconsLays.get(i);
            layout.clearAnimation();
            layout.removeAllViews();
        }


        // First pass. Entries are cleaned in place through the iterator, and the list is saved
        // before anything is drawn.
        it = homeAppsList.listIterator();
        while (it.hasNext()) {

            String value = it.next();
            // Entries are "//"-separated: type first, then package, activity and an optional user
            // id for apps, or the folder name for folders.
            String[] folderValue = value.split("//");
            // A folder's own stored array is filtered: items are removed when their package is not
            // found or when it is on the hidden-apps list.
            if (folderValue[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {

                String folderName = folderValue[1];
                ArrayList<String> folderValArray = arrayHelper.getArray(folderName);
                ListIterator<String> it_folderVal = folderValArray.listIterator();
                while (it_folderVal.hasNext()) {
                    String item = it_folderVal.next();
                    String[] itemVal = item.split("//");
                    // itemVal[1] is the package field of a folder item.
                    if (Constants.isPackageExisted(context, itemVal[1])) {
                        //no need to remove this app

                        if (Constants.getHiddenAppsList(context).contains(itemVal[1])) {
                            //remove this app
                            it_folderVal.remove();
                        }

                    } else {
                        // remove this app
                        it_folderVal.remove();
                    }
                }

                // Writes the filtered folder contents back under the folder's own name as the key.
                arrayHelper.saveArray(folderName, folderValArray);

            } else {

                // A home app whose package is not found is replaced with an empty placeholder
                // rather than removed, so the entries after it keep their slot positions.
                if (Constants.isPackageExisted(context, folderValue[1])) {
                    //no need to remove this app
                } else {
                    // remove or replace this app
                    it.set(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                }

            }

        }

        // Stores the cleaned list. The second pass below draws from this same in-memory list.
        arrayHelper.saveArray(key, homeAppsList);


        // Second pass. The entry type picks one of three builders for slot i: empty, app or
        // folder.
        for (int i = 0; i < homeAppsList.size(); i++) {

            String value = homeAppsList.get(i);
            Log.e("home_app_item", value);
            String[] homeValArray = value.split("//");

            // An empty slot holds only a blank ImageView that takes up space. It acts as a drop
            // target, opens a popup on click and can be dragged.
            if (homeValArray[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {      // empty container

                RelativeLayout layout = homeIconsLays.get(i);

                ImageView img = new ImageView(context);
                // For example, w=1080 gives 1080*13/100 = 140 px square.
                RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
                img.setLayoutParams(layoutParams123);
                layout.addView(img);
                img.setId(i);

                // "HOME_APPS_STILL_TAG" marks a slot at rest. A drag switches it to
                // "HOME_APPS_DRAG_TAG" and hides the source slot.
                layout.setTag("HOME_APPS_STILL_TAG");
                layout.setOnDragListener(HomeFragment.this);

                int finalI1 = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmptyBoxPopup(layout, finalI1);
                    }
                });

                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        View.DragShadowBuilder myShadow = new MyDragShadowBuilder(layout);
                        // The layout itself is passed as local state, so the drop side can get the
                        // source view from the drag event.
                        layout.startDrag(null, myShadow, layout, 0);
                        layout.setVisibility(View.INVISIBLE);
                        layout.setTag("HOME_APPS_DRAG_TAG");
                        globalPName=Constants.TAG_EMPTY;
                        globalLName=Constants.TAG_EMPTY;
                        location = finalI1;
                        layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        // Called with the source slot index at the start of every drag, for empty,
                        // app and folder slots alike.
                        splitJarvisIcon(context, finalI1);

                        return true;

                    }
                });

            } else if(homeValArray[0].equalsIgnoreCase(Constants.TAG_APP)) {


                //app

                String pNameValue=homeValArray[1];
                String lNameValue=homeValArray[2];
                UserHandle userHandle=null;

                // A fourth field, when present, holds a user id that Constants.parseUserHandle
                // turns into a UserHandle for launching in another profile.
                if(homeValArray.length>3){
                    userHandle = Constants.parseUserHandle(context, homeValArray[3]); // Extract the identifier
                }

                RelativeLayout layout = homeIconsLays.get(i);
                layout.removeAllViews();

                // Text-only mode shows up to two centred lines of the app's label instead of an
                // icon.
                if (Constants.isTextOnlyMode(context)) {
                    TextView textView = new TextView(context);
                    textView.setTextColor(Constants.getColor2(context));
                    textView.setTypeface(font);
                    textView.setSingleLine(false);
                    textView.setMaxLines(2);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    Constants.addGlowToText(context, textView, Constants.getColor2(context));
                    // The label comes from PackageManager. If the package is not found, the stored
                    // activity name is shown instead.
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pNameValue, 0);
                        String nam = packageManager.getApplicationLabel(applicationInfo).toString();
                        textView.setText(nam);
                    } catch (PackageManager.NameNotFoundException e) {
                        textView.setText(lNameValue);
                    }
                    RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams123.addRule(RelativeLayout.CENTER_IN_PARENT);
                    textView.setLayoutParams(layoutParams123);
                    textView.setId(i);
                    layout.addView(textView);

                }else {

                     // When sync mode is off, icons load through the icon-pack path. When it is
                     // on, the app icon is tinted with appsTintColor.
                     if(!iconSyncMode){

                         ImageView img;
                         RelativeLayout.LayoutParams layoutParams123;
                         if(iconPackStr.equalsIgnoreCase("default_app")){
                             img = new RoundedImageView(context);
                             RoundedImageView imageView = (RoundedImageView) img;
                             imageView.setOval(true);
                              // The icon size is a percentage of w. For example, appIconSize 15
                              // and w=1080 give 1080*12/100 = 129 px for the round default pack,
                              // and 118 px for other packs, which subtract 4.
                              layoutParams123 = new RelativeLayout.LayoutParams(w * ((Constants.appIconSize(context)-3)) / 100, w * ((Constants.appIconSize(context)-3)) / 100);
                         }else {
                             img = new ImageView(context);
                             layoutParams123 = new RelativeLayout.LayoutParams(w * ((Constants.appIconSize(context)-4)) / 100, w * ((Constants.appIconSize(context)-4)) / 100);
                         }

                         layoutParams123.addRule(RelativeLayout.CENTER_IN_PARENT);
                         img.setLayoutParams(layoutParams123);
                         img.setId(i);

                         // The load is posted to this thread's looper, so all views are built and
                         // attached first and icons fill in on a later turn.
                         Handler handler = new Handler();
                         UserHandle finalUserHandle = userHandle;
                         handler.post(() -> loadAppIconInBackground(pNameValue, lNameValue, img, finalUserHandle));


                         layout.addView(img);

                     }else {
                      // If the package is not found here, the checked exception is rethrown
                      // unchecked and stops the rest of loadHome.
                      Drawable originalDrawable = null;
                      try {
                          originalDrawable = IconTintUtils.getTintedAppIcon(context, pNameValue, 96, appsTintColor);
                      } catch (PackageManager.NameNotFoundException e) {
                          throw new RuntimeException(e);
                      }

                      ImageView img = new ImageView(context);
                      RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(w * ((Constants.appIconSize(context)-4)) / 100, w * ((Constants.appIconSize(context)-4)) / 100);
                      layoutParams123.addRule(RelativeLayout.CENTER_IN_PARENT);
                      img.setLayoutParams(layoutParams123);
                      img.setId(i);
                      layout.addView(img);
                      Drawable finalOriginalDrawable = originalDrawable;
                      // The drawable is set after the ImageView is attached, on the view's next
                      // message.
                      img.post(() -> {
                       img.setImageDrawable(finalOriginalDrawable);
                            });
                    }

                 }

                // The name is drawn as curved ArcTextView2 text above the icon, lowercased and
                // tinted like the icons.
                if (showAppName) {

                    String name = Constants.getAppNameFromComponent(context, pNameValue, lNameValue);

                    ArcTextView2 textView = new ArcTextView2(context);
                    textView.setText(name.toLowerCase());

                    textView.setTextColor(appsTintColor);

                    textView.setScaleX(1.25f);
                    textView.setScaleY(1.25f);

                    // The size is passed in the TextView default unit, sp. For example, w=1080
                    // gives 2160/120 = 18.
                    textView.setTextSize(((w) * 2) / 120);

                        textView.setAlpha(0.8f);

                    layout.addView(textView);

                }


                // App slots are both drop targets and drag sources. Their touch listener below
                // handles taps and long presses, not click listeners.
                layout.setOnDragListener(this);
                layout.setTag("HOME_APPS_STILL_TAG");
                int minimumTouchDistance = ViewConfiguration.get(context).getScaledTouchSlop();
                // Single-element arrays let the lambdas change this state. Each slot gets its own
                // set because they are created inside the loop.
                boolean[] isDragging = {false};
                boolean[] isLongClickWithinThreshold = {false};
                Runnable[] longClickRunnable = {null};

// Set up touch listener
                UserHandle finalUserHandle = userHandle;
                int finalI = i;
                // The whole gesture goes to handleAppTouch: a tap launches, a long press shows
                // the popup and starts the drag.
                layout.setOnTouchListener((view, motionEvent) -> handleAppTouch(isDragging, isLongClickWithinThreshold, layout,
                        longClickRunnable, pNameValue, lNameValue, finalI, minimumTouchDistance, finalUserHandle, view, motionEvent));

                // A notification marker is added hidden to every app slot. Its tag
                // "home_noti_icon" lets it be found and toggled later.
                ImageView monoIcon = notiIcon();
                monoIcon.setVisibility(View.GONE);
                monoIcon.setTag("home_noti_icon");
                layout.addView(monoIcon);

                // The marker is shown only when the notification setting is "on" and
                // MyNotificationService.notiCountsList contains this package.
                if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                    if (MyNotificationService.notiCountsList.contains(pNameValue)) {
                        //show icon
                        monoIcon.setVisibility(View.VISIBLE);
                    } else {
                        //don't show icon
                        monoIcon.setVisibility(View.GONE);
                    }
                }


            } else if (homeValArray[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {      // in home folder

                // A folder entry without a name field is skipped and the slot gets no content.
                if (homeValArray.length > 1) {

                    RelativeLayout layout = homeIconsLays.get(i);

                    FlowLayout flowLayout = new FlowLayout(context);
                    // The preview box is 13% of w, with padding of 1% of w. For example, w=1080
                    // gives 140 px and 10 px.
                    RelativeLayout.LayoutParams layoutParams1111 = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
                    layoutParams1111.addRule(RelativeLayout.CENTER_IN_PARENT);
                    flowLayout.setLayoutParams(layoutParams1111);
                    layout.addView(flowLayout);
                    int padding = w / 100;
                    flowLayout.setPadding(padding, padding, padding, padding);

                    layout.setTag(Constants.FOLDER_TAG_STILL);
                    layout.setOnDragListener(this);
                    layout.setId(i);

                    String folderName = homeValArray[1];

                    // Click opens FolderFragment in the activity's folder_container on the back
                    // stack. It first records the slot and preview in the static fields, then runs
                    // the zoom-in effect.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Constants.fillColorEffect(context, view);

                            FolderFragment newFragment = FolderFragment.newInstance(folderName);

                            // Skips the transaction when the fragment is detached, because
                            // getActivity() or the fragment manager would not be usable.
                            if (getActivity() != null && isAdded()) {

                                if(context==null){
                                    return;
                                }

                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.folder_container, newFragment).addToBackStack(null).commit();

                                globalV = layout;
                                HomeFragment.globalFLowLay = flowLayout;
                                folderZoomInEffect(swipeCatcher, layout, true, flowLayout, 30);

                            }

                        }
                    });

                    int finalI2 = i;
                    // Dragging a folder uses its own tags, Constants.FOLDER_TAG_STILL and
                    // Constants.FOLDER_TAG_DRAG, so a drop can tell a folder from an app.
                    layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            Constants.fillColorEffect(context, view);

                            // Start the drag action
                            View.DragShadowBuilder myShadow = new MyDragShadowBuilder(layout);
                            layout.startDrag(null, myShadow, layout, 0);

                            // Change the visibility to INVISIBLE
                            layout.setVisibility(View.INVISIBLE);
                            layout.setTag(Constants.FOLDER_TAG_DRAG);

                            // Provide haptic feedback
                            layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            splitJarvisIcon(context, finalI2);

                            // Store the location or any other necessary information
                            globalPName = Constants.TAG_FOLDER;
                            // Only the type is stored for a folder. globalLName is left over from
                            // whatever set it last.
                            location = finalI2;

                            return true;

                        }
                    });


                    // A folder with no saved items shows a generic folder image, tinted with
                    // color1 by MULTIPLY.
                    ArrayList<String> folderValArray = arrayHelper.getArray(folderName);

                    if (folderValArray.isEmpty()) {
                        ImageView imageView = new ImageView(context);
                        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(w * 11 / 100, w * 11 / 100);
                        imageView.setLayoutParams(layoutParams3);
                        imageView.setImageResource(R.drawable.folder_gpt);
                        imageView.getDrawable().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
                        imageView.setAlpha(0.8f);
                        flowLayout.addView(imageView);
                    } else {

                        // Builds mini previews from the folder's items in order. Only TAG_APP
                        // items with at least package and activity fields add a view.
                        for (int count = 0; count < folderValArray.size(); count++) {

                            ////showcasing only four logos---------------------

                            String value2 = folderValArray.get(count);
                            String[] folderValArray1 = value2.split("//");
                            if (folderValArray1.length > 1) {

                                if (folderValArray1[0].equalsIgnoreCase(Constants.TAG_APP)) {
                                    if (folderValArray1.length > 2) {

                                        String pNameValue = folderValArray1[1];
                                        String lNameValue = folderValArray1[2];
                                        UserHandle userHandle = null;

                                        if(folderValArray1.length>3){
                                            Log.e("folder_item", value2);
                                            // Parse user handle
                                            userHandle = Constants.parseUserHandle(context, folderValArray1[3]); // Extract the identifier
                                        }

                                        // In text-only mode each preview is the first letter of
                                        // the app name. Names of length 1 or less add nothing.
                                        if (Constants.isTextOnlyMode(context)) {

                                            String appName = Constants.getAppNameFromPackage(context, pNameValue);

                                            if (appName.length() > 1) {
                                                appName = appName.substring(0, 1);

                                                TextView appNameTextView = new TextView(context);
                                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                                                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                layoutParams1.setMargins(3, 3, 3, 3);
                                                appNameTextView.setLayoutParams(layoutParams1);
                                                appNameTextView.setGravity(Gravity.CENTER);
                                                appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                                appNameTextView.setText(appName);
                                                appNameTextView.setTextColor(Constants.getColor2(context));
                                                flowLayout.addView(appNameTextView);
                                                appNameTextView.setTypeface(font);

                                            }

                                        }else {
                                            // Construct a ShapeableImageView
                                            // use some rounding in it

                                            ShapeableImageView imageView = new ShapeableImageView(context);
                                            // Each mini icon is 5% of w with 3 px margins. For
                                            // example, w=1080 gives 54 px.
                                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                                            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            layoutParams1.setMargins(3, 3, 3, 3);
                                            imageView.setLayoutParams(layoutParams1);

                                            UserHandle finalUserHandle2 = userHandle;
                                            // Icon loads are posted and re-check isAdded and
                                            // context, as loadAppIconInBackground does.
                                            Handler handler = new Handler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(isAdded() && context != null){
                                                        Constants.loadAppIconAsync(context, pNameValue, lNameValue, iconPackStr, imageView, finalUserHandle2);
                                                    }
                                                }
                                            });

                                             flowLayout.addView(imageView);
                                            // Rounds corners by 2% of w. For example, w=1080 gives
                                            // 21 px.
                                            imageView.setShapeAppearanceModel(imageView.getShapeAppearanceModel()
                                                    .toBuilder()
                                                    .setAllCornerSizes(w * 2 / 100) // Adjust corner size as needed
                                                    .build());
                                        }


                                        // Stops after four previews. A folder of six apps shows
                                        // its first four.
                                        if (flowLayout.getChildCount() == 4) {
                                            break;
                                        }

                                    }
                                }


                            }

                            // end showcasing only four logos---------------------

                        }
                    }
                }

            }


            // The user's home icon scale applies to each slot that has an entry, after its content
            // is built.
            RelativeLayout layout = homeIconsLays.get(i);
            layout.setScaleX(Constants.homeIconsSize(context));
            layout.setScaleY(Constants.homeIconsSize(context));

        }

    }


    // Builds a new AllAppsFragment and hands it to redoAllApps under the tag "all_apps_frag". The
    // annotation limits callers to API 24 and up.
    @RequiresApi(api = Build.VERSION_CODES.N)
    void loadingFragments() {

        AllAppsFragment fragment;
        fragment = new AllAppsFragment();
        redoAllApps(fragment, "all_apps_frag");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each receiver stays registered with the local broadcast manager until it is
        // unregistered, so it can fire whenever its action name is sent.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons, new IntentFilter("load_home_icons"));
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadHomeTopContainer, new IntentFilter("relog_home_top"));
        LocalBroadcastManager.getInstance(context).registerReceiver(load_zoom_in_calendar, new IntentFilter("load_zoom_in_calendar"));
        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        homeAppsList = new ArrayList<>();
        oneSecondHandler = new Handler();
        arrayHelper = new ArrayHelper(context);
        fillWithEmpty();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View v = inflater.inflate(R.layout.home_frag, container, false);
        // This must run before the rest of the method, because every line after it dereferences
        // the view fields.
        findViewByIds(v);
        settingsLayoutParams();
        loadingFragments();
        // If the app popup is showing, a tap only dismisses it. Otherwise the tap restores the app
        // icons, counts an ad step for users who have not purchased, and opens the voice
        // assistant.
        jarvis_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                    MyPopUpWindow.popupWindowApp.dismiss();
                } else {
                    appIconGoAwayComeBack(false);
                    if (getActivity() != null && !Constants.isItemPurchased(context)) {
                        incrementAdCounter(getActivity());
                    }
                    Intent jarvis = new Intent(context, JarvisVoiceAssist.class);
                    startActivity(jarvis);
                }
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire and
        // open the assistant.
        jarvis_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 0;
                MyBroadcast.start_diy_mode(context);
                return true;
            }
        });
        // All four utility icons share one pattern. DOWN grows the icon to 1.2x and returns true
        // so the rest of the gesture is delivered. UP shrinks it back and acts only when the
        // finger lifts inside the view. CANCEL just restores the scale.
        util_icon_3.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    // A release outside the bounds counts as a cancel. For example, on a 100 px
                    // wide icon, lifting at x=120 does nothing.
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        // Zooms swipeCatcher toward the assistant icon by 2.8x and hides it after
                        // 600 ms, once the zoom has had time to play. It then loads FeedWrapper
                        // into the feed container.
                        folderZoomInEffect(swipeCatcher, jarvis_icon, true, null, 2.8f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeCatcher.setVisibility(View.GONE);
                            }
                        }, 600);
                        redoFeedWrapper(new FeedWrapper(), "feed_wrapper");
                        Constants.utilSoundEffect(context);
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            // Other actions, such as MOVE, are not handled and return false.
            return false;
        });
        // Opens the media widget. enterExitMusicActivity runs after startActivity so that its
        // effect applies to the new activity.
        util_icon_4.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        Constants.clickSoundEffect(context);

                        if (getActivity() != null && !Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                        Intent in = new Intent(context, MediaWidgetActivity.class);
                        startActivity(in);
                        enterExitMusicActivity(context, true);
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            return false;
        });
        // Toggles the flashlight through flashLightOnOff.
        util_icon_1.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        if (getActivity() != null && !Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                        flashLightOnOff();
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            return false;
        });
        // Plays a sound, restores the app icons and flips the assistant arc before opening the
        // dialer.
        util_icon_2.setOnTouchListener((v1, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    Constants.fillColorEffect(context, v1);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    if (event.getX() < 0 || event.getX() > v1.getWidth() || event.getY() < 0 || event.getY() > v1.getHeight())
                        return true;

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                    } else {
                        Constants.utilSoundEffect(context);
                        appIconGoAwayComeBack(false);
                        flipArcToCallBUtton(jarvis_icon);
                        if (getActivity() != null && !Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                        Intent in = new Intent(context, DialerActivity.class);
                        context.startActivity(in);
                        // overridePendingTransition is an Activity method, so the fade is applied
                        // only when the context is an Activity.
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                }

            }
            return false;
        });
        // The search panel starts closed, so the home screen shows first.
        dragTopLayout.closeTopView(true);
        dragTopLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                // On opening, the search field takes focus, recent searches reload, global search
                // is notified, and the recent list fades in.
                if (state == DragTopLayout.PanelState.EXPANDED) {
                    if (GlobalSearchFrag.search_edit != null) {
                        GlobalSearchFrag.search_edit.requestFocus();
                        Constants.reloadRecentFrag(context);
                        Constants.sendMessageGlobalSearch(context);
                        if (RecentSearchFragment.mainlay != null) {
                            RecentSearchFragment.mainlay.animate().alpha(1.0f).setDuration(300);
                        }
                        // Simulate a tap so the search field takes the keyboard
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GlobalSearchFrag.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                                GlobalSearchFrag.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                            }
                        }, 200);

                    }
                } else if (state == DragTopLayout.PanelState.COLLAPSED) {
                    // On closing, the query is cleared and the recent list is hidden at once. The
                    // next opening therefore fades it in from 0 over 300 ms.
                    if (GlobalSearchFrag.search_edit != null)
                        GlobalSearchFrag.search_edit.setText("");
                    if (RecentSearchFragment.mainlay != null)
                        RecentSearchFragment.mainlay.setAlpha(0.0f);
                }
            }

            @Override
            public void onSliding(float ratio) {
                Log.d("sliding", "" + (int) ((1 - ratio) * 1));
            }

            @Override
            public void onRefresh() {
            }
        });

        // Both views send their drag events to onDrag. The HOME_GLOW_DROP tag is how onDrag
        // recognises a drop on the settings icon.
        bottom_container.setOnDragListener(this);
        split_settings_icon.setOnDragListener(this);
        split_settings_icon.setTag("HOME_GLOW_DROP");
        musicIcon.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        musicIcon.setImageResource(R.drawable.d_music);
        // MULTIPLY tints the music drawable with the theme colour from getColor2.
        musicIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        getRingerModeString();
        // This matches the slide listener at offset 0. For example, with h=2000 the drawer content
        // starts 200 px down.
        all_apps_fragment_container.setTranslationY(h * 10 / 100);
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // With h=2000, w=1080 and offset 0.5: f=0.5, y=200*0.5=100, lx=rx=540*0.5=270. The
                // outer arrows spread to ±270 px and rotate ±45°, and the middle arrow's alpha
                // becomes 0.5. At offset 1 the content is at 0, the arrows are at ±540 rotated
                // 90°, and the middle arrow is invisible.
                float f = 1 - slideOffset;
                // h*10/100 is computed in integers before multiplying by f, so any remainder of
                // h*10 over 100 is dropped.
                float y = h * 10 / 100 * f;
                all_apps_fragment_container.setTranslationY(y);
                float lx = w * 50 / 100 * slideOffset;
                float rx = w * 50 / 100 * slideOffset;
                bottom_arrow_1.setTranslationX(-lx);
                bottom_arrow_3.setTranslationX(rx);

                bottom_arrow_1.setRotation(slideOffset * 90f);
                bottom_arrow_3.setRotation(-slideOffset * 90f);

                bottom_arrow_2.setAlpha(f);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel triggers the EXPANDED branch of the panel listener, which
                // focuses the search field.
                dragTopLayout.openTopView(true);
                Constants.clickSoundEffect(context);
            }
        });

        jarvis_text_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before SettingsPage starts so that onResume, on return, plays
                // the chosen animation.
                onResumeAnimationAfterClick = true;
                Constants.animateButtonPress(v);
                Constants.clickSoundEffect(context);
                Intent in = new Intent(context, SettingsPage.class);
                startActivity(in);
            }
        });
        // Both layouts pass every event to the detector and return true. This keeps the whole
        // stream, starting with DOWN, coming to them, which the detector needs to recognise
        // swipes.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureSwipeListenerApps(this));
        maha_main_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The home grid and child fragments load only after all listeners are attached.
        loadHome();
        loadGlobalSearchFragment();
        redoTopContainer(new HomeViewPagerFragment(), "home_top_container");
        startEndPulseEffect(context);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
        setJarvisTextString(context);
        // The settings showcase appears only for users who have not purchased.
        if (!Constants.isItemPurchased(context)) {
            showSettingsShowcaseAndOpen();
        }
        // The theme is applied last, after every view has been configured.
        applyTheme();

        return v;
    }


    /**
     * v is the view receiving the event, and the local state is the cell being dragged. dropTarget
     * is that same dragged cell, cast to ViewGroup so its first child's id can be read. Tags give
     * each cell's role: "STILL" for a cell at rest and "DRAG" for one in motion. Returning true
     * for every event keeps this listener receiving the rest of the drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        View view = (View) event.getLocalState();
        ViewGroup dropTarget = (ViewGroup) view;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started", "------");
                break;
            // When a drag hovers over a cell: an app over an app, or a folder over any cell, calls
            // gotoDraggedViewLocation; a folder under a dragged app grows to 1.3x to show it will
            // accept the app.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (v.getTag() == "HOME_GLOW_DROP") {
                    view.getTag();
                }
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    gotoDraggedViewLocation(view, view, v);
                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleZoomAnimate(v, 1.3f, 1.3f);
                    }
                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(view, view, v);
                    }
                }
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == Constants.FOLDER_TAG_DRAG) {
                    gotoDraggedViewLocation(view, view, v);
                }
                break;
            // When the drag leaves a cell, each hover effect is undone with comeBackToStillView or
            // scaleNormalAnimate.
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    comeBackToStillView(view, view, v);
                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleNormalAnimate(v, 1.3f, 1.3f);
                    }
                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(view, view, v);
                    }
                }
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == Constants.FOLDER_TAG_DRAG) {
                    comeBackToStillView(view, view, v);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Reset touch start position on ACTION_DRAG_ENDED
                orignalPointX = 0f;
                orignalPointY = 0f;
                // Every listening view receives DRAG_ENDED, so the reset here runs whether or not
                // a drop happened.
                jarvisIconBackNormal();
                View v1 = (View) event.getLocalState();
                if (v1 != null && dropTarget != null && view != null) {
                    // This is posted to run after the current dispatch. It shows the dragged cell
                    // again and switches its own tag from DRAG back to the matching STILL tag.
                    v1.post(() -> {
                        view.setVisibility(View.VISIBLE);
                        if (dropTarget.getTag() == "HOME_APPS_DRAG_TAG") {
                            view.setTag("HOME_APPS_STILL_TAG");
                        } else if (dropTarget.getTag() == Constants.FOLDER_TAG_DRAG) {
                            view.setTag(Constants.FOLDER_TAG_STILL);
                        }
                    });
                } else {
                    Log.w("onDrag", "Dropped view or draggedView was null at drag end.");
                }

                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event records the origin. Because 0 means unset, an origin
                // exactly at 0 is recorded again on the next event.
                if (orignalPointX == 0f) {
                    orignalPointX = event.getX();
                }
                if (orignalPointY == 0f) {
                    orignalPointY = event.getY();
                }

                // For example, with w=1080 the radius is 43 px. From an origin at x=500, moving
                // past 543 or below 457 on either axis hides the popup.
                final float cancelRadius1 = w * 4 / 100;

                if (event.getX() > orignalPointX + cancelRadius1 || event.getX() < orignalPointX - cancelRadius1 ||
                        event.getY() > orignalPointY + cancelRadius1 || event.getY() < orignalPointY - cancelRadius1) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
            case DragEvent.ACTION_DROP:
                orignalPointX = 0f;
                orignalPointY = 0f;
                // When an app is dropped on an app, the first-child ids of both cells are indices
                // into the home list. Dropping from the cell whose child id is 5 onto the cell
                // whose child id is 2 swaps entries 2 and 5, then saves and reloads.
                if (v.getTag() == "HOME_APPS_STILL_TAG") {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        int drop_position = ((ViewGroup) v).getChildAt(0).getId();
                        int drag_position = dropTarget.getChildAt(0).getId();
                        Collections.swap(homeAppsList, drop_position, drag_position);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();
                    }

                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        int drop_position = ((ViewGroup) v).getChildAt(0).getId();
                        // A dragged folder's index is its own id, not the id of a child.
                        int drag_position = view.getId();
                        Collections.swap(homeAppsList, drop_position, drag_position);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();
                    }
                }
                if (v.getTag() == "HOME_GLOW_DROP") {
                    MyPopUpWindow.showDragDropDialog(getActivity(), location, globalPName, globalLName);
                }
                // When an app is dropped on a folder, the target entry at v.getId() is split on
                // "//". If it is a folder, its second part names the stored list of the folder's
                // contents. The app is appended unless its entry has no "//" or starts with
                // TAG_EMPTY.
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (view.getTag() == "HOME_APPS_DRAG_TAG") {
                        int drag_position = dropTarget.getChildAt(0).getId();
                        ArrayList<String> folder_array = arrayHelper.getArray("home_array_new");
                        String pkg = folder_array.get(drag_position);
                        String getTag = folder_array.get(v.getId());
                        String[] tag_string = getTag.split("//");
                        if (tag_string[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {
                            String folder_name_given = tag_string[1];
                            ArrayList<String> arrayList = arrayHelper.getArray(folder_name_given);
                            String[] folderolat = pkg.split("//");
                            if (folderolat.length > 1) {
                                if (!folderolat[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {
                                    arrayList.add(pkg);
                                    arrayHelper.saveArray(folder_name_given, arrayList);
                                }
                            }
                        }
                        // The dragged slot is emptied and saved whether or not the app was added
                        // to a folder.
                        folder_array.set(drag_position, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                        arrayHelper.saveArray("home_array_new", folder_array);
                        loadHome();
                    }
                    // A folder dropped on a folder swaps their stored entries. homeAppsList is
                    // refilled from the saved list so the in-memory copy matches storage.
                    if (view.getTag() == Constants.FOLDER_TAG_DRAG) {
                        ArrayHelper arrayHelper1 = new ArrayHelper(context);
                        ArrayList<String> myArray = arrayHelper1.getArray("home_array_new");
                        Collections.swap(myArray, v.getId(), view.getId());
                        homeAppsList.clear();
                        homeAppsList.addAll(myArray);
                        arrayHelper1.saveArray("home_array_new", myArray);
                        loadHome();
                    }

                }


                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the voice assistant clears its flag and restores the app icons.
        if (JarvisVoiceAssist.JARVIS_ASSIST_SHOWING) {
            JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
            appIconGoAwayComeBack(false);
        }
        if (onResumeAnimationAfterClick) {
            onResumeAnimationAfterClick = false;
            // Values 1 to 5 each select one animation; any other value plays none.
            int i = Constants.whichReturnAnimation(context);
            if (i == 1) {
                homePageAnimation1(context);
            } else if (i == 2) {
                homePageAnimation2();
            } else if (i == 3) {
                homePageAnimation3(context);
            } else if (i == 4) {
                homePageAnimation4(context);
            } else if (i == 5) {
                homePageAnimation5(context);
            }
        }
        // The clock and battery dialog shows once per request, because the flag is cleared before
        // the dialog opens.
        if (Constants.showClockBatteryAnimDialog) {
            Constants.showClockBatteryAnimDialog = false;
            showClockBatteryAnimDialog(context);
        }
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadHomeIcons);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadHomeTopContainer);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(load_zoom_in_calendar);
        super.onDestroy();
    }


    /**
     * Replaces whatever fragment sits in the all-apps container; the isAdded and context checks
     * skip the call when the fragment is detached, where getChildFragmentManager would throw.
     */
    void redoAllApps(Fragment mNewFrag, String tag) {
        if (!isAdded() || context == null) return;
        fragmentTransaction2 = getChildFragmentManager().beginTransaction();
        fragmentTransaction2.replace(R.id.all_apps_fragment_container, mNewFrag, tag);
        // commitAllowingStateLoss lets the swap go through even after the host state is saved, at
        // the cost that this change may not survive recreation.
        fragmentTransaction2.commitAllowingStateLoss();
    }


    void redoZoomInCalendar(Fragment mNewFrag, String tag) {
        if (!isAdded() || context == null) return;

        // Clearing leftover views and forcing the container visible before the replace means the
        // new fragment is the only thing shown, even if the container was hidden earlier.
        fragmentsContainer.removeAllViews();
        fragmentsContainer.setVisibility(View.VISIBLE);
        fragmentTransaction4 = getChildFragmentManager().beginTransaction();
        fragmentTransaction4.replace(R.id.fragments_container, mNewFrag, tag);
        fragmentTransaction4.commitAllowingStateLoss();
    }


    /**
     * Same sequence as redoZoomInCalendar against the same fragments_container, so whichever of
     * the two runs last decides what is shown there.
     */
    void redoFeedWrapper(Fragment mNewFrag, String tag) {
        if (!isAdded() || context == null) return;

        fragmentsContainer.removeAllViews();
        fragmentsContainer.setVisibility(View.VISIBLE);
        fragmentTransaction5 = getChildFragmentManager().beginTransaction();
        fragmentTransaction5.replace(R.id.fragments_container, mNewFrag, tag);
        fragmentTransaction5.commitAllowingStateLoss();
    }


    void redoTopContainer(Fragment mNewFrag, String tag) {
        if (!isAdded() || context == null) return;
        // The top container is cleared but its visibility is left as is, unlike the middle
        // container.
        top_container.removeAllViews();
        fragmentTransactionTop = getChildFragmentManager().beginTransaction();
        fragmentTransactionTop.replace(R.id.top_container, mNewFrag, tag);
        fragmentTransactionTop.commitAllowingStateLoss();
    }





    /**
     * Scales a view around its centre over 100 ms and holds the last frame; the arguments come in
     * ScaleAnimation's order (from X, to X, from Y, to Y), so (1, 0.95, 1, 0.95) shrinks it to 95%.
     */
    void scaleAnimate(View ivs, float fromJarXDelta, float fromJarYDelta, float toJarXDelta, float toJarYDelta){
        scaleAnimation = new ScaleAnimation(fromJarXDelta, fromJarYDelta, toJarXDelta, toJarYDelta, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        ivs.startAnimation(scaleAnimation);
    }


    /**
     * Grows or shrinks a view from the given scale back to full size around its own centre over
     * 300 ms; fillAfter with fillEnabled keeps the final frame after the animation ends.
     */
    void scaleNormalAnimate(View ivs, float scaleSizeX, float scaleSizeY){
        scaleAnimation = new ScaleAnimation(scaleSizeX, 1, scaleSizeY, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        ivs.startAnimation(scaleAnimation);
    }


    /**
     * Mirror of scaleNormalAnimate: runs from full size to the given scale around the centre, and
     * fillAfter holds the zoomed size on screen afterwards. Both methods reuse the scaleAnimation
     * field, so it only tracks the latest animation.
     */
    void scaleZoomAnimate(View ivs, float scaleSizeX, float scaleSizeY){
            scaleAnimation = new ScaleAnimation(1, scaleSizeX, 1, scaleSizeY, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setFillEnabled(true);
            ivs.startAnimation(scaleAnimation);
        }



    /**
     * Sizes and positions every home view in code rather than in XML, all from w, h and
     * Constants.appIconSize; it also wires the settings button, so it must run once the views are
     * bound.
     */
    void settingsLayoutParams() {
        RelativeLayout.LayoutParams paramsX = new RelativeLayout.LayoutParams(Constants.appIconSize(context) * w /100,
                Constants.appIconSize(context) * w/100);
        paramsX.addRule(RelativeLayout.CENTER_HORIZONTAL);
        app_center_hori.setLayoutParams(paramsX);

        RelativeLayout.LayoutParams paramsY = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsY.setMargins(0, 0,0,0);
        fragmentsContainer.setLayoutParams(paramsY);


        // The search label is 30% of the width and 4% of the height, pinned to the bottom centre
        // with a 1% height gap, e.g. 324 x 76 px on a 1080 x 1920 screen.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w * 30/100, h * 4/100);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.setMargins(0, 0,0,h/100);
        search_text.setLayoutParams(params1);

        RelativeLayout.LayoutParams paramsJarText = new RelativeLayout.LayoutParams(w * 30/100, h * 4/100);
        paramsJarText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsJarText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsJarText.setMargins(0, h/100,0,0);
        jarvis_text_lay.setLayoutParams(paramsJarText);

        RelativeLayout.LayoutParams paramsJarvisIcon = new RelativeLayout.LayoutParams(w * 30/100,
                w * 30/100);
        paramsJarvisIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_icon.setLayoutParams(paramsJarvisIcon);

        RelativeLayout.LayoutParams paramsJarvisIcon1 = new RelativeLayout.LayoutParams(w * 40/100,
                w * 40/100);
        paramsJarvisIcon1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotate_circle.setLayoutParams(paramsJarvisIcon1);

        RelativeLayout.LayoutParams paramsJarvisIcon2 = new RelativeLayout.LayoutParams(w * 26/100,
                w * 26/100);
        paramsJarvisIcon2.addRule(RelativeLayout.CENTER_IN_PARENT);
        sounds_big_view.setLayoutParams(paramsJarvisIcon2);

        // Line thickness is w / 200, 5 px at w = 1080; the 15% side margins keep the horizontal
        // line clear of the screen edges.
        RelativeLayout.LayoutParams paramsLineCenterLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, w/200);
        paramsLineCenterLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsLineCenterLeft.setMargins(w* 15/100, 0 ,w * 15/100,0);
        line_center_left.setLayoutParams(paramsLineCenterLeft);

        // The vertical line spans from the top of jarvis_text_lay to the bottom of search_text, so
        // both of those must have their params and ids set first, as they are above.
        RelativeLayout.LayoutParams paramsLineCenterVertical = new RelativeLayout.LayoutParams(w / 200, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsLineCenterVertical.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsLineCenterVertical.addRule(RelativeLayout.ALIGN_BOTTOM, search_text.getId());
        paramsLineCenterVertical.addRule(RelativeLayout.ALIGN_TOP, jarvis_text_lay.getId());
        line_center_vertical.setLayoutParams(paramsLineCenterVertical);


        RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h * 18/100);
        paramsL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line_bottom.setLayoutParams(paramsL);

        RelativeLayout.LayoutParams top_line_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h * 18/100);
        top_line_params.addRule(RelativeLayout.ALIGN_TOP);
        top_line.setLayoutParams(top_line_params);

        RelativeLayout.LayoutParams paramsCir = new RelativeLayout.LayoutParams(w * 75/100, w * 75/100);
        paramsCir.addRule(RelativeLayout.CENTER_IN_PARENT);
        apps_circle.setLayoutParams(paramsCir);

        // Utility icons are 3 percentage points smaller than the app icon size, e.g. an icon size
        // of 15 on w = 1080 gives 12 * 1080 / 100 = 129 px.
        RelativeLayout.LayoutParams paramsUtil_Icon_1 = new RelativeLayout.LayoutParams((Constants.appIconSize(context) - 3) * w /100,
                (Constants.appIconSize(context) - 3) * w/100);
        paramsUtil_Icon_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsUtil_Icon_1.addRule(RelativeLayout.ALIGN_PARENT_START);
        paramsUtil_Icon_1.setMargins(w * 2/100, h * 8/100,0, 0);
        util_icon_1.setLayoutParams(paramsUtil_Icon_1);


        RelativeLayout.LayoutParams paramsUtil_Icon_2 = new RelativeLayout.LayoutParams((Constants.appIconSize(context) - 3) * w /100,
                (Constants.appIconSize(context) - 3) * w/100);
        paramsUtil_Icon_2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The inner two utility icons sit either side of app_center_hori with a 14% width gap,
        // while the outer two align to the parent's start and end.
        paramsUtil_Icon_2.addRule(RelativeLayout.START_OF, app_center_hori.getId());
        paramsUtil_Icon_2.setMargins(0, h/100, w * 14/100, h/100);
        util_icon_2.setLayoutParams(paramsUtil_Icon_2);

        RelativeLayout.LayoutParams paramsUtil_Icon_3 = new RelativeLayout.LayoutParams((Constants.appIconSize(context) - 3) * w /100,
                (Constants.appIconSize(context) - 3) * w/100);
        paramsUtil_Icon_3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsUtil_Icon_3.addRule(RelativeLayout.END_OF, app_center_hori.getId());
        paramsUtil_Icon_3.setMargins(w * 14/100, h/100,0, h/100);
        util_icon_3.setLayoutParams(paramsUtil_Icon_3);

        RelativeLayout.LayoutParams paramsUtil_Icon_4 = new RelativeLayout.LayoutParams((Constants.appIconSize(context) - 3) * w /100,
                (Constants.appIconSize(context) - 3) * w/100);
        paramsUtil_Icon_4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsUtil_Icon_4.addRule(RelativeLayout.ALIGN_PARENT_END);
        paramsUtil_Icon_4.setMargins(w/100, h * 8/100,w * 2/100, 0);
        util_icon_4.setLayoutParams(paramsUtil_Icon_4);

        // The collapsed panel peeks 7% of the height, and the drag strip uses the same 7% so
        // dragging it matches the visible edge.
        sliding_layout.setPanelHeight(h*7/100);
        sliding_layout.setDragView(drag_layout);
        RelativeLayout.LayoutParams paramsDrag = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                h*7/100);
        paramsDrag.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        drag_bottom_lay.setLayoutParams(paramsDrag);

        // Each arrow gets its own params object, since one LayoutParams instance should not be
        // shared across views.
        LinearLayout.LayoutParams ab1 = new LinearLayout.LayoutParams(w* 5/100,
                w* 5/100);
        bottom_arrow_1.setLayoutParams(ab1);

        LinearLayout.LayoutParams ab2 = new LinearLayout.LayoutParams(w* 5/100,
                w* 5/100);
        bottom_arrow_2.setLayoutParams(ab2);

        LinearLayout.LayoutParams ab3 = new LinearLayout.LayoutParams(w* 5/100,
                w* 5/100);
        bottom_arrow_3.setLayoutParams(ab3);


        RelativeLayout.LayoutParams paramsJarNowGlow = new RelativeLayout.LayoutParams( w * 75/100,
                w * 75/100);
        paramsJarNowGlow.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_glow_back.setLayoutParams(paramsJarNowGlow);
        // Tints the glow background by multiplying with a colour derived from the second theme
        // colour.
        jarvis_glow_back.getBackground().setColorFilter(
                Constants.manipulateColor(Constants.getColor2(context), 1),
                PorterDuff.Mode.MULTIPLY);

        RelativeLayout.LayoutParams paramsSplit = new RelativeLayout.LayoutParams( w * 45/100,
                w * 45/100);
        paramsSplit.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_split_lay.setLayoutParams(paramsSplit);

        // The four quarter views sit diagonally around split_center: 1 top-left, 2 top-right, 3
        // bottom-left, 4 bottom-right, matching the order in which splitJarvisIcon cuts the
        // bitmap.
        RelativeLayout.LayoutParams split_1param = new RelativeLayout.LayoutParams( w * 15/100,
                w * 15/100);
        split_1param.addRule(RelativeLayout.START_OF, split_center.getId());
        split_1param.addRule(RelativeLayout.ABOVE, split_center.getId());
        split_1.setLayoutParams(split_1param);

        RelativeLayout.LayoutParams split_2param = new RelativeLayout.LayoutParams( w * 15/100,
                w * 15/100);
        split_2param.addRule(RelativeLayout.END_OF, split_center.getId());
        split_2param.addRule(RelativeLayout.ABOVE, split_center.getId());
        split_2.setLayoutParams(split_2param);

        RelativeLayout.LayoutParams split_3param = new RelativeLayout.LayoutParams( w * 15/100,
                w * 15/100);
        split_3param.addRule(RelativeLayout.START_OF, split_center.getId());
        split_3param.addRule(RelativeLayout.BELOW, split_center.getId());
        split_3.setLayoutParams(split_3param);

        RelativeLayout.LayoutParams split_4param = new RelativeLayout.LayoutParams( w * 15/100,
                w * 15/100);
        split_4param.addRule(RelativeLayout.END_OF, split_center.getId());
        split_4param.addRule(RelativeLayout.BELOW, split_center.getId());
        split_4.setLayoutParams(split_4param);

        RelativeLayout.LayoutParams split_bg = new RelativeLayout.LayoutParams( w * 40/100,
                w * 40/100);
        split_bg.addRule(RelativeLayout.CENTER_IN_PARENT);
        split_back_glow.setLayoutParams(split_bg);

        RelativeLayout.LayoutParams split_settings_icon_1 = new RelativeLayout.LayoutParams( w * 25/100,
                w * 25/100);
        split_settings_icon_1.addRule(RelativeLayout.CENTER_IN_PARENT);
        split_settings_icon.setLayoutParams(split_settings_icon_1);
        // 5% padding on a 25% box leaves the settings glyph 15% of the width wide.
        split_settings_icon.setPadding(
                w * 5/100, w * 5/100, w * 5/100, w * 5/100);


        RelativeLayout.LayoutParams paramsSettings = new RelativeLayout.LayoutParams(w * 8/100,
                w * 8/100);
        paramsSettings.setMargins(0, h*6/100, 0, 0);
        paramsSettings.addRule(RelativeLayout.CENTER_HORIZONTAL);
        settings_2.setLayoutParams(paramsSettings);
        settings_2.setPadding(w/100, w/100, w/100, w/100);
        settings_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scaleX and scaleY go through the same view animator, so they run together and
                // the end action fires once both finish.
                settings_2.animate().scaleX(0.8f).setDuration(200);
                settings_2.animate().scaleY(0.8f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        settings_2.animate().scaleX(1.0f).setDuration(200);
                        settings_2.animate().scaleY(1.0f).setDuration(200);
                        // The activity opens only after the shrink finishes, so the press feedback
                        // is visible first.
                        startActivity(new Intent(context, SettingsPage.class));
                    }
                }).setDuration(200);
            }
        });
    }





    /**
     * Returns without doing anything unless the centre icon holds a BitmapDrawable, since only
     * then can its pixels be cut.
     */
    void splitJarvisIcon(Context ct, int from){
        Drawable drawable = jarvis_icon.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return;
        // Cut the icon into four quarters off the main thread
        new Thread(() -> {
            Bitmap original = ((BitmapDrawable) drawable).getBitmap();
            if (original == null || original.getWidth() <= 0) return;
            // Local w and h hide the static screen sizes here and mean half the bitmap's size;
            // integer halving drops the last row or column of an odd-sized bitmap, e.g. 101 px
            // gives quarters of 50 px.
            int w = original.getWidth() / 2;
            int h = original.getHeight() / 2;
            Bitmap b1 = Bitmap.createBitmap(original, 0, 0, w, h);
            Bitmap b2 = Bitmap.createBitmap(original, w, 0, w, h);
            Bitmap b3 = Bitmap.createBitmap(original, 0, h, w, h);
            Bitmap b4 = Bitmap.createBitmap(original, w, h, w, h);
            // Views may only be touched on the main thread, so the results are posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                split_1.setImageBitmap(b1);
                split_2.setImageBitmap(b2);
                split_3.setImageBitmap(b3);
                split_4.setImageBitmap(b4);
                // from values 0 to 4, 10 and 11 turn the split group -90 degrees; any other value
                // turns it 90 degrees, e.g. from = 5 gives 90.
                int finalRotation = (from == 0 || from == 1 || from == 2 || from == 3 || from == 4 || from == 10 || from == 11) ? -90 : 90;
                applyColorFilter(split_1, Constants.getColorJarvis(ct));
                applyColorFilter(split_2, Constants.getColorJarvis(ct));
                applyColorFilter(split_3, Constants.getColorJarvis(ct));
                applyColorFilter(split_4, Constants.getColorJarvis(ct));
                applyColorFilter(split_back_glow, Constants.getColor2(ct));
                spltAnimateJarvisIcon(ct, finalRotation);
            });
        }).start();
    }



    /**
     * Hides the whole icon and shows the four quarters in its place, starting the overlay parts
     * fully transparent so they can fade in.
     */
    void spltAnimateJarvisIcon(Context ct, float finalRotation){
        jarvis_icon.setVisibility(View.GONE);
        jarvis_split_lay.setVisibility(View.VISIBLE);
        split_settings_icon.setAlpha(0.0f);
        rotate_circle.setAlpha(0.0f);
        split_settings_icon.getDrawable().setColorFilter(Constants.getColor1(ct), PorterDuff.Mode.MULTIPLY);
        split_back_glow.setAlpha(0.0f);
        // Each quarter moves diagonally outward by 7% of the width, e.g. 1080 * 7 / 100 = 75 px,
        // so the pieces separate from the centre; X and Y calls share one animator per view and
        // run together.
        split_1.animate().translationX(-w*7/100).setDuration(300);
        split_1.animate().translationY(-w*7/100).setDuration(300);
        split_2.animate().translationX(w*7/100).setDuration(300);
        split_2.animate().translationY(-w*7/100).setDuration(300);
        split_3.animate().translationX(-w*7/100).setDuration(300);
        split_3.animate().translationY(w*7/100).setDuration(300);
        split_4.animate().translationX(w*7/100).setDuration(300);
        // Only split_4 carries the end action; since all four moves last 300 ms, it fires when the
        // spread is done and then rotates the group, fades in the settings icon and shows the
        // drag-and-drop text.
        split_4.animate().translationY(w*7/100).withEndAction(new Runnable() {
            @Override
            public void run() {
                jarvis_split_lay.animate().rotation(finalRotation).setDuration(300);
                split_settings_icon.animate().alpha(1.0f).setDuration(400);
                jarvisText(ct, R.string.drag_drop);
            }
        }).setDuration(300);
        split_back_glow.animate().alpha(0.8f).setDuration(1500);
        // The guide lines collapse to zero along their long axis while the bottom and top bars and
        // apps circle fade, clearing the screen around the split icon.
        line_center_vertical.animate().scaleY(0.0f).setDuration(300);
        line_center_left.animate().scaleX(0.0f).setDuration(300);
        line_bottom.animate().alpha(0.0f).setDuration(300);
        top_line.animate().alpha(0.0f).setDuration(300);
        apps_circle.animate().alpha(0.0f).setDuration(300);
        rotate_circle.animate().alpha(0.3f).setDuration(2000);
        // The ring spins from the rotate_anim resource, with one turn stretched to 10 seconds at
        // constant speed; fillAfter false lets it return to its start pose when the animation
        // stops.
        rotation = AnimationUtils.loadAnimation(ct, R.anim.rotate_anim);
        rotation.setFillAfter(false);
        rotation.setDuration(10000);
        rotation.setInterpolator(new LinearInterpolator());
        rotate_circle.startAnimation(rotation);
        rotate_circle.getDrawable().setColorFilter(Constants.getColor2(ct), PorterDuff.Mode.MULTIPLY);
    }




    /**
     * Reaches the fragment through a weak reference; long press and double tap act on it, and
     * fling is not consumed.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        private final WeakReference<HomeFragment> fragmentRef;

        public GestureSwipeListenerApps(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on down is required, or the detector drops the rest of the gesture
            // and no tap, double tap or long press is reported.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            HomeFragment fragment = fragmentRef.get();
            // requireContext throws when the fragment is detached, so attachment is checked first
            // and the launch is skipped with a log line otherwise.
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivity(new Intent(fragment.requireContext(), SettingsPage.class));
            } else {
                Log.w("GestureSwipe", "Fragment not attached. Skipping startActivity.");
            }
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            // Returning false leaves flings unconsumed so other handlers can act on them.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            MyPopUpWindow.hidePopUpView();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return true;
        }
    }
}
