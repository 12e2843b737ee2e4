/*
 * Renders a home-screen widget as one bitmap: a background image, the date, a time string turned
 * on its side, the battery percentage and a battery icon picked by level. updateWidget is the
 * entry point: buildViews sets the time and date formats and stores the level, renderBitmap clears
 * and reuses one static bitmap and canvas, drawDateAndTime draws the background and texts and then
 * calls drawBattery, and pushRemoteViews sends the result to every instance of this provider. The
 * bitmap, canvas, level and click intent are static and shared by all calls, so these steps must
 * run in that order; onDisabled frees the bitmap.
 */
package app.theme.early.fall.theme.afternoonteacoffee;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

import support.ScreenUtil;
import support.TimeFormatter;
import support.TypefaceCache;
import support.WidgetClickIntent;
import support.WidgetEvents;

public class BatteryWidgetProvider extends AppWidgetProvider {

	/**
	 * Set once the click intent has been requested, even if create returned null, so a null result
	 * is not retried while the process lives.
	 */
	private static boolean clickIntentInitialized = false;
	private static PendingIntent pendingClickIntent;

	/**
	 * Drawing target reused across updates; renderBitmap creates it lazily and releaseBitmaps
	 * recycles it.
	 */
	private static Bitmap canvasBitmap;
	private static Canvas canvas;
	/**
	 * Written by configureFormats on each build and read by drawBattery, so the icon and text
	 * reflect the level of the current updateWidget call.
	 */
	public static int batteryLevel;
	/**
	 * Base widget size in pixels, larger when the screen is wider than 1000 px.
	 */
	private static final float widgetWidth = ScreenUtil.getScreenWidth() > 1000 ? 780
			: 650;
	private static final float widgetHeight = ScreenUtil.getScreenWidth() > 1000 ? 480
			: 400;
	private static final float aspectRatio = widgetHeight / widgetWidth;
	private static final float scale = widgetWidth / 1080F;
	/**
	 * Content size is the screen width scaled by widgetWidth/1080, capped at widgetWidth, with the
	 * height kept at the base ratio. For a 720 px screen: 650 by 400, scale about 0.602, width
	 * min(433, 650) = 433, height (int)(433 * 0.615) = 266.
	 */
	private static final int bitmapWidth = Math.min(
			(int) (ScreenUtil.getScreenWidth() * scale),
			(int) widgetWidth);
	private static final int bitmapHeight = (int) (bitmapWidth * aspectRatio);
	/**
	 * Margin added on each side, so the canvas is bitmapWidth + 2 * padding wide.
	 */
	private static final int padding = ScreenUtil.dpToPx(8.0F);
	private static boolean is12HourFormat = false;
	private static String[] weekdayNames = { "Sun", "Mon", "Tue", "Wed",
			"Thu", "Fri", "Sat" };

	enum LoadState {
		UNKOWN, LOADDING, SUCESSED, FAILED
	}

	private static LoadState loadState = LoadState.UNKOWN;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Rendering happens in the service, which reads the current battery level before calling
		// updateWidget.
		WidgetUpdateService.requestRefresh(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
	}

