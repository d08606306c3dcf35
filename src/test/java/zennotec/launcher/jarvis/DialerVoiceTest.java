/*
 * Robolectric tests of the dialer activity and the voice assistant, both reached from the home
 * screen. Contacts come from the Contacts test provider, filled with three people in setUp before
 * each test; permissions, SIM subscriptions, phone accounts, a speech recogniser and a browser are
 * set up on Robolectric's shadows. dialer() builds a DialerActivity and, when contacts may be
 * read, waits until MainActivity's static contact list and the speed-dial layout are filled; say()
 * builds the assistant and feeds it recognised words. Outgoing calls, started activities and
 * dialogs are then read back from the shadows.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelecomManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.jarvis.dialer.ContactsSingle;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.dialer.SpeedDialFragment;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;

/** The dialer and the voice assistant. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialerVoiceTest {
    /**
     * The shared Launcher rule wraps each test.
     */
    @Rule
    public final TestRule launcher = Launcher.eachTest();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Ids 7, 8 and 9 with starred flag, times contacted and number; contact 7 is starred,
        // contact 9 was contacted five times and contact 8 once, and the speed-dial asserts below
        // expect 7 and 9 only.
        Contacts.install(new Object[]{7L, "Bella Swan", 1, 0, "555-0107"}, new Object[]{8L, "Ben Stone", 0, 1, "555-0108"},
                new Object[]{9L, "Carl Grey", 0, 5, "555-0109"});
    }

    /**
     * Maps contacts to their names so a whole list can be checked against List.of in one assert.
     */
    static List<String> names(List<ContactsSingle> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactsSingle c : contacts) names.add(c.getCONTACT_NAME());
        return names;
    }

    static ActivityController<DialerActivity> dialer() throws InterruptedException {
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class).setup();
        // 1600 ms of looper time lets the activity's start-up work run.
        Launcher.idle(1600);
        // Without READ_CONTACTS nothing loads, so only the permitted case waits for three contacts
        // and two speed-dial entries; waiting otherwise could never succeed.
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Launcher.await(() -> MainActivity.allContactsList.size() == 3 && SpeedDialFragment.fav_contact_lay.getChildCount() == 2);
        }
        return dialer;
    }

    static void key(DialerActivity dialer, int id, int times) {
        // Clicks one key view the given number of times; key(d, R.id.text_5, 3) types 555.
        for (int i = 0; i < times; i++) dialer.findViewById(id).performClick();
    }

    @Test
    public void theDialerAsksForContactsBuildsTheNumberCallsOnTheChosenSimAndShowsContactsAndSpeedDial() throws Exception {
        MainActivity main = Launcher.home().get();
        // util_icon_2 on the home screen is expected to start the dialer.
        Launcher.press(HomeFragment.util_icon_2);
        assertEquals(DialerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        DialerActivity asking = dialer().get();
        // Before permission is granted the dialer shows its permission box, whose button requests
        // READ_CONTACTS.
        assertEquals(View.VISIBLE, asking.findViewById(R.id.permission_box).getVisibility());
        asking.findViewById(R.id.permission_btn).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // Typing digits without contact access must not show the contact search list.
        key(asking, R.id.text_5, 3);
        assertEquals(View.GONE, asking.findViewById(R.id.search_contact_main_lay).getVisibility());

        // Grants contacts, calling and phone-state permissions, then sets up two SIM subscriptions
        // and a call-capable phone account for each.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8901").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8902").buildSubscriptionInfo());
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Each account id carries its subscription's ICC id, 8901 or 8902; the call checks below
        // expect SIM 1 for the first call and SIM 2 for the second.
        PhoneAccountHandle sim1 = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "acc-8901");
        PhoneAccountHandle sim2 = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "acc-8902");
        telecom.registerPhoneAccount(PhoneAccount.builder(sim1, "SIM 1").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        telecom.registerPhoneAccount(PhoneAccount.builder(sim2, "SIM 2").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());

        ActivityController<DialerActivity> controller = dialer();
        DialerActivity dialer = controller.get();
        assertEquals(View.GONE, dialer.findViewById(R.id.permission_box).getVisibility());
        // All contacts come in provider order; speed dial holds contacts 7 and 9.
        assertEquals(List.of("Bella Swan", "Ben Stone", "Carl Grey"), names(MainActivity.allContactsList));
        assertEquals(List.of("Bella Swan", "Carl Grey"), names(MainActivity.speedContactList));
        assertEquals(2, SpeedDialFragment.fav_contact_lay.getChildCount());
        // Tapping the first speed-dial entry opens the contact URI for id 7.
        SpeedDialFragment.fav_contact_lay.getChildAt(0).performClick();
        assertEquals("content://com.android.contacts/contacts/7", shadowOf(app).getNextStartedActivity().getDataString());
        // Destroys and rebuilds the dialer, which must again show exactly two speed-dial entries.
        controller.pause().stop().destroy();
        dialer = dialer().get();
        assertEquals(2, SpeedDialFragment.fav_contact_lay.getChildCount());

        TextView number = dialer.findViewById(R.id.numbersText);
        // Eighteen presses yield seventeen digits, so the number field is expected to stop at 17;
        // one backspace leaves 16 and a long press clears it.
        key(dialer, R.id.text_1, 18);
        assertEquals("11111111111111111", number.getText().toString());
        dialer.findViewById(R.id.remove_dialer_number).performClick();
        assertEquals(16, number.length());
        dialer.findViewById(R.id.remove_dialer_number).performLongClick();
        assertEquals("", number.getText().toString());

        // Typing 0, 1, 0 gives "010", which all three stored numbers contain, so three matches
        // show; adding 8 gives "0108", found only in 555-0108 by the provider's LIKE filter.
        key(dialer, R.id.text_0, 1);
        key(dialer, R.id.text_1, 1);
        key(dialer, R.id.text_0, 1);
        ViewGroup found = dialer.findViewById(R.id.search_contact_lay);
        assertEquals(3, found.getChildCount());
        key(dialer, R.id.text_8, 1);
        assertEquals(1, found.getChildCount());
        assertTrue(Launcher.withText(found, "Ben Stone") != null);
        // Tapping the single match opens contact 8.
        found.getChildAt(0).performClick();
        assertEquals("content://com.android.contacts/contacts/8", shadowOf(app).getNextStartedActivity().getDataString());
        // Two backspaces leave "01" and the search list is expected hidden; the long press then
        // clears the number for the next step.
        key(dialer, R.id.remove_dialer_number, 2);
        assertEquals(View.GONE, dialer.findViewById(R.id.search_contact_main_lay).getVisibility());
        dialer.findViewById(R.id.remove_dialer_number).performLongClick();

        // Types 555#; the first call uses the current SIM, then the SIM button switches to 2 and
        // the second call uses that.
        key(dialer, R.id.text_5, 3);
        key(dialer, R.id.text_hash, 1);
        dialer.findViewById(R.id.call_image).performClick();
        dialer.findViewById(R.id.sim_change_image).performClick();
        assertEquals("2", ((TextView) dialer.findViewById(R.id.sim_text)).getText().toString());
        dialer.findViewById(R.id.call_image).performClick();
        List<ShadowTelecomManager.OutgoingCallRecord> calls = shadowOf(telecom).getAllOutgoingCalls();
        // The # is percent-encoded in the tel URI, giving 555%23.
        assertEquals("tel:555%23", calls.get(0).address.toString());
        assertEquals(sim1, calls.get(0).extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals(sim2, calls.get(1).extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));

        // The all-contacts button shows a panel, given 300 ms; the first back hides it and the
        // second finishes the dialer.
        dialer.findViewById(R.id.all_contacts_image).performClick();
        Launcher.idle(300);
        View panel = dialer.findViewById(R.id.all_contacts_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(Launcher.withText(panel, "Carl Grey") != null);
        dialer.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        dialer.onBackPressed();
        assertTrue(dialer.isFinishing());
    }

    /** The assistant as the Jarvis icon opens it, hearing the words once it listens. */
    static JarvisVoiceAssist say(Intent open, String... words) throws InterruptedException {
        // Builds the assistant with the intent the Jarvis icon sent, then waits 1100 ms so that it
        // starts listening.
        JarvisVoiceAssist voice = Robolectric.buildActivity(JarvisVoiceAssist.class, open).setup().get();
        Launcher.idle(1100);
        Bundle heard = new Bundle();
        // The words go under RESULTS_RECOGNITION as a list; with no words the list is empty.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        // Sends the words first as partial and then as final results through the latest
        // recogniser's shadow; the assistant's handling then gets 500 ms.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(heard);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        Launcher.idle(500);
        return voice;
    }

    @Test
    public void theAssistantOpensAppsSearchesCallsSavedNamesOrPicksAContactAndChangesThemeAndWallpaper() throws Exception {
        // Installs an app the assistant can find by its spoken name.
        Launcher.install("com.spotify.music", "com.spotify.music.MainActivity", "Spotify");
        PackageManager pm = app.getPackageManager();
        ComponentName recognizer = new ComponentName("com.google.android.googlequicksearchbox", "com.google.Recognizer");
        // Registers a speech recognition service and an https browser, so the assistant can listen
        // and a web search has an activity to open.
        shadowOf(pm).addServiceIfNotPresent(recognizer);
        shadowOf(pm).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(pm).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(pm).addIntentFilterForActivity(browser, web);
        // Grants the microphone, call and contacts permissions the assistant uses.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);

        MainActivity main = Launcher.home().get();
        HomeFragment.jarvis_icon.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JarvisVoiceAssist.class.getName(), open.getComponent().getClassName());

        // "open spotify" is expected to start the installed app's main activity.
        JarvisVoiceAssist voice = say(open, "open spotify");
        assertEquals("com.spotify.music/com.spotify.music.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
        // A phrase with no command is spoken without an assert; "weather in paris" is expected to
        // open a web search with the words URL-encoded, spaces as %20.
        say(open, "make a fart noise");
        say(open, "weather in paris");
        assertEquals("https://www.google.com/search?q=weather%20in%20paris", shadowOf(app).getNextStartedActivity().getDataString());

        // The first "call mom" has no saved number, so the assistant asks for a contact with
        // ACTION_PICK; contact 8 is returned and its number 555-0108 is chosen in the dialog.
        voice = say(open, "call mom");
        Intent pick = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(voice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
        Launcher.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "555-0108");
        // Said again, the saved name is expected to call 555-0108 directly with ACTION_CALL.
        voice = say(open, "call mom");
        Launcher.idle(1100);
        Intent call = shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0108", call.getDataString());
        // A saved number cleared in the edit dialog is refused, so the name still calls.
        voice.findViewById(R.id.edit_call_commands).performClick();
        // Opens the editor of the first saved command through the row's second child, empties the
        // number and saves.
        ViewGroup row = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.call_commands_lay)).getChildAt(0);
        row.getChildAt(1).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.number_text)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        // Saved commands are stored as name//number, and the list is expected unchanged.
        assertEquals(List.of("mom//555-0108"), new ArrayHelper(app).getArray("voice_assistant_contacts"));
        // A contact without numbers leaves a dialog the user can close.
        voice = say(open, "call dad");
        pick = shadowOf(voice).getNextStartedActivityForResult().intent;
        // Contact 99 is not in the provider, so its id query returns no rows.
        shadowOf(voice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/99")));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // Hearing nothing does nothing.
        say(open);

        // Colour 1 before "change theme"; afterwards colour 1 must differ or colour 2 must equal
        // the Jarvis colour, and the assistant finishes.
        int before = Constants.getColor1(app);
        voice = say(open, "change theme");
        assertTrue(voice.isFinishing());
        assertTrue(before != Constants.getColor1(app) || Constants.getColor2(app) == Constants.getColorJarvis(app));

        // Wallpaper colour sync is turned on and colour 2 set to pure green before a new wallpaper
        // is asked for.
        Constants.setWallpaperColorSynch(app, true);
        Constants.setColor2(app, 0xFF00FF00);
        say(open, "change wallpaper");
        Bitmap wallpaper = null;
        // Polls up to 60 rounds of network(), about thirty seconds of real time, until the shadow
        // WallpaperManager holds a system bitmap.
        for (int i = 0; i < 60 && wallpaper == null; i++) {
            ClockWeatherTest.network();
            wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        }
        int pixel = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        // The centre pixel must have red and blue of at most 1, as the green colour 2 is expected
        // to give; the pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) <= 1 && Color.blue(pixel) <= 1);

        // A wallpaper list that comes back empty changes nothing.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A local HTTP server on a free port (port 0 asks the system for one) answers every path
        // with success and an empty msg list.
        empty.createContext("/", exchange -> {
            byte[] body = "{\"success\":true,\"msg\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Points the base URL at that server.
        Constants.BASE_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        say(open, "change wallpaper");
        // About five seconds of network() rounds let the request complete before the server stops
        // with no delay.
        for (int i = 0; i < 10; i++) ClockWeatherTest.network();
        empty.stop(0);
    }
}
