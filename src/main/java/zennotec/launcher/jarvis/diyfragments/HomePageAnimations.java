package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;

/**
 * DIY page "home page animations": the clock ring's loop and the battery wave on the home clock
 * widget, each on or off.
 */
public class HomePageAnimations extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_animations_frag, container, false);
        Context context = requireContext();
        CompoundButton clock = view.findViewById(R.id.switch1);
        CompoundButton battery = view.findViewById(R.id.switch2);
        clock.setTypeface(Constants.getTypeface(context));
        battery.setTypeface(Constants.getTypeface(context));
        clock.setChecked(Constants.isClockAnimOn(context));
        battery.setChecked(Constants.isBatteryAnimOn(context));
        clock.setOnCheckedChangeListener((b, on) -> {
            Constants.setClockAnimOnOff(context, on);
            TimeWeatherWidget.clockLoopAnimationOnOff(context);
        });
        battery.setOnCheckedChangeListener((b, on) -> {
            Constants.setBatteryAnimOnOff(context, on);
            TimeWeatherWidget.waveLoadAnimtionOnOff(context);
        });
        return view;
    }
}
