package com.zh.thinnas

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import standin.StandInServer
import java.nio.file.Files
import java.time.Duration

/** The stand-in cloud and NAS server for this test JVM, with the app's address settings pointed at it. */
object StandIn {
    val server: StandInServer by lazy {
        val s = StandInServer.start(0, Files.createTempDirectory("standin").toFile())
        System.setProperty("thinnas.baseUrl", s.baseUrl())
        System.setProperty("thinnas.hotspotUrl", s.baseUrl().trimEnd('/'))
        System.setProperty("thinnas.devicePort", s.port().toString())
        System.setProperty("thinnas.scanPort", s.port().toString())
        System.setProperty("thinnas.scanSubnet", "127.0.")
        System.setProperty("thinnas.udpBroadcastAddress", "127.0.0.1")
        Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
        s
    }

    /**
     * Runs the main looper 20 ms a turn until [done] holds, while the app's background calls reach the server. It gives
     * up only once [timeoutMs] have passed both on the app's clock and in real time, so that a slow or busy machine,
     * whose turns take longer, still lets the app's timers (a list's next poll) come.
     */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        var appTime = 0L
        while (appTime < timeoutMs || System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            appTime += 20
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The texts that show on an activity's screen, in layout order. */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
