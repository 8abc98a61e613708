/*
 * Shows an upload screen with four tabs (photo, video, audio, file), each an upload fragment given
 * the same optional FileBean. startActivity passes the FileBean and a starting tab index as
 * extras, and initData reads them. The tabs are built only in redictTo, which runs after the file
 * permission check passes or when both storage permissions are granted. The header select icon and
 * each fragment's select-all state are kept in step in both directions.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.base.BaseUploadFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.fragment.UploadAudioFragment
import com.zh.thinnas.ui.fragment.UploadFileFragment
import com.zh.thinnas.ui.fragment.UploadImageFragment
import com.zh.thinnas.ui.fragment.UploadVideoFragment
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.view.TabLayoutHelper

class UploadActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_select: ImageView
    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout
    /**
     * Optional FileBean read from the DATA extra and handed to every fragment.
     */
    private var fileBean: FileBean? = null
    /**
     * Starting tab position from the INDEX extra; 0 (photo) when the extra is absent.
     */
    private var index = 0

    /**
     * tabList and fragments are filled in the same order, so pager position i shows fragments[i]
     * under the title tabList[i].
     */
    private val tabList: MutableList<String> = ArrayList()
    private val fragments: ArrayList<BaseUploadFragment> = ArrayList()



    override fun getLayoutId(): Int {
        return R.layout.activity_upload
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_select = findViewById(R.id.iv_select)
        mViewPager = findViewById(R.id.mViewPager)
        mTabLayout = findViewById(R.id.mTabLayout)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "上传"

        intent?.let {
            fileBean = it.getParcelableExtra("DATA")
            index = it.getIntExtra("INDEX",0)
        }
        // Until the callback runs redictTo, the pager has no adapter and no tabs.
        PermissionUtil.checkFilePermission(this){
            redictTo()
        }
    }

    //响应全选功能
    fun allSelect(isSelect: Boolean) {
        // Only sets the icon and does not forward the state to any fragment, unlike the icon's
        // click listener.
        iv_select.isSelected = isSelect

    }




    private fun redictTo(){
        tabList.add("照片")
        tabList.add("视频")
        tabList.add("音频")
        tabList.add("文件")
        fragments.add(UploadImageFragment.getInstance("照片", fileBean))
        fragments.add(UploadVideoFragment.getInstance("视频", fileBean))
        fragments.add(UploadAudioFragment.getInstance("音频", fileBean))
        fragments.add(UploadFileFragment.getInstance("文件", fileBean))

        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)

        // A limit equal to the tab count (4) keeps every fragment alive, so each keeps its
        // selection when the user switches tabs.
        mViewPager.offscreenPageLimit = tabList.size
        mTabLayout.setupWithViewPager(mViewPager)
        TabLayoutHelper.setUpIndicatorWidth(mTabLayout)

        // An out-of-range index such as 5 is ignored and the pager stays on the first tab.
        if (index < tabList.size) {
            mViewPager.setCurrentItem(index)
        }
        iv_select.setOnClickListener {
            //只允许手动点击才有下面操作

            iv_select.isSelected = !iv_select.isSelected
            // Toggles the icon first, then applies the new state to the fragment on screen.
            if (mViewPager.currentItem < fragments.size) {
                fragments[mViewPager.currentItem].allSelect(iv_select.isSelected)
            }
        }
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Copies the new page's isSelect into the icon. For example, moving from a fully
            // selected photo tab to an unselected video tab clears the icon.
            override fun onPageSelected(position: Int) {
                //能走到这，肯定不是手动点击事件触发的
                iv_select.isSelected = fragments[position].isSelect
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Counts only for request code 0 when both READ and WRITE external storage are in the
        // granted list.
        val isHavePermission = requestCode == 0 && !perms.isNullOrEmpty() && perms.contains(
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (isHavePermission) {
            redictTo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggerUtils.d("UploadActivity-onDestroy")
    }

    companion object {
        /**
         * index picks the starting tab: 0 photo, 1 video, 2 audio, 3 file.
         */
        fun startActivity(context: Context,index: Int, fileBean: FileBean? = null) {
            var intent = Intent(context, UploadActivity::class.java)
            intent.putExtra("DATA", fileBean)
            intent.putExtra("INDEX", index)
            context.startActivity(intent)
        }
    }


}
