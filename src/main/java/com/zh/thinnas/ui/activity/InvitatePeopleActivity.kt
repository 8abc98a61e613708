/*
 * Shows an invitation-records screen with two tabs, registration records and payment records, each
 * backed by its own fragment in a ViewPager. The companion starter packs an initial tab index into
 * the Intent, and initData reads it back after the adapter and tabs are wired, so the selection
 * lands on an existing page. setHeaderTitle is a public hook that rewrites the summary line from a
 * count.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.fragment.InviteRegisterFragment
import com.zh.thinnas.ui.fragment.InviteRegisterPayragment
import com.zh.thinnas.view.TabLayoutHelper
import androidx.viewpager.widget.ViewPager

/**
 * 类描述：邀请记录 （邀请注册记录/邀请付费记录）
 *
 */
class InvitatePeopleActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout
    private lateinit var tv_invite_title: TextView
    /**
     * Starting tab read from the "INDEX" extra; it defaults to 0 when the extra is absent.
     */
    private var index = 0

    private val tabList = mutableListOf<String>()
    private val fragments = ArrayList<BaseFragment>()

    companion object {
        // The "INDEX" key here must match the key initData reads; fileBean is optional and
        // defaults to null.
        fun startActivity(context: Context, index: Int, fileBean: FileBean? = null) {
            val intent = Intent(context, InvitatePeopleActivity::class.java)
            intent.putExtra("DATA", fileBean)
            intent.putExtra("INDEX", index)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invitate_people
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        mTabLayout = findViewById(R.id.mTabLayout)
        tv_invite_title = findViewById(R.id.tv_invite_title)


        iv_back.setOnClickListener {
            finish()
        }

        tv_header_title.text = "邀请记录"


        // Tab titles and fragments are matched by position, so the i-th title labels the i-th
        // fragment and both lists must keep the same order and length.
        tabList.add("邀请注册记录")
        tabList.add("邀请付费记录")

        fragments.add(InviteRegisterFragment())
        fragments.add(InviteRegisterPayragment())


        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // A limit equal to the tab count (2) keeps both fragments alive when the user switches
        // pages.
        mViewPager.offscreenPageLimit = tabList.size
        mTabLayout.setupWithViewPager(mViewPager)

        TabLayoutHelper.setUpIndicatorWidth(mTabLayout)

        index = intent.getIntExtra("INDEX", 0)
        // An out-of-range index is ignored, so a value of 5 leaves the pager on page 0.
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }
    }


    /**
     * A count of 3 shows the three-friends message, while 0 or any negative count shows the
     * no-records message.
     */
    fun setHeaderTitle(count: Int) {
        tv_invite_title.text = if (count > 0) {
            "您已成功邀请${count}位好友注册"
        } else {
            "您还没有好友邀请注册记录"
        }
    }
}
