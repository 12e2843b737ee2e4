/*
 * Long-running service that owns the sensor, battery and alarm trackers and redraws the widgets on
 * request. Static helpers send an explicit intent carrying one of three actions; onStartCommand
 * dispatches on it to refresh the primary widget and run the launch helper, the secondary widget
 * alone, or all three widgets with the latest battery level. Trackers start in onCreate and stop
 * in onDestroy, and every command ends by scheduling the next refresh.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import support.AlarmListener;
import support.AlarmTracker;
import support.AppInitializer;
import support.BatteryListener;
import support.BatteryTracker;
import support.LaunchHelper;
import support.RefreshScheduler;
import support.SensorListener;
import support.SensorTracker;
import support.ServiceBinder;

public class WidgetUpdateService extends Service {

	/**
	 * Last battery level read from batteryTracker. It stays 0 until the tracker exists, so an
	 * early refresh shows 0%.
	 */
	private int batteryLevel = 0;

	private BatteryTracker batteryTracker;
	private SensorTracker sensorTracker;
	private AlarmTracker alarmTracker;
	private ServiceBinder binder = new ServiceBinder();

	/**
	 * Static wrappers let outside code stop or restart the sensor and battery trackers on a given
	 * instance; the alarm tracker is left running.
	 */
	public static void stopTrackers(WidgetUpdateService svc) {
		svc.releaseTrackers();
	}

	public static void startTrackers(WidgetUpdateService svc) {
		svc.setupTrackers();
	}

	/**
	 * Each starter sends an explicit intent to this service; startService runs onCreate only on
	 * the first start and onStartCommand on every call. A null context is ignored.
	 */
	public static void launchUpdate(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(
					"app.theme.early.fall.theme.afternoonteacoffee.ACTION_WIZovOPYeSx");
			intent.setComponent(new ComponentName(ctx, WidgetUpdateService.class));
			ctx.startService(intent);
		}
	}

	public static void requestRefresh(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(
					"app.theme.early.fall.theme.afternoonteacoffee.ACTION_UiPgEQxdRSG");
			intent.setComponent(new ComponentName(ctx, WidgetUpdateService.class));
			ctx.startService(intent);
		}
	}

	public static void updateSecondary(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(
					"app.theme.early.fall.theme.afternoonteacoffee.ACTION_TlUDpATWQAb");
			intent.setComponent(new ComponentName(ctx, WidgetUpdateService.class));
			ctx.startService(intent);
		}
	}

	/**
	 * Stopping leads to onDestroy, which releases all trackers.
	 */
	public static void stopUpdateService(Context context) {
		if (context != null) {
			context.stopService(new Intent(context, WidgetUpdateService.class));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setupTrackers();
		alarmTracker = AlarmTracker.create(this);
		alarmTracker.setListener(new AlarmListener(this));
		alarmTracker.start();


		AppInitializer.init(this);
	}

	/**
	 * Trackers are created only if missing, but start is called on every call, including on
	 * trackers already running.
	 */
	private void setupTrackers() {

		if (sensorTracker == null) {
			sensorTracker = SensorTracker.create(this);
			sensorTracker.setListener(new SensorListener(this));
		}
		sensorTracker.start();
		if (batteryTracker == null) {
			batteryTracker = BatteryTracker.create(getApplication());
			batteryTracker.setListener(new BatteryListener(this));
		}
		batteryTracker.start();
	}

	/**
	 * Nulling the trackers lets a later setupTrackers create fresh ones.
	 */
	private void releaseTrackers() {
		if (sensorTracker != null) {
			sensorTracker.stop();
			sensorTracker = null;
		}
		if (batteryTracker != null) {
			batteryTracker.stop();
			batteryTracker = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		// A null intent, as after a sticky restart, matches no action; like an unknown action, it
		// only reschedules.
		if (intent != null) {
			action = intent.getAction();
		}
		if ("app.theme.early.fall.theme.afternoonteacoffee.ACTION_WIZovOPYeSx"
				.equals(action)) {
			PrimaryWidgetProvider.updateWidget(this, true);
			LaunchHelper.onLaunch(this);
		} else if ("app.theme.early.fall.theme.afternoonteacoffee.ACTION_TlUDpATWQAb"
				.equals(action)) {
			SecondaryWidgetProvider.updateWidget(this);
		} else if ("app.theme.early.fall.theme.afternoonteacoffee.ACTION_UiPgEQxdRSG"
				.equals(action)) {
			// Without a tracker, the previous value is kept, starting from 0.
			if (batteryTracker != null) {
				batteryLevel = batteryTracker.getLevel();
			}

			SecondaryWidgetProvider.updateWidget(this);
			PrimaryWidgetProvider.updateWidget(this);
			BatteryWidgetProvider.updateWidget(this, batteryLevel);
		}

		// Runs after any action or none, so refreshes keep being scheduled.
		RefreshScheduler.getInstance(getApplicationContext()).schedule();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseTrackers();
		if (alarmTracker != null) {
			alarmTracker.stop();
			alarmTracker = null;
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

}
