/*
 * Converts BCD-coded broadcast times and Modified Julian Dates into milliseconds, formats times
 * with a pattern, and supplies a fixed display rectangle. The BCD converters print the value as
 * hex and read the digits back as decimal.
 */
package com.syvorix.common.util;

import android.graphics.Rect;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.TimeZone;

public class PublicTool {
	private final static String TAG = "PublicTool";

	/**
	 * Converts a BCD-coded HHMM time into milliseconds.
	 */
	public static long BCD4TimeToMillSecs(int bcdVal)
	{
		// Printing as hex exposes each BCD nibble as one decimal digit. 0x1234 becomes "1234",
		// giving 12 hours and 34 minutes, which is 754*60000 = 45240000. A nibble above 9 shows a
		// hex letter, so isInteger fails and 0 is returned.
		String sTmp = String.format("%04x", bcdVal);
		if (!isInteger(sTmp)) {
			return 0;
		}
		int hour = Integer.parseInt(sTmp.substring(0, 2));
		int min = Integer.parseInt(sTmp.substring(2, 4));

		return (hour * 60 + min) * 60 * 1000;
	}

	public static long BCD6TimeToMillSecs(int bcdVal)
	{
		// 0x123045 becomes "123045", giving 12, 30 and 45, which is (750*60+45)*1000 = 45045000.
		String sTmp = String.format("%06x", bcdVal);
		if (!isInteger(sTmp)) {
			return 0;
		}
		int hour = Integer.parseInt(sTmp.substring(0, 2));
		int min = Integer.parseInt(sTmp.substring(2, 4));
		int sec = Integer.parseInt(sTmp.substring(4, 6));

		return ((hour * 60 + min) * 60 + sec) * 1000;
	}

	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Converts a Modified Julian Date into milliseconds of that day.
	 */
	public static long MJD2MillSecs(int mjd)
	{
		// mjd 45218 gives Y 82, m 10 and D 6, so k is 0, the year is 1982 and the month is 9.
		int Y = (int) ((mjd - 15078.2) / 365.25);
		int m = (int) ((mjd - 14956.1 - (int) (Y * 365.25)) / 30.6001);
		int D = mjd - 14956 - (int) (Y * 365.25) - (int) (m * 30.6001);

		// An m of 14 or 15 stands for January or February, so the year moves up one and the month
		// down 12.
		int k = ((m == 15) || (m == 14)) ? 1 : 0;
		Y = Y + k + 1900;
		int M = m - 1 - k * 12;

		// Date takes years since 1900 and a zero-based month, and builds local midnight.
		Date date = new Date(Y - 1900, M - 1, D);

		// Adding the raw offset cancels the local-midnight shift, giving the day's start in UTC
		// apart from daylight saving, which getRawOffset leaves out.
		long mills = date.getTime()
				+ TimeZone.getDefault().getRawOffset();

		return mills;		
	}

	public static String UTC2DateString(long utcTime, String dateFormat) {
		// The pattern is applied in the device's default time zone.
		return DateFormat.format(dateFormat, utcTime).toString();
	}

	public static Rect GetDisplayRect( ){
		// A new 1280x720 rectangle is built on each call, so callers may change it freely.
		Rect rect = new Rect(0, 0, 1280,720);
		return rect;
	}

	/**
	 * Y is years since 1900 and M runs 1 to 12; January and February count as months 13 and 14 of
	 * the previous year. For example (82, 9, 6) gives 14956+6+29950+306 = 45218, which
	 * MJD2MillSecs decodes back to the same day.
	 */
	public static int Date2MJD(int Y,int M,int D)
	{
		int L = 0;
		if (M == 1|| M ==2)
			L = 1;

		int mjd = 14956 + D + (int) ((Y - L)* 365.25) + (int)( (M+1 +L*12) * 30.6001);
		return mjd;
	}
}
