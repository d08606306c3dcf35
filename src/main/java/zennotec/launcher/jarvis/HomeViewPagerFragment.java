package zennotec.launcher.jarvis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.jarvis.jarviswidgets.JarvisHomeWidget;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;

/**
 * The top of the home page: a pager of the two home widgets, the clock and weather widget and
 * the Jarvis widget, opening on the one chosen in DIY mode (Constants.getHomeWidget).
 */
public class HomeViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_view_pager_fragment, container, false);
        ViewPager pager = view.findViewById(R.id.view_pager);
        Fragment[] widgets = {new TimeWeatherWidget(), new JarvisHomeWidget()};
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return widgets[position];
            }

            @Override
            public int getCount() {
                return widgets.length;
            }
        });
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(Constants.getHomeWidget(requireContext()), false);
        return view;
    }
}
