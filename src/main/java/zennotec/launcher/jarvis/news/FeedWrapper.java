package zennotec.launcher.jarvis.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

/**
 * The news layer over the home page: its two halves slide apart to uncover FeederBig. The halves
 * and the layers are static because MainActivity closes the news on Back.
 */
public class FeedWrapper extends Fragment {
    public static RelativeLayout topHaf, bottomHalf, feed_back, feed_lay;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_wrapper, container, false);
        topHaf = view.findViewById(R.id.top_half);
        bottomHalf = view.findViewById(R.id.bottom_half);
        feed_back = view.findViewById(R.id.feed_back);
        feed_lay = view.findViewById(R.id.feed_lay);
        feed_back.setVisibility(View.VISIBLE);
        feed_lay.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, new FeederBig(), "feeder_big").commitAllowingStateLoss();
        int h = getResources().getDisplayMetrics().heightPixels;
        topHaf.animate().translationY(-h / 2f).setDuration(300);
        bottomHalf.animate().translationY(h / 2f).setDuration(300);
        MainActivity.newsShowing = true;
        return view;
    }
}
