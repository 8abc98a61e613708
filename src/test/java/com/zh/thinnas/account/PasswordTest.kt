package com.zh.thinnas.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.ChangePasswordActivity
import com.zh.thinnas.ui.activity.ForgetActivity
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.LoginChangePasswordActivity
import com.zh.thinnas.ui.activity.LoginEncryptionSettingActivity
import com.zh.thinnas.ui.activity.LoginPhoneActivity
import com.zh.thinnas.ui.activity.LoginSetNewPasswordActivity
import com.zh.thinnas.ui.activity.LoginSetPasswordActivity
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.fragment.LoginPasswordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** First password, forgotten password, change password from the settings. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Account.reset()

    /**
     * Shorthands for typing into, and clicking, an activity's views found by id.
     */
    private fun type(screen: android.app.Activity, id: Int, text: String) =
        screen.findViewById<EditText>(id).setText(text)

    private fun click(screen: android.app.Activity, id: Int) = screen.findViewById<View>(id).performClick()

    /** After a code login without password (the intent LoginVerificationFragment sends). */
    @Test
    fun firstPasswordIsSetAndOpensHome() {
        val phone = Account.newPhone()
        // An empty password matches a user who came in by SMS code and has none yet.
        Account.signIn(phone, "")
        // The screen reads the phone from the "DATA" extra, as LoginVerificationFragment sends it.
        val screen = Account.start(LoginSetPasswordActivity::class.java,
            Intent(app, LoginSetPasswordActivity::class.java).putExtra("DATA", phone))
        type(screen, R.id.et_password_number, "first7")
        // The mismatched repeat entry is expected to produce the mismatch toast before the
        // matching one is typed.
        type(screen, R.id.et_password_again_number, "first8")
        click(screen, R.id.next_btn)
        assertTrue(Account.toasted("新密码两次输入不一致"))

        type(screen, R.id.et_password_again_number, "first7")
        click(screen, R.id.next_btn)
        Account.follow(screen, HomeActivity::class.java)
        assertEquals("first7", StandIn.server.password(phone))
    }

    /** Login screen › forgot › code checked › new password › home. */
    @Test
    fun forgottenPasswordIsReplaced() {
        val phone = Account.newPhone()
        StandIn.server.createUser(phone, "old888")
        val login = Account.click(Account.loginChoice(), R.id.cl_login_phone, LoginPhoneActivity::class.java)
        // The forgot link is inside the password fragment's view, not the activity layout.
        Account.fragment<LoginPasswordFragment>(login).requireView().findViewById<View>(R.id.ll_forget).performClick()
        val forget = Account.follow(login, ForgetActivity::class.java)

        type(forget, R.id.et_phone_number, phone)
        val seek = forget.findViewById<SeekBar>(R.id.seekbar)
        seek.progress = seek.max
        assertTrue(StandIn.waitUntil { StandIn.server.lastSmsCode(phone) != null })
        val code = StandIn.server.lastSmsCode(phone)
        // Types a code that differs from the real one, for example "111111" when the real one is
        // "000000", to get the wrong-code toast first.
        type(forget, R.id.et_password_number, if (code == "000000") "111111" else "000000")
        click(forget, R.id.next_btn)
        assertTrue(Account.toasted("验证码错误"))

        type(forget, R.id.et_password_number, code)
        click(forget, R.id.next_btn)
        // The correct code leads to ChangePasswordActivity, where the new password is typed twice.
        val change = Account.follow(forget, ChangePasswordActivity::class.java)
        type(change, R.id.et_password_number, "new888")
        type(change, R.id.sure_password_number, "new888")
        click(change, R.id.next_btn)
        Account.follow(change, HomeActivity::class.java)
        assertEquals("new888", StandIn.server.password(phone))
    }

    /**
     * Builds SettingActivity from an explicit intent and opens its login settings screen, which
     * both change-password screens are reached from.
     */
    private fun encryptionSetting(): LoginEncryptionSettingActivity {
        val setting = Account.start(SettingActivity::class.java, Intent(app, SettingActivity::class.java))
        return Account.click(setting, R.id.rl_login_setting, LoginEncryptionSettingActivity::class.java)
    }

    /** With the old password. */
    @Test
    fun passwordIsChangedWithOldOne() {
        val phone = Account.newPhone()
        Account.signIn(phone, "old999")
        val screen = Account.click(encryptionSetting(), R.id.cl_change_login_password, LoginChangePasswordActivity::class.java)
        // The change screen is expected to show the signed-in user's phone already filled in.
        assertEquals(phone, screen.findViewById<EditText>(R.id.et_phone).text.toString())
        type(screen, R.id.et_original_password, "bad999")
        type(screen, R.id.et_new_password, "new999")
        type(screen, R.id.et_new_password_again, "new999")
        click(screen, R.id.ll_next_btn)
        assertTrue(Account.toasted("原密码错误"))
        // A wrong old password must leave the server's password unchanged.
        assertEquals("old999", StandIn.server.password(phone))

        type(screen, R.id.et_original_password, "old999")
        click(screen, R.id.ll_next_btn)
        // On success this screen finishes itself instead of starting another, so the test waits
        // for isFinishing.
        assertTrue(StandIn.waitUntil { screen.isFinishing })
        assertEquals("new999", StandIn.server.password(phone))
    }

    /** With an SMS code instead. */
    @Test
    fun passwordIsSetWithSmsCode() {
        val phone = Account.newPhone()
        Account.signIn(phone, "old999")
        val screen = Account.click(encryptionSetting(), R.id.cl_set_login_password, LoginSetNewPasswordActivity::class.java)
        click(screen, R.id.tv_send_vcode)
        assertTrue(StandIn.waitUntil { StandIn.server.lastSmsCode(phone) != null })
        type(screen, R.id.et_code, StandIn.server.lastSmsCode(phone))
        click(screen, R.id.ll_next_btn)
        // A valid code alone is refused until a new password is typed.
        assertTrue(Account.toasted("请输入新密码"))

        type(screen, R.id.et_password_number, "sms999")
        click(screen, R.id.ll_next_btn)
        Account.follow(screen, HomeActivity::class.java)
        assertEquals("sms999", StandIn.server.password(phone))
    }
}
