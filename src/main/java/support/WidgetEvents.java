/*
 * Holds the enable and disable handling shared by all three widget providers. Enabling starts the
 * service's launch update. Disabling cancels the refresh alarm and stops the service only when
 * hasWidgets finds no placed widget of any provider, so removing the last battery widget while a
 * clock widget remains keeps both running.
 */
package support;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import app.theme.early.fall.theme.afternoonteacoffee.BatteryWidgetProvider;
import app.theme.early.fall.theme.afternoonteacoffee.PrimaryWidgetProvider;
import app.theme.early.fall.theme.afternoonteacoffee.SecondaryWidgetProvider;
import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * What the widget providers do when the first of their widgets is placed or the last removed.
 */
public class WidgetEvents {

	public static void onEnabled(Context context) {
		WidgetUpdateService.launchUpdate(context);
	}

	public static void onDisabled(Context context) {
		// A provider's disable only means its own last widget is gone, so all three providers are
		// checked before anything stops.
		if (!hasWidgets(context)) {
			RefreshScheduler.getInstance(context).cancel();
			WidgetUpdateService.stopUpdateService(context);
		}
	}

	static boolean hasWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Returns on the first provider that has a placed widget, and returns false only when none
		// of the three has any.
		for (Class<?> provider : new Class<?>[] { PrimaryWidgetProvider.class,
				SecondaryWidgetProvider.class, BatteryWidgetProvider.class }) {
			if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) {
				return true;
			}
		}
		return false;
	}

}
