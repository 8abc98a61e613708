/*
 * Lets the user pick where BT torrent files go, with a tab for phone storage and a tab for NAS
 * storage, each backed by its own fragment in a ViewPager. initData reads the launch extras and
 * then checks permissions. The tabs are built by redictTo, which runs either through the
 * permission check callback or from onPermissionsGranted. Activity results with data are forwarded
 * to both fragments.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.fragment.ChoiceBTLocalFragment
import com.zh.thinnas.ui.fragment.ChoiceBTNASFragment
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.view.TabLayoutHelper

/**
 * @Description :选择BT存放路径：本地目录 ,NAS目录
 */
class ChoiceBTPathActivity : BaseActivity() {

    private var fileBean: FileBean? = null

    private lateinit var iv_back:ImageView
    private lateinit var tv_header_title:TextView
    private lateinit var mViewPager:ViewPager
    private lateinit var mTabLayout:TabLayout
    private val tabList : MutableList<String> = mutableListOf()
    private val fragments = ArrayList<BaseFragment>()
    /**
     * Tab to open first, taken from the "INDEX" extra and defaulting to 0 for the phone tab.
     */
    private var index = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_choice_bt_path
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        mTabLayout = findViewById(R.id.mTabLayout)
        iv_back.setOnClickListener { finish() }
        tv_header_title.setText("选择BT种子路径")
        val intent = intent
        if(intent != null){
            fileBean = intent.getParcelableExtra("DATA")
            index = intent.getIntExtra("INDEX",0)
        }
        PermissionUtil.checkFileAndCameraPermission(this ){ redictTo() }
    }


    /**
     * Titles and fragments are appended in matching order (0 is phone, 1 is NAS), and each call
     * appends another pair.
     */
    private fun redictTo(){
        tabList.add("手机目录")
        tabList.add("NAS目录")
        fragments.add(ChoiceBTLocalFragment.getInstance("bt-file"))
        fragments.add(ChoiceBTNASFragment.getInstance("bt-local-file"))
        val  mFragmentAdapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        mViewPager.setAdapter(mFragmentAdapter)
        // With the limit equal to the tab count (2), both fragments are kept alive instead of
        // being destroyed when off screen.
        mViewPager.setOffscreenPageLimit(tabList.size)
        mTabLayout.setupWithViewPager(mViewPager)
        TabLayoutHelper.setUpIndicatorWidth(mTabLayout)
        // An out-of-range index such as 5 is ignored, so the first tab stays selected.
        if (index < tabList.size) {
            mViewPager.setCurrentItem(index)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Builds the tabs only for request code 0, and only when both external storage read and
        // write are in the granted list.
        if(requestCode == 0 && !perms.isNullOrEmpty() && (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))){
            redictTo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with null data are dropped; otherwise every fragment receives the same result
        // whatever the request code.
        if(data != null){
            fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
        }
    }
}
