/*
 * Lets the user pick which widget the home pager opens on, with button 1 for index 0 and button 2
 * for index 1, matching the pager order in HomeViewPagerFragment. The button for the saved choice
 * is drawn at full opacity and the other is dimmed.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * DIY page "choose widget": which home widget the top of the home page opens on, the clock and
 * weather widget or the Jarvis widget.
 */
public class ChooseWidgetFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_widgets, container, false);
        Context context = requireContext();
        View[] choices = {view.findViewById(R.id.button_1), view.findViewById(R.id.button_2)};
        TextView[] labels = {view.findViewById(R.id.button_1_txt), view.findViewById(R.id.button_2_txt)};
        for (int i = 0; i < choices.length; i++) {
            // The lambda cannot capture the changing loop variable, so each pass keeps its own
            // effectively final copy of the index.
            int which = i;
            labels[i].setTypeface(Constants.getTypeface(context));
            choices[i].setAlpha(Constants.getHomeWidget(context) == i ? 1f : 0.5f);
            choices[i].setOnClickListener(v -> {
                Constants.setHomeWidget(context, which);
                // The alphas are reset here, after saving, because the stored choice is only read
                // again when the view is recreated.
                for (int j = 0; j < choices.length; j++) choices[j].setAlpha(j == which ? 1f : 0.5f);
                // This runs after the new index is saved, so anything it triggers reads the new
                // choice.
                MyBroadcast.loadHomeIcon(context);
            });
        }
        return view;
    }
}
