/*
 * Installs a process-wide handler for uncaught exceptions that reports each crash through Bugly,
 * shows a toast on a helper thread, then kills the process after a short pause. init() must run
 * first; it keeps the previously installed default handler so that a null throwable can still be
 * passed on to it.
 */
package com.zh.thinnas.utils

import android.os.Looper
import com.tencent.bugly.crashreport.CrashReport
import kotlin.LazyThreadSafetyMode
import kotlin.system.exitProcess

class CrashCollectHandler : Thread.UncaughtExceptionHandler {

    companion object {
        val instance: CrashCollectHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashCollectHandler()
        }
    }

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mIsRunning = false

    /**
     * Remembers the current default handler before replacing it, so the fallback branch in
     * uncaughtException can delegate to it.
     */
    fun init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        e?.printStackTrace()
        // 处理异常 若处理失败的话 交给系统处理
        if (!handleException(e) && mDefaultHandler != null) {
            mDefaultHandler?.uncaughtException(t, e)
        } else {
            LoggerUtils.d("异常上报日志：${e}")
            e?.apply {
                CrashReport.postCatchedException(e)
            }
            try {
                // The three-second pause gives the toast thread started by handleException time to
                // display before the process is killed.
                Thread.sleep(3000)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        }
    }

    private fun handleException(e: Throwable?): Boolean {
        if (e == null) {
            return false
        }
        // Toasts need a Looper, and the crashing thread cannot be relied on to run one, so a fresh
        // thread prepares its own Looper.
        Thread {
            Looper.prepare()
            try {
                LoggerUtils.d("异常上报日志：${e}")
                e?.apply {
                    CrashReport.postCatchedException(e)
                    ToastUtils.showShortToast("很抱歉,程序出现异常,即将退出${e?.message}")
                } ?: ToastUtils.showShortToast("很抱歉,程序出现异常,即将退出")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // loop() keeps this thread's message queue running so the toast can show; it only ends
            // when the process is killed.
            Looper.loop()
        }.start()
        return true
    }

}
