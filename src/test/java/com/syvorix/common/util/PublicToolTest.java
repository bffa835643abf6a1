/*
 * Checks PublicTool's conversions of BCD times to milliseconds and of dates to and from MJD, using
 * UTC as the default zone so that day boundaries fall at whole multiples of 86400000 ms.
 */
package com.syvorix.common.util;

import static org.junit.Assert.assertEquals;

import com.syvorix.test.DvbTestCase;

import org.junit.Test;

import java.time.LocalDate;
import java.util.TimeZone;

public class PublicToolTest extends DvbTestCase {

    @Test
    public void bcdTimes() {
        // 0x1230 is 12 h 30 min, which is 45000000 ms; the six-digit form 0x123045 adds 45 s,
        // giving 45045000.
        assertEquals(45000000L, PublicTool.BCD4TimeToMillSecs(0x1230));
        assertEquals(45045000L, PublicTool.BCD6TimeToMillSecs(0x123045));
        // A nibble above 9 is not BCD, so the result is 0.
        assertEquals(0L, PublicTool.BCD4TimeToMillSecs(0x12a0));
        assertEquals(0L, PublicTool.BCD6TimeToMillSecs(0x1230f5));
    }

    @Test
    public void mjdAndDatesAgree() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The year is given since 1900: 82, 9, 6 is 1982-09-06, which is MJD 45218.
        assertEquals(45218, PublicTool.Date2MJD(82, 9, 6));
        int mjd = PublicTool.Date2MJD(2026 - 1900, 1, 16);
        long day = LocalDate.of(2026, 1, 16).toEpochDay() * 86400000L;
        // MJD2MillSecs returns UTC midnight of that day in epoch milliseconds.
        assertEquals(day, PublicTool.MJD2MillSecs(mjd));
        // 30600000 ms is 8.5 h, so the UTC string reads 08:30.
        assertEquals("2026-01-16 08:30", PublicTool.UTC2DateString(day + 30600000L, "yyyy-MM-dd HH:mm"));
    }
}
