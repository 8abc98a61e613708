/*
 * Drives the account screens under Robolectric and checks what they change: the consent flag, SDK
 * start-up, the session in UrlConstant.user, the saved user in UserDaoOpe, and which activity each
 * screen starts next. Every test starts from Account.reset and reaches activities by following the
 * intents that screens start. The consent test clears static SDK state first, so its before and
 * after checks see only what its own login click starts.
 */
package com.zh.thinnas.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mob.MobSDK
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.ui.activity.LoginPhoneActivity
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.fragment.LoginPasswordFragment
import com.zh.thinnas.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Consent, guest, session check on HomeActivity, log out. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * The Robolectric application, used as the context for PushAgent and for the intents that
     * start activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Delegates to Preference under the key "agreement" with default false, so the test reads and
     * writes the same flag that the login and log-out paths change.
     */
    private var agreement by Preference("agreement", false)

    @Before
    fun setUp() = Account.reset()

    /** The SDKs start only once the box is ticked and the login is sent. */
    @Test
    fun sdksStartOnlyAfterConsent() {
        // Clears the static initialized field by reflection, so UMConfigure.isInit starts false
        // even if another test in the same JVM started it.
        UMConfigure::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        // Drops the static PushAgent instance, so the registration id is checked on a fresh
        // object.
        PushAgent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val phone = Account.newPhone()
        StandIn.server.createUser(phone, "secret2")
        val login = Account.click(Account.loginChoice(), R.id.cl_login_phone, LoginPhoneActivity::class.java)
        val form = Account.fragment<LoginPasswordFragment>(login).requireView()
        form.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        form.findViewById<EditText>(R.id.et_password_number).setText("secret2")
        form.findViewById<View>(R.id.next_btn).performClick()
        // A send without the box ticked must show only this toast, and the three checks below
        // confirm that nothing was stored or started.
        assertTrue(Account.toasted("请勾选协议"))
        assertFalse(agreement)
        assertFalse(UMConfigure.isInit())
        assertNull(PushAgent.getInstance(app).registrationId)

        // Ticks the box on the same form, so the second click both stores the flag and starts the
        // SDKs.
        Account.agree(form)
        form.findViewById<View>(R.id.next_btn).performClick()
        assertTrue(agreement)
        assertTrue(UMConfigure.isInit())
        assertEquals(true, MobSDK.isPolicyGranted())
        assertNotNull(PushAgent.getInstance(app).registrationId)
        Account.follow(login, HomeActivity::class.java)
    }

    /** A guest sees HomeActivity; an account-only entry asks to log in and leads back to the login choice. */
    @Test
    fun guestIsAskedToLogIn() {
        val choice = Account.loginChoice()
        val home = Account.click(choice, R.id.cl_login_look, HomeActivity::class.java)
        // Browsing as a guest finishes the login choice and leaves no user set.
        assertTrue(choice.isFinishing)
        assertNull(UrlConstant.user.value)

        // The drawer's name row needs an account, so a guest gets the login toast instead.
        Account.drawer(home).findViewById<View>(R.id.tv_name).performClick()
        assertTrue(Account.toasted("请先登录"))

        // Auto backup answers with a dialog whose confirm button reads "去登录", and clicking that
        // button must start LoginChoiceActivity.
        home.findViewById<View>(R.id.auto_backup_manager).performClick()
        val sure = Account.dialog(home).findViewById<TextView>(R.id.sure)
        assertEquals("去登录", sure.text.toString())
        sure.performClick()
        Account.follow(home, LoginChoiceActivity::class.java)
    }

    /** HomeActivity checks the saved session with the server and takes its spaces. */
    @Test
    fun homeRefreshesTheSavedSession() {
        val phone = Account.newPhone()
        Account.signIn(phone, "secret10")
        StandIn.server.bindDeviceWithSpace(phone, "新空间")
        StandIn.server.bindDeviceWithSpace(phone, "旧空间")
        // Right after sign-in the user has no devices, so the list checked below can come only
        // from HomeActivity's refresh.
        assertTrue(UrlConstant.user.value!!.userDevices.isNullOrEmpty())

        val home = Account.start(HomeActivity::class.java, Intent(app, HomeActivity::class.java))
        // The result of waitUntil is asserted, so a timeout fails here rather than at the list
        // comparison.
        assertTrue(StandIn.waitUntil { UrlConstant.checkUserIsSuccess })
        // The devices are expected in the order they were bound on the server.
        assertEquals(listOf("新空间", "旧空间"), UrlConstant.user.value?.userDevices?.map { it.name })
        // The first bound space, "新空间", must become the current NAS space.
        assertTrue(StandIn.waitUntil { UrlConstant.deviceSpaceNas.value?.name == "新空间" })
        assertEquals(phone, Account.drawer(home).findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    /** Log out from the settings: session, saved user and consent are gone, the login choice shows. */
    @Test
    fun logOutReturnsToLoginChoice() {
        val phone = Account.newPhone()
        Account.signIn(phone, "secret12")
        // Set to true so the checks after log-out can show that it was cleared.
        agreement = true
        val setting = Account.start(SettingActivity::class.java, Intent(app, SettingActivity::class.java))
        setting.findViewById<View>(R.id.tv_logout).performClick()

        // Log-out must start the login choice, clear the in-memory user, the stored user row and
        // the flag, and leave the MobSDK policy ungranted.
        Account.follow(setting, LoginChoiceActivity::class.java)
        assertNull(UrlConstant.user.value)
        assertNull(UserDaoOpe.getInstance().queryUserByPhone(phone))
        assertFalse(agreement)
        assertEquals(false, MobSDK.isPolicyGranted())
    }
}
