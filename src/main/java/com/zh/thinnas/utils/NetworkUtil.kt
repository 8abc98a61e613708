package com.zh.thinnas.utils

/**
 * Short form used by the backup queue: whether the phone is on Wi-Fi now.
 */
object NetworkUtil {
    fun isWifi(): Boolean = NetworkUtils.isWifiConnected()
}
