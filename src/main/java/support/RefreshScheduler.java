/*
 * Schedules the next widget refresh as an RTC alarm at the start of the next minute; the alarm
 * fires a PendingIntent that starts WidgetUpdateService with the refresh action. One instance is
 * kept per application context. Every call uses the same PendingIntent, so scheduling again
 * replaces the earlier alarm instead of adding one, and cancel removes it.
 */
package support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.theme.early.fall.theme.afternoonteacoffee.WidgetUpdateService;

/**
 * Keeps one inexact, non-wakeup alarm that starts the service's refresh action at the next whole
 * minute.
 */
public class RefreshScheduler {

	private static final long MINUTE = 60 * 1000L;
	private static RefreshScheduler instance;
	private final Context context;
	private final PendingIntent operation;

	private RefreshScheduler(Context context) {
		this.context = context;
		Intent intent = new Intent(
				"app.theme.early.fall.theme.afternoonteacoffee.ACTION_UiPgEQxdRSG");
		intent.setComponent(new ComponentName(context, WidgetUpdateService.class));
		// Request code 0 and one fixed intent give a single PendingIntent, and schedule and cancel
		// both refer to it.
		operation = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Made anew for a new application, as each test on the host has.
	 */
	public static synchronized RefreshScheduler getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity, so a different application context replaces the instance together
		// with its PendingIntent.
		if (instance == null || instance.context != app) {
			instance = new RefreshScheduler(app);
		}
		return instance;
	}

	public void schedule() {
		// Rounds down to the current minute and adds one. At 12:00:42.500 next is 12:01:00.000,
		// and at exactly 12:01:00.000 it is 12:02:00.000, so the wait is more than 0 and at most
		// 60000 ms.
		long next = (System.currentTimeMillis() / MINUTE + 1) * MINUTE;
		// RTC does not wake the device, so a refresh due while asleep waits until the device is
		// awake.
		alarmManager().set(AlarmManager.RTC, next, operation);
	}

	public void cancel() {
		alarmManager().cancel(operation);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

}
