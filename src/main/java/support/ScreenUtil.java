package support;

import android.content.res.Resources;

/**
 * Screen measures from the system resources, so they can be read without a context.
 */
public class ScreenUtil {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

}
