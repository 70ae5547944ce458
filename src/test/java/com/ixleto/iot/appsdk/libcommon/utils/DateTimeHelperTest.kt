/*
 * Checks DateTimeHelper's day boundaries, offset strings and short time formats after setTimeZone,
 * for a whole-hour positive offset and a half-hour negative one.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class DateTimeHelperTest {
    @Test
    fun dayMarksAndOffsetsFollowTheChosenZone() {
        DateTimeHelper.setTimeZone(TimeZone.getTimeZone("GMT+08:00"))
        // 1704164645000 is 03:04:05 UTC, 11:04:05 at +8, so the day starts at UTC midnight minus 8
        // h, 1704124800000; the end mark is that plus 86399999.
        assertEquals(1704124800000L, DateTimeHelper.getDayStartMark(1704164645000L))
        assertEquals(1704211199999L, DateTimeHelper.getDayEndMark(1704164645000L))
        // formatOffset drops zero minutes, giving "GMT+8", while timeZoneGMT always keeps them.
        assertEquals("GMT+8", DateTimeHelper.formatOffset())
        assertEquals("GMT+8:00", DateTimeHelper.timeZoneGMT)

        // 02:00 UTC is still the day before at -3:30
        DateTimeHelper.setTimeZone(TimeZone.getTimeZone("GMT-03:30"), "NST", true)
        // Local time is 02:00 UTC minus 3:30, 22:30 the day before; 1704160800000 minus 81000000
        // ms (22.5 h) gives 1704079800000.
        assertEquals(1704079800000L, DateTimeHelper.getDayStartMark(1704160800000L))
        assertEquals(1704166199999L, DateTimeHelper.getDayEndMark(1704160800000L))
        assertEquals("GMT-3:30", DateTimeHelper.formatOffset())
        assertEquals("GMT-3:30", DateTimeHelper.timeZoneGMT)
        assertEquals("22:30", DateTimeHelper.formatShortTime(null, 1704160800000L))
        // formatHHT keeps only the hour and appends the zone name passed to setTimeZone.
        assertEquals("22:00 NST", DateTimeHelper.formatHHT(null, 1704160800000L))
    }
}
