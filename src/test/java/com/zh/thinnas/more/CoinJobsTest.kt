/*
 * Checks the coin and invitation screens reached from the home screen, using the server's coin
 * counts as the reference. setUp logs in with a NAS through More and keeps the phone number.
 * myCoin opens the wallet from the home price. newUser adds an account that the tests invite in
 * order to earn coins. Screens are followed with More.next, and list rows are found by text with
 * More.row or More.waitRow. The tests cover the wallet, the leaderboard, invitation records, daily
 * sign-in, contact invites by SMS, the login coin and the invite poster.
 */
package com.zh.thinnas.more

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.CoinHelperActivity
import com.zh.thinnas.ui.activity.InvitatePeopleActivity
import com.zh.thinnas.ui.activity.MyCoinActivity
import com.zh.thinnas.ui.activity.PullNewPeopleActivity
import com.zh.thinnas.ui.activity.RankActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Coins and invitations, from the home screen's coin price. */
@RunWith(RobolectricTestRunner::class)
class CoinJobsTest {
    /**
     * Set in setUp to the logged-in user's phone. homeOpenEarnsCoinAndReportsUsage logs in again
     * and uses its own phone instead.
     */
    private lateinit var phone: String

    @Before
    fun setUp() {
        phone = More.loginWithNas().first
    }

    private fun myCoin(): MyCoinActivity {
        More.home.findViewById<View>(R.id.ll_price).performClick()
        return More.next(More.home)
    }

    private fun newUser(): String {
        // Uses the clock in microseconds mod 10000, zero-padded to four digits. For example,
        // nanoTime 123456789000 gives 123456789 µs, then 6789, then 13700006789.
        val other = "1370000" + String.format("%04d", (System.nanoTime() / 1000) % 10000)
        StandIn.server.createUser(other, "secret1")
        return other
    }

    /** The wallet shows the server's balance and rules; back home the price rolls to the new balance. */
    @Test
    fun walletShowsBalanceAndHomePriceRolls() {
        // Two invites must give at least two coins. The exact value is then read back from the
        // server.
        StandIn.server.invite(phone, newUser())
        StandIn.server.invite(phone, newUser())
        val coins = StandIn.server.coins(phone)
        assertTrue(coins >= 2)
        val wallet = myCoin()
        assertTrue(StandIn.waitUntil { wallet.findViewById<TextView>(R.id.tv_coin).text.toString() == "$coins" })
        val rules = wallet.findViewById<RecyclerView>(R.id.rv_rule)
        assertTrue(More.row(rules, "登录") != null && More.row(rules, "邀请好友体验APP") != null)
        // The user object's pirce field must already hold the server balance.
        assertEquals(coins, UrlConstant.user.value!!.pirce)

        // After a pause and resume, the rolling price's target text must match the balance and
        // priceFresh must be false.
        More.homeController.pause().resume()
        val price = More.home.findViewById<com.yy.mobile.rollingtextview.RollingTextView>(R.id.tv_price)
        assertTrue(StandIn.waitUntil { price.targetText.toString() == "$coins" })
        assertEquals(false, UrlConstant.user.value!!.priceFresh)
    }

    /** The leaderboard lists users by coins, richest first. */
    @Test
    fun leaderboardRichestFirst() {
        val rich = newUser()
        // rich gets three invites and the user gets one, so rich must rank higher.
        repeat(3) { StandIn.server.invite(rich, newUser()) }
        StandIn.server.invite(phone, newUser())
        val wallet = myCoin()
        wallet.findViewById<View>(R.id.ll_ranking).performClick()
        val rank = More.next<RankActivity>(wallet)
        val list = rank.findViewById<RecyclerView>(R.id.mRecyclerView_common)
        assertTrue(StandIn.waitUntil { More.row(list, rich) != null && More.row(list, phone) != null })
        val richRow = More.row(list, rich)!!
        val myRow = More.row(list, phone)!!
        // Adapter positions compare rank order regardless of how far the list is scrolled.
        assertTrue(list.getChildAdapterPosition(richRow) < list.getChildAdapterPosition(myRow))
        assertEquals("${StandIn.server.coins(rich)}", richRow.findViewById<TextView>(R.id.tv_point).text.toString())
    }

