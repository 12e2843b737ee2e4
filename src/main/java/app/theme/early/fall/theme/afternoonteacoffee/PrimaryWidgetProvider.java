/*
 * Draws the clock widget's text and click target. The system's update callback only hands off to
 * WidgetUpdateService.launchUpdate, while updateWidget does the drawing. It formats the time with
 * the shared TimeFormatter, compares the result with the last pushed text held in a static field,
 * and pushes one RemoteViews to every placed widget of this provider. Enabling and disabling go to
 * WidgetEvents, which starts the service, or stops it once no widget of any provider is left.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import support.TimeFormatter;
import support.WidgetClickIntent;
import support.WidgetEvents;

/**
 * Clock widget: hour and minute, with AM/PM in 12-hour mode. Its whole area opens the clock app.
 */
public class PrimaryWidgetProvider extends AppWidgetProvider {

	/**
	 * The latest pushed text; an unforced update skips a push of the same text.
	 */
	private static String shownTime;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		WidgetUpdateService.launchUpdate(context);
	}

	@Override
	public void onEnabled(Context context) {
		WidgetEvents.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		WidgetEvents.onDisabled(context);
	}

	public static void updateWidget(Context context) {
		updateWidget(context, false);
	}

	public static void updateWidget(Context context, boolean force) {
		boolean is24Hour = DateFormat.is24HourFormat(context);
		TimeFormatter formatter = TimeFormatter.getInstance();
		// The formatter is shared, so its patterns are set again on every call; "hh" gives 01 to
		// 12 and "HH" gives 00 to 23.
		formatter.setTimeFormat(is24Hour ? "HH" : "hh", "mm");
		formatter.update(context);
		String time = formatter.getHour() + ":" + formatter.getMinute();
		if (!is24Hour) {
			time += " " + formatter.getAmPm();
		}
		// Example: at 9:05 in 12-hour mode the text is "09:05 AM", and a second unforced call in
		// the same minute builds the same text and returns without pushing. shownTime is static,
		// so it belongs to the process and starts out null after a restart.
		if (!force && time.equals(shownTime)) {
			return;
		}
		shownTime = time;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_1);
		remoteViews.setTextViewText(R.id.widget_time_1, time);
		// When no app shows alarms the click is left unset, so the clock area does nothing when
		// tapped.
		PendingIntent clickIntent = WidgetClickIntent.create(context);
		if (clickIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.widget_clock_1, clickIntent);
		}
		// Updating by ComponentName reaches every widget of this provider at once, so no widget
		// ids are needed.
		AppWidgetManager.getInstance(context).updateAppWidget(
				new ComponentName(context, PrimaryWidgetProvider.class), remoteViews);
	}

}
