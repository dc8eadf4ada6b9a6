/*
 * Formats durations, dates and times for display and compares two dates by calendar day.
 */
package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {
	/**
	 * A duration in milliseconds as m:ss, or h:mm:ss from one hour on.
	 */
	public static String formatDuration(long duration) {
		// Integer division drops the leftover milliseconds, so 59999 ms shows as 0:59.
		long seconds = duration / 1000;
		if (seconds >= 3600) {
			// Example: 3725000 ms is 3725 s, shown as 1:02:05; minutes use seconds / 60 % 60 so
			// they wrap at 60.
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		// Under an hour the minutes are not wrapped: 65000 ms gives 1:05.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static String formatDate(Context context, Date date, TimeZone timeZone) {
		return format(android.text.format.DateFormat.getDateFormat(context), date, timeZone);
	}

	public static String formatTime(Context context, Date date, TimeZone timeZone) {
		return format(android.text.format.DateFormat.getTimeFormat(context), date, timeZone);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		// Both calendars use the device's default time zone, so the days are compared as seen in
		// that zone.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(DateFormat format, Date date, TimeZone timeZone) {
		// A null zone leaves the format's own zone unchanged.
		if (timeZone != null) format.setTimeZone(timeZone);
		return format.format(date);
	}
}
