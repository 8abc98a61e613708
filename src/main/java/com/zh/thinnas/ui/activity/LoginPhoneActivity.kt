/*
 * Shows the phone login screen as two swipeable pages, verification-code login and password login,
 * with a TabLayout bound to a ViewPager and a back button that closes the activity. initData
 * builds the tab titles and the fragment list in matching order and hands both to
 * BaseFragmentAdapter before linking the tabs to the pager. A page listener then keeps each
 * fragment's mResume flag in step with the selected page.
 */
package com.zh.thinnas.ui.activity

import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.base.BaseLoginFragment
import com.zh.thinnas.ui.fragment.LoginPasswordFragment
import com.zh.thinnas.ui.fragment.LoginVerificationFragment
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.view.TabLayoutHelper

/**
 * 手机号登录（验证码登录 / 密码登录）
 *
 */
class LoginPhoneActivity : BaseActivity(){
    /**
     * Index of the page shown first; it stays 0 here, so the verification-code page opens first,
     * and the check before setting currentItem ignores any value of 2 or more.
     */
    private var index = 0
    private val tabList = mutableListOf<String>()
    private lateinit var mTabLayout: TabLayout
    private lateinit var mViewPager: ViewPager

    /** tab fragment */
    private val fragments = ArrayList<BaseLoginFragment>()
    private lateinit var iv_back: ImageView

    override fun getLayoutId(): Int = R.layout.activity_login_contain

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        mViewPager = findViewById(R.id.mViewPager)
        mTabLayout = findViewById(R.id.mTabLayout)
        iv_back.setOnClickListener {
            finish()
        }

        tabList.add("验证码登录")
        tabList.add("密码登录")

        // Fragments must be added in the same order as the titles in tabList, because
        // onPageSelected reaches them by the fixed indexes 0 and 1.
        fragments.add(LoginVerificationFragment())
        fragments.add(LoginPasswordFragment())

        mTabLayout.tabMode = TabLayout.MODE_FIXED
        mTabLayout.tabGravity = TabLayout.GRAVITY_FILL
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // With two tabs the limit is 2, so the page that is not visible is kept alive by the
        // pager.
        mViewPager.offscreenPageLimit = tabList.size
        mTabLayout.setupWithViewPager(mViewPager)
        //设置tab下划线宽度
        TabLayoutHelper.setUpIndicatorWidth(mTabLayout)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            // Exactly one fragment has mResume set to true: position 0 marks the first fragment,
            // and any other position marks the second.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    fragments[0].mResume = true
                    fragments[1].mResume = false
                } else {
                    fragments[0].mResume = false
                    fragments[1].mResume = true
                }
            }

        })
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onDestroy() {
        LoggerUtils.d("LoginPhoneActivity--onDestroy")
        super.onDestroy()
    }
}
