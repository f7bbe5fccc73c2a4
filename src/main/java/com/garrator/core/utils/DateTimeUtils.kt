/*
 * Converts between epoch-millisecond timestamps and display strings. The formatting methods pass a
 * Long to Android's DateFormat with a fixed pattern. The parsing methods build a new
 * SimpleDateFormat on each call, so they use the device's default time zone and read yyyy-MM-dd or
 * yyyy-MM-dd HH:mm:ss input. Some of them return an empty string when parsing fails, while others
 * throw. The only thing the methods share is the FORMAT pattern.
 */
package com.garrator.core.utils

import android.text.format.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateTimeUtils {
    private const val FORMAT = "yyyy-MM-dd HH:mm:ss"

    fun dateString2YYMMDD(dateTaken: Long): String {
        return DateFormat.format("yyyy.MM.dd", dateTaken).toString()
    }

    fun dateString2yyMMdd(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd", dateTaken).toString()
    }

    fun dateString2MMdd2(dateTaken: Long): String {
        return DateFormat.format("MM月dd日 E", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd HH:mm", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm2(dateTaken: Long): String {
        return DateFormat.format("yyyy年MM月dd日 HH:mm", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm3(dateTaken: Long): String {
        return DateFormat.format(FORMAT, dateTaken).toString()
    }

    fun dateString2MMddHHmm(dateTaken: Long): String {
        return DateFormat.format("MM-dd HH:mm", dateTaken).toString()
    }

    fun dateString2MMdd(dateTaken: Long): String {
        return DateFormat.format("MM-dd", dateTaken).toString()
    }

    /**
     * If the string does not parse as yyyy-MM-dd, parse throws a ParseException that is not caught
     * here. Otherwise the result is midnight of that date in the default time zone, in
     * milliseconds.
     */
    fun dateString2Time(dateTaken: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = format.parse(dateTaken)
        return date!!.time
    }

    /**
     * 获取dateTime前一天的时间
     */
    fun getPreDay(datetime: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = format.parse(datetime)
        val time = date!!.time
        return format.format(time - 24 * 3600)
    }

    /**
     * 获取dateTime后一天的时间
     */
    fun getNextDay(datetime: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = format.parse(datetime)
        val time = date!!.time
        // 24 * 3600 * 1000 is 86,400,000 ms, which still fits in an Int. Adding it to midnight
        // moves to the next calendar date, so the last day of a month rolls over to the first of
        // the next.
        return format.format(time + 24 * 3600 * 1000)
    }

    fun dateString2mmss(dateTaken: Long): String {
        return DateFormat.format("mm:ss", dateTaken).toString()
    }

    fun dateString2mmddhhmm(datetime: String): String {
        var dis = ""
        val sdf = SimpleDateFormat(FORMAT)
        try {
            // The input must match yyyy-MM-dd HH:mm:ss. On a ParseException, dis stays empty and
            // the empty string is returned.
            val date = sdf.parse(datetime)
            dis = DateFormat.format("MM月dd日 HH:mm", date!!).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dis
    }

    /**
     * 根据时间戳对系统现在时间进行判断
     */
    fun convertTimeToFormat(timeStamp: Long): String {
        val curTime = System.currentTimeMillis()
        // This is elapsed whole seconds. Integer division turns 150 s into "2分钟前", and anything
        // under 60 s gives "刚刚". A future timestamp (negative) or one an hour or more old falls
        // through to MM-dd HH:mm.
        val time = ((curTime - timeStamp) / 1000)
        when (time) {
            in 0..59 -> return "刚刚"
            in 60..3599 -> return "" + time / 60 + "分钟前"
        }
        return dateString2MMddHHmm(timeStamp)
    }

    /**
     * 将yyyy-MM-dd格式的日期字符串换成对应的星期几
     */
    fun timeToWeekDay(time: String): String {
        var date: Date? = null
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar counts the week from SUNDAY, so the else branch covers SATURDAY.
        return when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> "星期日"
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            else -> "星期六"
        }
    }


    fun isSameDate(date1: Date, date2: Date): Boolean {
        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2
        // Compares the year, month and day fields in the default time zone, so two different times
        // on the same calendar day count as equal.
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH] && cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]
    }

}
