/*
 * Builds the DIY customisation screen: a left column of ten option rows, a header text and a
 * child-fragment panel, all sized as integer percentages of the screen in pixels. onAttach stores
 * the screen width and height in static w and h. onCreateView binds the views into fields, builds
 * the rows with getSettingsItem, selects the row named by Constants.DIY_WHICH_ONE and runs the
 * entry animation. A click on a row calls loadBoxLineFragment, which moves the connector lines to
 * that row, outlines it and swaps the panel through redoFragments, while two rows start activities
 * instead. The public static colorsChange and incrementAdCounter recolor the open screen and count
 * clicks toward an interstitial ad.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.settings.LiveWallpaperActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The static view fields are rebound on every onCreateView and read by the static colorsChange, so
 * they point at the views of the most recently created instance.
 */
public class A_DIYModeFragment extends Fragment {
    public static LinearLayout options_box;
    public static RelativeLayout option_box_wrap;
    public static View verticalLine;
    public static TextView headerText;
    public static RelativeLayout bottom_box;
    public static View horiLine;
    public static View bottom_vertical_line, bottom_horizontal_line;

    /**
     * Screen width and height in pixels, set in onAttach; every size on this screen derives from
     * these, so they must be set before onCreateView or colorsChange runs.
     */
    public static int w, h;
    RelativeLayout fragment_container;
    RelativeLayout mainLay;
    Context context;
    RelativeLayout line_box;
    /**
     * The single interstitial kept between calls; set when a load succeeds and cleared on load
     * failure, dismissal or failure to show.
     */
    private static InterstitialAd mInterstitialAd;
    ImageView option_line_image;
    Typeface typeface;
    FragmentTransaction fragmentTransaction4;
    /**
     * Ad unit identifier passed to every interstitial load request.
     */
    private static String J_DIY_INTER="YOUR_INTERSTITIAL_AD_UNIT_ID";
    RelativeLayout fragment_header;

    /**
     * Reapplies the current Constants.getColor2 color without rebuilding the screen; onCreateView
     * must have bound the static views first. Only rows that still have a background are restyled,
     * and loadBoxLineFragment clears all but the selected row, so only the highlighted row gets
     * the new outline.
     */
    public static void colorsChange(Context context2) {

        for (int i = 0; i < options_box.getChildCount(); i++) {
            View v = options_box.getChildAt(i);
            if (v instanceof LinearLayout) {
                if (v.getBackground() != null) {

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor("#000000"));
                    // With w = 1080 the radius is 2160 / 100 = 21 px in integer division, and the
                    // stroke is 1080 / 400 = 2 px.
                    gradientDrawable.setCornerRadius((w * 2) / 100);
                    gradientDrawable.setStroke(w / 400, Constants.getColor2(context2));

                    v.setBackground(gradientDrawable);
                }
            }
        }

        verticalLine.setBackgroundColor(Constants.getColor2(context2));
        horiLine.setBackgroundColor(Constants.getColor2(context2));

        bottom_vertical_line.setBackgroundColor(Constants.getColor2(context2));
        bottom_horizontal_line.setBackgroundColor(Constants.getColor2(context2));


