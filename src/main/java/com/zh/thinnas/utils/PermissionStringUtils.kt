/*
 * Turns a list of Android permission names into newline-separated Chinese labels for a prompt, one
 * line per matched entry in input order, with no de-duplication.
 */
package com.zh.thinnas.utils

import android.Manifest

object PermissionStringUtils {

    /**
     * 权限字符串处理
     */
    fun permissionToStr(perms: List<String>): String {
        val buffer = StringBuffer()

        for (s in perms) {
            // Both location permissions share one label, as do read and write storage, so a list
            // holding both gives that label twice; unmatched permissions add nothing, and an empty
            // list returns an empty string.
            when (s) {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    buffer.append("定位权限")
                    buffer.append("\n")
                }
                Manifest.permission.CAMERA -> {
                    buffer.append("相机权限")
                    buffer.append("\n")
                }
                Manifest.permission.READ_EXTERNAL_STORAGE -> {
                    buffer.append("读写手机权限")
                    buffer.append("\n")
                }
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                    buffer.append("读写手机权限")
                    buffer.append("\n")
                }
                Manifest.permission.BLUETOOTH_ADMIN -> {
                    buffer.append("蓝牙权限")
                    buffer.append("\n")
                }
                Manifest.permission.READ_CONTACTS -> {
                    buffer.append("读取联系人权限")
                    buffer.append("\n")
                }
                Manifest.permission.ACCESS_WIFI_STATE -> {
                    buffer.append("Wifi状态权限")
                    buffer.append("\n")
                }
            }
        }

        return buffer.toString()
    }
}
