package com.zh.thinnas.db.bean

/**
 * A device found on the LAN (mDNS, scan). isBind: -2/-1 not reachable or not checked, 0 free,
 * 1 bound; needPing asks the list to check it; show keeps it visible once it answered. Two beans
 * are the same device when their ip is the same.
 */
class ScanDeviceBean {
    var ip: String = ""
    var name: String = ""
    var hostName: String = ""
    var type: String = ""
    var port: Int = 0
    var isBind: Int = -1
    var message: String = ""
    var show: Boolean = false
    var needPing: Boolean = true

    override fun equals(other: Any?): Boolean = other is ScanDeviceBean && other.ip == ip

    override fun hashCode(): Int = ip.hashCode()

    override fun toString(): String = "ScanDeviceBean(ip=$ip, name=$name, isBind=$isBind)"
}
