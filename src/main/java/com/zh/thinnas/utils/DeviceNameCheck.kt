/*
 * Classifies devices and Wi-Fi names with fixed string tests; each method is a stateless Boolean
 * check.
 */
package com.zh.thinnas.utils

object DeviceNameCheck {
    // 设备名为 ThinNAS 或含 Thin、thin、jinqun、jnas，且 IP 以 192 开头

    fun checkIsNas(name: String, ip: String?): Boolean {
        var isNas = false
        // A null IP yields false; the prefix test is textual, so "1920.x" also passes.
        if ((name == "ThinNAS" || name.contains("Thin") || name.contains("thin") ||
                    name.contains("jinqun") || name.contains("jnas")) &&
            ip?.startsWith("192") == true
        ) {
            isNas = true
        }
        return isNas
    }

    // NAS的wifi名
    fun checkNasWifi(name: String): Boolean {
        return name.startsWith("SSID_thinnas")
    }

    //手机连接了NAS的wifi名
    fun checkPhoneConnectNasWifi(name: String): Boolean {
        // Expects the name wrapped in literal double quotes, unlike checkNasWifi.
        return name.startsWith("\"SSID_thinnas\"")
    }
}
