/*
 * Reports whether a service with the given class name is among the running services listed by the
 * activity manager, and reads the context through a weak reference.
 */
package com.zh.thinnas.utils

import android.app.ActivityManager
import android.content.Context
import java.lang.ref.WeakReference

object ServiceCheckUtils {
    //核验service是否存在

    fun isServiceAlive(context: WeakReference<Context>, serviceName: String): Boolean {
        // If the reference has been cleared, false is returned.
        val am = context.get()?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // Only the first 100 entries are scanned, and a match needs the exact class name string.
        val list = am.getRunningServices(100)
        for (info in list) {
            if (info.service.className == serviceName) {
                return true
            }
        }
        return false
    }

}
