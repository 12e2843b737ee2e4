package support;

import android.content.Context;

/**
 * Picks up the refreshing again after the process restarts.
 */
public class AppInitializer {

	public static void init(Context context) {
		if (WidgetEvents.hasWidgets(context)) {
			RefreshScheduler.getInstance(context).schedule();
		}
	}

}
