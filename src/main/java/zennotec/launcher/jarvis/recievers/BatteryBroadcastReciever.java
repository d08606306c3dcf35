/*
 * Keeps the last reported battery level in a shared static field and pushes it to the time/weather
 * widget's wave gauge and percentage label when that widget exists. It also starts or stops the
 * home screen's charging animation from the reported charging status.
 */
package zennotec.launcher.jarvis.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;

public class BatteryBroadcastReciever extends BroadcastReceiver
{
	private static final String BATTERY_LEVEL = "level";
	public static boolean isCharging;
	public static int level;


	private static boolean isAirplaneModeOn(Context context)
	{
		return Settings.System
				.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		level = intent.getIntExtra(BATTERY_LEVEL, 0);
		// A missing status extra yields -1, which is not CHARGING, so such a broadcast stops the
		// charging animation.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		if(TimeWeatherWidget.waveLoadingView != null) {
			TimeWeatherWidget.waveLoadingView.setProgressValue(level);
			TimeWeatherWidget.battery_percent_text.setText(""+ context.getString(R.string.battery_str)+" "+level+"%");

		}

		// Only CHARGING starts the animation; FULL, DISCHARGING, NOT_CHARGING and unknown statuses
		// all call stopCharging.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			HomeFragment.startChargingAnimation();
		}
		else
			HomeFragment.stopCharging();

	}

}