	@Override
	public void onEnabled(Context context) {
		WidgetEvents.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Recycling the shared bitmap when the last widget is removed frees its memory; the next
		// render creates a new one.
		releaseBitmaps();
		WidgetEvents.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	/**
	 * level is drawn as the battery percentage and picks the level icon.
	 */
	public static void updateWidget(final Context context, int level) {
		RemoteViews remoteViews = buildViews(context, level);
		pushRemoteViews(context, remoteViews);
	}

	/**
	 * The canvas is dropped together with the bitmap so renderBitmap does not wrap a recycled
	 * bitmap; both are rebuilt on the next render.
	 */
	private static void releaseBitmaps() {
		if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
		if (canvas != null) {
			canvas = null;
		}
	}

	private static RemoteViews buildViews(Context context, int level) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_3);
		// Must run before renderBitmap: it stores the level that drawBattery reads and sets the
		// formats the drawing code reads back from TimeFormatter.
		configureFormats(context, level);
		Bitmap bitmap = renderBitmap(context);
		remoteViews.setImageViewBitmap(R.id.widget_3, bitmap);
		if (!clickIntentInitialized) {
			pendingClickIntent = WidgetClickIntent.create(context);
			clickIntentInitialized = true;
		}
		// Clicks are routed to the clock view only when an intent exists.
		if (pendingClickIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.widget_clock_3,
					pendingClickIntent);
		}
		return remoteViews;
	}

	private static void configureFormats(Context context, int level) {
		// Follows the system 12/24-hour setting on each update, so a change takes effect at the
		// next refresh.
		if (DateFormat.is24HourFormat(context)) {
			TimeFormatter.getInstance().setTimeFormat("HH",
					"mm");
			is12HourFormat = false;
		} else {
			TimeFormatter.getInstance().setTimeFormat("hh",
					"mm");
			is12HourFormat = true;
		}

		batteryLevel = level;

		TimeFormatter.getInstance().setDateFormat("MMM",
				"dd", "yyyy");
		TimeFormatter.getInstance().update(context);
		TimeFormatter.getInstance().setWeekFormat(
				"EEEE");

	}

	private static Bitmap renderBitmap(Context context) {
		if (canvasBitmap == null) {
			canvasBitmap = Bitmap.createBitmap(
					(bitmapWidth + padding * 2),
					(bitmapHeight + padding * 2), Bitmap.Config.ARGB_8888);
		}
		if (canvas == null) {
			canvas = new Canvas(canvasBitmap);
		}
		// The reused bitmap is wiped to transparent each time, so nothing from the previous update
		// shows through.
		canvasBitmap.eraseColor(Color.TRANSPARENT);
		drawDateAndTime(context);
		return canvasBitmap;
	}

	private static void drawDateAndTime(Context context) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The background is decoded on every update and copied with a scale of 1, so it keeps its
		// decoded size and is not fitted to bitmapWidth.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_bg_3);
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);
		Bitmap resizebitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		int canvasWidth = resizebitmap.getWidth();
		int canvasHeight = resizebitmap.getHeight();
		// Centers the background inside the padded canvas; e.g. bitmapWidth 433 and a 400 px
		// background give startX = padding + 16. A background larger than the bitmap extends into
		// the padding and is cut off where it leaves the canvas.
		int startX = padding + (bitmapWidth - canvasWidth) / 2;
		int startY = padding + (bitmapHeight - canvasHeight) / 2;
		canvas.drawBitmap(resizebitmap, startX, startY, paint);
		String startTimeHour = TimeFormatter.getInstance()
				.getHour();
		String startTimeMin = TimeFormatter.getInstance().getMinute();
		String startTimeMonth = TimeFormatter.getInstance()
				.getMonth();
		String startTimeDay = TimeFormatter.getInstance().getDay();
		String startTimeWeek = TimeFormatter.getInstance().getWeek();
		TimeFormatter.getInstance().getAmPm();
		String weekStr = "";
		Rect boundRect = new Rect();
		Field field = null;
		// The weekday label is a string resource named "m" + weekday
		try {
			// If no matching field exists, the exception is logged and weekStr stays empty, so the
			// date still draws, starting with a space.
			int id = 0;
			field = R.string.class
					.getField("m" + startTimeWeek);
			id = (Integer) field.get(null);
			weekStr = context.getResources().getString(id);
		} catch (java.lang.NoSuchFieldException nsfe) {
			nsfe.printStackTrace();
		} catch (java.lang.IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (java.lang.IllegalArgumentException iare) {
			iare.printStackTrace();
		}
		// The date is drawn only when the week, day and month strings are all non-empty; the
		// looked-up weekday label itself may be empty.
		if (!TextUtils.isEmpty(startTimeWeek)
				&& !TextUtils.isEmpty(startTimeDay)
				&& !TextUtils.isEmpty(startTimeMonth)) {
			String startTimeDate = weekStr + " " + startTimeDay + " "
					+ startTimeMonth;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.date_font_size_3));
			paint.setColor(context.getResources().getColor(
					R.color.min_font_color));
			paint.getTextBounds(startTimeDate, 0, startTimeDate.length(),
					boundRect);
			// Anchors are fractions of the background size; drawText takes a baseline, so adding
			// the text height puts the top of the text near 75% down.
			int x = startX
					+ (int) ((canvasWidth * 30 / 100F));
			int y = startY
					+ (int) (canvasHeight * 75 / 100F) + boundRect.height();
			canvas.drawText(startTimeDate, x, y, paint);
		}

		if (!TextUtils.isEmpty(startTimeHour)
				&& !TextUtils.isEmpty(startTimeMin)) {
			String time = startTimeHour + ":" + startTimeMin;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.time_font_size_3));
			paint.setColor(context.getResources().getColor(
					R.color.hour_font_color));
			paint.getTextBounds(time, 0, time.length(), boundRect);
			int x = startX + (int) ((canvasWidth * 15 / 100F));
			int y = startY
					+ (int) (canvasHeight * 80 / 100F) + boundRect.height();
			// Rotating by -90 degrees about the anchor makes the time read bottom to top, anchored
			// 15% across and 80% down plus its height.
			drawRotatedText(canvas, time, x, y, paint, -90F);
		}
		// Battery drawing comes last on the same shared canvas, which drawRotatedText has already
		// turned back to unrotated.
		drawBattery(context);
	}
	

	/**
	 * Draws onto the static canvas, so renderBitmap must have created it first. The background is
	 * decoded again only for its size, so the offsets match drawDateAndTime.
	 */
	public static void drawBattery(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_bg_3);
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);
		Bitmap resizebitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	
		Bitmap battery25 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_25);
		Bitmap battery50 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_50);
		Bitmap battery75 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.baterry_75);
		Bitmap battery100 = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.baterry_100);
	
		Bitmap battery25_sm = Bitmap.createBitmap(battery25, 0, 0, battery25.getWidth(),
				battery25.getHeight(), matrix, true);
		Bitmap battery50_sm = Bitmap.createBitmap(battery50, 0, 0, battery50.getWidth(),
				battery50.getHeight(), matrix, true);
		Bitmap battery75_sm = Bitmap.createBitmap(battery75, 0, 0, battery75.getWidth(),
				battery75.getHeight(), matrix, true);
		Bitmap battery100_sm = Bitmap.createBitmap(battery100, 0, 0, battery100.getWidth(),
				battery100.getHeight(), matrix, true);
	
		int canvasWidth = resizebitmap.getWidth();
		int canvasHeight = resizebitmap.getHeight();
		int startX = padding + (bitmapWidth - canvasWidth) / 2;
		int startY = padding + (bitmapHeight - canvasHeight) / 2;
	
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
		String levelText = batteryLevel + "%";
	
		Rect boundRect = new Rect();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(TypefaceCache.get(
				context,
				context.getResources().getString(
						R.string.battery_font_type_3)));
		paint.setColor(context.getResources().getColor(R.color.min_font_color));
		paint.setTextSize(context.getResources().getDimension(
				R.dimen.battery_size_3));
		paint.getTextBounds(levelText, 0, levelText.length(),
				boundRect);
		// The percentage sits 3% across and, by its baseline, 15% down plus its height.
		int x = startX + (int) ((canvasWidth * 3 / 100F));
		int y = startY + (int) (canvasHeight * 15 / 100F) + boundRect.height();
		canvas.drawText(levelText, x, y, paint);
		// The icon is chosen by range: up to 25, 26 to 50, 51 to 75, 76 to 100; e.g. a level of 60
		// draws baterry_75. Any level at or below 25, negatives included, uses the 25 icon, and a
		// level above 100 draws none.
		if (batteryLevel <= 25) {
			canvas.drawBitmap(battery25_sm, startX + canvasWidth * 40 / 100F,
					startY + (int) ((canvasHeight * 15 / 100F)), paint);
		}
	
		if (batteryLevel > 25 && batteryLevel <= 50) {
			canvas.drawBitmap(battery50_sm, startX + canvasWidth * 40 / 100F,
					startY + (int) ((canvasHeight * 15 / 100F)), paint);
	
		}
		if (batteryLevel > 50 && batteryLevel <= 75) {
			canvas.drawBitmap(battery75_sm, startX + canvasWidth * 40 / 100F,
					startY + (int) ((canvasHeight * 15 / 100F)), paint);
	
		}
		if (batteryLevel > 75 && batteryLevel <= 100) {
			canvas.drawBitmap(battery100_sm, startX + canvasWidth * 40 / 100F,
					startY + (int) ((canvasHeight * 15 / 100F)), paint);
	
		}
	}

	/**
	 * Updating by ComponentName gives every placed instance of this provider the same views.
	 */
	private static void pushRemoteViews(Context context,
			RemoteViews remoteViews) {
		ComponentName componentName = new ComponentName(context,
				BatteryWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(componentName, remoteViews);
	}

	/**
	 * Rotates about (x, y), draws, then rotates back by the same angle, leaving the shared canvas
	 * matrix as it was for later drawing; an angle of 0 skips both rotations.
	 */
	static void drawRotatedText(Canvas canvas, String text, float x, float y,
			Paint paint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

}
