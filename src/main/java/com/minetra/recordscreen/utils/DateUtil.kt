/*
 * Converts between Date, epoch milliseconds and formatted strings using the SimpleDateFormat
 * patterns held as constants, and reads calendar fields of the current moment. Every conversion
 * builds a new SimpleDateFormat in the default locale and time zone, so no formatter is shared
 * between calls. long2Date and long2String pass through date2String and string2Date, so a
 * timestamp is cut down to the fields its pattern holds. string2Date turns parse failures into
 * null, and string2Long turns that null into 0. The dateTo methods let ParseException reach the
 * caller.
 */
package com.minetra.recordscreen.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 日期时间转化工具类
 */

object DateUtil {

    @JvmField
    val FORMAT_TYPE_1 = "yyyy年MM月dd日 HH:mm"

    val FORMAT_TYPE_2 = "MM/dd"

    val FORMAT_TYPE_3 = "yyyy年MM月dd日HH时mm分"

    val FORMAT_TYPE_4 = "MM/dd-HH:mm"

    val FORMAT_TYPE_5 = "dd MM.yyyy"

    val FORMAT_TYPE_DAY = "dd"

    val FORMAT_TYPE_6 = "dd/MM yyyy"

    val FORMAT_TYPE_7 = "MM.dd"

    //yyyy-MM-dd HH:mm
    @JvmField
    val FORMAT_TYPE_8 = "yyyy-MM-dd HH:mm"


    //MM.yyyy
    @JvmField
    val FORMAT_TYPE_MONTH = "MM.yyyy"

    //HH:mm
    @JvmField
    val FORMAT_TYPE_H_M = "HH:mm"
    //HH时mm分
    @JvmField
    val FORMAT_TYPE_H_M_2 = "HH时mm分"

    @JvmField
    val FORMAT_TYPE_DATE = "yyyy-MM-dd"

    @JvmField
    val FORMAT_TYPE_DATE_2 = "yyyy年MM月dd日"

    @JvmField
    val FORMAT_TYPE_DATE_MM = "MM"

    @JvmField
    val FORMAT_TYPE_DATE_DD = "dd"

    @JvmField
    val FORMAT_TYPE_DATE_YYYY = "yyyy"

    @JvmField
    val FORMAT_TYPE_DATE2 = "yyyyMMdd"

    /**
     * Declared var, unlike the other patterns, so it can be reassigned at run time, and every
     * later caller sees the new value.
     */
    @JvmField
    var FORMAT_TYPE_DATE3 = "yyyyMMddHHmmss"

    @JvmStatic
    fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun getCurrentDateStr(formatType: String): String {
        return date2String(Date(), formatType)
    }

    /**
     * Date转为long
     */
    @JvmStatic
    fun date2Long(date: Date): Long {
        return date.time
    }

    /**
     * Date转为String
     *
     * @param date
     * @param formatType
     * @return
     */
    @JvmStatic
    fun date2String(date: Date?, formatType: String): String {
        /*
         * yyyy：年
         * MM：月
         * dd：日
         * hh:按12小时算时间
         * HH:按24小时算时间
         * mm:分
         * ss:秒
         */
        return SimpleDateFormat(formatType).format(date)
    }

    /**
     * 时间戳转为Date
     *
     * @param time
     * @param formatType
     * @return
     */
    @JvmStatic
    fun long2Date(time: Long, formatType: String): Date? {
        val date = Date(time)
        // The value is formatted and then parsed back, so it keeps only what the pattern holds.
        // With FORMAT_TYPE_H_M, 14:35:50 becomes "14:35" and parses back as 14:35 on the epoch
        // day. The date and the seconds are dropped.
        return string2Date(date2String(date, formatType), formatType)
    }

    /**
     * 时间戳转为String
     *
     * @param time
     * @param formatType
     * @return
     */
    @JvmStatic
    fun long2String(time: Long, formatType: String): String {
        val date = long2Date(time, formatType)// String类型转成date类型
        // The result is the timestamp formatted once more after the round trip in long2Date. For
        // patterns that hold full date fields, this matches formatting the timestamp directly.
        return date2String(date, formatType)
    }

    /**
     * string转date类型
     *
     * @param strTime
     * @param formatType
     * @return
     */
    @JvmStatic
    fun string2Date(strTime: String, formatType: String): Date? {
        val formatter = SimpleDateFormat(formatType)
        var date: Date? = null
        try {
            // parse reads from the start of the string and may stop before its end. Text after a
            // match is ignored, while a mismatch at the start throws and leaves date null.
            date = formatter.parse(strTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * string转long类型
     *
     * @param strTime
     * @param formatType
     * @return
     */
    fun string2Long(strTime: String, formatType: String): Long {
        val date = string2Date(strTime, formatType)
        // A failed parse gives null here, which maps to 0. A result of 0 cannot be told apart from
        // the epoch itself.
        return date?.let { date2Long(it) } ?: 0
    }

    /**
     * 判断给定字符串时间是星期几
     *
     * @param datetime 时间（2018-03-20）
     * @return String 星期（一）
     */
    @Throws(ParseException::class)
    fun dateToWeek(datetime: String, formatType: String): String {
        val f = SimpleDateFormat(formatType)
        val weekDays = listOf( "周日" ,"周一" , "周二" , "周三" , "周四" , "周五" , "周六")
        val cal = Calendar.getInstance()
        // datetime must match formatType, or ParseException reaches the caller.
        val date = f.parse(datetime)
        cal.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting one indexes weekDays,
        // which starts at Sunday, so Wednesday (4) picks index 3.
        var week = cal.get(Calendar.DAY_OF_WEEK) - 1
        if (week < 0) {
            week = 0
        }
        return weekDays.get(week)

    }

    @Throws(ParseException::class)
    fun dateToYear(datetime: String, formatType: String): Int {
        val f = SimpleDateFormat(formatType)
        val cal = Calendar.getInstance()
        val date = f.parse(datetime)
        cal.time = date
        var year = cal.get(Calendar.YEAR)
        if (year < 0) {
            year = 2018
        }
        return year

    }

    @Throws(ParseException::class)
    fun dateToDay(datetime: String, formatType: String): Int {
        val f = SimpleDateFormat(formatType)
        val cal = Calendar.getInstance()
        val date = f.parse(datetime)
        cal.time = date
        var day = cal.get(Calendar.DAY_OF_MONTH)
        if (day < 0) {
            day = 1
        }
        return day

    }

    /**
     * 获取当前年份
     */
    @JvmStatic
    fun getYear(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.YEAR)
    }


    /**
     * 获取当前月份
     */
    @JvmStatic
    fun getMonth(): Int {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so adding one gives 1 for January through 12 for December.
        return calendar.get(Calendar.MONTH) + 1
    }

    /**
     * 得到周几
     */
    fun getWeek(): Int {
        val calendar = Calendar.getInstance()
        // Returns the raw DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, without the shift that
        // dateToWeek applies.
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * 获取当前日
     */
    @JvmStatic
    fun getDay(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * 获取当前小时
     */
    @JvmStatic
    fun getHour(): Int {
        val calendar = Calendar.getInstance()
        // HOUR_OF_DAY is the 24-hour value, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    /**
     * 获取当前分
     */
    @JvmStatic
    fun getMinute(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.MINUTE)
    }
}
