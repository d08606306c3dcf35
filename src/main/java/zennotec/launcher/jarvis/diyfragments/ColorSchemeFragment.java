/*
 * Swatch clicks and the random button both end in apply, which stores the colours through
 * Constants and then tells the DIY pages, the home pulse and the other screens to redraw.
 * FontsFragment calls apply too, with the current colours, to push a font change everywhere.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Random;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "colour scheme": ten preset pairs of colours, and a random pair. A choice becomes the
 * launcher's first and second colour (the Jarvis and pulse colours follow the first) and every
 * screen re-colours.
 */
public class ColorSchemeFragment extends Fragment {
    /**
     * Row i belongs to swatch PRESET_IDS[i], and every string must parse with Color.parseColor or
     * building the page throws.
     */
    private static final String[][] PRESETS = {
            {"#6C878F", "#E82E13"}, {"#37729E", "#8493B5"}, {"#514A4E", "#55EA7A"}, {"#1B5E20", "#A5D6A7"},
            {"#4A148C", "#E1BEE7"}, {"#BF360C", "#FFCC80"}, {"#006064", "#80DEEA"}, {"#263238", "#FFD600"},
            {"#880E4F", "#F8BBD0"}, {"#212121", "#00E5FF"}};
    private static final int[] PRESET_IDS = {R.id.clr1, R.id.clr2, R.id.clr3, R.id.clr4, R.id.clr5,
            R.id.clr6, R.id.clr7, R.id.clr8, R.id.clr9, R.id.clr10};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_scheme_frag, container, false);
        Context context = requireContext();
        // The width scales only the swatch border: a 1080 px wide screen gives a 1080 / 300 = 3 px
        // white stroke.
        int w = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < PRESET_IDS.length; i++) {
            int color1 = Color.parseColor(PRESETS[i][0]), color2 = Color.parseColor(PRESETS[i][1]);
            View swatch = view.findViewById(PRESET_IDS[i]);
            GradientDrawable both = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color1, color2});
            both.setShape(GradientDrawable.OVAL);
            both.setStroke(w / 300, Color.WHITE);
            swatch.setBackground(both);
            // Captures this iteration's pair, so each swatch applies its own colours.
            swatch.setOnClickListener(v -> apply(context, color1, color2));
        }
        TextView random = view.findViewById(R.id.random_text);
        random.setTypeface(Constants.getTypeface(context));
        view.findViewById(R.id.random_color_generate).setOnClickListener(v -> {
            Random r = new Random();
            // Only the hues are random (0 to 359); the fixed saturation and value make the second
            // colour brighter than the first.
            apply(context, Color.HSVToColor(new float[]{r.nextInt(360), 0.6f, 0.55f}), Color.HSVToColor(new float[]{r.nextInt(360), 0.7f, 0.95f}));
        });
        return view;
    }

    /**
     * Colours are stored before any redraw is asked for, so every screen reads the new pair. The
     * Jarvis and pulse colours are reset to color1, replacing any pulse colour picked on the
     * pulsator page.
     */
    static void apply(Context context, int color1, int color2) {
        Constants.setColor1(context, color1);
        Constants.setColor2(context, color2);
        Constants.setColorJarvis(context, color1);
        Constants.setPulseColor(context, color1);
        A_DIYModeFragment.colorsChange(context);
        HomeFragment.startEndPulseEffect(context);
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
        MyBroadcast.globalSearchApplyTheme(context);
        MyBroadcast.apply_theme_widget_page(context);
        MyBroadcast.apply_changes_all_apps(context);
        MyBroadcast.mainActivityChanges(context);
    }
}
