/*
 * Builds the settings screen: header, prime status and version text, then one click listener per
 * card. A card either starts another screen through open(), calls a helper (hidden apps, default
 * launcher), or opens a dialog. Each dialog reads the current value from Constants, checks the
 * matching control, and writes the new value back when the user changes it. After a write, most
 * dialogs tell other pages to refresh so they show the new value. The animation card only sets a
 * flag and closes this screen, and the status-bar switch writes straight through.
 */
package zennotec.launcher.jarvis.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.NewBillingPage;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.diyfragments.WallpaperActivity;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.SetDefaultLauncher;

/**
 * The launcher's settings: the screens nothing else opens (themes, wallpapers, locked and hidden
 * apps, prime, set as default) and the settings the rest of the code reads (sounds, swipe down,
 * clock format, the Jarvis text, unread dots, search, animations, status bar).
 */
public class SettingsPage extends AppCompatActivity {
    /**
     * Index i is the stored sound number: 0 is no sound and 1 to 5 are the sounds. The stored
     * value must lie in 0..5 to index this array.
     */
    private static final int[] SOUND_CHOICES = {R.id.rb_no_sound, R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5};
    /**
     * This order is the order of the swatches in the unread-dot dialog.
     */
    private static final int[] BADGE_COLORS = {Color.parseColor("#FFEB3B"), Color.parseColor("#F44336"),
            Color.parseColor("#4CAF50"), Color.parseColor("#2196F3"), Color.WHITE};
    /**
     * Set in onCreate before any listener can run; every lambda below uses it as the activity
     * context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        context = this;
        TextView header = findViewById(R.id.settings_header);
        header.setTypeface(Constants.getTypeface(context));
        TextView primeText = findViewById(R.id.prime_version_text);
        // Read only at creation, so a purchase made on the billing page shows after this screen is
        // created again.
        primeText.setText(Constants.isItemPurchased(context) ? R.string.prime_version : R.string.get_prime);
        TextView version = findViewById(R.id.version_number);
        version.setText(getString(R.string.ver_info) + " 1.0");

        open(R.id.prime_card, NewBillingPage.class);
        open(R.id.box_customize, ThemeActivity.class);
        open(R.id.wallpaper_container, WallpaperActivity.class);
        open(R.id.box_feature, LockedAppsActivity.class);
        // Unlike the cards wired through open(), this card gets no press animation.
        findViewById(R.id.other_box).setOnClickListener(v -> LaunchApp.openHiddenApps(context));
        findViewById(R.id.set_as_def_box).setOnClickListener(v -> new SetDefaultLauncher(context).launchHomeOrClearDefaultsDialog());
        findViewById(R.id.box_sound).setOnClickListener(v -> soundDialog(R.layout.click_sound_effect_dialog, R.id.click_sound_radio_group, true));
        findViewById(R.id.sound_effect_box).setOnClickListener(v -> soundDialog(R.layout.util_sound_effect_dialog, R.id.util_sound_radio_group, false));
        findViewById(R.id.box_gesture).setOnClickListener(v -> swipeDownDialog());
        findViewById(R.id.choose_time).setOnClickListener(v -> timeDialog());
        findViewById(R.id.choose_home_name).setOnClickListener(v -> jarvisNameDialog());
        findViewById(R.id.notification_lay).setOnClickListener(v -> notificationDialog());
        findViewById(R.id.box_search).setOnClickListener(v -> searchDialog());
        // The home page asks about its clock and battery animations when it shows again.
        findViewById(R.id.box_animation).setOnClickListener(v -> {
            Constants.showClockBatteryAnimDialog = true;
            finish();
        });
        CompoundButton statusBar = findViewById(R.id.status_bar_container);
        statusBar.setChecked(Constants.isStatusBarOn(context));
        // Written on every toggle; nothing else is reloaded from here.
        statusBar.setOnCheckedChangeListener((b, on) -> Constants.setStatusBarOn(context, on));
    }

    private void open(int id, Class<?> screen) {
        // Shared by the four cards that only start another screen; the press animation runs before
        // startActivity.
        findViewById(id).setOnClickListener(v -> {
            Constants.animateButtonPress(v);
            startActivity(new Intent(context, screen));
        });
    }

    private Dialog dialog(int layout) {
        // Shown before returning, and callers look up its views and set listeners on it right
        // away.
        Dialog dialog = Constants.dialog(context, layout);
        dialog.show();
        return dialog;
    }

    /** Click or utility-icon sound: none or one of five; the chosen one plays at once. */
    private void soundDialog(int layout, int groupId, boolean click) {
        Dialog dialog = dialog(layout);
        RadioGroup group = dialog.findViewById(groupId);
        // check() runs before the listener is set, so showing the current choice neither saves nor
        // plays a sound.
        group.check(SOUND_CHOICES[click ? Constants.getClickSound(context) : Constants.getUtilSound(context)]);
        group.setOnCheckedChangeListener((g, id) -> {
            // Maps the checked id back to its index, and that index is what gets stored. For
            // example, checking radio_2 stores 2 and plays it at once; the dialog stays open so
            // others can be tried.
            for (int i = 0; i < SOUND_CHOICES.length; i++) {
                if (SOUND_CHOICES[i] != id) continue;
                if (click) {
                    Constants.setClickSound(context, i);
                    Constants.clickSoundEffect(context);
                } else {
                    Constants.setUtilSound(context, i);
                    Constants.utilSoundEffect(context);
                }
            }
        });
    }

