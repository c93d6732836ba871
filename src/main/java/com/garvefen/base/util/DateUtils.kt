/*
 * Parses, formats and compares date strings with a new SimpleDateFormat or Calendar on each call,
 * so the methods share no state. Most local-time parsing reads yyyy-MM-dd HH:mm:ss through
 * str2Date, so isToday, isBeforeDay and changTimeStyle expect that form. utc2Local reads ISO UTC
 * text, with or without milliseconds, and formats it in the device time zone. Outside the UTC
 * converters, parse errors are thrown to the caller.
 */
package com.garvefen.base.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateUtils {
    const val DataFormatTwo = "yyyy-MM-dd HH:mm:ss"
    const val DataFormatYYMMdd = "yyyy/MM/dd"
    const val DataFormatYYMMddHHmm = "yyyy/MM/dd HH:mm"
    const val DataFormatYYMMddWithLine = "yyyy-MM-dd"
    const val DataFormatMMdd = "MM/dd"
    const val DateFormatOne = "yyyy/MM/dd"

    /**
     * Counts days inclusively: an end 36 hours after begin gives 1 + 1.5 = 2.5, equal instants
     * give 1, and an earlier end gives -1.
     */
    fun getDayDiff(begin: Date, end: Date): Float {
        return when {
            end.time < begin.time -> -1f
            end.time == begin.time -> {
                1f
            }
            else -> {
                1 + (end.time - begin.time).toFloat() / (24 * 60 * 60 * 1000)
            }
        }
    }

    fun getTodayWeek(): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this maps Sunday to 0 and Saturday to 6.
        val weekIndex = calendar[Calendar.DAY_OF_WEEK] - 1
        return if (weekIndex < 0) {
            0
        } else weekIndex
    }

    /**
     * The argument is the date text itself, not a pattern.
     */
    fun str2Date(pattern: String): Date {
        val sdf = SimpleDateFormat(DataFormatTwo)
        return sdf.parse(pattern)
    }

    fun str2Date(pattern: String, time: String): Date {
        val sdf = SimpleDateFormat(pattern)
        return sdf.parse(time)
    }

    /**
     * Reads time through str2Date, so time must be in yyyy-MM-dd HH:mm:ss form, whatever pattern
     * the output uses.
     */
    fun changTimeStyle(pattern: String, time: String): String {
        val date = str2Date(time)
        return SimpleDateFormat(pattern).format(date)
    }

    /**
     * Across years, this counts the months left after fromDate's month, then toDate's month
     * number, then 12 for each year between. For example, March to May two years later gives (12 -
     * 3) + 5 + 12 = 26. Days of the month are ignored.
     */
    fun getDifferMonth(fromDate: Date, toDate: Date): Int {
        val fromCalendar = Calendar.getInstance()
        val toCalendar = Calendar.getInstance()
        fromCalendar.time = fromDate
        toCalendar.time = toDate
        val fromYear = fromCalendar[Calendar.YEAR]
        val toYear = toCalendar[Calendar.YEAR]
        return if (fromYear == toYear) {
            Math.abs(fromCalendar[Calendar.MONTH] - toCalendar[Calendar.MONTH])
        } else {
            (12 - (fromCalendar[Calendar.MONTH] + 1)) + (toCalendar[Calendar.MONTH] + 1) + Math.abs(
                toYear - fromYear - 1
            ) * 12
        }
    }

    /**
     * Returns whole seconds, negative when end comes first; for example, 10:00:00 to 10:01:30 on
     * one day gives 90.
     */
    fun getDiffTime(startTime: String, endTime: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        val parseStart = format.parse(startTime)
        val parseEnd = format.parse(endTime)
        cal1.time = parseStart
        cal2.time = parseEnd
        val diff = cal2.timeInMillis - cal1.timeInMillis
        return diff / 1000
    }

    fun getLongTime(startTime: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val parseStart = format.parse(startTime)
        return parseStart.time
    }

    fun formatTime(millions: Long, format: String): String {
        val sdf = SimpleDateFormat(format)
        return sdf.format(Date(millions))
    }

    /**
     * Compares DAY_OF_YEAR only within one year, so future days, and yesterday across a year
     * boundary, give -2.
     */
    fun isToday(date: String): Int {
        val todayCalendar = Calendar.getInstance()
        todayCalendar.time = Date(System.currentTimeMillis())
        val ddt = str2Date(date)
        val otherCal = Calendar.getInstance()
        otherCal.time = ddt
        if (otherCal[Calendar.YEAR] == todayCalendar[Calendar.YEAR]) {
            val day = todayCalendar[Calendar.DAY_OF_YEAR] - otherCal[Calendar.DAY_OF_YEAR]
            if (day == 0) {
                //今天
                return 0
            } else if (day == 1) {
                //昨天
                return -1
            }
        }
        return -2
    }

    /**
     * Returns 1 only for an earlier day of the current year. Earlier years, today and future days
     * give -1.
     */
    fun isBeforeDay(date: String): Int {
        val todayCalendar = Calendar.getInstance()
        todayCalendar.time = Date(System.currentTimeMillis())
        val ddt = str2Date(date)
        val otherCal = Calendar.getInstance()
        otherCal.time = ddt
        return if (
            otherCal[Calendar.YEAR] == todayCalendar[Calendar.YEAR] &&
            todayCalendar[Calendar.DAY_OF_YEAR] - otherCal[Calendar.DAY_OF_YEAR] > 0
        ) {
            //今天之前
            1
        } else {
            -1
        }
    }

    fun utcConvertGst(utc: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return if (utc.isNotEmpty()) {
            val calendar = Calendar.getInstance()
            val date = format.parse(utc)
            calendar.time = date
            // Setting HOUR past its range lets the lenient Calendar carry over, so 20:00:00
            // becomes 04:00:00 the next day.
            calendar[Calendar.HOUR] = calendar[Calendar.HOUR] + 8
            format.format(calendar.time)
        } else {
            format.format(Date())
        }
    }


    fun utc2Local(utc: String, pattern: String = "yyyy/MM/dd HH:mm:ss"): String {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        var gpsDate: Date? = null
        try {
            gpsDate = utcFormat.parse(utc)
        } catch (e: ParseException) {
            e.printStackTrace()
            // Retries the millisecond form with the same pattern.
            return utc2MillionLocal(utc, pattern)
        }

        val sdf = SimpleDateFormat(pattern)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(gpsDate?.time)
    }

    private fun utc2MillionLocal(utc: String, pattern: String = DataFormatYYMMdd): String {
        // Matches text with milliseconds, such as 12:30:45.123Z.
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        var gpsDate: Date? = null
        try {
            gpsDate = utcFormat.parse(utc)
        } catch (e: ParseException) {
            e.printStackTrace()
            // In neither UTC form: nothing to show.
            return ""
        }

        val sdf = SimpleDateFormat(pattern)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(gpsDate?.time)
    }

    fun utc2LocalRange(utcStart: String, utcEnd: String): String {
        // An input in neither UTC form becomes empty, leaving that side of the tilde blank.
        val start = utc2Local(utcStart, DataFormatYYMMdd)
        val end = utc2Local(utcEnd, DataFormatYYMMdd)
        return "$start~$end"
    }

    fun isOneBigger(str1: String, str2: String): Boolean {
        val sdf = SimpleDateFormat(DataFormatYYMMdd)
        val dt1 = sdf.parse(str1)
        val dt2 = sdf.parse(str2)
        // True when str1 is the same day as str2 or later; both use yyyy/MM/dd.
        return dt1.time >= dt2.time
    }

    fun getCurrentTimeFormat(pattern: String): String {
        return SimpleDateFormat(pattern).format(Date())
    }

    fun getCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }


    fun getCurrentMonth(): Int {
        // MONTH is zero-based, so 1 is added.
        return Calendar.getInstance().get(Calendar.MONTH) + 1
    }

    fun getCurrentDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

}
