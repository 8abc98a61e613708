/*
 * Tests whether a host is reachable by opening a TCP connection to port 80, or the
 * thinnas.scanPort system property, and reports true or false to the callback on the calling
 * thread.
 */
package com.zh.thinnas.utils

import java.net.InetSocketAddress
import java.net.Socket

object PingUtils {
    /**
     * 尝试连接目标IP的80端口，判断设备是否可达
     */
    fun ping(outTime: Int = 3000, ip: String, resultListener: (Boolean) -> Unit) {
        runCatching {
            val socket = Socket()
            val inetAddress = InetSocketAddress(ip, Integer.getInteger("thinnas.scanPort", 80))
            // Blocks for up to outTime milliseconds, default 3000.
            socket.connect(inetAddress, outTime)
            socket.close()
            resultListener.invoke(true)
            LoggerUtils.d(message = "发现设备成功IP地址：$ip")
        }.onFailure {
            resultListener.invoke(false)
            LoggerUtils.d(message = "发现设备失败IP地址：$ip")
        }
    }
}
