/*
 * Fills jarvis_linear_layout with one image per reactor drawable; a click stores that resource
 * through Constants and redraws the home icon at the saved size. The seek bar maps progress 0 to
 * 35 onto sizes MIN_SIZE to 50, storing and redrawing on every step.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "Jarvis reactor": picks the centre icon of the home circle and its size (percent of
 * the screen width); the home icon changes at once.
 */
public class JarvisSelectFragmemt extends Fragment {
    private static final int[] REACTORS = {R.drawable.arc_reactor_jarvis, R.drawable.arc_reactor_2, R.drawable.arc_reactor_3,
            R.drawable.arc_reactor_4, R.drawable.arc_reactor_5, R.drawable.arc_reactor_6, R.drawable.arc_reactor_7};
    private static final int MIN_SIZE = 15;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jarvis_select_frag, container, false);
        Context context = requireContext();
        // Images scale with screen width: at 1080 px each is 1080 * 14 / 100 = 151 px square with
        // 1080 / 50 = 21 px margins on every side.
        int w = getResources().getDisplayMetrics().widthPixels;
        LinearLayout reactors = view.findViewById(R.id.jarvis_linear_layout);
        for (int res : REACTORS) {
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
            params.setMargins(w / 50, w / 50, w / 50, w / 50);
            image.setLayoutParams(params);
            image.setImageResource(res);
            image.setOnClickListener(v -> {
                // res is captured per loop pass, so each image stores its own drawable.
                Constants.setJarvisIconRes(context, res);
                HomeFragment.setJarvisIcon(context, false, Constants.getJarvisSize(context));
            });
            reactors.addView(image);
        }
        TextView sizeText = view.findViewById(R.id.size_text);
        sizeText.setTypeface(Constants.getTypeface(context));
        SeekBar size = view.findViewById(R.id.seek1);
        size.setMax(35);
        // The progress is set before the listener is attached, so it saves nothing; a saved size
        // under MIN_SIZE gives negative progress, which the bar clamps to 0.
        size.setProgress(Constants.getJarvisSize(context) - MIN_SIZE);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves and redraws on every step of a drag: progress 10 stores and shows size 25.
                Constants.setJarvisSize(context, MIN_SIZE + progress);
                HomeFragment.setJarvisIcon(context, false, MIN_SIZE + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
