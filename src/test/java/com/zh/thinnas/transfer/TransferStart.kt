package com.zh.thinnas.transfer

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.SplashActivity
import com.zh.thinnas.utils.Preference
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A logged-in start with a connected NAS space, as the transfer jobs begin. */
object TransferStart {
    const val PASSWORD = "secret1"

    /** Seeds a user with a device and a space on the stand-in, saves the login as the app does; returns the space id. */
    fun seedUser(phone: String): String {
        val uid = StandIn.server.createUser(phone, PASSWORD)
        val space = StandIn.server.bindDeviceWithSpace(phone, "我的空间")
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        UrlConstant.TOKEN_CLOUD = ""
        Preference.clearPreference()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        UserDaoOpe.getInstance().insertOrReplace(UserBean().apply {
            this.uid = uid; this.phone = phone; passWord = PASSWORD; token = "token-$phone"
        })
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
        return space
    }

    /** Cold start: splash, then home, until the current NAS space is logged in and the transfer queues run. */
    fun home(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        StandIn.waitUntil(5000) { shadowOf(splash).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        val ok = StandIn.waitUntil(20_000) {
            UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1 && FileManagerHelper.loginSuccess
        }
        assertTrue("space not connected: ${UrlConstant.deviceSpaceNas.value}", ok)
        return home
    }

    /** The activity an activity started last, built with the app's own Intent. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("expected ${type.simpleName}, got $intent", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
