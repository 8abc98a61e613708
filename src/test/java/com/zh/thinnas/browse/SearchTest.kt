/*
 * Exercises the search screen reached from the home screen's search row. Each test uses
 * `searchScreen()`, which logs in with three files, taps `rl_search` and builds the
 * `SearchActivity` that tap started. The test then types into `et_search_view` and checks either
 * the listed results or the refusal toast.
 */
package com.zh.thinnas.browse

import android.widget.EditText
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home search tab finds the space's files by keyword. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private fun searchScreen(): SearchActivity {
        val s = Browse.loggedInHome(mapOf("旅行计划.txt" to "a".toByteArray(), "旅行/照片.jpg" to ByteArray(8), "账单.txt" to "b".toByteArray()))
        s.home.findViewById<android.view.View>(R.id.rl_search).performClick()
        return Browse.follow(s.home, SearchActivity::class.java)
    }

    @Test
    fun keywordListsMatchingFiles() {
        val search = searchScreen()
        search.findViewById<EditText>(R.id.et_search_view).setText("旅行")
        // At least two entries are awaited because two of the three given paths contain 旅行, and
        // 账单.txt contains no 旅行.
        StandIn.waitUntil { search.mDatas.size >= 2 }
        val shown = StandIn.texts(search)
        assertTrue(shown.toString(), shown.any { it.startsWith("旅行计划") })
        assertFalse(shown.toString(), shown.any { it.startsWith("账单") })
    }

    @Test
    fun blankKeywordIsRefused() {
        val search = searchScreen()
        // A keyword of spaces only must be refused with a toast and no search, so `mDatas` stays
        // empty.
        search.findViewById<EditText>(R.id.et_search_view).setText("   ")
        StandIn.waitUntil(1000) { Browse.lastToast() != null }
        assertEquals("请输入你感兴趣的关键词", Browse.lastToast())
        assertTrue(search.mDatas.isEmpty())
    }
}
