/*
 * Drives the launcher home screen. A static routine animates the ring of app containers and the
 * surrounding chrome out of view or back into it. A first-run routine seeds the stored home
 * layout, and tap handlers toggle the torch and flip icons with a 3D effect. The views sit in
 * static fields so the static routine can reach them without an instance, and they must all be
 * assigned before it runs. The home layout is a string list stored through ArrayHelper under
 * "home_array_new": placeholders are filled on the caller's thread, installed apps are resolved on
 * a worker thread, and the result goes back to the main thread to be saved and reloaded.
 */
package zennotec.launcher.jarvis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The static view references are shared by every instance, so the instance that assigned them last
 * owns whatever the static animation code moves.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {
    /**
     * Screen width and height in pixels. Offsets and stroke sizes are whole-number percentages of
     * these, computed with integer math.
     */
    public static int w, h;
    public static RelativeLayout app_container_1, app_container_2, app_container_3, app_container_4;
    public static RelativeLayout app_container_5, app_container_6, app_container_7, app_container_8;
    public static RelativeLayout app_container_9, app_container_10, app_container_11, app_container_12;
    public static RelativeLayout app_container_14, app_container_15;
    public static RelativeLayout top_line, line_bottom;
    public static RelativeLayout jarvis_text_lay, jarvis_glow_back;
    public static TextView jarvis_settings_text, search_text;
    public static RelativeLayout apps_circle;
    public static RelativeLayout util_icon_1, util_icon_2, util_icon_3, util_icon_4;
    Context context;
    public static ImageView bottom_arrow_1, bottom_arrow_2, bottom_arrow_3;
    /**
     * Collapse durations in milliseconds for the ten ring containers. TIME_2 applies only to
     * app_container_10, and TIME_1 covers the other nine.
     */
    public static int CIRCLE_ANIM_TIME_1 = 300;
    public static int CIRCLE_ANIM_TIME_2 = 300;
    private static ImageView settings_2;
    ImageView flashLightIcon;
    /**
     * Holds the torch state this fragment last requested. Only flashLightOnOff changes it, so it
     * does not follow the torch if something else switches it.
     */
    private boolean flashOn = false;
    /**
     * Resolved on the first toggle that reaches the lookup and reused afterwards. It stays null
     * until a lookup succeeds.
     */
    private String cameraId;
    private CameraManager cameraManager;

    ArrayHelper arrayHelper;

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
            Executor executor = Executors.newSingleThreadExecutor();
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

}
