package com.zh.thinnas.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.zh.thinnas.MyApplication

/**
 * State of the active network, read from ConnectivityManager with the application context.
 */
object NetworkUtils {

    @Suppress("DEPRECATION")
    private fun activeInfo(): NetworkInfo? {
        val cm = MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo
    }

    /** True when some network is connected. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean = activeInfo()?.isConnected == true

    /** True when the active connected network is Wi-Fi. */
    @Suppress("DEPRECATION")
    fun isWifiConnected(): Boolean {
        val info = activeInfo() ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /** True when the active connected network is cellular data. */
    @Suppress("DEPRECATION")
    fun is4G(): Boolean {
        val info = activeInfo() ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }
}
