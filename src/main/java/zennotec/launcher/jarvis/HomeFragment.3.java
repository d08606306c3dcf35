/*
 * Drives the launcher's home screen. Static methods animate a shared set of static view
 * references: app containers, utility icons, the central icon, decorative lines, and the top and
 * bottom containers. They also zoom a folder layout onto a tapped icon and swap the heading text
 * for a timed message. Because the views sit in static fields, any caller can run these effects
 * once the fields hold views, and most methods return early while their first checked field is
 * null. A second path counts actions in shared preferences and, on the 26th call, loads an
 * interstitial and shows it as soon as it arrives; instance methods send a lock command to the
 * accessibility service and build a clock/battery animation bottom sheet.
 */
package zennotec.launcher.jarvis;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.recievers.MyAccService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Fragment for the home page, whose view references are published through static fields so the
 * static animation helpers below can reach them without a fragment instance.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {

    /**
     * Ad unit id passed to InterstitialAd.load; every interstitial in this class is requested with
     * it.
     */
    private static String J_HOME_WID_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Holds the most recently loaded interstitial from onAdLoaded until it is dismissed or fails
     * to show, at which point it is set back to null so the same ad object is never reused.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Base dimensions for every percentage calculation in this class: positions and sizes are
     * computed as value * w / 100 or h * n / 100 with integer arithmetic, so both must be set
     * before any layout helper runs.
     */
    public static int h, w;
    public static RelativeLayout util_icon_1, util_icon_2, util_icon_3, util_icon_4;
    public static RelativeLayout app_container_1, app_container_2, app_container_3, app_container_4, app_container_5, app_container_6, app_container_7, app_container_8, app_container_9, app_container_10, app_container_11, app_container_12, app_container_14, app_container_15;
    public static ShapeableImageView jarvis_icon;
    public static RelativeLayout apps_circle, top_line, line_bottom, jarvis_text_lay;
    public static FrameLayout top_container;
    public static RelativeLayout bottom_container;
    public static TextView jarvis_settings_text;
    Context context;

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
}
