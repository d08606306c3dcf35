package zennotec.launcher.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.utils.PInfo;

/**
 * Test helper: the replacement server on a free loopback port with the app pointed at it, the
 * start as Android does it (SplashActivity, then the MainActivity it opens), the main looper's
 * clock, and pictures of screens under target/screens.
 */
final class Launcher {
    private static ReplacementServer server;
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** LauncherApps as the device has it: startMainActivity starts the app's activity. */
    @Implements(LauncherApps.class)
    public static class Apps extends ShadowLauncherApps {
        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect bounds, Bundle options) {
            RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_MAIN).setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private Launcher() {
    }

    /** Each test's frame: the server before it, its home screens closed after it. */
    static TestRule eachTest() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                server();
            }

            @Override
            protected void after() {
                close();
            }
        };
    }

    /**
     * Closes the test's home screens as the system would close them, ending their timers and
     * taking their windows away before the next test sets up its own.
     */
    private static void close() {
        for (ActivityController<?> open : OPEN) {
            try {
                open.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen the test itself finished
            }
        }
        OPEN.clear();
    }

    /**
     * Points the app at the replacement server. Each test is a new app, so the local broadcast
     * manager, a process-wide singleton, starts empty as in a new process; the device reports its
     * memory as a phone does.
     */
    static String server() throws IOException {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        online(true);
        if (server == null) server = ReplacementServer.start(0);
        System.setProperty("jarvis.server", server.url());
        Constants.BASE_URL = server.url();
        return server.url();
    }

    /** The device's network reaches the internet, or it does not. */
    static void online(boolean internet) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Installs an app with one launcher activity for the user, as the device would list it. */
    static ComponentName install(String pkg, String activity, String label, long installTime, UserHandle user) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.name = label;
        app.nonLocalizedLabel = label;
        app.enabled = true;
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = activity;
        info.nonLocalizedLabel = label;
        info.applicationInfo = app;
        info.enabled = true;
        info.exported = true;
        PackageInfo pack = new PackageInfo();
        pack.packageName = pkg;
        pack.applicationInfo = app;
        pack.activities = new ActivityInfo[]{info};
        pack.firstInstallTime = installTime;
        ComponentName component = new ComponentName(pkg, activity);
        if (user.equals(Process.myUserHandle())) {
            shadowOf(context.getPackageManager()).installPackage(pack);
            ResolveInfo launchable = new ResolveInfo();
            launchable.activityInfo = info;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launchable);
        }
        Object internal = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(Launcher.class.getClassLoader(), "android.content.pm.LauncherActivityInfoInternal"),
                ClassParameter.from(ActivityInfo.class, info),
                ClassParameter.from(ReflectionHelpers.loadClass(Launcher.class.getClassLoader(), "android.content.pm.IncrementalStatesInfo"),
                        ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(Launcher.class.getClassLoader(), "android.content.pm.IncrementalStatesInfo"),
                                ClassParameter.from(boolean.class, false), ClassParameter.from(float.class, 1f), ClassParameter.from(long.class, 0L))),
                ClassParameter.from(UserHandle.class, user));
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(internal.getClass(), internal));
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        shadowOf(launcherApps).addActivity(user, launcherInfo);
        shadowOf(launcherApps).setActivityEnabled(user, component);
        return component;
    }

    static ComponentName install(String pkg, String activity, String label) {
        return install(pkg, activity, label, 0L, Process.myUserHandle());
    }

    /** Lets real threads (the server, the app's workers) and the main looper run until done holds, 20 s at most. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(20);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches SplashActivity and returns the intent it starts once its intro is over. */
    static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(6000);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The home screen as the launcher starts it, with its pages loaded. */
    static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, splash()).setup();
        OPEN.add(main);
        idle(3000);
        // The app lists load on a worker thread; the pages fill once they are in.
        await(() -> PInfo.isAppReady);
        idle(500);
        // Both home widgets ask the server for the weather once; the answers land before the test
        // goes on, not in a later test.
        await(() -> weatherShown(main.get()));
        return main;
    }

    /** A quick tap at the view's corner. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A finger held on the view until its long press fires. */
    static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(250);
    }

    /** A finger down and up in the middle of the view. */
    static void press(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits for work a screen hands to a thread and posts back, such as a sheet's app label. */
    static Dialog dialogAfterWork(Dialog before) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            idle(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The first view under root showing the text (a TextView's text or a view's description). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** MainActivity's page (or other fragment) of the type. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row or button that shows the text, as a finger on its label would. */
    static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("nothing shows " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Drops the dragged view onto the target, as the system hands a drag over. */
    static void drop(View dragged, View target) {
        for (int action : new int[]{DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP}) {
            DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                    ClassParameter.from(int.class, action), ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 1f),
                    ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, dragged), ClassParameter.from(ClipDescription.class, null),
                    ClassParameter.from(ClipData.class, null), ClassParameter.from(SurfaceControl.class, null),
                    ClassParameter.from(ReflectionHelpers.loadClass(Launcher.class.getClassLoader(), "com.android.internal.view.IDragAndDropPermissions"), null),
                    ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(target, "callDragEventHandler", ClassParameter.from(DragEvent.class, event));
        }
    }

    static boolean weatherShown(MainActivity main) {
        View humidity = main.findViewById(R.id.text_humidity);
        return TimeWeatherWidget.weather_text != null && TimeWeatherWidget.weather_text.getText().toString().matches("-?\\d+")
                && humidity instanceof TextView && ((TextView) humidity).getText().toString().endsWith("%");
    }

    /** Draws the view into target/screens/name.png. */
    static File picture(View view, String name) throws IOException {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
