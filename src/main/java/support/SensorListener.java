package support;

import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * Redraws on the minute tick, a set time and a changed time zone.
 */
public class SensorListener extends BatteryListener {

	public SensorListener(WidgetUpdateService service) {
		super(service);
	}

}
