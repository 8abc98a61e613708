/*
 * Formats millisecond durations as clock strings and classifies deadline timestamps against the
 * device clock. The two formatters first divide milliseconds down to whole seconds, dropping any
 * remainder. The three expiry checks subtract System.currentTimeMillis() from the given deadline.
 * The token checks compare that gap with TIME_DIFFERENCE, and the resource check compares it with
 * zero. A thrown exception, or a null token deadline, is reported as expired.
 */
package com.zh.thinnas.utils

object TimeUtils {

    const val TOKEN_STATUS_FAST_EXPIRE = 2 //token快速过期
    const val TOKEN_STATUS_EXPIRE = 3 //token过期
    private const val TOKEN_STATUS_NO_EXPIRE = 1 //token没过期
    /**
     * 5 * 60 * 1000 = 300000 ms. A token whose remaining time is at or below this five-minute
     * window counts as near expiry.
     */
    val TIME_DIFFERENCE = (5 * 60 * 1000).toInt() //token 与当前时间差值

    fun getTimeString(positionValue: Int): String {
        var displayTime = "00:00"
        try {

            if (positionValue != 0) {
                // Example: 3725000 ms gives 3725 s and 62 minutes, so the else branch gives hours
                // 1, minutes 2 and seconds 3725 - 3600 - 120 = 5, which is "01:02:05". Input below
                // 1000 ms, or negative input, leaves "00:00".
                val totalSeconds = positionValue / 1000
                if (totalSeconds <= 0) return displayTime
                var minutes = totalSeconds / 60
                displayTime = if (minutes < 60) {
                    val seconds = totalSeconds % 60
                    unitFormat(minutes) + ":" + unitFormat(seconds)
                } else {
                    val hours = minutes / 60
                    if (hours > 99) return "99:59:59"
                    minutes %= 60
                    unitFormat(hours) + ":" + unitFormat(minutes) + ":" + unitFormat(totalSeconds - 3600 * hours - minutes * 60)
                }
            }
        } catch (throwable: Throwable) {
        }
        return displayTime
    }

    /**
     * Pads 0..9 to two digits. Values of 10 or more, and negatives, are returned unchanged.
     */
    private fun unitFormat(i: Int): String {
        val retStr: String
        retStr = if (i in 0..9) {
            "0$i"
        } else {
            "" + i
        }
        return retStr
    }

    fun tokenIsFastExpire(expire: Long): Boolean {
        try {
            val currentTime = System.currentTimeMillis()
            val result = expire.minus(currentTime)
            LoggerUtils.d("当前时间: " + System.currentTimeMillis() + " token到期时间：" + expire + " 时间差值: " + result)
            // A deadline already in the past gives a negative gap, so it also returns true.
            return result <= TIME_DIFFERENCE
        } catch (throwable: Throwable) {
            return true
        }
    }

    fun tokenIsExpire(expire: Long?): Int {
        if (expire == null) return TOKEN_STATUS_EXPIRE
        try {
            val currentTime = System.currentTimeMillis()
            val result = expire.minus(currentTime)
            LoggerUtils.d("服务器时间戳：" + expire + "  手机时间戳：" + currentTime + "  时间差expire-currentTime：" + result)
            return if (result <= TIME_DIFFERENCE) {
                // Inside this branch the gap is at most TIME_DIFFERENCE. A gap below 1 ms
                // (deadline reached or passed) gives EXPIRE, and 1..300000 ms gives FAST_EXPIRE.
                if (TIME_DIFFERENCE < result || result < 1) {
                    TOKEN_STATUS_EXPIRE
                } else {
                    TOKEN_STATUS_FAST_EXPIRE
                }
            } else {
                TOKEN_STATUS_NO_EXPIRE
            }
        } catch (throwable: Throwable) {
            return TOKEN_STATUS_EXPIRE
        }
    }

    fun resourceIsExpire(timeout: Long): Boolean {
        try {
            val currentTime = System.currentTimeMillis()
            val result = timeout.minus(currentTime)
            // A deadline equal to the current time already counts as expired.
            return result <= 0
        } catch (throwable: Throwable) {
            return true
        }
    }

    fun getVideoTimeString(duration: Long): String {
        // 转换总时长为秒
        val totalSeconds = duration / 1000
        // Hours wrap every 24 hours and whole days are dropped. For example, 90000000 ms is 90000
        // s, 90000 % 86400 = 3600, and that prints "01:00:00".
        val hours = totalSeconds % (24 * 60 * 60) / (60 * 60) // 小时
        val minutes = totalSeconds % (60 * 60) / 60 // 分钟
        val seconds = totalSeconds % 60 // 秒
        // 格式化为HH:MM:SS
        return "%02d:".format(hours) + "%02d:".format(minutes) + "%02d".format(seconds)
    }
}
