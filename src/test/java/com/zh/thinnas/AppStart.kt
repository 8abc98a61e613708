package com.zh.thinnas

import android.Manifest
import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the stand-in server, lets Robolectric create MyApplication, launches the
 * manifest's launcher activity as Android would, and prints each activity that shows with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("stand-in server: " + StandIn.server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var shown = 0
        while (intent != null && shown < 5) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shown++
            StandIn.waitUntil(3000) { shadowOf(activity).peekNextStartedActivity() != null }
            println("activity: " + activity.javaClass.name)
            StandIn.texts(activity).forEach { println("  " + it) }
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
