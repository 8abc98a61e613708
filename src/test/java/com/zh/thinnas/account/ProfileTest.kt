/*
 * Edits the signed-in user's nickname and avatar from HomeActivity's drawer. home() signs in a
 * fresh phone, starts HomeActivity and waits for UrlConstant.checkUserIsSuccess before any click.
 * The nickname is typed into a DialogPlus dialog. The avatar is a generated PNG returned as the
 * result of the picker intent. The test waits for the user's head image URL to name the server's
 * avatar path, then downloads it.
 */
package com.zh.thinnas.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** Nickname and avatar from the Home drawer. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Account.reset()

    private fun home(): HomeActivity {
        Account.signIn(Account.newPhone(), "secret11")
        val home = Account.start(HomeActivity::class.java, Intent(app, HomeActivity::class.java))
        // Clicks happen only after the app's check of the signed-in user has succeeded.
        assertTrue(StandIn.waitUntil { UrlConstant.checkUserIsSuccess })
        return home
    }

    @Test
    fun nicknameIsChanged() {
        val home = home()
        val name = Account.drawer(home).findViewById<TextView>(R.id.tv_name)
        name.performClick()
        // The sure button is looked up once and clicked twice. The first, empty click is expected
        // to toast and leave the dialog showing, so its field can still be filled.
        val sure = Account.dialog(home).findViewById<View>(R.id.sure)
        sure.performClick()
        assertTrue(Account.toasted("请输入用户昵称"))

        Account.dialog(home).findViewById<EditText>(R.id.editText).setText("小明")
        sure.performClick()
        assertTrue(StandIn.waitUntil { name.text.toString() == "小明" })
        assertEquals("小明", UrlConstant.user.value?.loginName)
    }

    @Test
    fun avatarIsUploaded() {
        val home = home()
        home.findViewById<View>(R.id.iv_header_circle).performClick()
        val pick = shadowOf(home).nextStartedActivityForResult
        assertNotNull(pick)

        val image = File(app.cacheDir, "me.png")
        // A 64×64 bitmap filled red and compressed to PNG gives a real image file for the picker
        // result.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        // Delivers the file URI as the result of the activity that the avatar click started for a
        // result.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        assertTrue(StandIn.waitUntil { UrlConstant.user.value?.headImgUrl?.contains("/web/avatar/") == true })
        // Downloads the new avatar URL to confirm the server returns a non-empty body.
        assertTrue(URL(UrlConstant.user.value!!.headImgUrl).readBytes().isNotEmpty())
    }
}
