/*
 * Provides time zone helpers: settings for every available zone ID ordered from largest to
 * smallest UTC offset, the device default setting, and the first space-separated token of a zone
 * string, or an empty string for empty input.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.text.TextUtils
import java.util.TimeZone
import kotlin.jvm.JvmStatic

object TimeZoneUtils {
    @JvmStatic
    val timezoneList: List<TimeZoneSetting>
        get() = TimeZone.getAvailableIDs()
            .map { TimeZoneSetting(TimeZone.getTimeZone(it)) }
            .sortedBy { -it.iTimeZoneOffset }

    @JvmStatic
    val timeZoneSetting: TimeZoneSetting
        get() = TimeZoneSetting()

    fun splitTimezoneContinentPlace(context: Context, timezone: String) : String {
        var place = ""
        if(!TextUtils.isEmpty(timezone)) {
            val strs = timezone.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strs.isNotEmpty()) {
                place = strs[0]
            }
        }
        return place
    }
}
