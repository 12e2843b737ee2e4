/*
 * Application subclass that, in onCreate, stores itself, sets up the app configuration and
 * initializer, and creates one Volley request queue shared through static getters.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import support.AppConfig;
import support.AppInitializer;

public class ThemeApp extends Application {

	private static RequestQueue requestQueue;
	public static ThemeApp instance = null;
	public static PackageManager packageManager = null;
	private AppConfig appConfig = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the queue is built, since Volley.newRequestQueue is given instance;
		// getInstance and getRequestQueue return null until onCreate has run.
		instance = this;
		appConfig = new AppConfig();
		appConfig.init(this);
		requestQueue = Volley.newRequestQueue(instance);
		AppInitializer.init(this);
		packageManager = instance.getPackageManager();
	}

	public static ThemeApp getInstance() {
		return instance;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

}
