/*
 * Registers through RegisterActivity, opened from the login choice screen's register link.
 * sendCode types the phone and moves the slider to its end to request a code. It then waits for
 * the sms_success toast and returns the code the server recorded. A new phone registers with that
 * code and a password and reaches HomeActivity. A phone the server already knows gets a refusal
 * toast, starts no screen and keeps its old password.
 */
package com.zh.thinnas.account

import android.widget.EditText
import android.widget.SeekBar
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Register with phone, SMS code and password from LoginChoiceActivity's register link. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @Before
    fun setUp() = Account.reset()

    private fun register(): RegisterActivity =
        Account.click(Account.loginChoice(), R.id.ll_to_register, RegisterActivity::class.java)

    private fun sendCode(screen: RegisterActivity, phone: String): String {
        screen.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        val seek = screen.findViewById<SeekBar>(R.id.seekbar)
        // The slider must be usable once a phone is typed, or the code request could not be made.
        assertTrue(seek.isEnabled)
        seek.progress = seek.max
        // Waiting for the success toast places the read of lastSmsCode after the send has been
        // answered.
        assertTrue(Account.toasted(screen.getString(R.string.sms_success)))
        return StandIn.server.lastSmsCode(phone)
    }

    @Test
    fun newPhoneRegistersAndOpensHome() {
        val phone = Account.newPhone()
        val screen = register()
        val code = sendCode(screen, phone)
        screen.findViewById<EditText>(R.id.et_password_number).setText("secret6")
        screen.findViewById<android.view.View>(R.id.next_btn).performClick()
        // With no code typed and the agreement unticked, the code toast shows, so the code is
        // checked before the agreement.
        assertTrue(Account.toasted("请先输入短信验证码"))

        screen.findViewById<EditText>(R.id.et_verfication_number).setText(code)
        // The agreement box is in the activity layout, so it is looked up from the whole window.
        Account.agree(screen.window.decorView)
        screen.findViewById<android.view.View>(R.id.next_btn).performClick()

        Account.follow(screen, HomeActivity::class.java)
        assertEquals("secret6", StandIn.server.password(phone))
        assertEquals(phone, UrlConstant.user.value?.phone)
    }

    @Test
    fun registeredPhoneIsRefused() {
        val phone = Account.newPhone()
        StandIn.server.createUser(phone, "secret0")
        val screen = register()
        screen.findViewById<EditText>(R.id.et_verfication_number).setText(sendCode(screen, phone))
        screen.findViewById<EditText>(R.id.et_password_number).setText("secret6")
        Account.agree(screen.window.decorView)
        screen.findViewById<android.view.View>(R.id.next_btn).performClick()

        assertTrue(Account.toasted("该手机号已注册"))
        // The refused registration must start no screen.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals("secret0", StandIn.server.password(phone))
    }
}
