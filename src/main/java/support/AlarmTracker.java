/*
 * Tracks the screen-off and screen-on broadcasts; the listener set on it decides what each one
 * does.
 */
package support;

import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen going off and on.
 */
public class AlarmTracker extends BroadcastTracker {

	/**
	 * Private, so instances come only from create.
	 */
	private AlarmTracker(Context context) {
		super(context, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON);
	}

	public static AlarmTracker create(Context context) {
		return new AlarmTracker(context);
	}

}
