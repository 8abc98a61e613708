/*
 * Formats and compares timestamps with shared SimpleDateFormat instances, which use the device's
 * default locale and time zone. Nearly every formatter catches exceptions and returns an empty
 * string. A null Long is treated as 0, the epoch. Most inputs are milliseconds; getTime(String)
 * takes seconds and getNowTimestamp returns seconds. differentDays counts calendar days rather
 * than 24-hour spans; isEqualday builds on it, and getFriendlyTimeSpanByNow uses local midnight to
 * tell today from yesterday.
 */
package com.zh.thinnas.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * 年-月-日 时:分:秒
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val sdfDate = SimpleDateFormat("yyyy-MM-dd")
    val sdfDateMinute = SimpleDateFormat("yyyy-MM-dd HH:mm")
    var sdfDateChinese: SimpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")

    fun getNowTime(): String {
        return try {
            val date = Date(System.currentTimeMillis())
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 传入秒级时间戳，乘1000转为毫秒后格式化
     */
    fun getTime(string: String): String {
        // A non-numeric string throws NumberFormatException from toLong, which is caught and
        // turned into "".
        return try {
            val date = Date(string.toLong() * 1000)
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getTime(l: Long?): String {
        return try {
            // The value is taken as milliseconds; null gives the epoch, shown in local time.
            val date = Date(l ?: 0)
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getTimeYMD(l: Long?): String {
        return try {
            val date = Date(l ?: 0)
            sdfDate.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getTimeYMDSF(l: Long?): String {
        return try {
            val date = Date(l ?: 0)
            sdfDateMinute.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getTime2(l: Long?): String {
        return try {
            val date = Date(l ?: 0)
            sdf.format(date)

        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getNowTimestamp(): Long {
        val date = Date(System.currentTimeMillis())
        // Integer division drops the milliseconds, so the result is in Unix seconds.
        val timestamp: Long = date.time / 1000
        return timestamp
    }

    fun getYMDTime(l: Long?): String {
        return try {
            // SimpleDateFormat.format accepts a Number and reads it as milliseconds.
            sdfDateChinese.format((l ?: 0))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun isEqualday(timeStamp1: Long, timeStamp2: Long): Boolean {
        return try {
            // Two times on the same calendar day give a difference of 0, even when they are almost
            // 24 hours apart.
            val dayDiff = differentDays(Date(timeStamp1), Date(timeStamp2))
            Math.abs(dayDiff) == 0
        } catch (e: ParseException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns the day-of-year difference plus the length of every year from year1 up to, but not
     * including, year2, using the Gregorian leap rule. Example: 2023-12-31 is day 365 and
     * 2024-01-01 is day 1; the loop adds 365 for 2023, so the result is 365 + (1 - 365) = 1.
     */
    fun differentDays(date1: Date?, date2: Date?): Int {
        val cal1: Calendar = Calendar.getInstance()
        cal1.setTime(date1)
        val cal2: Calendar = Calendar.getInstance()
        cal2.setTime(date2)
        val day1: Int = cal1[Calendar.DAY_OF_YEAR]
        val day2: Int = cal2[Calendar.DAY_OF_YEAR]
        val year1: Int = cal1[Calendar.YEAR]
        val year2: Int = cal2[Calendar.YEAR]
        if (year1 != year2) {
            var timeDistance = 0
            for (i in year1 until year2) {
                timeDistance += if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    366
                } else {
                    365
                }
            }
            return timeDistance + (day2 - day1)
        } else { // 同一年
            return day2 - day1
        }
    }

    fun getFriendlyTimeSpanByNow(millis: Long): String {
        try {
            val now = System.currentTimeMillis()
            val span: Long = now - millis
            // A future timestamp gets no relative wording and is shown as an absolute yyyy-MM-dd
            // HH:mm.
            if (span < 0) {
                return sdfDateMinute.format(millis)
            }
            if (span < 1000) {
                return "刚刚"
            }
            if (span < 60 * 1000) {
                return String.format(
                    Locale
                        .getDefault(), "%d秒前", span / 1000
                )
            }

            if (span < 60 * 60 * 1000) {
                // Integer division rounds down: a span of 125000 ms gives 125000 / 60000 = 2, so
                // the result is "2分钟前".
                return String.format(
                    Locale
                        .getDefault(), "%d分钟前", span / (60 * 1000)
                )
            }
            val weeOfToday = getWeeOfToday()
            return if (millis >= weeOfToday) {
                // %tR renders the timestamp as a 24-hour HH:mm.
                String.format("今天%tR", millis)
            } else if (millis >= weeOfToday - 24 * 60 * 60 * 1000) {
                String.format("昨天%tR", millis)
            } else {
                return sdfDateMinute.format(millis)
            }
        } catch (e: Throwable) {
        }
        // Only reached when something above threw, since every other branch returns.
        return "未知"
    }

    /**
     * Local midnight today: the hour, minute, second and millisecond fields of the current time
     * are zeroed.
     */
    private fun getWeeOfToday(): Long {
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.getTimeInMillis()
    }
}
