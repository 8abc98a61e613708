/*
 * Checks which screen SplashActivity starts on a cold launch, based on the user saved in the
 * database and the "phoneNum" preference. Each test clears the current user and the preferences.
 * It then may save a user with saveUser, and screenAfterSplash builds SplashActivity and reads the
 * class of the first activity it starts. A saved phone with a password is expected to open
 * HomeActivity and become the current user. An empty password leads to LoginSetPasswordActivity,
 * and nothing saved leads to LoginChoiceActivity.
 */
package com.zh.thinnas.account

import android.Manifest
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.ui.activity.LoginSetPasswordActivity
import com.zh.thinnas.ui.activity.SplashActivity
import com.zh.thinnas.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A cold start routes by the saved login. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears the in-memory user and the saved preferences so the splash starts from a
        // logged-out state.
        UrlConstant.user.value = null
        Preference.clearPreference()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Stores the user in the database and its phone under "phoneNum". The delegated local property
     * writes through to the preference when it is assigned.
     */
    private fun saveUser(phone: String, password: String?) {
        UserDaoOpe.getInstance().insertOrReplace(UserBean().apply {
            uid = "u-$phone"; this.phone = phone; passWord = password; token = "token-$phone"
        })
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
    }

    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits up to 5 s, on the app clock and in real time, for the splash to start a screen. If
        // none starts, the result is null and the assertion fails.
        StandIn.waitUntil(5000) { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun noSavedUserShowsLoginChoice() {
        assertEquals(LoginChoiceActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun savedUserWithPasswordOpensHome() {
        saveUser("13800000001", "secret1")
        assertEquals(HomeActivity::class.java.name, screenAfterSplash())
        // The splash is expected to restore the saved user as the current one.
        assertEquals("13800000001", UrlConstant.user.value?.phone)
    }

    @Test
    fun savedUserWithoutPasswordIsAskedToSetOne() {
        saveUser("13800000002", "")
        assertEquals(LoginSetPasswordActivity::class.java.name, screenAfterSplash())
    }
}