        // The header outline uses w / 200, twice the row stroke (5 px at w = 1080), matching the
        // header drawn in loadBoxLineFragment.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#000000"));
        gradientDrawable.setStroke(w / 200, Constants.getColor2(context2));
        gradientDrawable.setCornerRadius((w * 2) / 100);
        headerText.setBackground(gradientDrawable);

    }
    /**
     * Counts clicks in shared preferences, so the count survives restarts; a null activity returns
     * before counting. An Activity is needed because showing an interstitial requires one.
     */
    public static void incrementAdCounter(Activity context2) {
        if (context2 == null) return;

        SharedPreferences prefs = MyApplication.getPrefs(context2);
        int currentCount = prefs.getInt("KEY_CLICK_COUNT", 0);

        currentCount = currentCount + 1;
        prefs.edit().putInt("KEY_CLICK_COUNT", currentCount).apply();

        Log.d("Counter", "Incremented Count: " + currentCount);

        // Check if count > 10
        if (currentCount > 10) {
            resetCounter(context2); // Reset counter first

            // Load and show interstitial ad
            if (!Constants.isItemPurchased(context2)) {
                loadInterstitialAdAndShow(context2);}
        }
    }
    /**
     * Loads a fresh interstitial and shows it as soon as it arrives; nothing is preloaded. It
     * returns early if the item was purchased or Constants.canShowAd refuses, repeating the
     * purchase check already done by incrementAdCounter.
     */
    private static void loadInterstitialAdAndShow(Activity context2) {
        if (Constants.isItemPurchased(context2)) return;

        if (!Constants.canShowAd(context2)) return;

        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // The load is asynchronous: this method returns at once, and the result arrives later
            // in one of the two callbacks below.
            InterstitialAd.load(context2, J_DIY_INTER, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The ad is stored before showAd is called, because showAd reads the
                            // static field rather than the callback argument; the callbacks that
                            // clear it are attached right after.
                            mInterstitialAd = interstitialAd;
                            showAd(context2);
                            Log.d("AdMob", "Interstitial ad loaded");
                            setAdCallbacks();
                        }
                    });

        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }

    }

    /**
     * Writes 0 under the same key that incrementAdCounter reads. apply() saves in the background,
     * and later reads in this process see the new value at once.
     */
    private static void resetCounter(Context context2) {

        SharedPreferences prefs = MyApplication.getPrefs(context2);
        prefs.edit().putInt("KEY_CLICK_COUNT", 0).apply();
        Log.d("Counter", "Counter reset to 0");
    }

    /**
     * Both ending paths, dismissal and failure to show, drop the reference so a used ad is not
     * shown again; a successful show alone keeps it until dismissal.
     */
    private static void setAdCallbacks() {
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
     * Shows the held ad on the given activity or logs that none is ready; exceptions thrown by
     * show are logged rather than propagated.
     */
    private static void showAd(Activity context2) {
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show(context2);
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }

    /**
     * Builds one option row from a drawable and a string resource id: a square icon 4% of w wide,
     * then a one-line label that ends with an ellipsis when too long. Row height is one tenth of
     * the 55% option area, so ten rows fill it; with h = 2000 that is (2000 * 55 / 100) / 10 = 110
     * px. The label uses the typeface field, which onCreateView sets before calling this.
     */
    LinearLayout getSettingsItem(Context context2, int drawable, int text) {

        int height = (((int) ((h * 55) / 100)) / 10);
        LinearLayout linearLayout = new LinearLayout(context2);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(((w * 35) / 100), height));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding is 2% and vertical padding 3% of w; at w = 1080 that gives 21 and 32
        // px.
        linearLayout.setPadding((w * 2) / 100, (w * 3) / 100, (w * 2) / 100, (w * 3) / 100);

        ImageView imageView = new ImageView(context2);
        LinearLayout.LayoutParams linearLayout2 = new LinearLayout.LayoutParams(
                ((w * 4) / 100), ((w * 4) / 100));
        linearLayout2.setMargins(0, 0, ((w) / 100), 0);
        imageView.setImageResource(drawable);
        imageView.setLayoutParams(linearLayout2);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context2);
        textView.setTextColor(Color.parseColor("#efefef"));
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMarqueeRepeatLimit(10);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // The label has a fixed width of 30% of w, so labels start and end at the same positions
        // in every row.
        textView.setLayoutParams(new LinearLayout.LayoutParams((w) * 30 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.addView(textView);


        return linearLayout;

    }


    /**
     * Selects the option at index choice: moves the connector lines to point at that row, outlines
     * linearLayoutHome, sets the header text and then loads the matching panel. choice must equal
     * the row's index in options_box because the line position is computed from it, and
     * onCreateView adds the rows in that order.
     */
    void loadBoxLineFragment(int choice, LinearLayout linearLayoutHome, String title) {


        int height = (((int) ((h * 55) / 100)) / 10);
        // Top offset of line_box, at the middle of the selected row; with a 110 px row and choice
        // 3, 110 * 3 + 55 = 385 px.
        float margin = ((height) * choice) + ((float) height / 2);
        // Connector lines are w / 300 thick, 3 px at w = 1080. This vertical line fills line_box's
        // height, which starts at the selected row's middle.
        RelativeLayout.LayoutParams linearLayout2 = new RelativeLayout.LayoutParams(((w) / 300), LinearLayout.LayoutParams.MATCH_PARENT);
        verticalLine.setLayoutParams(linearLayout2);

        verticalLine.setBackgroundColor(Constants.getColor2(context));


        // A stub 5% of w long runs from the top of the vertical line toward its end side.
        RelativeLayout.LayoutParams linearLayout22 = new RelativeLayout.LayoutParams(((w * 5) / 100), ((w) / 300));
        linearLayout22.addRule(RelativeLayout.ALIGN_TOP, verticalLine.getId());
        linearLayout22.addRule(RelativeLayout.END_OF, verticalLine.getId());
        horiLine.setLayoutParams(linearLayout22);

        horiLine.setBackgroundColor(Constants.getColor2(context));


        // The bottom segment is 3% of h tall and set 4% of w from the start. The horizontal line
        // below joins it at its bottom and stops 20% of w short of the end.
        RelativeLayout.LayoutParams linearLayout13 = new RelativeLayout.LayoutParams(((w) / 300), ((h * 3) / 100));
        linearLayout13.setMargins(((w * 4) / 100), 0, 0, 0);
        bottom_vertical_line.setLayoutParams(linearLayout13);
        bottom_vertical_line.setBackgroundColor(Constants.getColor2(context));


        RelativeLayout.LayoutParams linearLayout14 = new RelativeLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), ((w) / 300));
        linearLayout14.addRule(RelativeLayout.END_OF, bottom_vertical_line.getId());
        linearLayout14.addRule(RelativeLayout.ALIGN_BOTTOM, bottom_vertical_line.getId());
        linearLayout14.setMargins(0, 0, ((w * 20) / 100), 0);
        bottom_horizontal_line.setLayoutParams(linearLayout14);
        bottom_horizontal_line.setBackgroundColor(Constants.getColor2(context));


        RelativeLayout.LayoutParams linearLayout3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout3.setMargins(((w * 4) / 100), (int) margin, 0, 0);
        line_box.setLayoutParams(linearLayout3);

        // Clears every row's background so only the row passed in is outlined; colorsChange relies
        // on this to find the selected row.
        for (int i = 0; i < options_box.getChildCount(); i++) {
            View v = options_box.getChildAt(i);
            if (v instanceof LinearLayout) {

                v.setBackground(null);

            }
        }


        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#000000"));
        gradientDrawable.setCornerRadius((w * 2) / 100);
        gradientDrawable.setStroke(w / 400, Constants.getColor2(context));


        linearLayoutHome.setBackground(gradientDrawable);

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(Color.parseColor("#000000"));
        gradientDrawable1.setStroke(w / 200, Constants.getColor2(context));
        gradientDrawable1.setCornerRadius((w * 2) / 100);
        // The header stroke is w / 200, twice the row stroke of w / 400.
        headerText.setBackground(gradientDrawable1);

        headerText.setTypeface(typeface);
        headerText.setText(title);


        // The header box is 85% of w wide and 4% of h tall, aligned to the parent's end and
        // centered vertically in it.
        RelativeLayout.LayoutParams linearLayout23 = new RelativeLayout.LayoutParams(((w * 85) / 100), (h * 4) / 100);
        linearLayout23.addRule(RelativeLayout.ALIGN_PARENT_END);
        linearLayout23.addRule(RelativeLayout.CENTER_VERTICAL);
        headerText.setLayoutParams(linearLayout23);




        // choice 4 opens IconPackActivity instead of a panel. Each other index from 0 to 8
        // replaces the panel under its own tag, and any other value loads nothing. The context
        // checks skip navigation when onAttach recorded no context.
        if (choice == 0) {
            if (context != null)
                redoFragments(new ColorSchemeFragment(), "color_scheme_frag");
        } else if (choice == 1) {
            if (context != null)
                redoFragments(new JarvisSelectFragmemt(), "jarvis_frag");
        } else if (choice == 2) {
            if (context != null)
                redoFragments(new IconsBackgroundFragment(), "icons_back_frag");
        } else if (choice == 3) {
            if (context != null)
                redoFragments(new PulsatorEffectFragment(), "pulse_frag");
        } else if (choice == 4) {

            if (context != null) {
                Intent intent = new Intent(context, IconPackActivity.class);
                startActivity(intent);
            }
        } else if (choice == 5) {
            if (context != null) {
                redoFragments(new FontsFragment(), "fonts_frag");
            }


        } else if (choice == 6) {
            if (context != null)
                redoFragments(new HomePageReturnAnimation(), "home_page_return_animation");

        } else if (choice == 7) {
            if (context != null)
                redoFragments(new HomePageAnimations(), "home_page_animation");
        }else if (choice == 8) {
            if (context != null)
                redoFragments(new ChooseWidgetFragment(), "choose_widget_home");
        }

    }

    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);
        // Screen size is read here, before onCreateView, because the layout sizes there and in
        // getSettingsItem depend on it. The values are static, so the last attached instance's
        // size also applies to colorsChange.
        w = (int) getResources().getDisplayMetrics().widthPixels;
        h = (int) getResources().getDisplayMetrics().heightPixels;

        this.context = context2;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Inflated with attachToRoot set to false; the fragment manager attaches the returned view
        // itself.
        View inflate = layoutInflater.inflate(R.layout.diy_mode_frag, viewGroup, false);

        // The typeface is loaded before any getSettingsItem or loadBoxLineFragment call, because
        // both apply it.
        typeface=Constants.getTypeface(context);

        mainLay = (RelativeLayout) inflate.findViewById(R.id.mainLay);
        options_box = (LinearLayout) inflate.findViewById(R.id.options_box);
        option_box_wrap = (RelativeLayout) inflate.findViewById(R.id.option_box_wrap);
        bottom_box = (RelativeLayout) inflate.findViewById(R.id.bottom_box);

        option_line_image = (ImageView) inflate.findViewById(R.id.option_line_image);

        verticalLine = (View) inflate.findViewById(R.id.verticalLine);

        horiLine = (View) inflate.findViewById(R.id.horizontal_line);

        line_box = (RelativeLayout) inflate.findViewById(R.id.line_box);

        bottom_vertical_line = (View) inflate.findViewById(R.id.bottom_vertical_line);

        bottom_horizontal_line = (View) inflate.findViewById(R.id.bottom_hori_line);

        fragment_header = (RelativeLayout) inflate.findViewById(R.id.fragment_header);

        headerText = (TextView) inflate.findViewById(R.id.headerText);

        fragment_container = (RelativeLayout) inflate.findViewById(R.id.fragment_container);

        // The option column is 45% of w by 55% of h, with end padding of 3% of w; the ten rows,
        // each one tenth of 55% of h, fill its height.
        RelativeLayout.LayoutParams linearLayout2 = new RelativeLayout.LayoutParams(((w * 45) / 100), ((h * 55) / 100));
        linearLayout2.addRule(RelativeLayout.ALIGN_PARENT_START);
        linearLayout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        option_box_wrap.setPadding(0, 0, (w * 3) / 100, 0);
        option_box_wrap.setLayoutParams(linearLayout2);


        // The bottom area takes the lowest 40% of the screen height.
        RelativeLayout.LayoutParams linearLayout22 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((h * 40) / 100));
        linearLayout22.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_box.setLayoutParams(linearLayout22);

        RelativeLayout.LayoutParams linearLayout23 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (h * 5) / 100);
        fragment_header.setLayoutParams(linearLayout23);

        RelativeLayout.LayoutParams linearLayout233 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The panel container sits below the header, which is 5% of h tall, and fills the rest;
        // the 0.98 scale leaves a slight inset around the child fragment.
        linearLayout233.addRule(RelativeLayout.BELOW, fragment_header.getId());
        fragment_container.setLayoutParams(linearLayout233);
        fragment_container.setScaleX(0.98f);
        fragment_container.setScaleY(0.98f);

        // The image strip is 5% of w wide and starts 40% of w from the start edge, so it ends at
        // the 45% edge of the option column.
        RelativeLayout.LayoutParams linearLayout3 = new RelativeLayout.LayoutParams((w * 5) / 100, ((h * 55) / 100));
        linearLayout3.addRule(RelativeLayout.ALIGN_PARENT_START);
        linearLayout3.setMargins(((w * 40) / 100), 0, 0, 0);
        option_line_image.setLayoutParams(linearLayout3);


        LinearLayout colorsItem = getSettingsItem(context, R.drawable.baseline_color_lens_24, R.string.color_scheme);
        LinearLayout homePageWidget = getSettingsItem(context, R.drawable.baseline_wallpaper_24, R.string.widget_str);
        LinearLayout changeWallPaperHome = getSettingsItem(context, R.drawable.outline_smart_display_24, R.string.live_wallpaper);
        LinearLayout selectJarVisHome = getSettingsItem(context, R.drawable.baseline_jarvis_icon, R.string.jarvis_reator);
        LinearLayout customShapeHome = getSettingsItem(context, R.drawable.baseline_icons_shape, R.string.icons_background_shape);
        LinearLayout pulsatorEffectHome = getSettingsItem(context, R.drawable.baseline_waves_24, R.string.pulsator_effect);
        LinearLayout iconPackHome = getSettingsItem(context, R.drawable.baseline_icon_pack, R.string.icon_packs);
        LinearLayout fontsHome = getSettingsItem(context, R.drawable.round_font_download_24, R.string.fonts_str);
        LinearLayout homeReturnAnim = getSettingsItem(context, R.drawable.baseline_home_anim, R.string.home_page_return_animation);
        LinearLayout homePageAnimation = getSettingsItem(context, R.drawable.baseline_animation_24, R.string.home_page_animation);

        LinearLayout colorsHome = colorsItem;


        // The add order fixes each row's index and must match the choice numbers used below:
        // colorsHome 0, selectJarVisHome 1, customShapeHome 2, pulsatorEffectHome 3, iconPackHome
        // 4, fontsHome 5, homeReturnAnim 6, homePageAnimation 7, homePageWidget 8,
        // changeWallPaperHome 9.
        options_box.addView(colorsHome);
        options_box.addView(selectJarVisHome);
        options_box.addView(customShapeHome);
        options_box.addView(pulsatorEffectHome);
        options_box.addView(iconPackHome);
        options_box.addView(fontsHome);
        options_box.addView(homeReturnAnim);
        options_box.addView(homePageAnimation);
        options_box.addView(homePageWidget);
        options_box.addView(changeWallPaperHome);

        // Restores the option recorded in Constants.DIY_WHICH_ONE. Values 4 and 9, the rows that
        // open activities, have no branch; those values and any other unmatched one leave the
        // screen with no panel loaded and no row outlined.
        if (Constants.DIY_WHICH_ONE == 0) {
            loadBoxLineFragment(0, colorsHome, getString(R.string.color_scheme_long));
        } else if (Constants.DIY_WHICH_ONE == 1) {
            loadBoxLineFragment(1, selectJarVisHome, getString(R.string.select_jarvis_home));
        } else if (Constants.DIY_WHICH_ONE == 2) {
            loadBoxLineFragment(2, customShapeHome, getString(R.string.custom_shape_home));
        } else if (Constants.DIY_WHICH_ONE == 3) {
            loadBoxLineFragment(3, pulsatorEffectHome, getString(R.string.jarvis_pulse_effect));
        } else if (Constants.DIY_WHICH_ONE == 5) {
            loadBoxLineFragment(5, fontsHome, getString(R.string.apply_cool_fonts));
        } else if (Constants.DIY_WHICH_ONE == 6) {
            loadBoxLineFragment(6, homeReturnAnim, getString(R.string.home_page_return_animation_desc));
        }else if (Constants.DIY_WHICH_ONE == 7) {
            loadBoxLineFragment(7, homePageAnimation, getString(R.string.home_page_animation_desc));
        }  else if (Constants.DIY_WHICH_ONE == 8) {
            loadBoxLineFragment(8, homePageWidget, getString(R.string.home_page_widget));
        }


        colorsHome.setOnClickListener(view -> {
            loadBoxLineFragment(0, colorsHome, getString(R.string.color_scheme_long));
        });

        homePageWidget.setOnClickListener(view -> {
            loadBoxLineFragment(8, homePageWidget, getString(R.string.choose_home_widget));
        });

        // The wallpaper and icon pack rows only start activities; they leave the selection lines
        // and outline unchanged.
        changeWallPaperHome.setOnClickListener(view -> {
            startActivity(new Intent(context, LiveWallpaperActivity.class));
        });

        selectJarVisHome.setOnClickListener(view ->
                loadBoxLineFragment(1, selectJarVisHome, getString(R.string.select_jarvis_home)));

        customShapeHome.setOnClickListener(view ->
                loadBoxLineFragment(2, customShapeHome, getString(R.string.custom_shape_home)));

        pulsatorEffectHome.setOnClickListener(view ->
                loadBoxLineFragment(3, pulsatorEffectHome, getString(R.string.jarvis_pulse_effect)));

        iconPackHome.setOnClickListener(view -> {
            Intent intent = new Intent(context, IconPackActivity.class);
            startActivity(intent);
        });

        fontsHome.setOnClickListener(view ->
                loadBoxLineFragment(5, fontsHome, getString(R.string.apply_cool_fonts)));

        homeReturnAnim.setOnClickListener(view ->
                loadBoxLineFragment(6, homeReturnAnim, getString(R.string.home_page_return_animation_desc)));

        homePageAnimation.setOnClickListener(view ->
                    loadBoxLineFragment(7, homePageAnimation, getString(R.string.home_page_animation_desc)));


        // Called after all rows are added, because it hides every child of options_box and
        // staggers their entry.
        startAnimation();

        return inflate;
    }

    /**
     * Replaces the panel after a 500 ms delay, so the line and outline changes appear half a
     * second before the panel changes. The Runnable returns if the fragment is no longer added by
     * then, because getChildFragmentManager throws on a detached fragment. Rapid clicks queue
     * several runs, and the last one to run decides the panel.
     */
    void redoFragments(Fragment fragment, String TAG2) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context == null || !isAdded()) {
                    return;
                }
                // Clears any views left in the container before the transaction adds the new
                // fragment's view.
                fragment_container.removeAllViews();
                fragmentTransaction4 = getChildFragmentManager().beginTransaction();
                fragmentTransaction4.replace(R.id.fragment_container, fragment, TAG2);
                // commitAllowingStateLoss lets the switch happen even after the activity has saved
                // its state, where commit would throw; the change may then be lost when that state
                // is restored.
                fragmentTransaction4.commitAllowingStateLoss();
                // The panel starts h / 50 px higher (40 px at h = 2000) and slides down into place
                // over 300 ms.
                fragment_container.setTranslationY(-h / 50);
                fragment_container.animate().translationY(0).setDuration(300);

            }
        }, 500);



    }

    /**
     * Entry animation: rows start one screen width to the left and the header one width to the
     * right, with the main layout and lines transparent. After a 500 ms delay the layout fades in
     * over 200 ms. The rows then slide in 80 ms apart, so the tenth row starts 720 ms after the
     * first, and the lines and header appear after a further second.
     */
    void startAnimation() {

        for (int i = 0; i < options_box.getChildCount(); i++) {
            View vv = options_box.getChildAt(i);
            vv.setTranslationX(-w);
        }


        mainLay.setAlpha(0.0f);
        line_box.setAlpha(0);
        bottom_horizontal_line.setAlpha(0);
        bottom_vertical_line.setAlpha(0);
        headerText.setTranslationX(w);


        mainLay.animate().alpha(1).withEndAction(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < options_box.getChildCount(); i++) {
                    View vv = options_box.getChildAt(i);
                    vv.animate().translationX(0f).setDuration(300).setStartDelay(i * 80);
                }

                line_box.animate().alpha(1).setDuration(300).setStartDelay(1000);
                bottom_horizontal_line.animate().alpha(1).setDuration(300).setStartDelay(1000);
                bottom_vertical_line.animate().alpha(1).setDuration(300).setStartDelay(1000);
                bottom_vertical_line.animate().alpha(1).setDuration(300).setStartDelay(1000);
                headerText.animate().translationX(0).setDuration(500).setStartDelay(1000);


            }
        }).setDuration(200).setStartDelay(500);

    }


}
