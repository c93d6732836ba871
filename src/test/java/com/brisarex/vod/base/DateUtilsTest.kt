/*
 * Checks DateUtils' parsing, differences, day classification, UTC conversion and formatting, plus
 * getEndOfDay and MD5 encryption. The default time zone is pinned to Asia/Shanghai before each
 * test and restored after it, so every expected value is an eight-hour offset from UTC. d parses
 * "yyyy-MM-dd HH:mm:ss" strings through str2Date.
 */
package com.brisarex.vod.base

import com.brisarex.vod.ext.encryption
import com.brisarex.vod.ext.getEndOfDay
import com.garvefen.base.util.DateUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/** DateUtils and Ext.kt's getEndOfDay and encryption, in the app's home zone (UTC+8). */
@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {
    /**
     * JUnit makes a new instance per test, so this captures the zone in force before homeZone
     * changes it.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun homeZone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun d(s: String) = DateUtils.str2Date(s)

    @Test
    fun dayMonthAndSecondDifferences() {
        val begin = d("2024-03-01 00:00:00")
        // Twelve hours forward gives 1.5, the same instant gives 1, and twelve hours backward
        // gives -1, not -0.5.
        assertEquals(1.5f, DateUtils.getDayDiff(begin, d("2024-03-01 12:00:00")))
        assertEquals(1f, DateUtils.getDayDiff(begin, begin))
        assertEquals(-1f, DateUtils.getDayDiff(d("2024-03-01 12:00:00"), begin))
        // Only months count, not days: January 20 to March 5 is 2, November 15 to February 1 is 3
        // across a year end, and December 31, 2022 to January 1, 2024 is 13, whichever date comes
        // first.
        assertEquals(2, DateUtils.getDifferMonth(d("2024-03-05 00:00:00"), d("2024-01-20 00:00:00")))
        assertEquals(3, DateUtils.getDifferMonth(d("2023-11-15 00:00:00"), d("2024-02-01 00:00:00")))
        assertEquals(13, DateUtils.getDifferMonth(d("2022-12-31 00:00:00"), d("2024-01-01 00:00:00")))
        // From 23:30:00 to 00:30:30 the next day is 3600 + 30 = 3630 seconds, and the sign follows
        // the argument order.
        assertEquals(3630L, DateUtils.getDiffTime("2024-03-01 23:30:00", "2024-03-02 00:30:30"))
        assertEquals(-3630L, DateUtils.getDiffTime("2024-03-02 00:30:30", "2024-03-01 23:30:00"))
    }

    @Test
    fun todayYesterdayAndComparisons() {
        // The dates are formatted in DataFormatTwo, the pattern isToday and isBeforeDay parse.
        val format = SimpleDateFormat(DateUtils.DataFormatTwo)
        val now = System.currentTimeMillis()
        val day = 24 * 3600 * 1000L
        // Yesterday counts only within the same calendar year.
        val sameYear = Calendar.getInstance().apply { timeInMillis = now - day }[Calendar.YEAR] ==
            Calendar.getInstance()[Calendar.YEAR]
        // isToday gives 0 for today, -1 for yesterday in the same year and -2 otherwise;
        // isBeforeDay gives 1 for such a yesterday and -1 for today.
        assertEquals(0, DateUtils.isToday(format.format(now)))
        assertEquals(if (sameYear) -1 else -2, DateUtils.isToday(format.format(now - day)))
        assertEquals(-2, DateUtils.isToday(format.format(now - 2 * day)))
        assertEquals(if (sameYear) 1 else -1, DateUtils.isBeforeDay(format.format(now - day)))
        assertEquals(-1, DateUtils.isBeforeDay(format.format(now)))
        assertTrue(DateUtils.isOneBigger("2024/03/02", "2024/03/01"))
        // Equal dates also count as bigger.
        assertTrue(DateUtils.isOneBigger("2024/03/02", "2024/03/02"))
        assertFalse(DateUtils.isOneBigger("2024/03/01", "2024/03/02"))
    }

    @Test
    fun utcToLocalAndStyles() {
        // 16:30 UTC plus eight hours is 00:30 the next day; fractional seconds are accepted, and
        // an empty input gives an empty string.
        assertEquals("2024/03/02 00:30:00", DateUtils.utc2Local("2024-03-01T16:30:00Z"))
        assertEquals("2024/03/02", DateUtils.utc2Local("2024-03-01T16:30:00.250Z", DateUtils.DataFormatYYMMdd))
        assertEquals("2024/03/02~2024/03/05", DateUtils.utc2LocalRange("2024-03-01T16:30:00Z", "2024-03-04T16:00:00.000Z"))
        assertEquals("", DateUtils.utc2Local(""))
        // 20:00 plus eight hours rolls to 04:00 the next day.
        assertEquals("2024-03-02 04:00:00", DateUtils.utcConvertGst("2024-03-01 20:00:00"))
        assertEquals("2024/03/01", DateUtils.changTimeStyle(DateUtils.DataFormatYYMMdd, "2024-03-01 20:00:00"))
    }

    @Test
    fun endOfDayAndMd5() {
        // The end of a local day is 23:59:59.999, hence the extra 999 ms.
        assertEquals(d("2024-03-01 23:59:59").time + 999, d("2024-03-01 10:00:00").getEndOfDay())
        // encryption gives lowercase hex MD5, checked against the standard MD5 value for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".encryption())
    }
}