    /** Swipe down on home: the search panel or nothing. */
    private void swipeDownDialog() {
        Dialog dialog = dialog(R.layout.swipe_down_dialog);
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        // radioButton means swipe down opens search and radioButton2 means nothing. Checking
        // before the listener is set means opening the dialog writes nothing.
        group.check(Constants.isSwipeDownTOSearch(context) ? R.id.radioButton : R.id.radioButton2);
        group.setOnCheckedChangeListener((g, id) -> {
            Constants.setSwipeDownToSearch(context, id == R.id.radioButton);
            // Sent after the write so the main activity reads the new value; the dialog closes on
            // the first choice.
            MyBroadcast.mainActivityChanges(context);
            dialog.dismiss();
        });
    }

    /** The clocks' 12 or 24 hour format. */
    private void timeDialog() {
        Dialog dialog = dialog(R.layout.time_settings_dialog);
        RadioGroup group = dialog.findViewById(R.id.time_radio_group);
        group.check(Constants.isTime12(context) ? R.id.radio_12 : R.id.radio_24);
        group.setOnCheckedChangeListener((g, id) -> {
            Constants.setTime12(context, id == R.id.radio_12);
            // Sent after setTime12, so the receiving page reads the new format.
            MyBroadcast.apply_theme_widget_page(context);
            dialog.dismiss();
        });
    }

    /** The text under the Jarvis icon; an empty one keeps the old text. */
    private void jarvisNameDialog() {
        Dialog dialog = dialog(R.layout.change_jarvis_name);
        EditText name = dialog.findViewById(R.id.edit_text_jarvis);
        name.setText(MyApplication.getPrefs(context).getString("jarvis_home_text", "J.A.R.V.I.S"));
        dialog.findViewById(R.id.save_btn).setOnClickListener(v -> {
            // Trimmed first, so text of only spaces counts as empty and leaves the saved text
            // unchanged. The dialog closes either way.
            String text = name.getText().toString().trim();
            if (!text.isEmpty()) {
                MyApplication.getPrefs(context).edit().putString("jarvis_home_text", text).apply();
                // The home text is refreshed now only when HomeFragment's static text view exists.
                if (HomeFragment.jarvis_settings_text != null) HomeFragment.setJarvisTextString(context);
            }
            dialog.dismiss();
        });
    }

