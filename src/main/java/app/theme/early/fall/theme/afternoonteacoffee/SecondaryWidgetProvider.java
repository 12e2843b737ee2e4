/*
 * Draws the date widget: the weekday goes in one text view and "day month" in another, both read
 * from the shared TimeFormatter. The system's update callback goes through
 * WidgetUpdateService.updateSecondary, and enabling and disabling go to WidgetEvents as for the
 * other providers.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import support.TimeFormatter;
import support.WidgetEvents;

/**
 * Date widget: the weekday above "day month".
 */
public class SecondaryWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		WidgetUpdateService.updateSecondary(context);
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
		TimeFormatter formatter = TimeFormatter.getInstance();
		// The patterns must be set before update and the getters, because another caller of the
		// shared formatter may have left different ones in place.
		formatter.setDateFormat("MMM", "dd", "yyyy");
		formatter.setWeekFormat("EEEE");
		formatter.update(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_2);
		remoteViews.setTextViewText(R.id.widget_week_2, formatter.getWeek());
		// Day comes before month here whatever order the patterns were set in, so with "dd" and
		// "MMM" the text is a two-digit day, a space, then the abbreviated month.
		remoteViews.setTextViewText(R.id.widget_date_2,
				formatter.getDay() + " " + formatter.getMonth());
		AppWidgetManager.getInstance(context).updateAppWidget(
				new ComponentName(context, SecondaryWidgetProvider.class), remoteViews);
	}

}
