/*
 * Tells whether the calling thread is the thread that owns the main Looper.
 */
package com.zh.thinnas.utils

import android.os.Looper

object CheckThreadUtils {

    fun checkIsMain():Boolean{
        if(Thread.currentThread() == Looper.getMainLooper().thread){
            return true
        }else{
            return false
        }
    }
}
