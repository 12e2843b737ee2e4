/*
 * Runs the app under Robolectric as a home screen would. It posts a sticky battery level, places
 * one widget of each provider, starts the update service and feeds it every intent the app starts.
 * It then writes the battery widget's bitmap to a PNG and prints the clock and date texts.
 * WidgetJobsTest reuses its static helpers.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the home screen for the app. mvn -B test -Dtest=HomeScreen -Dlevel=60
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The level comes from the system property "level" and defaults to 60; it is posted before
		// the service runs so the first drawing reads it.
		sendBatteryLevel(app, Integer.getInteger("level", 60));
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int primary = host.createWidget(PrimaryWidgetProvider.class, R.layout.widget_main_1);
		int secondary = host.createWidget(SecondaryWidgetProvider.class, R.layout.widget_main_2);
		int battery = host.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		// Placing widgets only queues service starts; deliver then runs them in order on this
		// created service.
		deliver(app, Robolectric.buildService(WidgetUpdateService.class).create());
		try (FileOutputStream out = new FileOutputStream("target/battery-widget.png")) {
			bitmap(host, battery).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Battery widget: target/battery-widget.png");
		System.out.println("Primary widget: " + text(host, primary, R.id.widget_time_1));
		System.out.println("Secondary widget: " + text(host, secondary, R.id.widget_week_2) + ", "
				+ text(host, secondary, R.id.widget_date_2));
	}

	/**
	 * The broadcast is sticky, so BatteryTracker.getLevel can read it later with a null receiver;
	 * a scale of 100 makes the level a percent directly, e.g. 60 gives 60 * 100 / 100 = 60.
	 */
	static void sendBatteryLevel(Application app, int level) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/**
	 * Hands every intent the app started, and those started meanwhile, to the running service.
	 */
	static void deliver(Application app, ServiceController<WidgetUpdateService> service) {
		// Idling first runs posted work that may itself start services.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// A command can start more services, such as a launch that leads to a refresh, so the
			// loop idles and checks again until the queue is empty.
			service.withIntent(intent).startCommand(0, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Bitmap bitmap(ShadowAppWidgetManager host, int id) {
		ImageView image = host.getViewFor(id).findViewById(R.id.widget_3);
		// The cast requires the battery image to hold a BitmapDrawable.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	static String text(ShadowAppWidgetManager host, int id, int viewId) {
		return ((TextView) host.getViewFor(id).findViewById(viewId)).getText().toString();
	}

}
