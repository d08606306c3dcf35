/*
 * Runs the launcher's home screen: it binds the views, themes them, and turns touches on
 * home-screen app items into either a launch or a long-press popup plus drag. findViewByIds must
 * run first, with context and the static width w already set, because applyTheme, the animations
 * and handleAppTouch all read the fields it fills. A long press records the app, shows
 * MyPopUpWindow, passes the index to splitJarvisIcon and starts a drag drawn by
 * MyDragShadowBuilder. jarvisIconBackNormal later returns the four split pieces to rest and shows
 * the whole jarvis_icon again. Per-gesture touch state sits in fields shared by every item, while
 * per-item flags come in as one-element arrays that the long-press runnable can change.
 */
package zennotec.launcher.jarvis;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.UserHandle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

/**
 * Most views are public static fields, so other classes reach them directly; each findViewByIds
 * call overwrites them with the newest inflated view.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {


    private static RelativeLayout pulse_lay;
    public static FrameLayout fragmentsContainer;
    /**
     * Cleared by the long-press runnable just before the drag starts; no code here sets it to
     * true.
     */
    public static boolean drag_started;
    public static TextView search_text;
    public static TextView jarvis_settings_text;
    public static RelativeLayout jarvis_text_lay;
    public static ImageView settings_icon_jarvis;
    public static ShapeableImageView jarvis_icon;
    public static ImageView sounds_big_view;
    public static RelativeLayout bottom_container;
    public static RelativeLayout app_icons_lay;
    public static RelativeLayout app_center_hori;
    RelativeLayout jarvis_split_lay;
    public static RelativeLayout maha_main_lay;
    ImageView rotate_circle;
    private static ImageView settings_2;
    public static ImageView musicIcon;
    public static FrameLayout top_container;
    public static ConstraintLayout ui_box;
    public static RelativeLayout util_icon_1;
    public static RelativeLayout util_icon_2;
    public static RelativeLayout util_icon_3;
    public static RelativeLayout util_icon_4;
    ImageView point_center;
    public static RelativeLayout line_center_vertical;
    public static RelativeLayout line_bottom;
    public static RelativeLayout line_center_left;
    public static RelativeLayout top_line;
    public static RelativeLayout apps_circle;
    public static RelativeLayout jarvis_glow_back;
    /**
     * Set just before a tap launches an app; nothing here reads it.
     */
    public static boolean onResumeAnimationAfterClick;
    public static SlidingUpPanelLayout sliding_layout;
    RelativeLayout drag_bottom_lay;
    RelativeLayout drag_layout;
    public static ImageView bottom_arrow_1;
    public static ImageView bottom_arrow_2;
    public static ImageView bottom_arrow_3;

    public static DragTopLayout dragTopLayout;
    public static SwipeCatcher swipeCatcher;
    RelativeLayout top_drag_view;
    RelativeLayout all_apps_fragment_container;
    /**
     * Width used to scale the split-icon corner radius in findViewByIds; it must be set before
     * that call, or every radius comes out 0.
     */
    public static int w;
    Context context;

    AudioManager audio_mngr;
    TextView split_center;
    ShapeableImageView split_1;
    ShapeableImageView split_2;
    ShapeableImageView split_3;
    ShapeableImageView split_4;
    ImageView split_back_glow;
    ImageView split_settings_icon;

    /**
     * startTime, initialX and initialY describe the current gesture only; ACTION_DOWN overwrites
     * them for whichever item is touched.
     */
    long startTime;
    /**
     * Carries the 200 ms long-press delay; ACTION_UP, ACTION_MOVE and ACTION_CANCEL remove the
     * pending runnable from it.
     */
    Handler oneSecondHandler;
    float initialX;
    float initialY;
    Animation rotation;
    /**
     * globalLName, globalPName and location record the label, package and index of the app last
     * long-pressed.
     */
    String globalLName = "";
    String globalPName = "";
    int location = 0;
    Animation translateAnimation;
    boolean touchedNow = false;
    ImageView dialer_icon;
    ImageView news_icon, flashLightIcon;
    /**
     * One flag for the whole fragment, not per item: set by a slop-crossing move or a cancel, and
     * reset on the next ACTION_DOWN.
     */
    boolean cancelLaunch = false;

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
}
