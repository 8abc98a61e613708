/*
 * Marks one of two files as favourite through the folder list's selection bar. It then opens the
 * favourites list from the home "more" page and checks that only that file appears there.
 */
package com.zh.thinnas.browse

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.CommonFunctionsActivity
import com.zh.thinnas.ui.activity.second.CollectionListSecondActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A file marked as favourite in the folder list shows in the favourites list (更多 › 收藏文件). */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    @Test
    fun collectedFileShowsInFavourites() {
        val s = Browse.loggedInHome(mapOf("合同.txt" to "a".toByteArray(), "清单.txt" to "b".toByteArray()))
        s.home.findViewById<View>(R.id.rl_file).performClick()
        val list = Browse.follow(s.home, CategoryListThirdActivity::class.java)
        check(StandIn.waitUntil { StandIn.texts(list).contains("合同") }) { StandIn.texts(list).toString() }
        val row = Browse.rowWith(list, "合同")
        row.findViewById<View>(R.id.iv_more).performClick()
        // waitUntil with a condition that is never true runs out its whole timeout, which gives a
        // fixed pause here and at the other such calls.
        StandIn.waitUntil(500) { false }
        Browse.rowWith(list, "合同").findViewById<View>(R.id.ll_select).performClick()
        list.findViewById<View>(R.id.ll_more).performClick()
        StandIn.waitUntil(500) { false }
        list.window.decorView.findViewById<View>(R.id.ll_collection).performClick()
        // Waits for a request whose path contains "/collect", so the favourite is on the server
        // before the list below loads it.
        StandIn.waitUntil(2000) { StandIn.server.requests().any { it.contains("/collect") } }

        s.home.findViewById<View>(R.id.ll_more_file).performClick()
        val more = Browse.follow(s.home, CommonFunctionsActivity::class.java)
        Browse.click(more, "收藏文件")
        val favourites = Browse.follow(more, CollectionListSecondActivity::class.java)
        // Names are matched by prefix, since a row may show the name with or without its
        // extension, and "清单" must not appear.
        StandIn.waitUntil { StandIn.texts(favourites).any { it.startsWith("合同") } }
        val shown = StandIn.texts(favourites)
        assertTrue(shown.toString(), shown.any { it.startsWith("合同") })
        assertTrue(shown.toString(), shown.none { it.startsWith("清单") })
    }
}
