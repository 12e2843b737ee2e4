package support;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Follows ACTION_BATTERY_CHANGED and reads the level from its sticky broadcast.
 */
public class BatteryTracker extends BroadcastTracker {

	private BatteryTracker(Context context) {
		super(context, Intent.ACTION_BATTERY_CHANGED);
	}

	public static BatteryTracker create(Context context) {
		return new BatteryTracker(context);
	}

	/**
	 * In percent; 0 before any battery broadcast.
	 */
	public int getLevel() {
		Intent status = context.registerReceiver(null, filter);
		if (status == null) {
			return 0;
		}
		int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
	}

}
