/*
 * Robolectric tests of the wallpaper screens: the static wallpaper list by category with free and
 * priced items, the offline, failed-download and unreachable-server cases, and the live wallpaper
 * download that opens the system picker and is played by LiveWallService. grid waits until a
 * RecyclerView has an adapter and shown children; wallpaperAfterWork runs pending network work up
 * to 40 times until the system wallpaper bitmap is set, returning null if it never is.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.jarvis.diyfragments.LiveWallService;
import zennotec.launcher.jarvis.diyfragments.WallpaperActivity;
import zennotec.launcher.jarvis.settings.LiveWallpaperActivity;

/** Wallpapers and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    static RecyclerView grid(android.app.Activity screen, int id) throws InterruptedException {
        RecyclerView grid = screen.findViewById(id);
        // Shown children are awaited, not just the adapter, because the tests click rows by child
        // index.
        Launcher.await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    static Bitmap wallpaperAfterWork() throws InterruptedException {
        Bitmap set = null;
        for (int i = 0; i < 40 && set == null; i++) {
            ClockWeatherTest.network();
            set = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        }
        return set;
    }

    @Test
    public void theServersWallpapersListByCategoryAFreeOneIsSetAndAPricedOneAsksPrime() throws Exception {
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        WallpaperActivity screen = controller.get();
        RecyclerView walls = grid(screen, R.id.wallpaper_grid);
        // Three wallpapers must be listed.
        assertEquals(3, walls.getAdapter().getItemCount());
        ViewGroup categories = screen.findViewById(R.id.cat_lin);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) names.add(String.valueOf(((android.widget.TextView) categories.getChildAt(i)).getText()));
        // Passes whenever a category reading "space" appears in any case; "abstract" alone isn't
        // enough.
        assertTrue(names.toString(), names.containsAll(List.of("abstract", "space")) || names.toString().toLowerCase().contains("space"));

        // Ends holding the last priced and last free row index; if either kind isn't among the
        // shown rows, getChildAt(-1) returns null and the click below throws.
        int priced = -1, free = -1;
        for (int i = 0; i < walls.getChildCount(); i++) {
            if (walls.getChildAt(i).findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE) priced = i;
            else free = i;
        }
        // A priced wallpaper opens the premium dialog instead of setting anything.
        walls.getChildAt(priced).findViewById(R.id.imageView13).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.premium_text) != null);

        // The ask-default flag is cleared first, so the asserts prove that setting a free
        // wallpaper turns it back on along with showWallpaperDullnessDialog, which the next home
        // screen shows as wall_dull_lay.
        Constants.setAskDefaultLauncher(app, false);
        walls.getChildAt(free).findViewById(R.id.imageView13).performClick();
        Launcher.idle(400);
        assertNotNull(wallpaperAfterWork());
        assertTrue(Constants.askDefaultLauncher(app));
        assertTrue(Constants.showWallpaperDullnessDialog);
        MainActivity main = Launcher.home().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wall_dull_lay).getVisibility());
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndAFailedDownloadSaysSoToo() throws Exception {
        Launcher.online(false);
        WallpaperActivity offline = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // Offline, opening the screen shows a dialog with a retry button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry) != null);
        offline.finish();

        Launcher.online(true);
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView walls = grid(screen, R.id.wallpaper_grid);
        // BASE_URL is swapped for an unreachable server after the list has loaded, so only the
        // download fails: the wallpaper_file_missing toast appears and the progress view ends
        // GONE.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        for (int i = 0; i < walls.getChildCount(); i++) {
            if (walls.getChildAt(i).findViewById(R.id.lock_icon).getVisibility() != View.VISIBLE) {
                walls.getChildAt(i).findViewById(R.id.imageView13).performClick();
                break;
            }
        }
        Launcher.idle(400);
        for (int i = 0; i < 10; i++) ClockWeatherTest.network();
        assertEquals(app.getString(R.string.wallpaper_file_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.downloadProgressView).getVisibility());

        // A list the server can't be reached for says so instead of spinning on.
        WallpaperActivity unreachable = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // This screen opens while BASE_URL still points at the unreachable server set above.
        Launcher.await(() -> unreachable.findViewById(R.id.textView13).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unreachable.findViewById(R.id.textView13).getVisibility());
    }

    @Test
    public void aLiveWallpaperDownloadsOpensThePickerAndTheServiceLoopsIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every created MediaPlayer is captured so the latest can be checked; the media info gives
        // the cached file a 2000 ms duration so the shadow player accepts that source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getCacheDir() + "/jarvis_live.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        WallpaperService service = Robolectric.setupService(LiveWallService.class);
        // The service engine is created and given its surface before any download happens.
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());

        ActivityController<LiveWallpaperActivity> controller = Robolectric.buildActivity(LiveWallpaperActivity.class).setup();
        LiveWallpaperActivity screen = controller.get();
        RecyclerView walls = grid(screen, R.id.recyler_view);
        assertEquals(1, walls.getAdapter().getItemCount());
        walls.getChildAt(0).findViewById(R.id.imageView13).performClick();
        // Waits for live_path to be stored, then idles so the picker intent has been started.
        Launcher.await(() -> !MyApplication.getPrefs(app).getString("live_path", "").isEmpty());
        Launcher.idle(1200);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The picker must point at LiveWallService, and the download must be saved as
        // jarvis_live.mp4 in the cache directory.
        assertEquals(new ComponentName(app, LiveWallService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(app.getCacheDir() + "/jarvis_live.mp4", MyApplication.getPrefs(app).getString("live_path", ""));

        Launcher.idle(100);
        // The most recently created player must be looping and playing.
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isLooping());
        assertTrue(playing.isPlaying());

        walls.getChildAt(0).findViewById(R.id.imageView13).performClick();
        // A second tap on the same wallpaper must not show please_wait, and the progress bar must
        // end GONE.
        assertFalse(app.getString(R.string.please_wait).equals(ShadowToast.getTextOfLatestToast()));
        Launcher.await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Launcher.idle(1200);
    }
}
