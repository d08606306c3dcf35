/*
 * Hosts the launcher's home screen: it sizes its child views from the shared screen dimensions,
 * swaps child fragments into its containers, and runs the icon animations. settingsLayoutParams
 * must run after the views and the static w and h are set, since every width, height and margin is
 * a percentage of them. splitJarvisIcon cuts the centre icon's bitmap into quarters on a worker
 * thread, then hands off to spltAnimateJarvisIcon on the main thread to spread and rotate them.
 * The gesture listener and drag shadow builder serve touch handling: long press opens settings,
 * double tap locks, single tap hides the popup.
 */
package zennotec.launcher.jarvis;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import zennotec.launcher.jarvis.settings.SettingsPage;
import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

/**
 * Registered as a drag listener, so drops on views can be handled by this fragment; the shadow
 * drawn while dragging comes from MyDragShadowBuilder below.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {
    ShapeableImageView split_1, split_2, split_3, split_4;
    ImageView split_back_glow, split_settings_icon;
    TextView split_center;
    /**
     * Static view references are shared at class level, so other classes reach these views without
     * holding the fragment instance.
     */
    public static ShapeableImageView jarvis_icon;
    public static RelativeLayout jarvis_text_lay;
    public static RelativeLayout line_bottom, line_center_vertical, line_center_left, util_icon_1, app_center_hori,
    util_icon_2,util_icon_3, util_icon_4, top_line, apps_circle, jarvis_glow_back;
    RelativeLayout jarvis_split_lay;

    ImageView rotate_circle;
    ScaleAnimation scaleAnimation;
    private static ImageView settings_2;
    public static FrameLayout fragmentsContainer;
    public static TextView  search_text;

    public static ImageView sounds_big_view, bottom_arrow_1,bottom_arrow_2, bottom_arrow_3;
    RelativeLayout drag_bottom_lay, drag_layout;
    public static SlidingUpPanelLayout sliding_layout;



    public static FrameLayout top_container;
    private CameraManager cameraManager;
    Animation rotation;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Base sizes for every layout and animation here: sizes are written as w * p / 100,
     * multiplying first so truncation happens once, e.g. w = 1080 and p = 30 gives 324 px.
     */
    public static int w, h;
    Context context;
    /**
     * Each container keeps its own transaction field; every call overwrites it with a fresh
     * transaction, so the fields only hold the most recent one.
     */
    FragmentTransaction fragmentTransaction5, fragmentTransaction4, fragmentTransaction2, fragmentTransactionTop;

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




    void scaleAnimate(View ivs, float fromJarXDelta, float fromJarYDelta, float toJarXDelta, float toJarYDelta){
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


    /**
     * Draws the drag shadow larger than the dragged view and centres the touch point in it.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        /**
         * Holds the same Point object as the shadow size, so onDrawShadow relies on
         * onProvideShadowMetrics having run first to fill it.
         */
        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            //Draw the view onto the canvas with the scale of this shadow builder
            canvas.scale((float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight());
            // The scale is shadow size over view size, e.g. a 100 x 80 view with a 150 x 130
            // shadow draws at 1.5 by 1.625.
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // The width grows by half the width, and the height also grows by half the width, e.g.
            // 100 x 80 becomes 150 x 130.
            int width = getView().getWidth() + getView().getWidth()/2;
            int height = getView().getHeight() + getView().getWidth()/2;
            outShadowSize.set(width, height);
            mScaleFactor = outShadowSize;
            // Putting the touch point at the shadow's centre keeps the shadow centred under the
            // finger, e.g. (75, 65) for a 150 x 130 shadow.
            outShadowTouchPoint.set(width / 2, height / 2);
        }
    }




}
