/*
 * Shows a settings screen that lists three launcher themes as cards in a flow layout, highlights
 * the stored choice, and lets the user preview and apply one through a dialog. Each card stores
 * its theme key and lock flag in its view tag as "key//flag", and loadThemeLay reads that tag back
 * to wire up clicks and highlighting. Applying a theme saves the key to shared preferences and
 * writes a fixed set of colours and mode flags through Constants. After short delays it sends
 * reload broadcasts and restarts MainActivity. globalView holds the highlighted card and is shared
 * by the card-building code and the apply handler. For users without a purchase, and when
 * Constants allows it, an interstitial ad is loaded at startup and shown as soon as it arrives.
 */
package zennotec.launcher.jarvis.settings;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class ThemeActivity extends AppCompatActivity {

    RelativeLayout rootLayout;
    ImageView arrowImage;
    TextView headerText;
    Typeface typeface;
    /**
     * Display size in pixels, read in onCreate. Card, image, lock icon, corner radius, stroke and
     * dialog sizes are all percentages of these values, so they must be set before loadThemeLay
     * runs.
     */
    int screenWidth;
    int screenHeight;
    FlowLayout flowLayout;
    /**
     * The three theme cards in display order, filled by loadThemeLay.
     */
    ArrayList<RelativeLayout> themesList;
    Context context;
    ProgressBar prBar;
    /**
     * The card that currently has the highlight background. It stays null until a card's key
     * matches the stored key or a theme is applied.
     */
    RelativeLayout globalView = null;

    /**
     * Set when a load succeeds. It is cleared on load failure, on dismissal and on a failed show,
     * and showAd only acts while it is non-null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Ad unit id passed to InterstitialAd.load.
     */
    private String J_WALLPAPER_INTER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, kept for helpers and for callbacks that run later from handlers and
        // ad listeners.
        context = this;
        typeface = Constants.getTypeface(ThemeActivity.this);
        setContentView(R.layout.theme_activity);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        // Low-profile mode dims the system bar icons. The bars themselves were set to black just
        // above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        rootLayout = findViewById(R.id.rootLayout);
        arrowImage = findViewById(R.id.arrowImage);
        headerText = findViewById(R.id.headerText);
        flowLayout = findViewById(R.id.flowLay);
        prBar = findViewById(R.id.prBar);

        // Pads the root by the system bar insets, but with only half of the top inset. Returning
        // CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top / 2, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        headerText.setTypeface(typeface);
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.animateButtonPress(v);
                finish();
            }
        });

        // Cards are built only after every view and the screen size are set. The ad is requested
        // last.
        loadThemeLay();
        loadInterstitialAd();

    }


    /**
     * Returns the stored theme key, or "default_theme" when none has been saved, so on first run
     * the default card is the highlighted one.
     */
    String getSelectedAThemeString() {
        SharedPreferences sharedPref = MyApplication.getPrefs(context);
        String aStra = sharedPref.getString("selected_theme_string", "default_theme");
        return aStra;
    }

    /**
     * apply() writes the preference in the background. Reads through getPrefs in the same process
     * still see the new value at once.
     */
    void setSelectedAThemeString(String aStr) {
        SharedPreferences sharedPref = MyApplication.getPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("selected_theme_string", aStr);
        editor.apply();
    }

    /**
     * Builds the default, icon-sync and text-only cards, in that order. Only the default card is
     * created unlocked.
     */
    void loadThemeLay() {

        RelativeLayout defaultTheme = getThemeItem(R.drawable.theme_1, R.string.jarvis_str, "default_theme", false);
        RelativeLayout iconStyleTheme = getThemeItem(R.drawable.theme_3, R.string.icons_sync, "icon_sync_theme", true);
        RelativeLayout textOnlyTheme = getThemeItem(R.drawable.theme_2, R.string.text_only, "text_only_theme", true);

        themesList = new ArrayList<>();
        themesList.add(defaultTheme);
        themesList.add(iconStyleTheme);
        themesList.add(textOnlyTheme);

        for (int i = 0; i < themesList.size(); i++) {
            RelativeLayout relativeLayout = themesList.get(i);
            // The tag has the form "key//flag" as set by getThemeItem. For example,
            // "icon_sync_theme//true" splits into tag_name "icon_sync_theme" and isLocked "true".
            // A tag without the separator falls back to the default key with the card unlocked.
            String tagV = relativeLayout.getTag().toString();
            String[] splittedTag = tagV.split("//");
            String tag_name = "default_theme";
            String isLocked = "false";
            if (splittedTag.length > 1) {
                tag_name = splittedTag[0];
                isLocked = splittedTag[1];
            }
            // Cards are added in list order, so the flow layout shows them in the same order as
            // themesList.
            flowLayout.addView(relativeLayout);
            // The match ignores case. A matching card gets the highlight and is remembered in
            // globalView. Cards that do not match keep no background at all.
            if (tag_name.equalsIgnoreCase(getSelectedAThemeString())) {
                selectedThemeBack(relativeLayout);
                globalView = relativeLayout;
            }
            String finalTag_name = tag_name;
            String finalIsLocked = isLocked;
            // Effectively final copies for use in onClick
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only opens the preview dialog. The theme is applied from the dialog's
                    // button.
                    showBigDialog(context, finalTag_name, relativeLayout, finalIsLocked);
                }
            });

        }

    }

    /**
     * Builds one card. The outer layout is half the screen width and holds a centred inner layout.
     * Inside it are the rounded preview image, 45% by 80% of the screen width, and a title held
     * below the image by a top margin. For example, at 1080 px width: outer 540, image 486 by 864,
     * title 378 wide with an 885 top margin, corner radius 32.
     */
    RelativeLayout getThemeItem(int img_resID, int title_resId, String tagStr, boolean isLocked) {


        RelativeLayout relative1 = new RelativeLayout(context);
        ViewGroup.LayoutParams layPara = new ViewGroup.LayoutParams(screenWidth * 50 / 100,
                ActionBar.LayoutParams.WRAP_CONTENT);
        relative1.setLayoutParams(layPara);

        RelativeLayout relative2 = new RelativeLayout(context);  // inside relative1 child
        RelativeLayout.LayoutParams layPara2 = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        layPara2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The vertical margins are taken from screen height rather than width: 2% above and 3%
        // below.
        layPara2.setMargins(0, screenHeight * 2 / 100, 0, screenHeight * 3 / 100);
        relative2.setLayoutParams(layPara2);
        relative1.addView(relative2);

        RoundedImageView themeImage = new RoundedImageView(context);
        themeImage.setImageResource(img_resID);
        themeImage.setCornerRadius(screenWidth * 3 / 100);
        RelativeLayout.LayoutParams layPara3 = new RelativeLayout.LayoutParams(screenWidth * 45 / 100,
                screenWidth * 80 / 100);
        layPara3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        themeImage.setLayoutParams(layPara3);
        relative2.addView(themeImage);

        relative2.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);

        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTypeface(typeface);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleText.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        titleText.setText(title_resId);
        titleText.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.3f));

        RelativeLayout.LayoutParams layPara4 = new RelativeLayout.LayoutParams(screenWidth * 35 / 100,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layPara4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A top margin of 82% of the width places the title just under the image, which is 80% of
        // the width tall.
        layPara4.setMargins(0, screenWidth * 82 / 100, 0, 0);
        layPara4.addRule(RelativeLayout.BELOW, themeImage.getId());
        titleText.setLayoutParams(layPara4);
        titleText.setGravity(Gravity.CENTER);

        relative2.addView(titleText);

        // Encodes the key and lock flag as "key//true" or "key//false". loadThemeLay splits this
        // back apart, so the separator must not appear inside a key.
        relative1.setTag(tagStr + "//" + isLocked);

        ImageView lockImg = new ImageView(context);
        RelativeLayout.LayoutParams layPara5 = new RelativeLayout.LayoutParams(screenWidth * 20 / 100,
                screenWidth * 20 / 100);
        layPara5.addRule(RelativeLayout.ALIGN_PARENT_END);
        layPara5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layPara5.setMargins(0, screenWidth * 5 / 100,
                screenWidth * 5 / 100, 0);
        lockImg.setLayoutParams(layPara5);
        lockImg.setPadding(screenWidth * 5 / 100, screenWidth * 5 / 100,
                screenWidth * 5 / 100, screenWidth * 5 / 100);
        lockImg.setImageResource(R.drawable.lock_icon_white);

        // The lock icon appears only for locked themes when nothing has been purchased. The tag
        // records the lock either way, so the apply button checks the purchase again.
        if (!Constants.isItemPurchased(ThemeActivity.this) && isLocked) {
            relative1.addView(lockImg);
        }

        return relative1;
    }

    /**
     * Highlight background: accent colour at 0.3 for the fill and 0.9 for the stroke. The stroke
     * width is screenWidth/300, which is 3 px at 1080 px width.
     */
    void selectedThemeBack(View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Constants.getSettingsAccentColor(context, 0.3f));
        shape.setCornerRadius(screenWidth * 3 / 100);
        shape.setStroke(screenWidth / 300, Constants.getSettingsAccentColor(context, 0.9f));
        view.setBackground(shape);
    }

    /**
     * Unselected background: black fill with a dark grey stroke, using the same radius and stroke
     * width as the highlight, so switching cards does not change their size.
     */
    void notSelectedThemeBack(View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLACK);
        shape.setCornerRadius(screenWidth * 3 / 100);
        shape.setStroke(screenWidth / 300, Color.parseColor("#111111"));
        view.setBackground(shape);
    }

    /**
     * Builds the preview dialog: a cropped image 70% of the screen height tall, with an apply
     * button under it. The image is picked by key, and a key not listed here leaves it empty.
     */
    public void showBigDialog(Context context, final String tag_name, final RelativeLayout relativeLayout,
                              final String isLocked) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(40, 40, 40, 40);
        linearLayout.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.2f));

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight * 70 / 100
        );
        imageParams.setMargins(0, 0, 0, 40);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Button applyButton = new Button(context);
        applyButton.setText(getString(R.string.apply_string));
        applyButton.setAllCaps(false);
        applyButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        applyButton.setBackgroundColor(Constants.getSettingsAccentColor(context, 0.5f));

        if (tag_name.equalsIgnoreCase("default_theme")) {
            imageView.setImageResource(R.drawable.theme_1);
        } else if (tag_name.equalsIgnoreCase("text_only_theme")) {
            imageView.setImageResource(R.drawable.theme_2);
        } else if (tag_name.equalsIgnoreCase("icon_sync_theme")) {
            imageView.setImageResource(R.drawable.theme_3);
        }

        linearLayout.addView(imageView);
        linearLayout.addView(applyButton);

        dialog.setContentView(linearLayout);
        dialog.show();

        // The window width is set after show(), at 85% of the display width. For example, 1080 px
        // gives 918.
        Window window = dialog.getWindow();
        if (window != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An unpurchased user tapping a locked theme gets the purchase dialog and nothing
                // is saved. The preview dialog stays open.
                if (!Constants.isItemPurchased(context)) {
                    if (isLocked.equalsIgnoreCase("true")) {
                        Constants.showPrimeDialog(context);
                        return;
                    }
                }

                // After 500 ms the card list is hidden and the progress bar shown. That screen
                // stays until applyChanges finishes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (prBar == null) return;
                        prBar.setVisibility(View.VISIBLE);
                        flowLayout.setVisibility(View.GONE);
                    }
                }, 500);


                Constants.animateButtonPress(v);

                // The key is saved first. Then the old card is reset before the tapped card is
                // highlighted, so only one card is ever highlighted.
                setSelectedAThemeString(tag_name);
                // globalView is null when no card matched the stored key; there is then no card
                // to un-highlight.
                if (globalView != null) notSelectedThemeBack(globalView);
                selectedThemeBack(relativeLayout);
                globalView = relativeLayout;

                // Every branch sets the same group of settings: colour 1, colour 2, the Jarvis
                // colour, a pulse colour equal to colour 1, wallpaper off, and a background colour
                // of colour 1. They differ only in the flags. The default theme turns text-only,
                // icon sync and home app names all off.
                if (tag_name.equalsIgnoreCase("default_theme")) {

                    int aColor1 = Color.parseColor("#6C878F");
                    int aColor2 = Color.parseColor("#E82E13");
                    int aColor3 = Color.parseColor("#6C878F");
                    int aPulsColor = aColor1;

                    Constants.setTextOnlyMode(context, false);
                    Constants.setColor1(context, aColor1);
                    Constants.setColor2(context, aColor2);
                    Constants.setColorJarvis(context, aColor3);
                    Constants.setPulseColor(context, aPulsColor);
                    Constants.setWallpaperShowing(context, false);
                    Constants.setBackColor(context, aColor1, true);
                    Constants.setIconSyncMode(context, false);
                    Constants.setShowAppNameHome(context, false);
                    dialog.dismiss();

                } else if (tag_name.equalsIgnoreCase("text_only_theme")) {

                    int aColor1 = Color.parseColor("#514A4E");
                    int aColor2 = Color.parseColor("#55EA7A");
                    int aColor3 = Color.parseColor("#514A4E");
                    int aPulsColor = aColor1;

                    // Text-only theme: the same colour settings with different values, text-only
                    // mode on, icon sync and app names off.
                    Constants.setColor1(context, aColor1);
                    Constants.setColor2(context, aColor2);
                    Constants.setColorJarvis(context, aColor3);
                    Constants.setPulseColor(context, aPulsColor);
                    Constants.setWallpaperShowing(context, false);
                    Constants.setBackColor(context, aColor1, true);
                    Constants.setTextOnlyMode(context, true);
                    Constants.setIconSyncMode(context, false);
                    Constants.setShowAppNameHome(context, false);
                    dialog.dismiss();

                } else if (tag_name.equalsIgnoreCase("icon_sync_theme")) {

                    int aColor1 = Color.parseColor("#37729E");
                    int aColor2 = Color.parseColor("#8493B5");
                    int aColor3 = Color.parseColor("#8493B5");
                    int aPulsColor = aColor1;

                    // Icon-sync theme: text-only off, with both app names on the home screen and
                    // icon sync mode on.
                    Constants.setTextOnlyMode(context, false);
                    Constants.setColor1(context, aColor1);
                    Constants.setColor2(context, aColor2);
                    Constants.setColorJarvis(context, aColor3);
                    Constants.setPulseColor(context, aPulsColor);
                    Constants.setWallpaperShowing(context, false);
                    Constants.setBackColor(context, aColor1, true);
                    Constants.setShowAppNameHome(context, true);
                    Constants.setIconSyncMode(context, true);
                    dialog.dismiss();
                }

                // Runs after the dialog is dismissed and the settings are written, so the
                // broadcasts it sends see the new values.
                applyChanges();

            }
        });

    }

    /**
     * After 500 ms, clears the shared icon cache so icons are rebuilt under the new mode. It then
     * notifies the app list, home icon, main activity, pulse effect, global search and widget
     * page, and shows a toast. About one more second later it finishes this screen and starts
     * MainActivity, roughly 1.5 s after the press.
     */
    private void applyChanges() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    if (Constants.iconCache != null) {
                        Constants.iconCache.evictAll(); // reset application icon cache
                    }
                    MyBroadcast.reloadAllApps(context);
                    MyBroadcast.loadHomeIcon(context);
                    MyBroadcast.mainActivityChanges(context);
                    HomeFragment.startEndPulseEffect(context);
                    MyBroadcast.globalSearchApplyTheme(context);
                    MyBroadcast.apply_theme_widget_page(context);

                    Toast.makeText(context, getString(R.string.changing_theme), Toast.LENGTH_SHORT).show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                // The activity is finished before MainActivity is started, so this
                                // screen is not left on the back stack.
                                finish();
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    }, 1000);

                }
            }
        }, 500);
    }

    /**
     * No ad is requested for purchasers or when Constants.canShowAd says no. Any exception from
     * building or starting the load is logged and not thrown again.
     */
    private void loadInterstitialAd() {
        if (Constants.isItemPurchased(context)) return;

        if (!Constants.canShowAd(context)) {
            return;
        }

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    context,
                    J_WALLPAPER_INTER,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the field is cleared, so a later showAd call only logs
                            // that the ad is not ready.
                            Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The callbacks are attached and the ad is shown as soon as it loads,
                            // so it can appear at any moment while this screen is open.
                            mInterstitialAd = interstitialAd;
                            Log.d("AdMob", "Interstitial ad loaded");

                            setAdCallbacks();
                            showAd();
                        }
                    }
            );
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    /**
     * Both the dismissal and the show-failure callbacks drop the reference, so a finished or
     * failed ad is never shown a second time.
     */
    private void setAdCallbacks() {
        if (Constants.isItemPurchased(context)) return;

        if (mInterstitialAd != null) {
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
    }


    /**
     * The purchase is checked again here because a purchase may be made after the load started.
     * Errors thrown by show are logged rather than passed on.
     */
    public void showAd() {
        if (Constants.isItemPurchased(context)) return;

        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show(this);
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }

}
