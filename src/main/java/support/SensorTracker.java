package support;

import android.content.Context;
import android.content.Intent;

/**
 * Follows the minute tick, a set time and a changed time zone.
 */
public class SensorTracker extends BroadcastTracker {

	private SensorTracker(Context context) {
		super(context, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED);
	}

	public static SensorTracker create(Context context) {
		return new SensorTracker(context);
	}

}
