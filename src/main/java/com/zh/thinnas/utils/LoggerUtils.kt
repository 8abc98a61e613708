/*
 * Sends each message to both Logger and LogCook; errors get the same prefix in both.
 */
package com.zh.thinnas.utils

import com.orhanobut.logger.Logger
import com.whieenz.LogCook

object LoggerUtils {
    fun d(message: String){
        Logger.d(message)
        LogCook.log(message)

    }
    fun e(message: String){
        Logger.e("报错$message")
        LogCook.log("报错$message")
    }

}
