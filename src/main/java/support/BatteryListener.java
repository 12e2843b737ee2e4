package support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * Asks the service for a refresh on every broadcast it receives, such as a battery change.
 */
public class BatteryListener extends BroadcastReceiver {

	protected final WidgetUpdateService service;

	public BatteryListener(WidgetUpdateService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WidgetUpdateService.requestRefresh(service);
	}

}
