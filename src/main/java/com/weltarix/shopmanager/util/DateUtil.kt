package com.weltarix.shopmanager.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates as the app and the server use them: days are "yyyy-MM-dd", times "yyyy-MM-dd HH:mm:ss".
 * Weeks run Sunday to Saturday.
 */
object DateUtil {
    private const val DATE_FORMAT = "yyyy-MM-dd"
    private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    private fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(date)

    private fun parse(text: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.US).parse(text)!!

    private fun dayCalendar(date: String): Calendar = Calendar.getInstance().apply { time = parse(date, DATE_FORMAT) }

    /** Today, "yyyy-MM-dd". */
    fun getSystemDate(): String = format(Date(), DATE_FORMAT)

    /** Now, "yyyy-MM-dd HH:mm:ss". */
    fun getSystemTime(): String = format(Date(), TIME_FORMAT)

    /** Now minus [years] years, "yyyy-MM-dd HH:mm:ss". */
    fun getYearBefore(years: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -years)
        return format(calendar.time, TIME_FORMAT)
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" time with [pattern]. Null gives ""; text in another format
     * is returned as it is.
     */
    fun getTimeFormatter(time: String?, pattern: String): String {
        if (time == null) return ""
        return try {
            format(parse(time, TIME_FORMAT), pattern)
        } catch (e: ParseException) {
            time
        }
    }

    /** For two "yyyy-MM-dd HH:mm:ss" times: 1 if [end] is after [start], 0 if equal, -1 if earlier. */
    fun compareTime(start: String, end: String): Int {
        return parse(end, TIME_FORMAT).compareTo(parse(start, TIME_FORMAT))
    }

    /** The Sunday that starts the week of [date] ("yyyy-MM-dd" in and out). */
    fun getCurrentSunday(date: String): String {
        val calendar = dayCalendar(date)
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK))
        return format(calendar.time, DATE_FORMAT)
    }

    /** The Saturday that ends the week of [date] ("yyyy-MM-dd" in and out). */
    fun getPreviousSaturday(date: String): String {
        val calendar = dayCalendar(date)
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK))
        return format(calendar.time, DATE_FORMAT)
    }

    /**
     * The number of the week of [date] within the month of its Sunday: the week whose Sunday is
     * the month's first Sunday is 1.
     */
    fun getWeekOfMonth(date: String): Int {
        val sunday = dayCalendar(getCurrentSunday(date))
        return (sunday.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1
    }

    /** The first day of the month of [date], "yyyy-MM-dd". */
    fun getMonthFirstDay(date: String): String {
        val calendar = dayCalendar(date)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return format(calendar.time, DATE_FORMAT)
    }

    /** The last day of the month of [date], "yyyy-MM-dd". */
    fun getMonthLastDay(date: String): String {
        val calendar = dayCalendar(date)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return format(calendar.time, DATE_FORMAT)
    }
}
