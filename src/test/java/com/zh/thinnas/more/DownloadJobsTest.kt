/*
 * Robolectric tests that drive the offline-download screens reached through
 * DownloadSecondActivity, checking both what the screen shows and what StandIn.server holds
 * afterwards. Each test gets a new account with a bound device and space in setUp, opens the
 * screen with downloads(), and switches pages with tab() or page(). Robolectric only records the
 * activities a screen starts, so each test builds the next activity from the recorded intent and
 * hands results back with receiveResult. Tasks, files and bookmarks are seeded either on
 * StandIn.server or through the app's own ViewModels, and all asynchronous effects are awaited
 * with StandIn.waitUntil conditions.
 */
package com.zh.thinnas.more

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.DownloadMagneticActivity
import com.zh.thinnas.ui.activity.SelectUploadPathActivity
import com.zh.thinnas.ui.activity.second.DownloadSecondActivity
import com.zh.thinnas.ui.fragment.DownloadIngFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Offline downloads to the NAS, from "更多 › 磁力链下载器" (DownloadSecondActivity). */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var space: String

    @Before
    fun setUp() {
        // loginWithNas returns (phone, space id); only the space id is kept, and deviceOf(space)
        // later turns it into the device whose tasks and downloads the tests read.
        space = More.loginWithNas().second
    }

    /**
     * Builds a fresh DownloadSecondActivity through create, start and resume on every call, so
     * each test starts from that screen's initial page.
     */
    private fun downloads(): DownloadSecondActivity =
        Robolectric.buildActivity(DownloadSecondActivity::class.java, Intent(app, DownloadSecondActivity::class.java)).setup().get()

    /**
     * Callers pair each tab view with its fragment tag: rl_download with downloading,
     * rl_download_done with done, rl_download_nas with nas, and rl_discover with discover.
     */
    private fun tab(a: FragmentActivity, tabId: Int, tag: String): Fragment {
        a.findViewById<View>(tabId).performClick()
        // The wait's result is not checked. If it times out, the next line throws when no such
        // fragment exists, and requireView throws later when the fragment exists but has no view
        // yet.
        StandIn.waitUntil(3000) { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return a.supportFragmentManager.findFragmentByTag(tag)!!
    }

    /** A magnet link, saved into a chosen folder, becomes a BT task whose file lands there. */
    @Test
    fun magnetLinkIntoChosenFolder() {
        // Two folders give the path picker a real choice; only Movies is selected below, so the
        // file landing in Movies shows that the choice was carried through.
        StandIn.server.putFile(space, "Movies/old.txt", "x".toByteArray())
        StandIn.server.putFile(space, "Books/b.txt", "x".toByteArray())
        val home = downloads()
        val ing = tab(home, R.id.rl_download, "downloading")
        val arc = ing.requireView().findViewById<android.view.ViewGroup>(R.id.arcmenu)
        // Child 0 is clicked before any entry. Child 3 starts the magnet-link screen, as the title
        // check shows; in the other tests, child 1 opens the ordinary-link variant and child 2 the
        // BT-seed picker.
        arc.getChildAt(0).performClick()
        arc.getChildAt(3).performClick()
        // Reading nextStartedActivityForResult removes that start from the shadow's queue. The
        // returned intent is also the one that receiveResult later matches.
        val started = shadowOf(home).nextStartedActivityForResult
        val magnetic = Robolectric.buildActivity(DownloadMagneticActivity::class.java, started.intent).setup().get()
        assertEquals("添加磁力下载链接", StandIn.texts(magnetic)[0])

        // an empty link is refused before any call
        magnetic.findViewById<View>(R.id.next_btn).performClick()
        assertEquals("请输入链接", lastToast())

        // choose the save folder
        magnetic.findViewById<View>(R.id.iv_select_path).performClick()
        val pick = shadowOf(magnetic).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectUploadPathActivity::class.java, pick.intent).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.mRecyclerView_upload)
        More.waitRow(list, "Movies").findViewById<View>(R.id.iv_select).performClick()
        select.findViewById<View>(R.id.tv_sure_upload).performClick()
        assertTrue(select.isFinishing)
        // Separately built activities do not pass results to each other under Robolectric, so the
        // picker's result code and intent are handed to the magnet screen here. Without this, the
        // chosen folder never reaches it.
        shadowOf(magnetic).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)

        // The dn parameter supplies the name ubuntu.iso, which is the file name checked inside
        // Movies at the end of the test.
        magnetic.findViewById<EditText>(R.id.et_input).setText("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=ubuntu.iso")
        magnetic.findViewById<View>(R.id.next_btn).performClick()
        assertTrue(StandIn.waitUntil { magnetic.isFinishing })
        assertEquals(true, shadowOf(magnetic).resultIntent.getBooleanExtra("BT", false))

        // the NAS fetches it: the file appears in the chosen folder
        assertEquals(1, StandIn.server.completeBtTasks(StandIn.server.deviceOf(space), "iso".toByteArray()))
        assertEquals("iso", File(StandIn.server.spaceDir(space), "Movies/ubuntu.iso").readText())
    }

    /** An ordinary link must end in .torrent; such an address becomes a task on the NAS. */
    @Test
    fun torrentAddressBecomesATask() {
        val home = downloads()
        val arc = tab(home, R.id.rl_download, "downloading").requireView().findViewById<android.view.ViewGroup>(R.id.arcmenu)
        arc.getChildAt(0).performClick()
        arc.getChildAt(1).performClick()
        val link = Robolectric.buildActivity(DownloadMagneticActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup().get()
        assertEquals("添加普通下载链接", StandIn.texts(link)[0])
        // A page address is rejected only because it does not end in .torrent, and the screen
        // stays open for a second try.
        link.findViewById<EditText>(R.id.et_input).setText(StandIn.server.baseUrl() + "web/site/1.html")
        link.findViewById<View>(R.id.next_btn).performClick()
        assertEquals("请输入正确的已.torrent结尾的地址", lastToast())
        link.findViewById<EditText>(R.id.et_input).setText(StandIn.server.baseUrl() + "web/debian.torrent")
        link.findViewById<View>(R.id.next_btn).performClick()
        assertTrue(StandIn.waitUntil { link.isFinishing })
        // The NAS lists tasks as name:status strings; for a link task the name is the .torrent
        // file name.
        assertEquals(listOf("debian.torrent:4"), StandIn.server.btTasks(StandIn.server.deviceOf(space)))
    }

    private fun addMagnet(name: String) {
        val vm = com.zh.thinnas.ui.viewmodel.BtSeedViewModel()
        // The btih value comes from name.hashCode(), so the link varies with the name. dn carries
        // the name itself, which is the text that More.row later finds in the list.
        vm.doAddBtSeed("magnetic-link", "magnet:?xt=urn:btih:" + name.hashCode() + "&dn=" + name)
        // Waits until the ViewModel's LiveData reaches Success, so the task exists on the NAS
        // before any screen is opened.
        assertTrue(StandIn.waitUntil { vm.mAddBtSeed.value is com.zh.thinnas.mvvm.VmState.Success })
    }

    /** Whether the status button of the row showing [name] shows the icon [icon]. */
    private fun shows(list: RecyclerView, name: String, icon: Int): Boolean =
        More.row(list, name)?.findViewById<android.widget.ImageView>(R.id.iv_status)?.drawable?.constantState == app.getDrawable(icon)!!.constantState

    /** The BT list shows the NAS's tasks; stop, start and delete act on them; a finished one moves to 已完成. */
    @Test
    fun btTasksStartStopDeleteAndDone() {
        // Both tasks are added before the screen opens, so its first load of the list already
        // contains them.
        addMagnet("alpha.mkv")
        addMagnet("beta.mkv")
        val device = StandIn.server.deviceOf(space)
        val home = downloads()
        val ing = tab(home, R.id.rl_download, "downloading")
        val list = ing.requireView().findViewById<RecyclerView>(R.id.mRecyclerView_download)
        assertTrue(StandIn.waitUntil { More.row(list, "alpha.mkv") != null && More.row(list, "beta.mkv") != null })

        // the user taps again once the row shows what the last tap did
        More.row(list, "alpha.mkv")!!.findViewById<View>(R.id.iv_status).performClick()
        // Waits for both the NAS status and the row icon to change. The next tap then acts on a
        // row that already reflects the first tap's result.
        assertTrue(StandIn.waitUntil { StandIn.server.btTasks(device).contains("alpha.mkv:0") && shows(list, "alpha.mkv", R.mipmap.icon_bt_download) })
        More.row(list, "alpha.mkv")!!.findViewById<View>(R.id.iv_status).performClick()
        assertTrue(StandIn.waitUntil { StandIn.server.btTasks(device).contains("alpha.mkv:4") && shows(list, "alpha.mkv", R.mipmap.icon_bt_pause) })
        More.row(list, "beta.mkv")!!.findViewById<View>(R.id.tv_delete).performClick()
        // The list must equal exactly alpha.mkv:4, which proves that beta.mkv was removed and
        // alpha.mkv was left in the state the second tap set.
        assertTrue(StandIn.waitUntil { StandIn.server.btTasks(device) == listOf("alpha.mkv:4") })
        // The result is kept rather than asserted directly, so that on failure the message below
        // can show the rows, the fragment's mDatas as file_name:status, the NAS tasks and the last
        // 12 requests.
        val betaGone = StandIn.waitUntil { More.row(list, "beta.mkv") == null }
        assertTrue("rows " + More.texts(list) + ", list " + (ing as DownloadIngFragment).mDatas.map { it.item.file_name + ":" + it.item.status } +
            ", NAS " + StandIn.server.btTasks(device) + ", last requests " + StandIn.server.requests().takeLast(12), betaGone)

        // This completes the remaining alpha.mkv task on the NAS, after which the done page must
        // list it when opened.
        StandIn.server.completeBtTasks(device, "mkv".toByteArray())
        val done = tab(home, R.id.rl_download_done, "done")
        val doneList = done.requireView().findViewById<RecyclerView>(R.id.mRecyclerView_download)
        assertTrue(StandIn.waitUntil { More.row(doneList, "alpha.mkv") != null })
    }

    /** Bookmarks: two added (an empty name refused), one deleted, the other opened in the web page. */
    @Test
    fun bookmarksAddDeleteOpen() {
        val phone = com.zh.thinnas.constant.UrlConstant.user.value!!.phone
        val home = downloads()
        // The book fragment is looked up without a tab click because it is already present right
        // after setup.
        val book = home.supportFragmentManager.findFragmentByTag("book")!!
        val list = book.requireView().findViewById<RecyclerView>(R.id.mRecyclerView_download)
        val base = StandIn.server.baseUrl().trimEnd('/')
        // The first pair has an empty name and an empty address. It must be refused with a toast
        // while the add screen stays open, and continue skips the result hand-off for it.
        for ((name, url) in listOf("" to "", "影视站" to "$base/web/site/1.html", "软件站" to "$base/web/site/2.html")) {
            book.requireView().findViewById<View>(R.id.add_book).performClick()
            val started = shadowOf(home).nextStartedActivityForResult
            val add = Robolectric.buildActivity(com.zh.thinnas.ui.activity.DownloadAddBookActivity::class.java, started.intent).setup().get()
            add.findViewById<EditText>(R.id.et_name).setText(name)
            add.findViewById<EditText>(R.id.et_network).setText(url)
            add.findViewById<View>(R.id.tv_sure).performClick()
            if (name.isEmpty()) {
                assertEquals("名称不能为空", lastToast())
                assertTrue(!add.isFinishing)
                continue
            }
            assertTrue(StandIn.waitUntil { add.isFinishing })
            // The add screen's result is passed back to the downloads screen so that it refreshes
            // the list; the row wait that follows depends on this.
            shadowOf(home).receiveResult(started.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
            assertTrue(StandIn.waitUntil { More.row(list, name) != null })
        }
        // The test sorts the bookmarks because it does not rely on the order in which the server
        // returns them; the two entries are name=address strings.
        assertEquals(listOf("影视站=$base/web/site/1.html", "软件站=$base/web/site/2.html"), StandIn.server.bookmarks(phone).sorted())

        More.row(list, "影视站")!!.findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(StandIn.waitUntil { StandIn.server.bookmarks(phone) == listOf("软件站=$base/web/site/2.html") })
        assertTrue(StandIn.waitUntil { More.row(list, "影视站") == null })

        // Tapping a row's container starts WebviewCommonActivity with a plain start rather than
        // for a result, which is why nextStartedActivity is read; the address arrives in the DATA
        // extra.
        More.row(list, "软件站")!!.findViewById<View>(R.id.cl_container).performClick()
        val web = shadowOf(home).nextStartedActivity
        assertEquals(com.zh.thinnas.ui.activity.WebviewCommonActivity::class.java.name, web.component!!.className)
        assertEquals("$base/web/site/2.html", web.getStringExtra("DATA"))
    }

    /**
     * Adds an HTTP download to the NAS through the app's ViewModel, identified by f- plus the
     * name, and waits until mDownloadNasAdd reports Success.
     */
    private fun addHttp(name: String, url: String) {
        val vm = com.zh.thinnas.ui.viewmodel.FileNasDownloadViewModel()
        vm.doDownloadNasAdd(com.zh.thinnas.db.bean.TransferItemData().apply {
            fileId = "f-$name"; fileName = name; filePath = url; fileType = "document"; fileSize = 10
        })
        assertTrue(StandIn.waitUntil { vm.mDownloadNasAdd.value is com.zh.thinnas.mvvm.VmState.Success })
    }

    /** HTTP downloads on the NAS: the list shows them; a failed one is continued, paused and deleted; the finished one is in the space. */
    @Test
    fun httpDownloadsPauseContinueDelete() {
        val device = StandIn.server.deviceOf(space)
        val base = StandIn.server.baseUrl().trimEnd('/')
        addHttp("page.html", "$base/web/site/1.html")
        // Port 1 on the loopback address is not expected to answer. With the same-site page, this
        // gives one download expected in status 2 and one in status 5, as the next lines check.
        addHttp("gone.bin", "http://127.0.0.1:1/gone.bin")
        // The wait's result is ignored; the assertEquals below fails with both lists if the NAS
        // never reaches the expected pair.
        StandIn.waitUntil { StandIn.server.downloads(device) == listOf("page.html:2", "gone.bin:5") }
        assertEquals(listOf("page.html:2", "gone.bin:5"), StandIn.server.downloads(device))
        assertTrue(File(StandIn.server.spaceDir(space), "page.html").exists())

        val home = downloads()
        val nas = tab(home, R.id.rl_download_nas, "nas")
        val list = nas.requireView().findViewById<RecyclerView>(R.id.mRecyclerView_download)
        More.waitRow(list, "page.html")
        // The row is awaited through waitRow, which fails with the list's texts and recent
        // requests if gone.bin never appears.
        More.waitRow(list, "gone.bin").findViewById<View>(R.id.iv_status).performClick()   // continue
        // Any request whose path contains download/control counts as the continue reaching the
        // NAS.
        assertTrue(StandIn.waitUntil { StandIn.server.requests().any { it.contains("download/control") } })
        // The condition is never true, so this always returns after the full 1000 ms. The pause
        // tap therefore comes at least a second after the continue request.
        StandIn.waitUntil(1000) { false }
        More.row(list, "gone.bin")!!.findViewById<View>(R.id.iv_status).performClick()   // pause
        assertTrue(StandIn.waitUntil { StandIn.server.downloads(device).contains("gone.bin:0") })
        More.row(list, "gone.bin")!!.findViewById<View>(R.id.tv_delete).performClick()
        // Deletion must leave only page.html, in the status it had before; the gone.bin row must
        // then disappear from the list as well.
        assertTrue(StandIn.waitUntil { StandIn.server.downloads(device) == listOf("page.html:2") })
        assertTrue(StandIn.waitUntil { More.row(list, "gone.bin") == null })
    }

    /** Discover lists others' public bookmarks; one is collected into mine and another reported (a reason is required). */
    @Test
    fun discoverCollectAndReport() {
        // The phone number comes from the user that loginWithNas stored, and it identifies whose
        // bookmarks StandIn.server returns.
        val phone = com.zh.thinnas.constant.UrlConstant.user.value!!.phone
        val home = downloads()
        val discover = tab(home, R.id.rl_discover, "discover")
        val list = discover.requireView().findViewById<RecyclerView>(R.id.mRecyclerView_download)
        assertTrue(StandIn.waitUntil { More.row(list, "影视资源") != null && More.row(list, "软件下载") != null })

        More.row(list, "影视资源")!!.findViewById<View>(R.id.iv_more).performClick()
        // The more button shows a PopupWindow. Robolectric keeps the latest one on the
        // application's shadow, and the entry is clicked inside its content view.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_add_book).performClick()
        // Only the name prefix is checked, because the collected address is whatever the discover
        // entry carried.
        assertTrue(StandIn.waitUntil { StandIn.server.bookmarks(phone).any { it.startsWith("影视资源=") } })

        More.row(list, "软件下载")!!.findViewById<View>(R.id.iv_more).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_report).performClick()
        // More.next builds whatever activity the downloads screen started last, cast to the report
        // screen type.
        val report = More.next<com.zh.thinnas.ui.activity.DownloadDiscoverReportActivity>(home)
        assertEquals("软件下载", report.findViewById<android.widget.TextView>(R.id.tv_name).text.toString())
        report.findViewById<View>(R.id.tv_sure).performClick()
        // Submitting with no reason checked is refused with a toast, and the screen stays open.
        assertEquals("请选择举报原因", lastToast())
        report.findViewById<View>(R.id.radioButton1).performClick()
        report.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(StandIn.waitUntil { report.isFinishing })
        // radioButton1 is expected to send the reason 广告营销, and the server records it under the
        // key reasion.
        assertEquals("广告营销", StandIn.server.bookmarkReports().last()["reasion"])
    }

    /**
     * Returns the view of the first fragment of type T attached to the activity. After a timed-out
     * wait, first throws NoSuchElementException if no such fragment is attached.
     */
    private inline fun <reified T : Fragment> page(a: FragmentActivity): View {
        StandIn.waitUntil { a.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return a.supportFragmentManager.fragments.first { it is T }.requireView()
    }

    private fun choiceBt(home: DownloadSecondActivity): com.zh.thinnas.ui.activity.ChoiceBTPathActivity {
        // The downloading fragment is reused when it already exists, so a second call does not
        // click the tab again.
        val ing = home.supportFragmentManager.findFragmentByTag("downloading") ?: tab(home, R.id.rl_download, "downloading")
        val arc = ing.requireView().findViewById<android.view.ViewGroup>(R.id.arcmenu)
        arc.getChildAt(0).performClick()
        arc.getChildAt(2).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        return Robolectric.buildActivity(com.zh.thinnas.ui.activity.ChoiceBTPathActivity::class.java, started.intent).setup().get()
    }

    /** A seed file from the phone (uploaded) and one already on the NAS each become a BT task. */
    @Test
    fun seedFromPhoneAndFromNas() {
        // Only the camera is granted here; the storage permissions are granted by More.reset
        // during login.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)  // the seed picker asks for files and camera
        val device = StandIn.server.deviceOf(space)
        // Each seed file's name field, linux here and film below, is what the NAS task is named
        // after, rather than the file name.
        File(com.zh.thinnas.constant.AppConstant.FILE_DEFAULT_SD_PATH, "linux.torrent").writeBytes("d4:infod4:name5:linuxee".toByteArray())
        StandIn.server.putFile(space, "film.torrent", "d4:infod4:name4:filmee".toByteArray())
        val home = downloads()

        val phonePick = choiceBt(home)
        val local = page<com.zh.thinnas.ui.fragment.ChoiceBTLocalFragment>(phonePick)
        val localList = local.findViewById<RecyclerView>(R.id.mRecyclerView_bt)
        assertTrue(StandIn.waitUntil { More.row(localList, "linux.torrent") != null })
        // Continuing with no seed selected is refused with a toast.
        local.findViewById<View>(R.id.next_btn).performClick()
        assertEquals("请选择bt文件", lastToast())
        // Tapping tv_manager selects the row; only then does next_btn upload the seed and close
        // the picker with BT set to true.
        More.row(localList, "linux.torrent")!!.findViewById<View>(R.id.tv_manager).performClick()
        local.findViewById<View>(R.id.next_btn).performClick()
        assertTrue(StandIn.waitUntil { phonePick.isFinishing })
        assertEquals(true, shadowOf(phonePick).resultIntent.getBooleanExtra("BT", false))
        assertEquals(listOf("linux:4"), StandIn.server.btTasks(device))

        val nasPick = choiceBt(home)
        nasPick.findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()  // "NAS目录"
        val nas = page<com.zh.thinnas.ui.fragment.ChoiceBTNASFragment>(nasPick)
        val nasList = nas.findViewById<RecyclerView>(R.id.mRecyclerView_bt)
        More.waitRow(nasList, "film.torrent").findViewById<View>(R.id.iv_select).performClick()
        nas.findViewById<View>(R.id.next_btn).performClick()
        assertTrue(StandIn.waitUntil { nasPick.isFinishing })
        // The second task is appended after the first, so the expected list keeps the order in
        // which the seeds were added.
        assertEquals(listOf("linux:4", "film:4"), StandIn.server.btTasks(device))
    }
}
