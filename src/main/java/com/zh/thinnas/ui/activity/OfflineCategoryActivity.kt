/*
 * Shows downloaded files in a swipeable pager of OfflineFileFragment pages, with three header
 * buttons that follow the pager position and a bottom sheet for sync, new-folder and sort actions.
 * initData binds the views, wires the back button and asks for file permission. Only the callback
 * given to that check runs redictTo, which fills the tab and fragment lists, attaches the adapter
 * and sets every other listener. mQuerySort is shared between the sheet's rows and its dismiss
 * listener: the rows change it while the sheet is open, and closing the sheet passes it to the
 * current fragment. switchTitle keeps the header buttons' colours in step with the pager, whether
 * the page changed by a swipe or a tap.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.ui.fragment.OfflineFileFragment
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.StartActivityUtils

class OfflineCategoryActivity: BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var media_file: TextView
    private lateinit var media_pic: TextView
    private lateinit var media_video: TextView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_search: ImageView
    /**
     * Last position passed to switchTitle.
     */
    private var mIndex = 0
    private val tabList: ArrayList<String> = ArrayList()
    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout
    private val fragments = ArrayList<OfflineFileFragment>()
    /**
     * Sort expression chosen in the sheet. "defult" means no sort is chosen, and the dismiss
     * listener then skips sortData. Any other value is one of the strings passed to setSelectType,
     * such as "size desc".
     */
    private var mQuerySort = "defult"

    override fun getLayoutId(): Int {
        return R.layout.activity_offline_category
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        mTabLayout = findViewById(R.id.mTabLayout)
        iv_search = findViewById(R.id.iv_search)
        media_file = findViewById(R.id.media_file)
        media_pic = findViewById(R.id.media_pic)
        media_video = findViewById(R.id.media_video)
        iv_setting = findViewById(R.id.iv_setting)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "已下载文件"
        // The pager, fragments and most click handlers are set up only inside the callback passed
        // here, so until it runs the screen has just its header title and back button.
        PermissionUtil.checkFilePermission(
            this
        ) { redictTo() }
    }

    /**
     * Builds three tab titles but four fragments, at indexes 0 to 3. The header buttons, the sheet
     * and onActivityResult all pick a fragment by mViewPager.currentItem.
     */
    private fun redictTo() {
        tabList.add("文件")
        tabList.add("图片")
        tabList.add("影音")
        fragments.add(OfflineFileFragment.getInstance("文件", 0))
        fragments.add(OfflineFileFragment.getInstance("图片", 1))
        fragments.add(OfflineFileFragment.getInstance("视频", 2))
        fragments.add(OfflineFileFragment.getInstance("音乐", 3))
        iv_search.setOnClickListener { StartActivityUtils.startSearchActivity(this) }
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // A limit equal to the tab count (3) keeps the neighbouring pages alive while swiping.
        mViewPager.offscreenPageLimit = tabList.size
        // Reads the pager's own current page rather than assuming 0, so the header matches
        // whatever page the pager reports.
        mIndex = mViewPager.currentItem
        switchTitle(mIndex)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Swipes reach the header only through this callback.
                switchTitle(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        media_file.setOnClickListener {

            // The guard skips work when this page is already shown. Setting currentItem to another
            // page also fires onPageSelected, so a tap runs switchTitle twice with the same
            // result.
            if (mViewPager.currentItem != 0) {
                switchTitle(0)
                mViewPager.currentItem = 0
            }
        }
        media_pic.setOnClickListener {

            if (mViewPager.currentItem != 1) {
                switchTitle(1)
                mViewPager.currentItem = 1
            }
        }
        media_video.setOnClickListener {

            if (mViewPager.currentItem != 2) {
                switchTitle(2)
                mViewPager.currentItem = 2
            }
        }
        iv_setting.setOnClickListener {
            // Set by the new-folder row and read in the dismiss listener, so the fragment's
            // createCategory runs after the sheet has closed, not from inside the click.
            var categoryOnDismiss: (() -> Unit)? = null
            val dialog =
                DialogPlus.newDialog(this).setContentHolder(ViewHolder(R.layout.dialog_offline_category))
                    .setGravity(
                        Gravity.BOTTOM
                    ).setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .setOnDismissListener {
                        // DialogPlus shows one dialog at a time: the folder name input opens once this sheet is gone
                        categoryOnDismiss?.invoke()
                        // Example: tapping the size row and then closing the sheet leaves "size
                        // desc", so the current fragment's sortData("size desc") runs. Tapping the
                        // same row again before closing resets the value to "defult", and nothing
                        // is sorted.
                        if (!mQuerySort.equals("defult")) {
                            if (mViewPager.currentItem < fragments.size) {
                                fragments[mViewPager.currentItem].sortData(mQuerySort)
                            }
                        }
                    }
                    .create()
            val cl_offline_sync = dialog.findViewById(R.id.cl_offline_sync) as ConstraintLayout?
            cl_offline_sync?.setOnClickListener {
                it.isSelected = true
                // Resetting the sort here keeps the dismiss listener from also sorting the list
                // after the sync setting has run.
                mQuerySort = "defult"
                if (mViewPager.currentItem < fragments.size) {
                    fragments[mViewPager.currentItem].categorySyncSetting()
                }
                dialog.dismiss()
            }
            val cl_offline_new_category =
                dialog.findViewById(R.id.cl_offline_new_category) as ConstraintLayout?
            cl_offline_new_category?.setOnClickListener {
                it.isSelected = true
                mQuerySort = "defult"
                if (mViewPager.currentItem < fragments.size) {
                    // Only a reference is stored here; the call happens in the dismiss listener.
                    categoryOnDismiss = fragments[mViewPager.currentItem]::createCategory
                }
                dialog.dismiss()
            }

            //按名称
            val cl_sort_name = dialog.findViewById(R.id.cl_sort_name) as ConstraintLayout?
            cl_sort_name?.setOnClickListener {
                // Each sort row toggles through setSelectType. The sheet stays open until it is
                // dismissed, so several rows can be tried, and only the final value of mQuerySort
                // is used.
                setSelectType(it, dialog.holderView, "file_name desc")
            }
            //按时间
            val cl_sort_time = dialog.findViewById(R.id.cl_sort_time) as ConstraintLayout?
            cl_sort_time?.setOnClickListener {
                setSelectType(it, dialog.holderView, "created_at desc")
            }
            //按大小
            val cl_sort_size = dialog.findViewById(R.id.cl_sort_size) as ConstraintLayout?
            cl_sort_size?.setOnClickListener {
                setSelectType(it, dialog.holderView, "size desc")
            }
            dialog.show()
        }
    }

    /**
     * Tapping a selected row clears it and sets "defult". Tapping any other row first deselects
     * the row that matches the previous mQuerySort, then selects this one. rootView is the sheet's
     * holder view; if it is null, closeAllType clears nothing.
     */
    private fun setSelectType(view: View, rootView: View?, sort: String) {
        if (view.isSelected) {
            view.isSelected = false
            mQuerySort = "defult"
        } else {
            closeAllType(rootView)
            view.isSelected = true
            mQuerySort = sort
        }
    }

    private fun closeAllType(rootView: View?) {
        // Maps the current sort string back to its row id. "defult" or any unknown string matches
        // no branch, so nothing is cleared.
        when (mQuerySort) {
            "file_name desc" -> {
                rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_name)?.isSelected = false
            }
            "size desc" -> {
                rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_size)?.isSelected = false
            }
            "created_at desc" -> {
                rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_time)?.isSelected = false
            }
        }
    }


    /**
     * Only positions 0, 1 and 2 change the buttons. Any other position, such as page 3, just
     * records mIndex and leaves the colours as they were.
     */
    private fun switchTitle(position: Int) {
        mIndex = position
        when (position) {
            0 -> {
                // The selected button gets its own look: file uses a left-rounded blue shape,
                // pictures a red fill, video a right-rounded blue shape. Unselected buttons get
                // the dark colour, and all text stays white.
                media_file.setBackgroundResource(R.drawable.shape_border_circle_left_1e7bde)
                media_file.setTextColor(ColorUtils.getColor(R.color.white))
                media_pic.setBackgroundResource(R.color.color_23282D)
                media_pic.setTextColor(ColorUtils.getColor(R.color.white))
                media_video.setBackgroundResource(R.color.color_23282D)
                media_video.setTextColor(ColorUtils.getColor(R.color.white))
            }
            1 -> {
                media_file.setBackgroundResource(R.color.color_23282D)
                media_file.setTextColor(ColorUtils.getColor(R.color.white))
                media_pic.setBackgroundResource(R.color.color_C32828)
                media_pic.setTextColor(ColorUtils.getColor(R.color.white))

                media_video.setBackgroundResource(R.color.color_23282D)
                media_video.setTextColor(ColorUtils.getColor(R.color.white))
            }
            2 -> {
                media_file.setBackgroundResource(R.color.color_23282D)
                media_file.setTextColor(ColorUtils.getColor(R.color.white))
                media_pic.setBackgroundResource(R.color.color_23282D)
                media_pic.setTextColor(ColorUtils.getColor(R.color.white))

                media_video.setBackgroundResource(R.drawable.shape_border_circle_right_1e7bde)
                media_video.setTextColor(ColorUtils.getColor(R.color.white))
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an Intent is dropped, whatever its result code.
        if (data == null) {
            return
        }
        // Forwards the result to the fragment at the current page index, after checking that index
        // against the bounds of the fragments list.
        if (fragments.size > mViewPager.currentItem && mViewPager.currentItem>=0  ){
            if (mViewPager.currentItem < fragments.size) {
                fragments[mViewPager.currentItem].onActivityResult(requestCode, resultCode, data)
            }
        }
    }

}
