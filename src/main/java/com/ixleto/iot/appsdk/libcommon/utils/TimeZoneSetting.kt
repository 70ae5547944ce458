/*
 * Records a time zone's ID and its UTC offset in seconds, and formats that offset as a signed
 * HH:MM string. Each zone ID's offset is computed once, from the instant of first construction,
 * and then reused from a shared cache. Later instances therefore keep that offset even after a
 * daylight saving change.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.time.Instant
import java.time.ZoneId
import java.util.TimeZone
import kotlin.math.abs
import kotlin.text.padStart

class TimeZoneSetting {
    var iTimeZoneOffset: Int = 0
    var strTimeZoneID = ""

    companion object {
        val offsetCache = LinkedHashMap<String, Int>()
    }

    constructor() : this(TimeZone.getDefault())

    constructor(timezone: TimeZone) {
        val timezoneID = timezone.id

        iTimeZoneOffset = if (offsetCache[timezoneID] == null) {
            val instant = Instant.now()
            val zoneId = ZoneId.of(timezoneID)
            val offset = instant.atZone(zoneId).offset
            offsetCache[timezoneID] = offset.totalSeconds
            offset.totalSeconds
        } else {
            offsetCache[timezoneID]!!
        }

        strTimeZoneID = timezone.id
    }

    fun getStrTimeZone() : String {
        val sb = StringBuilder()
        val offset = iTimeZoneOffset

        if (offset >= 0) {
            sb.append('+')
        } else {
            sb.append('-')
        }

        val ost = abs(offset)
        val hour = ost / 3600
        // Example: -12600 s gives ost 12600, hour 3 and min 30, producing -03:30; leftover seconds
        // below a whole minute are dropped.
        val min = (ost - hour * 3600) / 60

        sb.append(hour.toString().padStart(2, '0'))
        sb.append(":")
        sb.append(min.toString().padStart(2, '0'))

        return sb.toString()
    }
}