    /** Invitation records list the friends who joined with my code, on both tabs. */
    @Test
    fun invitationRecordsBothTabs() {
        val a = newUser(); val b = newUser()
        StandIn.server.invite(phone, a)
        StandIn.server.invite(phone, b)
        val wallet = myCoin()
        wallet.findViewById<View>(R.id.tv_coin_helper).performClick()
        val helper = More.next<CoinHelperActivity>(wallet)
        helper.findViewById<View>(R.id.rl_type1).performClick()
        val pull = More.next<PullNewPeopleActivity>(helper)
        pull.findViewById<View>(R.id.ll_invite_recoder).performClick()
        val records = More.next<InvitatePeopleActivity>(pull)
        // Masks the middle four digits, so 13700001234 becomes 137****1234.
        val masked = { p: String -> p.substring(0, 3) + "****" + p.substring(7) }
        val tabs = records.findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout)
        // Both tabs are checked in turn. Tab i is selected, then a fragment of the given type is
        // awaited until its view exists.
        for ((i, type) in listOf(com.zh.thinnas.ui.fragment.InviteRegisterFragment::class.java, com.zh.thinnas.ui.fragment.InviteRegisterPayragment::class.java).withIndex()) {
            tabs.getTabAt(i)!!.select()
            StandIn.waitUntil { records.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
            val list = records.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.mRecyclerView_invite)
            // Waits for the row reading 邀请2人, which matches the two invites.
            More.waitRow(list, "邀请2人")
            assertTrue(More.row(list, masked(a)) != null && More.row(list, masked(b)) != null)
        }
    }

    /** The drawer's sign-in icon opens the daily sign-in page for this user. */
    @Test
    fun dailySignInPage() {
        More.home.findViewById<View>(R.id.iv_money).performClick()
        val web = More.next<com.zh.thinnas.ui.activity.WebviewCommonActivity>(More.home)
        // The page URL must end with the sign-in path followed by the user's uid.
        assertTrue(web.intent.getStringExtra("DATA")!!.endsWith("/shared/signin/" + UrlConstant.user.value!!.uid))
    }

    /** The wallet's contacts rule lists the phone book and invites one by SMS. */
    @Test
    fun inviteContactsBySms() {
        TestContactsProvider.people.clear()
        // 王五 has no number, so he must not be listed.
        TestContactsProvider.people.putAll(mapOf("张三" to "13911112222", "李四" to "13933334444", "王五" to ""))
        // The test provider is registered at the contacts authority, and the permission granted,
        // before the wallet opens.
        org.robolectric.Robolectric.setupContentProvider(TestContactsProvider::class.java, android.provider.ContactsContract.AUTHORITY)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        val wallet = myCoin()
        val rules = wallet.findViewById<RecyclerView>(R.id.rv_rule)
        assertTrue(StandIn.waitUntil { More.row(rules, "发起通讯录好友邀请") != null })
        More.row(rules, "发起通讯录好友邀请")!!.findViewById<View>(R.id.tv_status).performClick()
        val contacts = More.next<com.zh.thinnas.ui.activity.ContactsActivity>(wallet)
        val list = contacts.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(StandIn.waitUntil { More.row(list, "张三") != null && More.row(list, "李四") != null })
        assertEquals(null, More.row(list, "王五"))
        More.row(list, "李四")!!.findViewById<View>(R.id.tv_status).performClick()
        // Tapping 李四's status must start an SMS intent to his number, with a body naming the app
        // package.
        val sms = org.robolectric.Shadows.shadowOf(app).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:13933334444", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("pkgname=com.zh.thinnas"))
    }

    /** Opening home earns the daily login coin and the usage ticker reports time at once. */
    @Test
    fun homeOpenEarnsCoinAndReportsUsage() {
        UrlConstant.isStartTickerLoop = false
        // This test uses the phone from its own login, not the one from setUp.
        val (me, _) = More.loginWithNas()
        val uid = UrlConstant.user.value!!.uid
        assertTrue(StandIn.waitUntil { StandIn.server.coins(me) == 1 })
        assertTrue(StandIn.waitUntil { StandIn.server.reports().any { it["kind"] == "user/addTimeStatistics" && it["uid"] == uid } })
        // the login coin is once a day
        More.homeController.pause().stop().destroy()
        // Home is rebuilt from scratch. After a two-second wait the coin count must still be 1.
        More.homeController = org.robolectric.Robolectric.buildActivity(com.zh.thinnas.ui.activity.HomeActivity::class.java).setup()
        StandIn.waitUntil(2000) { false }
        assertEquals(1, StandIn.server.coins(me))
    }

    /** The invite poster is drawn for me and shared to WeChat from the share sheet. */
    @Test
    fun invitePosterSharedToWechat() {
        val wallet = myCoin()
        wallet.findViewById<View>(R.id.tv_coin_helper).performClick()
        val helper = More.next<CoinHelperActivity>(wallet)
        helper.findViewById<View>(R.id.rl_type1).performClick()
        val pull = More.next<PullNewPeopleActivity>(helper)
        val banner = pull.findViewById<cn.bingoogolapple.bgabanner.BGABanner>(R.id.banner)
        // runCatching covers the banner not yet having an item view at index 0. The wait ends once
        // that view has a bitmap background.
        assertTrue(StandIn.waitUntil { runCatching { banner.getItemImageView(0).background is android.graphics.drawable.BitmapDrawable }.getOrDefault(false) })
        val poster = (banner.getItemImageView(0).background as android.graphics.drawable.BitmapDrawable).bitmap
        // The server must have received an inviteCard request.
        assertTrue(StandIn.server.requests().any { it.contains("file/inviteCard") })

        // the loading spinner goes before the share sheet can open
        assertTrue(StandIn.waitUntil { pull.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null })
        pull.findViewById<View>(R.id.ll_next_btn).performClick()
        val sheet = pull.findViewById<RecyclerView>(R.id.recyclerView)
        // The WeChat row is found in the sheet's list, and its container is clicked.
        More.waitRow(sheet, "微信").findViewById<View>(R.id.container).performClick()
        assertTrue(StandIn.waitUntil { cn.sharesdk.onekeyshare.OnekeyShare.lastShare() != null })
        val shared = cn.sharesdk.onekeyshare.OnekeyShare.lastShare()!!
        assertEquals(UrlConstant.user.value!!.loginName, shared.title)
        // This checks identity, not equality: the exact poster bitmap must be the one shared, with
        // the login name as the title.
        assertTrue(shared.imageData === poster)
    }
}
