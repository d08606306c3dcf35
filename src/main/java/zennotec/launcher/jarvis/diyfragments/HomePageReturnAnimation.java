/*
 * Maps the saved return-animation index onto a radio group: index i is button CHOICES[i], so 0
 * means no animation. The saved index is checked first, and every later check stores the new
 * index.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "home page return animation": none or one of the five animations HomeFragment plays
 * when the user comes back to home.
 */
public class HomePageReturnAnimation extends Fragment {
    /**
     * The order is the stored value, so reordering these ids changes what saved indexes mean.
     */
    private static final int[] CHOICES = {R.id.radio_no_anim, R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_return_animations_frag, container, false);
        Context context = requireContext();
        RadioGroup group = view.findViewById(R.id.rd_grp);
        int current = Constants.whichReturnAnimation(context);
        // An out-of-range index leaves no button checked instead of throwing.
        if (current >= 0 && current < CHOICES.length) group.check(CHOICES[current]);
        // The listener is attached after the initial check, so restoring the saved choice does not
        // store it again.
        group.setOnCheckedChangeListener((g, id) -> {
            for (int i = 0; i < CHOICES.length; i++) {
                if (CHOICES[i] == id) Constants.setReturnAnimation(context, i);
            }
        });
        return view;
    }
}
