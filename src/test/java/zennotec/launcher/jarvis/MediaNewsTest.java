/*
 * Robolectric tests for the media widget, the home screen's news feed and notification dots. The
 * media test grants notification access through secure settings. It also registers a fake
 * MediaController with the session manager's shadow, then pauses and resumes the open widget so it
 * picks both up. The news test reads feeds served by the replacement server, switches source
 * through the sources dialog, then points at a feed the server lacks to reach the failure text.
 * The dot test calls MyNotificationService's callbacks directly and checks the dots through
 * CategoryTest and DrawerTest helpers.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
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

import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.jarvis.media.ArcTextView;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.recievers.MyNotificationService;

/** Media controls, the news feed and the notification dots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaNewsTest {
    /**
     * The rule starts the replacement server before each test and closes its home screens after
     * it.
     */
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Spotify is installed before every test: the media chooser offers it, and the dot test
        // posts from its package.
        Launcher.install("com.spotify.music", "com.spotify.music.MainActivity", "Spotify");
    }

    @Test
    public void mediaControlsAskForAccessThenDriveTheActiveSessionAndOfferMusicApps() throws Exception {
        Launcher.home();
        ActivityController<MediaWidgetActivity> first = Robolectric.buildActivity(MediaWidgetActivity.class).setup();
        MediaWidgetActivity media = first.get();
        // Without notification access the player stays hidden, and button1 sends the user to the
        // listener settings.
        assertEquals(View.GONE, media.findViewById(R.id.main_container).getVisibility());
        media.findViewById(R.id.button1).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(media).getNextStartedActivity().getAction());

        // Access is granted as the system records it: "package/class" in
        // enabled_notification_listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + MyNotificationService.class.getName());
        MediaSession session = new MediaSession(app, "player");
        MediaController controller = new MediaController(app, session.getSessionToken());
        // Setting the package name lets the widget link the session to the installed Spotify app,
        // whose label the chooser below uses.
        shadowOf(controller).setPackageName("com.spotify.music");
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 240000).build());
        // The state is set at 90000 ms (1:30) of a 240000 ms (4:00) track.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 90000, 1f).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        // Pausing and resuming lets the already-open widget see the granted access and the new
        // session. The 1500 ms idle covers the refresh that follows.
        first.pause().resume();
        Launcher.idle(1500);
        assertEquals(View.VISIBLE, media.findViewById(R.id.main_container).getVisibility());
        assertEquals("Song, Band", ((ArcTextView) media.findViewById(R.id.songTitle)).getText().toString());
        // The refresh a second after binding counts the second played since the state was set.
        assertEquals("1:31", ((TextView) media.findViewById(R.id.textElapsed)).getText().toString());
        assertEquals("-2:28", ((TextView) media.findViewById(R.id.textRemaining)).getText().toString());

        // The next track reaches the screen through the callback the widget registered.
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Next")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 240000).build());
        Launcher.idle(100);
        assertEquals("Next, Band", ((ArcTextView) media.findViewById(R.id.songTitle)).getText().toString());

        // Once the music apps are loaded, the label still names the playing app and offers the others.
        Launcher.await(() -> {
            Launcher.click(media.getWindow().getDecorView(), "Spotify");
            return ShadowDialog.getLatestDialog() != null;
        });
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is Spotify, so its main activity is started.
        shadowOf(chooser).clickOnItem(0);
        assertEquals("com.spotify.music/com.spotify.music.MainActivity", shadowOf(media).getNextStartedActivity().getComponent().flattenToString());

        // Tapping the outer layout finishes the widget.
        media.findViewById(R.id.mahaMainLay).performClick();
        assertTrue(media.isFinishing());
    }

    /**
     * The big feed sits two levels down: HomeFragment, then "feed_wrapper", then "feeder_big". If
     * either fragment is not added yet, a NullPointerException is thrown.
     */
    static View feed(MainActivity main) throws InterruptedException {
        Fragment wrapper = Launcher.page(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag("feed_wrapper");
        return wrapper.getChildFragmentManager().findFragmentByTag("feeder_big").getView();
    }

    /**
     * Only rows the RecyclerView has laid out are children, so the result lists the visible
     * titles.
     */
    static List<String> titles(View feed) {
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_article)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theNewsShowsTheSavedSourcesItemsOpensThemChangesSourceAndClosesOnBack() throws Exception {
        MainActivity main = Launcher.home().get();
        // The third utility icon opens the news feed. Its items arrive from the server on another
        // thread, so the test waits until two rows exist.
        Launcher.press(HomeFragment.util_icon_3);
        Launcher.idle(800);
        View feed = feed(main);
        Launcher.await(() -> titles(feed).size() == 2);
        assertEquals(List.of("Monsoon arrives early over the coast", "City metro opens two new lines"), titles(feed));
        // The disclaimer names the saved source.
        assertEquals(app.getString(R.string.content_source) + " : Jarvis News", ((TextView) feed.findViewById(R.id.disclaim_text)).getText().toString());

        RecyclerView list = feed.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.single_list).performClick();
        // Tapping an item opens it with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        feed.findViewById(R.id.settings_icon).performClick();
        // The sources dialog fills its rows after it opens, so the test waits for both.
        Launcher.await(() -> ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_container)).getChildCount() == 2);
        Dialog sources = ShadowDialog.getLatestDialog();
        ViewGroup rows = sources.findViewById(R.id.news_dialog_container);
        assertEquals(2, rows.getChildCount());
        assertEquals(app.getString(R.string.country_str) + " - Global", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        // Choosing the first row reloads the feed with one item and stores a source string that
        // begins with "Jarvis Tech---".
        rows.getChildAt(0).performClick();
        Launcher.await(() -> titles(feed).size() == 1);
        assertEquals(List.of("New phone chips promise two-day batteries"), titles(feed));
        assertTrue(Constants.getNewsSource(app).startsWith("Jarvis Tech---"));

        // The server does not serve this path. Eight rounds, each a ClockWeatherTest.network call
        // followed by 2000 ms of looper time, give up to 16 s for the refresh to end in the
        // failure text.
        Constants.setNewsSource(app, "Gone", Constants.BASE_URL + "feeds/missing.xml");
        feed.findViewById(R.id.refresh_icon).performClick();
        for (int i = 0; i < 8; i++) {
            ClockWeatherTest.network();
            Launcher.idle(2000);
        }
        assertEquals(app.getString(R.string.failed_to_load_news), ((TextView) feed.findViewById(R.id.disclaim_text)).getText().toString());

        // Back closes the news, clearing newsShowing and hiding the feed layout.
        main.onBackPressed();
        Launcher.idle(500);
        assertFalse(MainActivity.newsShowing);
        assertEquals(View.GONE, FeedWrapper.feed_lay.getVisibility());
    }

    /**
     * Builds a notification from the given package, with id 1, channel "c" and the current user.
     */
    static StatusBarNotification posted(String pkg) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").setContentTitle("hi").build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L);
    }

    @Test
    public void aPostedNotificationPutsADotOnItsAppInTheDrawerOnHomeAndInItsCategoryAndRemovalTakesItAway() throws Exception {
        Launcher.install("com.whatsapp", "com.whatsapp.Main", "WhatsApp");
        // Dots and app names on home are turned on before the home screen is built.
        Constants.setNotification(app, true);
        Constants.setShowAppNameHome(app, true);
        MainActivity main = Launcher.home().get();
        View page = CategoryTest.categoryPage(main);
        // Robolectric creates the service, and its callbacks are called directly rather than by
        // the system.
        MyNotificationService service = Robolectric.setupService(MyNotificationService.class);

        StatusBarNotification playing = posted("com.spotify.music");
        // An ongoing notification, such as playback, adds no count.
        playing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        service.onNotificationPosted(playing);
        assertTrue(MyNotificationService.notiCountsList.isEmpty());
        // Plain notifications count their package. After 300 ms, the dots show on home's first app
        // container, on the category cell (its child 1) and in the drawer.
        service.onNotificationPosted(posted("com.spotify.music"));
        service.onNotificationPosted(posted("com.whatsapp"));
        Launcher.idle(300);
        assertTrue(MyNotificationService.notiCountsList.containsAll(List.of("com.whatsapp", "com.spotify.music")));
        assertEquals(View.VISIBLE, HomeFragment.app_container_1.findViewWithTag("home_noti_icon").getVisibility());
        ViewGroup spotify = (ViewGroup) CategoryTest.cell(page, "Spotify");
        assertEquals(View.VISIBLE, spotify.getChildAt(1).getVisibility());
        // Expanding the panel shows the drawer. The 500 ms idle lets its rows bind before
        // DrawerTest.row looks one up.
        HomeFragment.sliding_layout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
        Launcher.idle(500);
        assertEquals(View.VISIBLE, DrawerTest.row("Spotify").findViewById(R.id.notiIcon).getVisibility());

        // Removal receives freshly built notifications, not the posted objects, and still clears
        // every dot and the count list.
        service.onNotificationRemoved(posted("com.whatsapp"));
        service.onNotificationRemoved(posted("com.spotify.music"));
        Launcher.idle(300);
        assertEquals(View.GONE, HomeFragment.app_container_1.findViewWithTag("home_noti_icon").getVisibility());
        assertEquals(View.GONE, spotify.getChildAt(1).getVisibility());
        assertTrue(MyNotificationService.notiCountsList.isEmpty());
    }
}
