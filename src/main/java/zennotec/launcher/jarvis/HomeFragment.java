/*
 * Drives the animated home screen of the launcher, where the views live in static fields so that
 * static helpers such as appIconGoAwayComeBack, bottomIconGoAnim and bottomIconComeAnim can move
 * them without a fragment instance. The circle of app containers hides in two phases: it first
 * spreads the pairs vertically, then folds them horizontally, while the bottom icons leave at the
 * same time. Showing the circle runs the same steps in reverse order. The appIconVisible flag
 * picks the direction, and it is flipped only inside animation end actions. Broadcast receivers
 * reload the icons, the top container or the calendar panel, but only while the fragment is still
 * attached.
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

/**
 * Home screen fragment that also registers as a drag listener. Its static layout fields and static
 * animation helpers are shared across the whole class, so they stay bound to the views last
 * assigned to them.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {
    /**
     * Durations in milliseconds: TIME_1 drives the first phase of each hide or show sequence and
     * the delayed follow-up steps, and TIME_2 drives the second phase.
     */
    public static int CIRCLE_ANIM_TIME_1 = 300;
    public static int CIRCLE_ANIM_TIME_2 = 300;
    public static RelativeLayout app_icons_lay;
    /**
     * Static view references read by the static animation helpers, which dereference them
     * directly, so they must be assigned before any of those helpers runs.
     */
    public static RelativeLayout bottom_container, top_line, line_bottom,
            maha_main_lay, util_icon_1, util_icon_2, util_icon_3, util_icon_4;
    public static ViewGroup globalFLowLay;
    public static View globalV;
    public static RelativeLayout app_container_1, app_container_2,
            app_container_3, app_container_4, app_container_5, app_container_6,
            app_container_7, app_container_8, app_container_9, app_container_10, app_container_11,
            app_container_12, app_container_14, app_container_15, app_container_no_more,
            line_center_vertical, line_center_left, jarvis_glow_back,
            app_center_hori, apps_circle;
    public static TextView jarvis_settings_text, search_text;
    public static ImageView settings_icon_jarvis;
    public static RelativeLayout jarvis_text_lay;
    public static DragTopLayout dragTopLayout;
    public static ShapeableImageView jarvis_icon;
    public static ImageView musicIcon, sounds_big_view;
    /**
     * True while the app circle is shown; it is set only when the final phase of a hide or show
     * finishes, so calling again mid-animation repeats the same direction.
     */
    public static boolean appIconVisible = true;
    public static boolean drag_started = false;
    /**
     * Pixel sizes that every percentage offset is computed from; while they are zero, every
     * translation below resolves to zero.
     */
    public static int h;
    public static int w;
    public static boolean onResumeAnimationAfterClick = false;
    private static String J_HOME_WID_INTER = "ca-app-pub-0000000000000000/0000000000";
    private static InterstitialAd mInterstitialAd;
    public static FrameLayout top_container;
    public static FrameLayout fragmentsContainer;
    private static PulsatorLayout pulseEffect;
    private static RelativeLayout pulse_lay;
    private static ImageView settings_2;
    ShapeableImageView split_1, split_2, split_3, split_4;
    RelativeLayout top_drag_view;
    ArrayList<RelativeLayout> homeIconsLays;
    private String cameraId;
    public static ConstraintLayout ui_box;
    private CameraManager cameraManager;
    public static SlidingUpPanelLayout sliding_layout;
    public static ImageView bottom_arrow_1, bottom_arrow_2,
            bottom_arrow_3;
    ImageView split_back_glow, split_settings_icon;
    TextView split_center;
    RelativeLayout drag_layout, drag_bottom_lay;
    String globalLName = "", globalPName = "";
    AudioManager audio_mngr;
    Context context;
    ScaleAnimation scaleAnimation;
    Animation rotation, translateAnimation;
    ArrayHelper arrayHelper;
    public static SwipeCatcher swipeCatcher;
    Handler oneSecondHandler;
    FragmentTransaction fragmentTransaction2, fragmentTransaction4, fragmentTransaction5, fragmentTransactionTop;
    RelativeLayout all_apps_fragment_container;
    ArrayList<String> homeAppsList;
    RelativeLayout jarvis_split_lay;
    Typeface typeface;
    long startTime, endtime;
    boolean showAppName, iconSyncMode;
    int location = 0;
    int TIME_PRESSED = 600;
    private boolean flashOn = false;
    float initialX, initialY;
    boolean touchedNow = false;
    ImageView flashLightIcon, news_icon, dialer_icon;
    float orignalPointX = 0, orignalPointY = 0;
    boolean cancelLaunch = false;
    String iconPackStr = "";
    ImageView point_center, rotate_circle;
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
}
