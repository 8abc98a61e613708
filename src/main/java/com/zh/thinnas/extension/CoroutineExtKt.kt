/*
 * Runs caller-supplied blocks on coroutine dispatchers, catching any Throwable, posting it to
 * Bugly's CrashReport and printing its stack trace. The two-block variants run a slow block on
 * Default or IO through async, await it, then run a result block in the scope's own context. The
 * single-block variants check CheckThreadUtils.checkIsMain() and either launch on another
 * dispatcher or run the block inline. The channel-guarded variants send into the activity's or
 * fragment's channel before the work and receive from it afterwards. The wrappers at the end only
 * delegate to these.
 */
package com.zh.thinnas.extension

import androidx.lifecycle.LifecycleOwner
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.activity.DiscoverDeviceActivity2
import com.zh.thinnas.utils.CheckThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
coroutineScope ： 主线程
在Default协程中执行一个耗时操作
再转到主线程执行刷新UI
 */
fun LifecycleOwner.coroutineHandData(coroutineScope: CoroutineScope, listenerDelay: () -> Unit, listenerResult: () -> Unit) {
    // The outer coroutine keeps the scope's own dispatcher, so listenerResult runs there (the main
    // thread when the scope is main-bound, as the doc above expects) and only listenerDelay moves
    // to Default.
    coroutineScope.launch {
        try {
            // await suspends rather than blocks until listenerDelay returns; if listenerDelay
            // throws, await rethrows it, so listenerResult is skipped and the catch reports it.
            async(Dispatchers.Default) {
                listenerDelay()
            }.await()
            listenerResult()
        } catch (t: Throwable) {
            // Nothing is rethrown after reporting, so the caller gets no failure signal beyond the
            // printed trace.
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

/**
在默认协程中执行一个耗时的任务
 */
fun LifecycleOwner.coroutineHandData(coroutineScope: CoroutineScope, listener: () -> Unit) {
    // From the main thread the work goes to Default and this call returns at once; from any other
    // thread, such as an IO coroutine, the listener runs inline and finishes before the call
    // returns.
    if (CheckThreadUtils.checkIsMain()) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                listener()
            } catch (t: Throwable) {
                CrashReport.postCatchedException(t)
                t.printStackTrace()
            }
        }
    } else {
        try {
            listener()
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

/**
 * Same two-step shape as the Default version, but listenerDelay runs on Dispatchers.IO.
 */
fun LifecycleOwner.coroutineHandDataIo(coroutineScope: CoroutineScope, listenerDelay: () -> Unit, listenerResult: () -> Unit) {
    coroutineScope.launch {
        try {
            async(Dispatchers.IO) {
                listenerDelay()
            }.await()
            listenerResult()
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

fun LifecycleOwner.coroutineHandDataIoPath(baseActivity: BaseActivity, fileBean: FileBean, listener: () -> Unit) {
    baseActivity.launch {
        try {
            // send suspends while the channel has no room, and the finally receive removes one
            // element even when listener throws, so the channel's capacity caps how many listeners
            // run at once; the element removed is the oldest one, not necessarily this fileBean.
            baseActivity.channel.send(fileBean)
            try {
                listener()
            } finally {
                baseActivity.channel.receive()
            }
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

fun LifecycleOwner.coroutineHandPing(baseActivity: DiscoverDeviceActivity2, ip: String, listener: () -> Unit) {
    // Same send-run-receive pattern, using channelPing with the ip, but launched on Dispatchers.IO
    // rather than the activity's default dispatcher.
    baseActivity.launch(Dispatchers.IO) {
        try {
            baseActivity.channelPing.send(ip)
            try {
                listener()
            } finally {
                baseActivity.channelPing.receive()
            }
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

/**
 * Fragment counterpart of the activity version; the fragment's launch and channel give the same
 * ordering.
 */
fun LifecycleOwner.coroutineHandDataIoPath(baseFragment: BaseFragment, fileBean: FileBean, listener: () -> Unit) {
    baseFragment.launch {
        try {
            baseFragment.channel.send(fileBean)
            try {
                listener()
            } finally {
                baseFragment.channel.receive()
            }
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

fun LifecycleOwner.coroutineHandDataIo(coroutineScope: CoroutineScope, listener: () -> Unit) {
    if (CheckThreadUtils.checkIsMain()) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                listener()
            } catch (t: Throwable) {
                CrashReport.postCatchedException(t)
                t.printStackTrace()
            }
        }
    } else {
        try {
            listener()
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

/**
 * Always launches on IO, so even off the main thread the listener never runs inline and this call
 * returns before it finishes.
 */
fun LifecycleOwner.coroutineHandDataIoNoCheckIsMain(coroutineScope: CoroutineScope, listener: () -> Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                listener()
            } catch (t: Throwable) {
                CrashReport.postCatchedException(t)
                t.printStackTrace()
            }
        }
}

fun LifecycleOwner.coroutineHandDataMain(coroutineScope: CoroutineScope, listener: () -> Unit) {
    // Mirror of the IO check: on the main thread the listener runs inline and synchronously;
    // otherwise it is launched on Dispatchers.Main and runs later.
    if (CheckThreadUtils.checkIsMain()) {
        try {
            listener()
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    } else {
        coroutineScope.launch(Dispatchers.Main) {
            try {
                listener()
            } catch (t: Throwable) {
                CrashReport.postCatchedException(t)
                t.printStackTrace()
            }
        }
    }
}

fun LifecycleOwner.coroutineHandDataDelay(coroutineScope: CoroutineScope, listener: () -> Unit, delay: Long) {
    if (CheckThreadUtils.checkIsMain()) {
        // On the main thread the Default async only waits, then listener runs on the scope's
        // dispatcher; for example, delay = 300 runs it about 300 ms after the call. Off the main
        // thread the listener is launched on Dispatchers.Main.
        coroutineScope.launch{
            try {
                async(Dispatchers.Default) {
                    delay(delay)
                }.await()
                listener()
            } catch (t: Throwable) {
                CrashReport.postCatchedException(t)
                t.printStackTrace()
            }
        }
    } else {
        coroutineScope.launch(Dispatchers.Main) {
            try {
                listener()
            } catch (t: Throwable) {
                CrashReport.postCatchedException(t)
                t.printStackTrace()
            }
        }
    }
}

/**
在默认协程中执行一个耗时的任务 但是需要线程休眠一定的时间
 */
fun LifecycleOwner.coroutineHandDataDelay(coroutineScope: CoroutineScope, listenerDelay: () -> Unit, listenerResult: () -> Unit, delay: Long) {
    // Both the wait and listenerDelay happen on Default, so listenerResult starts at least delay
    // milliseconds after the call, plus however long listenerDelay takes.
    coroutineScope.launch {
        try {
            async(Dispatchers.Default) {
                delay(delay)
                listenerDelay()
            }.await()
            listenerResult()
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            t.printStackTrace()
        }
    }
}

/*
 * The same helpers for the callers that pass the LifecycleOwner as the first argument
 * (coroutineHandData(owner, scope, …)), and for activities that are their own scope.
 */
@JvmName("coroutineHandDataOf")
fun coroutineHandData(owner: LifecycleOwner, coroutineScope: CoroutineScope, action: () -> Unit, emptyAction: () -> Unit) =
    owner.coroutineHandData(coroutineScope, action, emptyAction)

/**
 * JvmName is needed because an extension's receiver becomes its first JVM parameter, so this
 * function and LifecycleOwner.coroutineHandData(scope, listener) would otherwise have the same JVM
 * signature and clash.
 */
@JvmName("coroutineHandDataOf")
fun coroutineHandData(owner: LifecycleOwner, coroutineScope: CoroutineScope, listener: () -> Unit) =
    owner.coroutineHandData(coroutineScope, listener)

@JvmName("coroutineHandDataIoOf")
fun coroutineHandDataIo(owner: LifecycleOwner, coroutineScope: CoroutineScope, listenerDelay: () -> Unit, listenerResult: () -> Unit) =
    owner.coroutineHandDataIo(coroutineScope, listenerDelay, listenerResult)

@JvmName("coroutineHandDataIoOf")
fun coroutineHandDataIo(owner: LifecycleOwner, coroutineScope: CoroutineScope, listener: () -> Unit) =
    owner.coroutineHandDataIo(coroutineScope, listener)

/**
 * Inside these BaseActivity extensions the call resolves to the LifecycleOwner extension with this
 * as receiver, and this is also passed as the scope, so the activity's own coroutine context
 * decides the default dispatcher and the parent Job of the launched work.
 */
fun BaseActivity.coroutineHandDataIo(listener: () -> Unit) = coroutineHandDataIo(this, listener)

fun BaseActivity.coroutineHandDataIo(listenerDelay: () -> Unit, listenerResult: () -> Unit) =
    coroutineHandDataIo(this, listenerDelay, listenerResult)

fun BaseActivity.coroutineHandDataDelay(listener: () -> Unit, delay: Long) = coroutineHandDataDelay(this, listener, delay)

@JvmName("coroutineHandDataMainOf")
fun coroutineHandDataMain(owner: LifecycleOwner, coroutineScope: CoroutineScope, listener: () -> Unit) =
    owner.coroutineHandDataMain(coroutineScope, listener)

@JvmName("coroutineHandDataIoNoCheckIsMainOf")
fun coroutineHandDataIoNoCheckIsMain(owner: LifecycleOwner, coroutineScope: CoroutineScope, listener: () -> Unit) =
    owner.coroutineHandDataIoNoCheckIsMain(coroutineScope, listener)

@JvmName("coroutineHandDataDelayOf")
fun coroutineHandDataDelay(owner: LifecycleOwner, coroutineScope: CoroutineScope, listener: () -> Unit, delay: Long) =
    owner.coroutineHandDataDelay(coroutineScope, listener, delay)

fun BaseActivity.coroutineHandData(listenerDelay: () -> Unit, listenerResult: () -> Unit) =
    coroutineHandData(this, listenerDelay, listenerResult)

fun BaseActivity.coroutineHandDataMain(listener: () -> Unit) = coroutineHandDataMain(this, listener)

/**
 * The activity is both the receiver and the holder of the channelPing that limits concurrent
 * pings.
 */
fun DiscoverDeviceActivity2.coroutineHandPing(ip: String, listener: () -> Unit) = coroutineHandPing(this, ip, listener)
