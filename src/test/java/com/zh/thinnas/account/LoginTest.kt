package com.zh.thinnas.account

import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.LoginPhoneActivity
import com.zh.thinnas.ui.activity.LoginSetPasswordActivity
import com.zh.thinnas.ui.fragment.LoginPasswordFragment
import com.zh.thinnas.ui.fragment.LoginVerificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Log in with phone and SMS code, or phone and password, from LoginChoiceActivity › LoginPhoneActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = Account.reset()

    /**
     * Opens LoginPhoneActivity by clicking the phone-login entry on the login choice screen.
     */
    private fun phoneLogin(): LoginPhoneActivity =
        Account.click(Account.loginChoice(), R.id.cl_login_phone, LoginPhoneActivity::class.java)

    /** Password login reaches HomeActivity, which shows the user's first NAS space. */
    @Test
    fun passwordLoginOpensHomeWithSpaces() {
        val phone = Account.newPhone()
        StandIn.server.createUser(phone, "secret5")
        // Two spaces, bound in this order; the assertion below expects the user's devices in the
        // same order.
        StandIn.server.bindDeviceWithSpace(phone, "家庭空间")
        StandIn.server.bindDeviceWithSpace(phone, "办公空间")

        val login = phoneLogin()
        // The form lives in a fragment, so its views are looked up in the fragment's view rather
        // than in the activity.
        val form = Account.fragment<LoginPasswordFragment>(login).requireView()
        form.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        form.findViewById<EditText>(R.id.et_password_number).setText("secret5")
        Account.agree(form)
        form.findViewById<TextView>(R.id.next_btn).performClick()

        val home = Account.follow(login, HomeActivity::class.java)
        assertEquals(phone, UrlConstant.user.value?.phone)
        assertEquals(listOf("家庭空间", "办公空间"), UrlConstant.user.value?.userDevices?.map { it.name })
        // Space names arrive after HomeActivity is built, so the test waits for the name to show
        // among the screen's visible texts.
        assertTrue(StandIn.waitUntil { "家庭空间" in StandIn.texts(home) })
    }

    @Test
    fun wrongPasswordOrMissingFieldsStayOnLogin() {
        val phone = Account.newPhone()
        StandIn.server.createUser(phone, "secret5")
        val login = phoneLogin()
        val form = Account.fragment<LoginPasswordFragment>(login).requireView()
        val next = form.findViewById<TextView>(R.id.next_btn)
        form.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        // Each click fixes one more field, so the three toasts show the form's check order:
        // password present, then agreement ticked, then the server's credential check.
        next.performClick()
        assertTrue(Account.toasted("请先输入密码"))

        form.findViewById<EditText>(R.id.et_password_number).setText("wrong1")
        next.performClick()
        assertTrue(Account.toasted("请勾选协议"))

        Account.agree(form)
        next.performClick()
        assertTrue(Account.toasted("账号或密码错误"))
        // A wrong password must start no screen and must not make this phone the current user.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNotEquals(phone, UrlConstant.user.value?.phone)
    }

    /** Slide to send the code, type it, and a new phone is signed up and asked to set a password. */
    @Test
    fun smsCodeLoginSignsUpNewPhone() {
        val phone = Account.newPhone()
        val login = phoneLogin()
        val form = Account.fragment<LoginVerificationFragment>(login).requireView()
        form.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        val seek = form.findViewById<SeekBar>(R.id.seekbar)
        assertTrue(seek.isEnabled)
        // Moving the slider to its maximum requests the code. The code reaches the server in the
        // background, so the test waits for it.
        seek.progress = seek.max
        assertTrue(StandIn.waitUntil { StandIn.server.lastSmsCode(phone) != null })

        // In this fragment, the code is typed into the field with the et_password_number id.
        form.findViewById<EditText>(R.id.et_password_number).setText(StandIn.server.lastSmsCode(phone))
        Account.agree(form)
        form.findViewById<TextView>(R.id.next_btn).performClick()

        val next = Account.follow(login, LoginSetPasswordActivity::class.java)
        // The new phone reaches LoginSetPasswordActivity in the "DATA" extra.
        assertEquals(phone, next.intent.getStringExtra("DATA"))
        assertEquals(phone, UrlConstant.user.value?.phone)
    }

    /** For a phone that already has a password: the code logs straight in to HomeActivity. */
    @Test
    fun smsCodeLoginOfKnownUserOpensHome() {
        val phone = Account.newPhone()
        StandIn.server.createUser(phone, "secret4")
        val login = phoneLogin()
        val form = Account.fragment<LoginVerificationFragment>(login).requireView()
        form.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        val seek = form.findViewById<SeekBar>(R.id.seekbar)
        seek.progress = seek.max
        assertTrue(StandIn.waitUntil { StandIn.server.lastSmsCode(phone) != null })

        // Picks a code that differs from the one sent: "000000", unless that was the real code, in
        // which case "111111".
        form.findViewById<EditText>(R.id.et_password_number).setText("000000".takeIf { it != StandIn.server.lastSmsCode(phone) } ?: "111111")
        Account.agree(form)
        form.findViewById<TextView>(R.id.next_btn).performClick()
        assertTrue(Account.toasted("验证码错误"))

        // The same form is reused with the right code, and the agreement stays ticked from the
        // first try.
        form.findViewById<EditText>(R.id.et_password_number).setText(StandIn.server.lastSmsCode(phone))
        form.findViewById<TextView>(R.id.next_btn).performClick()
        Account.follow(login, HomeActivity::class.java)
        assertEquals(phone, UrlConstant.user.value?.phone)
    }
}
