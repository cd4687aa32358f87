/*
 * Converts between YYYYMMDD ints and Calendar, and lets Calendar do the day arithmetic so month
 * and year ends roll over; the formatters return an empty text for the 0 date.
 */
package com.dorridor.darp;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date is the int YYYYMMDD, so dates order as ints; 0 means no date.
 */
public class DateUtils {

	public int getActDate() {
		return todate(Calendar.getInstance());
	}

	public int addDays(int date, int days) {
		Calendar c = tocal(date);
		// Calendar carries over month ends: addDays(20260130, 3) gives 20260202, and negative days
		// go back.
		c.add(Calendar.DAY_OF_MONTH, days);
		return todate(c);
	}

	/** Month 1-12. */
	public int cfecha(int year, int month, int day) {
		// Example: cfecha(2026, 1, 5) gives 20260105.
		return year * 10000 + month * 100 + day;
	}

	public int getyear(int date) {
		return date / 10000;
	}

	public int getmonth(int date) {
		// Example: 20260105 / 100 is 202601, and % 100 leaves the month, 1.
		return (date / 100) % 100;
	}

	public int getday(int date) {
		return date % 100;
	}

	public String sfechalocal(int date) {
		if (date == 0) return "";
		return String.format(Locale.US, "%02d/%02d/%04d", getday(date), getmonth(date), getyear(date));
	}

	public String dayweekshort(int date) {
		if (date == 0) return "";
		return tocal(date).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
	}

	private Calendar tocal(int date) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so only the date is carried.
		c.clear();
		// Calendar months run 0-11, hence the -1 here and the +1 in todate.
		c.set(getyear(date), getmonth(date) - 1, getday(date));
		return c;
	}

	private int todate(Calendar c) {
		return cfecha(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

}
