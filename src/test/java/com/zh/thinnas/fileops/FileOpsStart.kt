package com.zh.thinnas.fileops

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A logged-in start: a new user with a bound device and space, saved as the app saves it after login. */
object FileOpsStart {
    private var phoneSeq = System.currentTimeMillis() % 100000
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<HomeActivity>>()

    /** Closes the home screens the test opened, so that the next test of this JVM starts alone (the app's state is static). */
    fun closeAll() {
        for (c in opened) runCatching { c.pause().stop().destroy() }
        opened.clear()
    }

    class Start(val phone: String, val spaceId: String, val controller: org.robolectric.android.controller.ActivityController<HomeActivity>) {
        val home: HomeActivity get() = controller.get()
        val dir: File get() = StandIn.server.spaceDir(spaceId)
    }

    /** A new user whose space holds [files], started at HomeActivity as after login, with the space connected. */
    fun loggedInHome(vararg files: String): Start {
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        Preference.clearPreference()
        ShadowToast.reset()
        if (System.getProperty("fileops.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val phone = "137" + (20000000 + phoneSeq++).toString()
        val uid = StandIn.server.createUser(phone, "secret1")
        val space = StandIn.server.bindDeviceWithSpace(phone, "我的空间")
        for (f in files) {
            if (f.endsWith("/")) File(StandIn.server.spaceDir(space), f).mkdirs()
            else StandIn.server.putFile(space, f, ("content of " + f).toByteArray())
        }
        val user = UserBean().apply { this.uid = uid; this.phone = phone; passWord = "secret1"; token = "token-$phone" }
        UserDaoOpe.getInstance().insertOrReplace(user)
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
        URLUtils.mPhone = phone
        UrlConstant.user.value = user
        UrlConstant.TOKEN_CLOUD = user.token
        val controller = Robolectric.buildActivity(HomeActivity::class.java).also { opened += it }.setup()
        check(StandIn.waitUntil(15_000) { UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1 }) {
            "space not connected: " + UrlConstant.deviceSpaceNas.value
        }
        return Start(phone, space, controller)
    }

    /** The home "file" tab: the list of the space's top folder, once [shown] is on screen. */
    fun fileTab(s: Start, shown: String): CategoryListThirdActivity {
        s.home.findViewById<View>(R.id.rl_file).performClick()
        val list = follow(s.home, CategoryListThirdActivity::class.java)
        check(StandIn.waitUntil { viewWithText(list, shown) != null }) {
            "no \"$shown\" in " + StandIn.texts(list) + "\nrequests: " + StandIn.server.requests().takeLast(15).joinToString("\n")
        }
        return list
    }

    /** The home "video" tile opened on its "all videos" page, once [count] videos are listed. */
    fun allVideos(s: Start, count: Int): com.zh.thinnas.ui.activity.second.AVVideoListSecondActivity {
        noDialog(s.home)
        s.home.findViewById<View>(R.id.ll_service_video).performClick()
        val videos = follow(s.home, com.zh.thinnas.ui.activity.second.AVVideoListSecondActivity::class.java)
        videos.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).currentItem = 2
        val all = videos.supportFragmentManager.fragments.filterIsInstance<com.zh.thinnas.ui.activity.second.AVVideoListSecondAllVideoFragment>().first()
        check(StandIn.waitUntil { all.mDatas.size >= count }) { "videos: " + all.mDatas.map { it.fileName } }
        noDialog(videos)
        return videos
    }

    /** Builds the activity the given one asked to start. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from " + from.javaClass.simpleName)
        check(intent.component?.className == type.name) { "started " + intent.component?.className }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The view showing exactly this text on the activity's screen (dialogs included), or null. */
    fun viewWithText(activity: Activity, text: String): TextView? {
        var found: TextView? = null
        fun walk(x: View) {
            if (found != null || x.visibility != View.VISIBLE) return
            if (x is TextView && x.text.toString() == text) found = x
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /** The list row (a RecyclerView child) that shows this text. */
    fun row(activity: Activity, text: String): View {
        var v: View = viewWithText(activity, text) ?: error("no \"$text\" in " + StandIn.texts(activity))
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    fun dump(v: View, depth: Int = 0) {
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("?") else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + " " + id + " vis=" + v.visibility + ((v as? TextView)?.text?.let { " '$it'" } ?: ""))
        if (v is ViewGroup && depth < 4) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /** Clicks a view (of the screen or an open sheet/dialog) by id, then lets the screen settle. */
    fun click(activity: Activity, id: Int, inside: View? = null) {
        val v: View = (inside ?: activity.window.decorView).findViewById(id) ?: error("no view " + activity.resources.getResourceEntryName(id) + " in " + StandIn.texts(activity))
        v.performClick()
        StandIn.waitUntil(300) { false }
    }

    /** Opens the selection mode of the file list from a row's "more" and ticks that row. */
    fun select(list: Activity, name: String) {
        if (list.window.decorView.findViewById<View>(R.id.fl_bottom)?.visibility != View.VISIBLE) click(list, R.id.iv_more, row(list, name))
        click(list, R.id.ll_select, row(list, name))
    }

    /** Waits until no DialogPlus (loading dialog, sheet, tip) is on the screen: it shows only one at a time. */
    fun noDialog(activity: Activity) {
        check(StandIn.waitUntil { activity.window.decorView.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null }) {
            "a dialog stays open: " + StandIn.texts(activity) + "\nspace: " + UrlConstant.deviceSpaceNas.value?.space_token_login_status + "\nrequests: " + StandIn.server.requests().takeLast(25).joinToString("\n")
        }
    }

    private fun views(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    /** In the open share sheet: [target], then in the validity picker: no password, [validity]. */
    fun shareTo(activity: Activity, target: String, validity: String) {
        val targets = lastShown(activity, R.id.recyclerView) as RecyclerView // one target a screen wide: swipe along
        while (viewWithText(activity, target) == null && targets.canScrollHorizontally(1)) targets.scrollBy(targets.width, 0)
        row(activity, target).findViewById<View>(R.id.container).performClick()
        check(StandIn.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) { "no validity picker; " + lastToast() }
        val picker = ShadowDialog.getLatestDialog()
        val wheels = views(picker.window!!.decorView).filterIsInstance<NumberPicker>()
        check(wheels[0].displayedValues[wheels[0].value] == "免密")
        wheels[1].value = wheels[1].displayedValues.indexOf(validity)
        views(picker.window!!.decorView).filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    /** The text of the QR code that the share's QR dialog shows. */
    fun shownQr(activity: Activity): String {
        check(StandIn.waitUntil { activity.window.decorView.findViewById<ImageView>(R.id.iv)?.drawable is BitmapDrawable }) { "no QR dialog" }
        val qr = (activity.window.decorView.findViewById<ImageView>(R.id.iv).drawable as BitmapDrawable).bitmap
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text
    }

    /** The last shown view with this id (a folder opened inside the list nests its page after its parent's). */
    fun lastShown(activity: Activity, id: Int): View {
        var found: View? = null
        fun walk(x: View) {
            if (x.visibility != View.VISIBLE) return
            if (x.id == id) found = x
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found ?: error("no view " + activity.resources.getResourceEntryName(id) + " in " + StandIn.texts(activity))
    }

    /** Opens a folder of the file list by tapping its row, once its page shows [shown]. */
    fun openFolder(list: Activity, name: String, shown: String) {
        val r = row(list, name)
        (r.findViewById<View>(R.id.cl_container)?.takeIf { it.hasOnClickListeners() } ?: r.findViewById(R.id.iv_header)).performClick()
        check(StandIn.waitUntil { viewWithText(list, shown) != null }) { "no \"$shown\" in " + StandIn.texts(list) }
    }

    /** Types into the open input dialog and confirms it. */
    fun input(activity: Activity, text: String) {
        check(StandIn.waitUntil(10_000) { activity.window.decorView.findViewById<EditText>(R.id.editText) != null }) { "no input dialog" }
        activity.window.decorView.findViewById<EditText>(R.id.editText).setText(text)
        click(activity, R.id.sure)
    }

    /** The text of the last toast (a plain one, or the TextView inside a toast's own view). */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
        ?: @Suppress("DEPRECATION") ShadowToast.getLatestToast()?.view?.let { v ->
            fun find(x: View): String? = (x as? TextView)?.text?.toString()
                ?: (x as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(v)
        }
}
