package support;

import android.content.Context;
import android.content.Intent;

import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * Stops the battery and time trackers while the screen is off; on screen on it restarts them and
 * redraws.
 */
public class AlarmListener extends BatteryListener {

	public AlarmListener(WidgetUpdateService service) {
		super(service);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			WidgetUpdateService.stopTrackers(service);
		} else {
			WidgetUpdateService.startTrackers(service);
			super.onReceive(context, intent);
		}
	}

}
