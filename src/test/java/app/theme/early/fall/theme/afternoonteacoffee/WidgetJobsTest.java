/*
 * Checks the widget app's behavior under Robolectric, with ShadowWidgetHost making provider-wide
 * updates reach placed widgets. Each test places widgets on the shadow widget manager and drives
 * the app through service commands, broadcasts or the providers' static update methods. It then
 * reads the widget views, scheduled alarms, started and stopped services, registered receivers, or
 * the text history of the battery widget's static canvas.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSettings;

import support.ServiceBinder;

/**
 * The app's jobs, with the home screen's part played as HomeScreen plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetJobsTest {

	/**
	 * Suffixes of the service's launch and refresh actions; the tests match them with endsWith
	 * against the full action names.
	 */
	private static final String LAUNCH = "ACTION_WIZovOPYeSx";
	private static final String REFRESH = "ACTION_UiPgEQxdRSG";
	/**
	 * The battery widget's background color, which is also what the icon pixel shows when the
	 * level fits no tier.
	 */
	private static final int BACKGROUND = 0xff4b2e1e;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Test
	public void appStartsAndPicksUpRefreshingOnlyWithAWidgetPlaced() {
		// Robolectric has already created the application before the test runs, so ThemeApp's
		// static state is in place.
		assertSame(app, ThemeApp.getInstance());
		assertNotNull(ThemeApp.getRequestQueue());
		assertNotNull(ThemeApp.packageManager);
		assertNull(alarms.peekNextScheduledAlarm());
		// With a widget placed, running onCreate again must leave a refresh alarm where there was
		// none before.
		host.createWidget(SecondaryWidgetProvider.class, R.layout.widget_main_2);
		((ThemeApp) app).onCreate();
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void firstWidgetLaunchesServiceAndOnlyTheLastRemovedStopsIt() {
		// The command leaves a refresh alarm; disabling while no widget is placed must stop the
		// service and remove that alarm.
		service().startCommand(0, 0);
		disableBatteryWidget();
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertNull(alarms.peekNextScheduledAlarm());
		// Placing the first widget fires onEnabled, which starts the launch action.
		int battery = host.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		assertTrue(nextStartedAction().endsWith(LAUNCH));
		host.createWidget(PrimaryWidgetProvider.class, R.layout.widget_main_1);
		service().startCommand(0, 0);
		// Drawing once gives the battery widget a bitmap to check after its disable.
		BatteryWidgetProvider.updateWidget(app, 50);
		Bitmap bitmap = HomeScreen.bitmap(host, battery);
		disableBatteryWidget();
		// The battery provider's disable recycles its bitmap, but the placed clock widget keeps
		// the service running and the alarm set.
		assertTrue(bitmap.isRecycled());
		assertNull(shadowOf(app).getNextStoppedService());
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void refreshDrawsDateTimeAndLevelIntoEveryBatteryWidget() throws Exception {
		HomeScreen.sendBatteryLevel(app, 60);
		// Two widgets of one provider get one provider-wide update, so both must show the very
		// same bitmap object.
		int first = host.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		int second = host.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		HomeScreen.deliver(app, service());
		assertSame(HomeScreen.bitmap(host, first), HomeScreen.bitmap(host, second));
		assertEquals(BACKGROUND, HomeScreen.bitmap(host, first).getPixel(20, 100));
		String[] texts = drawnTexts();
		// The battery widget draws date, time and level as its last three texts, and each must
		// match the current time and the posted level.
		assertEquals(now("EEE dd MMM"), texts[0]);
		assertEquals(now(DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm"), texts[1]);
		assertEquals("60%", texts[2]);
	}

	@Test
	public void levelPicksTheIconTier() {
		int battery = host.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		// The four tiers 0 to 25, 26 to 50, 51 to 75 and 76 to 100 each give one color at the icon
		// pixel, with both ends of each tier checked; 101 fits no tier and shows the background.
		int[] levels = { 0, 25, 26, 50, 51, 75, 76, 100, 101 };
		int[] colors = { 0xffe02020, 0xffe02020, 0xfff08010, 0xfff08010, 0xfff0d020,
				0xfff0d020, 0xff30c040, 0xff30c040, BACKGROUND };
		for (int i = 0; i < levels.length; i++) {
			BatteryWidgetProvider.updateWidget(app, levels[i]);
			assertEquals("level " + levels[i], colors[i], HomeScreen.bitmap(host, battery).getPixel(95, 30));
		}
	}

	@Test
	public void batteryChangeRedrawsWithTheNewLevel() throws Exception {
		host.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		ServiceController<WidgetUpdateService> service = service();
		// No battery broadcast was posted in this test, so getLevel finds none and the widget
		// shows "0%".
		HomeScreen.deliver(app, service);
		assertEquals("0%", drawnTexts()[2]);
		// A new sticky broadcast reaches the service's battery tracker, which queues a refresh
		// that deliver then runs.
		HomeScreen.sendBatteryLevel(app, 20);
		HomeScreen.deliver(app, service);
		assertEquals("20%", drawnTexts()[2]);
	}

	@Test
	public void systemSettingPicksTwelveOrTwentyFourHours() throws Exception {
		int primary = host.createWidget(PrimaryWidgetProvider.class, R.layout.widget_main_1);
		ShadowSettings.set24HourTimeFormat(true);
		// The battery widget reads the 24-hour setting on every draw.
		BatteryWidgetProvider.updateWidget(app, 50);
		assertEquals(now("HH:mm"), drawnTexts()[1]);
		ShadowSettings.set24HourTimeFormat(false);
		// In 12-hour mode the primary text gains the AM/PM marker after the minutes.
		PrimaryWidgetProvider.updateWidget(app, true);
		assertEquals(now("hh:mm a"), HomeScreen.text(host, primary, R.id.widget_time_1));
	}

	@Test
	public void clockAreaOpensTheClockAppOnlyWhereOneIsInstalled() {
		int primary = host.createWidget(PrimaryWidgetProvider.class, R.layout.widget_main_1);
		PrimaryWidgetProvider.updateWidget(app, true);
		// With no activity resolving the alarms action, no click PendingIntent is set.
		assertFalse(host.getViewFor(primary).findViewById(R.id.widget_clock_1).hasOnClickListeners());
		// Registering an activity for ACTION_SHOW_ALARMS makes WidgetClickIntent return a
		// PendingIntent on the next forced update, and a click then starts that activity.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(AlarmClock.ACTION_SHOW_ALARMS),
				ShadowResolveInfo.newResolveInfo("Clock", "clock", "clock.Alarms"));
		PrimaryWidgetProvider.updateWidget(app, true);
		host.getViewFor(primary).findViewById(R.id.widget_clock_1).performClick();
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS,
				shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void launchActionShowsTheTimeThenRefreshesAll() {
		int primary = host.createWidget(PrimaryWidgetProvider.class, R.layout.widget_main_1);
		// The skipped start comes from onEnabled; the one that runs comes from the widget's update
		// callback, which for this provider is the launch action.
		runSecondStartedCommand();
		assertEquals(now(DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm a"),
				HomeScreen.text(host, primary, R.id.widget_time_1));
		// After the forced primary update the launch action asks for a refresh, which appears as
		// the next started service.
		assertTrue(nextStartedAction().endsWith(REFRESH));
	}

	@Test
	public void secondaryActionShowsTheDate() {
		int secondary = host.createWidget(SecondaryWidgetProvider.class, R.layout.widget_main_2);
		runSecondStartedCommand();
		assertEquals(now("EEEE"), HomeScreen.text(host, secondary, R.id.widget_week_2));
		assertEquals(now("dd MMM"), HomeScreen.text(host, secondary, R.id.widget_date_2));
	}

	@Test
	public void unforcedUpdateSkipsAnUnchangedTime() {
		int primary = host.createWidget(PrimaryWidgetProvider.class, R.layout.widget_main_1);
		PrimaryWidgetProvider.updateWidget(app, true);
		((TextView) host.getViewFor(primary).findViewById(R.id.widget_time_1)).setText("x");
		// Within the same minute the text is unchanged, so the unforced call returns early and "x"
		// stays.
		PrimaryWidgetProvider.updateWidget(app);
		assertEquals("x", HomeScreen.text(host, primary, R.id.widget_time_1));
		PrimaryWidgetProvider.updateWidget(app, true);
		assertFalse("x".equals(HomeScreen.text(host, primary, R.id.widget_time_1)));
	}

	@Test
	public void everyCommandLeavesOneRefreshAtTheNextMinute() {
		ServiceController<WidgetUpdateService> service = service();
		// Two commands must still leave a single alarm, since each schedule reuses the same
		// PendingIntent.
		service.startCommand(0, 0).startCommand(0, 0);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The trigger falls on a whole minute and lies at most one minute ahead.
		assertEquals(0, alarm.getTriggerAtMs() % 60000);
		assertTrue(wait > 0 && wait <= 60000);
		assertTrue(shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(REFRESH));
		shadowOf(app).clearStartedServices();
		// The minute tick reaches a receiver the service registered, and that receiver queues a
		// refresh.
		broadcast(Intent.ACTION_TIME_TICK);
		assertTrue(nextStartedAction().endsWith(REFRESH));
	}

	@Test
	public void screenOffStopsTrackersAndScreenOnRestartsThem() {
		ServiceController<WidgetUpdateService> service = service();
		broadcast(Intent.ACTION_SCREEN_ON);
		// trackers counts the receivers for battery changes and minute ticks, one each while both
		// trackers are running.
		assertEquals(2, trackers());
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(0, trackers());
		shadowOf(app).clearStartedServices();
		// Screen on restarts both trackers and also asks for a redraw.
		broadcast(Intent.ACTION_SCREEN_ON);
		assertEquals(2, trackers());
		assertTrue(nextStartedAction().endsWith(REFRESH));
		service.destroy();
		// Destroying the service must leave no tracker receiver and no screen receiver registered.
		assertEquals(0, trackers() + receivers(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void bindingReturnsTheServiceBinder() {
		assertTrue(service().get().onBind(new Intent()) instanceof ServiceBinder);
	}

	private static ServiceController<WidgetUpdateService> service() {
		return Robolectric.buildService(WidgetUpdateService.class).create();
	}

	/**
	 * Skips the launch action that placing the first widget starts and runs the next one.
	 */
	private void runSecondStartedCommand() {
		shadowOf(app).getNextStartedService();
		service().withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
	}

	private String nextStartedAction() {
		return shadowOf(app).getNextStartedService().getAction();
	}

	private void disableBatteryWidget() {
		// Sends the disable broadcast straight to a new provider, as the host does when the
		// provider's last widget is removed.
		new BatteryWidgetProvider().onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int receivers(String action) {
		return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
	}

	private int trackers() {
		return receivers(Intent.ACTION_BATTERY_CHANGED) + receivers(Intent.ACTION_TIME_TICK);
	}

	/**
	 * The date, time and level texts of the battery widget's latest drawing, in that order.
	 */
	private static String[] drawnTexts() throws ReflectiveOperationException {
		// Reads the provider's private static canvas by reflection, so renaming that field breaks
		// this helper.
		Field field = BatteryWidgetProvider.class.getDeclaredField("canvas");
		field.setAccessible(true);
		ShadowCanvas canvas = shadowOf((Canvas) field.get(null));
		String[] texts = new String[3];
		for (int i = 0; i < 3; i++) {
			// Takes the last three entries of the canvas's text history, oldest first.
			texts[i] = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 3 + i).text;
		}
		return texts;
	}

	private static String now(String pattern) {
		// Expected texts use English names, so the checks rely on the widgets formatting with a
		// locale that gives the same names.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
	}

}
