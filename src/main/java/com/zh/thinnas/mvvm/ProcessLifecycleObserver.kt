/*
 * Reacts to lifecycle events of the whole app process. Each ON_RESUME, when the app comes back to
 * the foreground, runs a space check, the version dialog, an optional cloud-space check and an
 * audio stop, all against the current top activity. The other events have empty handlers.
 */
package com.zh.thinnas.mvvm

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ActivityUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.utils.AudioStopUtils
import com.zh.thinnas.utils.DialogTipUtil

class ProcessLifecycleObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resumeAppListener() {
        // App 返回前台
        if(!MyApplication.checkUserHasSpace(ActivityUtils.getTopActivity(),true,false))
            DialogTipUtil.showClipboardShare()

        DialogTipUtil.showVersionDialog()
        // The cloud space is checked only once checkUserIsSuccess is true.
        if(UrlConstant.checkUserIsSuccess)
            MyApplication.checkHasCloudSpace()
        AudioStopUtils.stopOrtherAudio(ActivityUtils.getTopActivity())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pauseAppListener() {
        // App 进入后台
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun enterAppListener() {
        // App 第一次进入前台
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun exitAppListener() {
        // App 最后一个页面回退到后台时进入
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startAppListener() {
        // App 总是第一个页面创建进入前台时进入
    }
}
