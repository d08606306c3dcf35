/*
 * The switch and the colour image save on every change, while the three seek bars go through bind,
 * which shows the running value during a drag and saves only when it ends. Each save is followed
 * by HomeFragment.startEndPulseEffect so the home pulse restarts with the new value.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "pulsator": the pulse around the Jarvis icon on or off, its size, duration and count,
 * and its colour (a tap swaps between the two launcher colours). The home pulse restarts with
 * each change.
 */
public class PulsatorEffectFragment extends Fragment {

    /**
     * Has the same shape as the Constants setters, so bind takes them as method references.
     */
    interface Setter {
        void set(Context context, int value);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pulsator_effect_frag, container, false);
        Context context = requireContext();
        CompoundButton onOff = view.findViewById(R.id.pulseOnOffSwitch);
        // Set before the listener is attached, so restoring the saved state neither saves nor
        // restarts the pulse.
        onOff.setChecked(Constants.getPulseOnOff(context));
        onOff.setOnCheckedChangeListener((b, on) -> {
            Constants.setPulseOnOff(context, on);
            HomeFragment.startEndPulseEffect(context);
        });
        // Ranges are 20 to 100 for size, 500 to 6000 for duration and 1 to 8 pulses; an
        // out-of-range saved value shows in the label as is, while the bar clamps it.
        bind(view, R.id.effect_size_seek, R.id.effect_size_text, R.string.effect_size, 20, 100, Constants.getPulseSize(context), Constants::setPulseSize);
        bind(view, R.id.effect_duration_seek, R.id.effect_duration_text, R.string.effect_duration, 500, 6000, Constants.getPulseDuration(context), Constants::setPulseDuration);
        bind(view, R.id.effect_count_seek, R.id.effect_count_text, R.string.number_of_pulses, 1, 8, Constants.getPulseCount(context), Constants::setPulseCount);
        ImageView color = view.findViewById(R.id.effect_color_image);
        color.setBackgroundColor(Constants.getPulseColor(context));
        color.setOnClickListener(v -> {
            // Any colour other than colour 1 flips to colour 1, and colour 1 flips to colour 2.
            int next = Constants.getPulseColor(context) == Constants.getColor1(context) ? Constants.getColor2(context) : Constants.getColor1(context);
            Constants.setPulseColor(context, next);
            color.setBackgroundColor(next);
            HomeFragment.startEndPulseEffect(context);
        });
        return view;
    }

    /**
     * The bar starts at 0, so its max becomes max - min and its progress value - min: a saved
     * duration of 2000 sits at 1500 of 5500.
     */
    private void bind(View view, int seekId, int textId, int label, int min, int max, int value, Setter setter) {
        Context context = view.getContext();
        TextView text = view.findViewById(textId);
        text.setTypeface(Constants.getTypeface(context));
        text.setText(getString(label) + ": " + value);
        SeekBar seek = view.findViewById(seekId);
        seek.setMax(max - min);
        seek.setProgress(value - min);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.setText(getString(label) + ": " + (min + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once per drag, so the pulse restarts once rather than on every step.
                setter.set(context, min + seekBar.getProgress());
                HomeFragment.startEndPulseEffect(context);
            }
        });
    }
}
