/*
 * Formats timestamps and computes day boundaries against one shared, mutable zone and set of
 * formatters held in this singleton. The setTimeZone overloads are the only writers. The two
 * taking is24 first swap the time formatters between 24-hour and 12-hour patterns, then delegate
 * to the zone-only overloads, which update timeZone, timeZoneName and each formatter's zone. The
 * formatX helpers, day marks and offset strings all read that state, so a zone change affects
 * every later call, while format(pattern, …) and isToday build fresh objects in the default zone.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.annotation.SuppressLint
import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.floor

@SuppressLint("SimpleDateFormat")
object DateTimeHelper {
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
    private val shortDateFormat = SimpleDateFormat("dd/MM")
    private var hourMinuteFormat = SimpleDateFormat("HH:mm")
    private var hourMinuteSecondFormat = SimpleDateFormat("HH:mm:ss")
    private var hourMinuteSecondZoneFormat = SimpleDateFormat("HH:mm:ss z")
    private var hourFormat = SimpleDateFormat("HH:00")
    private var hourZoneFormat = SimpleDateFormat("HH:00 z")
    private val zoneFormat = SimpleDateFormat("z")
    private var fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")
    /**
     * Starts as the device default zone when the object is first loaded and changes only through
     * setTimeZone.
     */
    private var timeZone: TimeZone = Calendar.getInstance().timeZone
    /**
     * Text appended by formatHHT and formatTimeT: either the zone's display name or the caller's
     * name from the overloads that take one.
     */
    private var timeZoneName: String = Calendar.getInstance().timeZone.displayName

    @JvmStatic
    fun setTimeZone(zone: TimeZone) {
        timeZone = zone
        timeZoneName = zone.displayName
        dateFormat.timeZone = zone
        DateTimeHelper.hourMinuteFormat.timeZone = zone
        DateTimeHelper.hourMinuteSecondFormat.timeZone = zone
        DateTimeHelper.hourMinuteSecondZoneFormat.timeZone = zone
        DateTimeHelper.hourFormat.timeZone = zone
        DateTimeHelper.hourZoneFormat.timeZone = zone
        zoneFormat.timeZone = zone
        DateTimeHelper.fileNameFormat.timeZone = zone
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone, name: String) {
        timeZone = zone
        timeZoneName = name
        dateFormat.timeZone = zone
        DateTimeHelper.hourMinuteFormat.timeZone = zone
        DateTimeHelper.hourMinuteSecondFormat.timeZone = zone
        DateTimeHelper.hourMinuteSecondZoneFormat.timeZone = zone
        DateTimeHelper.hourFormat.timeZone = zone
        DateTimeHelper.hourZoneFormat.timeZone = zone
        zoneFormat.timeZone = zone
        DateTimeHelper.fileNameFormat.timeZone = zone
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone, is24: Boolean) {
        // true selects HH patterns (00–23); false selects hh patterns with an AM/PM marker.
        if (is24) {
            hourMinuteFormat = SimpleDateFormat("HH:mm")
            hourMinuteSecondFormat = SimpleDateFormat("HH:mm:ss")
            hourMinuteSecondZoneFormat = SimpleDateFormat("HH:mm:ss z")
            hourFormat = SimpleDateFormat("HH:00")
            hourZoneFormat = SimpleDateFormat("HH:00 z")
            fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")
        } else {
            hourMinuteFormat = SimpleDateFormat("hh:mm a")
            hourMinuteSecondFormat = SimpleDateFormat("hh:mm:ss a")
            hourMinuteSecondZoneFormat = SimpleDateFormat("hh:mm:ss a z")
            hourFormat = SimpleDateFormat("hh:00 a")
            hourZoneFormat = SimpleDateFormat("hh:00 a z")
            fileNameFormat = SimpleDateFormat("HHmma_MM-dd-yyyy")
        }
        // The formatters just created carry the default zone, so this call must come after them to
        // apply zone; reversing the order would leave the new instances unzoned.
        setTimeZone(zone)
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone, name: String, is24: Boolean) {
        if (is24) {
            hourMinuteFormat = SimpleDateFormat("HH:mm")
            hourMinuteSecondFormat = SimpleDateFormat("HH:mm:ss")
            hourMinuteSecondZoneFormat = SimpleDateFormat("HH:mm:ss z")
            hourFormat = SimpleDateFormat("HH:00")
            hourZoneFormat = SimpleDateFormat("HH:00 z")
            fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")
        } else {
            hourMinuteFormat = SimpleDateFormat("hh:mm a")
            hourMinuteSecondFormat = SimpleDateFormat("hh:mm:ss a")
            hourMinuteSecondZoneFormat = SimpleDateFormat("hh:mm:ss a z")
            hourFormat = SimpleDateFormat("hh:00 a")
            hourZoneFormat = SimpleDateFormat("hh:00 a z")
            fileNameFormat = SimpleDateFormat("HHmma_MM-dd-yyyy")
        }
        // Same delegation as above, passing name on so that it becomes timeZoneName.
        setTimeZone(zone, name)
    }

    // start / end day
    @JvmStatic
    fun getDayEndMark(mark: Long): Long {
        // Reads mark in the helper's zone and moves it to the last millisecond of that local day;
        // e.g. 14:20 on the 5th becomes 23:59:59.999 on the 5th.
        val myCalendar = GregorianCalendar(timeZone)
        myCalendar.time = Date(mark)
        myCalendar[Calendar.HOUR_OF_DAY] = 23
        myCalendar[Calendar.MINUTE] = 59
        myCalendar[Calendar.SECOND] = 59
        myCalendar[Calendar.MILLISECOND] = 999
        return myCalendar.timeInMillis
    }

    @JvmStatic
    fun getDayStartMark(mark: Long): Long {
        // Counterpart of getDayEndMark, giving midnight at the start of the same local day, so the
        // pair brackets one day inclusively.
        val myCalendar = GregorianCalendar(timeZone)
        myCalendar.time = Date(mark)
        myCalendar[Calendar.HOUR_OF_DAY] = 0
        myCalendar[Calendar.MINUTE] = 0
        myCalendar[Calendar.SECOND] = 0
        myCalendar[Calendar.MILLISECOND] = 0
        return myCalendar.timeInMillis
    }

    @JvmStatic
    fun resetCalendar(calendar: Calendar, year: Int, month: Int, day: Int) {
        // month is the zero-based Calendar.MONTH value; the calendar is changed in place and keeps
        // its own zone.
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        zeroCalendarHMS(calendar)
    }

    @JvmStatic
    fun zeroCalendarHMS(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    fun isToday(calendar: Calendar): Boolean {
        // Today is taken from Calendar.getInstance(), so the default zone applies rather than
        // timeZone; only the year, month and day fields are compared.
        val todayDate = Calendar.getInstance()
        return todayDate[Calendar.YEAR] == calendar[Calendar.YEAR] && todayDate[Calendar.MONTH] == calendar[Calendar.MONTH] && todayDate[Calendar.DAY_OF_MONTH] == calendar[Calendar.DAY_OF_MONTH]
    }

    @JvmStatic
    fun isToday(timeInMillis: Long): Boolean {
        // The target is also built in the default zone, so both sides of the comparison use the
        // same zone.
        val targetDate = Calendar.getInstance()
        targetDate.timeInMillis = timeInMillis
        return isToday(targetDate)
    }

    fun formatHH(context: Context?, timeInMillis: Long): String {
        return hourFormat.format(Date(timeInMillis))
    }

    fun formatHHT(context: Context?, timeInMillis: Long): String {
        // Appends timeZoneName rather than using the pattern's z field, so a custom name passed to
        // setTimeZone appears here.
        return hourFormat.format(Date(timeInMillis)) + " " + timeZoneName
    }

    fun formatTime(context: Context?, timeInMillis: Long): String {
        return hourMinuteSecondFormat.format(Date(timeInMillis))
    }

    fun formatTimeT(context: Context?, timeInMillis: Long): String {
        return hourMinuteSecondFormat.format(Date(timeInMillis)) + " " + timeZoneName
    }

    fun formatShortTime(context: Context?, timeInMillis: Long): String {
        return hourMinuteFormat.format(Date(timeInMillis))
    }

    val timeZoneGMT: String
        get() {
            val offsetString = StringBuilder("GMT")
            var retVal: Double
            var parts: Int
            var minutes: Int
            if (timeZone.getOffset(Calendar.getInstance().timeInMillis) >= 0) {
                retVal = timeZone.getOffset(Calendar.getInstance().timeInMillis) / 3600000.0
                parts = floor(retVal).toInt()
                minutes = ((retVal - parts) * 60).toInt()
                offsetString.append("+")
            } else {
                retVal = abs(timeZone.getOffset(Calendar.getInstance().timeInMillis).toDouble()) / 3600000.0
                parts = floor(retVal).toInt()
                minutes = ((retVal - parts) * 60).toInt()
                offsetString.append("-")
            }
            offsetString.append("$parts:${if (minutes != 0) minutes else "00"}")
            return offsetString.toString()
        }

    // "GMT" with the signed whole hours, plus ":30" for half-hour offsets
    fun formatOffset(): String {
        // Integer division splits the offset: 19800000 ms gives hour 5 and minutes 30, so
        // "GMT+5:30"; 20700000 ms gives minutes 45, which is dropped, leaving "GMT+5".
        val timeMillis = Calendar.getInstance().timeInMillis
        val offset = timeZone.getOffset(timeMillis)
        val absOffset = abs(offset)
        val hour = absOffset / 3600000
        val minutes = absOffset / 60000 % 60
        val offsetString = StringBuilder("GMT")
        offsetString.append(if (offset < 0) '-' else '+')
        offsetString.append(hour)
        if (minutes == 30) {
            offsetString.append(':')
            offsetString.append(minutes)
        }
        return offsetString.toString()
    }

    fun is24HourFormat(context: Context?): Boolean {
        // Reads the system's 12/24-hour setting through context.
        return android.text.format.DateFormat.is24HourFormat(context)
    }

    @JvmStatic
    fun formatDate(): DateFormat {
        // Returns the shared instance itself, so any setting a caller changes on it carries into
        // later calls.
        return dateFormat
    }

    @JvmStatic
    fun formatDateShort(): DateFormat {
        return shortDateFormat
    }

    @JvmStatic
    fun formatTimeShort(): DateFormat {
        return hourMinuteFormat
    }

    @JvmStatic
    @JvmOverloads
    fun format(pattern: String, date: Date = Date()): String {
        // Builds a new formatter on each call, in the default zone and locale, independent of the
        // zone set by setTimeZone.
        return SimpleDateFormat(pattern).format(date)
    }

    @JvmStatic
    fun format(pattern: String, timeInMillis: Long): String {
        return format(pattern, Date(timeInMillis))
    }
}
