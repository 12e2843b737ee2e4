/*
 * Holds one shared set of date and time patterns plus the instant and locale captured by update,
 * and each getter formats that instant with one pattern. Callers set their patterns, call update,
 * then read the getters. The instance is shared, so a caller's patterns stay in place for the next
 * caller unless that caller replaces them.
 */
package support;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the time taken by the latest update with the patterns in force when a getter is
 * called. A pattern never set gives "".
 */
public class TimeFormatter {

	private static final TimeFormatter instance = new TimeFormatter();
	private String hour = "";
	private String minute = "";
	private String month = "";
	private String day = "";
	private String week = "";
	private Date time = new Date();
	private Locale locale = Locale.getDefault();

	public static TimeFormatter getInstance() {
		return instance;
	}

	public void setTimeFormat(String hour, String minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public void setDateFormat(String month, String day, String year) {
		this.month = month;
		this.day = day;
	}

	public void setWeekFormat(String week) {
		this.week = week;
	}

	public void update(Context context) {
		time = new Date();
		// The first locale of the current configuration is used, so month, weekday and AM/PM names
		// follow a locale change, not the default read when the instance was built.
		locale = context.getResources().getConfiguration().getLocales().get(0);
	}

	public String getHour() {
		return format(hour);
	}

	public String getMinute() {
		return format(minute);
	}

	public String getMonth() {
		return format(month);
	}

	public String getDay() {
		return format(day);
	}

	public String getWeek() {
		return format(week);
	}

	public String getAmPm() {
		return format("a");
	}

	private String format(String pattern) {
		// A new SimpleDateFormat is made on each call; an empty pattern returns "" without
		// formatting.
		return pattern.isEmpty() ? "" : new SimpleDateFormat(pattern, locale).format(time);
	}

}