    /** Unread dots on or off (they need notification access), their size and colour. */
    private void notificationDialog() {
        Dialog dialog = dialog(R.layout.unread_notification_activity);
        CompoundButton onOff = dialog.findViewById(R.id.switch_on_off);
        // The setting is stored as a string and counts as on only when it equals "on", ignoring
        // case.
        onOff.setChecked(Constants.isNotification(context).equalsIgnoreCase("on"));
        onOff.setOnCheckedChangeListener((b, on) -> {
            Constants.setNotification(context, on);
            // Turning on without listener access opens the system's notification-listener
            // settings, but the setting is saved either way. Turning off never opens them.
            if (on && !NotificationManagerCompat.getEnabledListenerPackages(context).contains(getPackageName())) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
            reloadDots();
        });
        TextView sizeText = dialog.findViewById(R.id.badge_size_text);
        SeekBar size = dialog.findViewById(R.id.badge_size_seek_bar);
        // The bar runs 0..8 and stands for sizes 2..10, so progress = size − 2. For example, a
        // stored size 5 puts the thumb at 3, and releasing at 7 saves 9.
        size.setMax(8);
        size.setProgress(Constants.getNotificationSize(context) - 2);
        sizeText.setText(getString(R.string.badge_size) + ": " + Constants.getNotificationSize(context));
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the size is saved and the dots reloaded once,
                // on release.
                sizeText.setText(getString(R.string.badge_size) + ": " + (progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Constants.setNotificationSize(context, seekBar.getProgress() + 2);
                reloadDots();
            }
        });
        LinearLayout colors = dialog.findViewById(R.id.badge_color);
        int w = getResources().getDisplayMetrics().widthPixels;
        // Each swatch is a round view a twelfth of the screen width across, with a sixtieth as
        // margin on each side. On a 1080 px wide screen that is 90 px and 18 px.
        for (int color : BADGE_COLORS) {
            View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 12, w / 12);
            params.setMargins(w / 60, w / 60, w / 60, w / 60);
            swatch.setLayoutParams(params);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            swatch.setBackground(dot);
            // The loop variable is captured per iteration, so each swatch saves its own colour.
            // The dialog stays open after a pick.
            swatch.setOnClickListener(v -> {
                Constants.setNotificationColor(context, color);
                reloadDots();
            });
            colors.addView(swatch);
        }
    }

    /**
     * Every dot setting change reloads the home icons, the app list and the category page.
     */
    private void reloadDots() {
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadAllApps(context);
        MyBroadcast.reloadCategoryPage(context);
    }

    /** What the search panel looks in and shows. */
    private void searchDialog() {
        // names and on must keep the order of the switch cases: 0 apps, 1 contacts, 2 recent apps,
        // 3 recent contacts, 4 suggestions.
        String[] names = {getString(R.string.apps_search), getString(R.string.contact_search), getString(R.string.show_recent_searched_apps),
                getString(R.string.show_recent_searched_contacts), getString(R.string.show_search_suggestions_maps_google)};
        boolean[] on = {Constants.isAppSearchEnabled(context), Constants.isContactSearchEnabled(context), Constants.isRecentAppSearchEnabled(context),
                Constants.isContactRecentSearchEnabled(context), Constants.isSearchSugEnabled(context)};
        // Each tick is saved at once. OK only closes the dialog, and no cancel undoes the changes.
        new AlertDialog.Builder(context).setTitle(R.string.search_settings).setMultiChoiceItems(names, on, (d, which, checked) -> {
            switch (which) {
                case 0: Constants.setAppSearchEnabled(context, checked); break;
                case 1: Constants.setContactSearchEnabled(context, checked); break;
                case 2: Constants.setRecentAppSearchEnabled(context, checked); break;
                case 3: Constants.setContactRecentSearchEnabled(context, checked); break;
                default: Constants.setSearchSugEnabled(context, checked); break;
            }
            // Runs after every single change, not once when the dialog closes.
            Constants.reloadRecentFrag(context);
        }).setPositiveButton(R.string.ok_str, null).show();
    }
}
