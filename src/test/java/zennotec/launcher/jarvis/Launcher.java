package zennotec.launcher.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.ReplacementServer;

/**
 * Test helper: the replacement server on a free loopback port with the app pointed at it, the
 * start as Android does it (SplashActivity, then the MainActivity it opens), the main looper's
 * clock, and pictures of screens under target/screens.
 */
final class Launcher {
    private static ReplacementServer server;

    private Launcher() {
    }

    static String server() throws IOException {
        if (server == null) server = ReplacementServer.start(0);
        System.setProperty("jarvis.server", server.url());
        Constants.BASE_URL = server.url();
        return server.url();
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
        idle(3000);
        return main;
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
