package support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import app.theme.early.fall.theme.afternoonteacoffee.ThemeApp;

/**
 * The click that opens the clock app from a widget's clock area.
 */
public class WidgetClickIntent {

	/**
	 * Null when no installed app shows the alarms.
	 */
	public static PendingIntent create(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		if (intent.resolveActivity(ThemeApp.packageManager) == null) {
			return null;
		}
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

}
