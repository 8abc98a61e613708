/*
 * Checks sharing a file link and the my-shares list. The share helper seeds two files, selects 报告,
 * opens the share sheet and passes target and validity to shareTo. The first two tests read the
 * outcome from the share library's last share and from the server's share records. They check the
 * validity as the gap between endAt and createAt. The third test creates shares on the server
 * directly and reads the fragment's data list.
 */
package com.zh.thinnas.fileops

import android.app.Activity
import android.view.View
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.second.ShareListSecondActivity
import com.zh.thinnas.ui.activity.second.ShareListSecondCategoryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Share a file link to WeChat or as a QR code with a validity; my shares (shared pictures and videos). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ShareTest {
    @After
    fun close() = FileOpsStart.closeAll()

    /** 报告.txt › 分享 › [target], then in the validity picker: no password, [validity]. */
    private fun share(target: String, validity: String): Activity {
        val s = FileOpsStart.loggedInHome("报告.txt", "笔记.txt")
        val list = FileOpsStart.fileTab(s, "报告")
        FileOpsStart.select(list, "报告")
        FileOpsStart.noDialog(list)
        FileOpsStart.click(list, R.id.ll_share)
        FileOpsStart.shareTo(list, target, validity)
        return list
    }

    @Test
    fun shareToWechatForThreeDays() {
        // The previous last share is kept so the wait below can spot a new one by identity.
        val before = OnekeyShare.lastShare()
        share("微信", "3天有效")
        assertTrue(StandIn.waitUntil { OnekeyShare.lastShare() !== before })
        val shared = OnekeyShare.lastShare()
        assertEquals(Wechat.NAME, shared.platform)
        assertTrue(shared.imageData != null) // the app logo, decoded from its image resource
        assertTrue(shared.title, shared.title.contains("报告"))
        assertTrue(shared.text, shared.text.contains("该链接3天有效"))
        // The last record titled 报告.txt is taken, so it is the newest such record.
        val rec = StandIn.server.shareRecords().last { it["title"] == "报告.txt" }
        assertEquals("share", rec["kind"])
        // Timestamps are in milliseconds. Three days is 259,200,000 ms; dividing by 3,600,000
        // gives 72 hours, and dividing by 24 gives 3.0.
        val days = (rec["endAt"]!!.toLong() - rec["createAt"]!!.toLong()) / 3_600_000.0 / 24
        assertEquals(3.0, days, 0.01)
        assertTrue(rec["url"], rec["url"]!!.contains("/webdav/"))
    }

    @Test
    fun qrOfTheLinkForOneDay() {
        // The QR text must contain the record's uuid. 86,400,000 ms is exactly one day.
        val text = FileOpsStart.shownQr(share("二维码", "1天有效"))
        val rec = StandIn.server.shareRecords().last { it["title"] == "报告.txt" }
        assertTrue(text, text.contains(rec["uuid"]!!))
        assertEquals(1.0, (rec["endAt"]!!.toLong() - rec["createAt"]!!.toLong()) / 86_400_000.0, 0.01)
    }

    @Test
    fun mySharesListsTheSharedFiles() {
        val s = FileOpsStart.loggedInHome("甲.jpg", "乙.mp4", "丙.txt", "丁.jpg")
        StandIn.server.share(s.phone, s.spaceId, "/甲.jpg")
        StandIn.server.share(s.phone, s.spaceId, "/乙.mp4")
        StandIn.server.share(s.phone, s.spaceId, "/丙.txt")
        FileOpsStart.noDialog(s.home)
        s.home.findViewById<View>(R.id.ll_service_share).performClick()
        val shares = FileOpsStart.follow(s.home, ShareListSecondActivity::class.java)
        val f = shares.supportFragmentManager.fragments.filterIsInstance<ShareListSecondCategoryFragment>().first()
        // check waits for at least two entries. The 1000 ms wait below never becomes true, so it
        // always runs to its end, giving any extra entries time to arrive before the exact count.
        check(StandIn.waitUntil { f.mDatas.size >= 2 }) { "shares: " + StandIn.texts(shares) }
        StandIn.waitUntil(1000) { false }
        // only shared pictures and videos are listed, each once
        assertEquals(2, f.mDatas.size)
        // 丙.txt was shared too but is neither a picture nor a video, and 丁.jpg was never shared.
        assertEquals(setOf("甲.jpg", "乙.mp4"), f.mDatas.map { it.fileName }.toSet())
    }
}
