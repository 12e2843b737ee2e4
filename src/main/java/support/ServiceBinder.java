package support;

import android.os.Binder;

/**
 * What binding WidgetUpdateService returns.
 */
public class ServiceBinder extends Binder {
}
