package support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers its listener for a fixed set of broadcast actions while started. Starting it again
 * restarts it without registering twice.
 */
public class BroadcastTracker {

	protected final Context context;
	protected final IntentFilter filter = new IntentFilter();
	private BroadcastReceiver listener;
	private boolean started = false;

	BroadcastTracker(Context context, String... actions) {
		this.context = context;
		for (String action : actions) {
			filter.addAction(action);
		}
	}

	public void setListener(BroadcastReceiver listener) {
		this.listener = listener;
	}

	public void start() {
		stop();
		context.registerReceiver(listener, filter);
		started = true;
	}

	public void stop() {
		if (started) {
			context.unregisterReceiver(listener);
			started = false;
		}
	}

}
