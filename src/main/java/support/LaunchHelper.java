package support;

import android.content.Context;

import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * Runs after the launch action's forced update of the Primary widget.
 */
public class LaunchHelper {

	public static void onLaunch(Context context) {
		WidgetUpdateService.requestRefresh(context);
	}

}
