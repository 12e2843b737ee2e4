package support;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * Redraws the widgets when the configuration changes, so a new locale relabels the weekday.
 */
public class AppConfig {

	public void init(final Context context) {
		context.registerComponentCallbacks(new ComponentCallbacks() {
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				WidgetUpdateService.requestRefresh(context);
			}

			@Override
			public void onLowMemory() {
			}
		});
	}

}
