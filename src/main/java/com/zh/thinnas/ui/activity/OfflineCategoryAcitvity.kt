/*
 * Hosts three offline-file pages (files, pictures, audio/video) in a ViewPager, backed by
 * OfflineFileFragment instances at indexes 0 to 2. Setup waits for the permission check to call
 * redictTo, which builds the pager and wires the tab buttons, the search button and the settings
 * button. switchTitle restyles the tabs whenever the page changes, whether by swiping or by
 * tapping a tab. The settings dialog can trigger sync or new-category actions right away; a sort
 * choice is stored in mFileTypeSort and is only applied to the current fragment when the dialog is
 * dismissed. onActivityResult passes results on to the fragment on screen.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.kongzue.dialog.v3.CustomDialog
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.ui.fragment.OfflineFileFragment
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.StartActivityUtils
import kotlinx.android.synthetic.main.activity_offline_category.*
import kotlinx.android.synthetic.main.dialog_offline_category.view.*

class OfflineCategoryAcitvity : BaseActivity() {
    // Holds the last position passed to switchTitle; nothing in this class reads it back.
    private var mIndex: Int = 0
    private val tabList: ArrayList<String> = ArrayList<String>()
    // The order must match tabList and the fixed indexes 0, 1 and 2 used by the tab buttons,
    // because the pager's currentItem indexes straight into this list.
    val fragments: ArrayList<OfflineFileFragment> = ArrayList<OfflineFileFragment>()

    // 0: no sort, 1: by name, 2: by time, 3: by size
    var mFileTypeSort: Int = 0

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_offline_category
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "已下载文件"
        // The pager and all listeners are set up only inside this callback, so fragments stays
        // empty until it runs.
        PermissionUtil.checkPermission(this) {
            redictTo()
        }
    }

    // Each call appends three more tabs and fragments, so it must run only once per activity.
    private fun redictTo() {
        tabList.add("文件")
        tabList.add("图片")
        tabList.add("影音")

        fragments.add(OfflineFileFragment.getInstance("文件", 0))
        fragments.add(OfflineFileFragment.getInstance("图片", 1))
        fragments.add(OfflineFileFragment.getInstance("影音", 2))

        iv_search.setOnClickListener { StartActivityUtils.startSearchActivity(this@OfflineCategoryAcitvity) }

        mViewPager.adapter = BaseFragmentAdapter<OfflineFileFragment>(
            supportFragmentManager,
            fragments,
            tabList
        )
        // A limit equal to the tab count keeps all three pages alive, so switching tabs does not
        // recreate the fragments.
        mViewPager.offscreenPageLimit = tabList.size
        mIndex = mViewPager.currentItem
        // Styles whichever tab matches the page that is current once the adapter is attached.
        switchTitle(mIndex)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the tab styling in step with swipes, not just with button taps.
            override fun onPageSelected(position: Int) {
                switchTitle(position)
            }
        })

        media_file.setOnClickListener {
            // Setting currentItem also fires onPageSelected, so switchTitle runs twice for each
            // tap.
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

        // A new dialog is built on every tap, and nothing here re-marks the sort row that matches
        // mFileTypeSort.
        iv_setting.setOnClickListener {
            CustomDialog.build(
                this@OfflineCategoryAcitvity,
                R.layout.dialog_offline_category,
                object : CustomDialog.OnBindView {
                    override fun onBind(dialog: CustomDialog, rootView: View?) {
                        rootView?.run {
                            cl_offline_sync?.run {
                                setOnClickListener {
                                    isSelected = true
                                    // Resetting the sort type to 0 before dismissing stops the
                                    // dismiss listener from also sorting.
                                    mFileTypeSort = 0
                                    fragments[mViewPager.currentItem].categorySyncSetting()
                                    dialog.doDismiss()
                                }
                            }
                            cl_offline_new_category?.run {
                                setOnClickListener {
                                    isSelected = true
                                    mFileTypeSort = 0
                                    fragments[mViewPager.currentItem].createCategory()
                                    dialog.doDismiss()
                                }
                            }

                            cl_sort_name?.run {
                                setOnClickListener {
                                    setSelectType(
                                        it,
                                        rootView,
                                        1
                                    )
                                }
                            }
                            cl_sort_time?.run {
                                setOnClickListener {
                                    setSelectType(
                                        it,
                                        rootView,
                                        2
                                    )
                                }
                            }
                            cl_sort_size?.run {
                                setOnClickListener {
                                    setSelectType(
                                        it,
                                        rootView,
                                        3
                                    )
                                }
                            }
                        }
                    }
                }).setOnDismissListener {
                // For example, tapping the name row sets the type to 1, and dismissing calls
                // sortData(1). Tapping that row a second time resets the type to 0, so no sort
                // runs.
                if (mFileTypeSort != 0) {
                    fragments[mViewPager.currentItem].sortData(mFileTypeSort)
                }
            }.setAlign(CustomDialog.ALIGN.BOTTOM).show(R.style.dialog)
        }
    }

    // Toggles a sort row. Tapping the selected row clears it and sets the type to 0. Tapping
    // another row clears the old one and selects the new type.
    fun setSelectType(view: View, rootView: View, type: Int) {
        if (view.isSelected) {
            view.isSelected = false
            mFileTypeSort = 0
        } else {
            // Must run before mFileTypeSort is overwritten, because closeAllType reads the old
            // value to find which row to clear.
            closeAllType(rootView)
            view.isSelected = true
            mFileTypeSort = type
        }
    }

    /**
     * 将其他排序置为false
     */
    private fun closeAllType(rootView: View?) {
        // Only the row for the stored type is cleared. For example, going from 2 to 3 clears
        // cl_sort_time, and a stored 0 clears nothing.
        when (mFileTypeSort) {
            1 -> {
                rootView?.cl_sort_name?.isSelected = false
            }
            2 -> {
                rootView?.cl_sort_time?.isSelected = false
            }
            3 -> {
                rootView?.cl_sort_size?.isSelected = false
            }
        }
    }

    // A position outside 0 to 2 only updates mIndex and leaves the tab styling unchanged.
    private fun switchTitle(position: Int) {
        mIndex = position
        when (position) {
            0 -> {
                // The outer tabs use rounded-border drawables when selected, the middle tab uses a
                // solid color, and unselected tabs share color_23282D. All text stays white.
                media_file.setBackgroundResource(R.drawable.shape_border_circle_left_1e7bde)
                media_file.setTextColor(this.resources.getColor(R.color.white))
                media_pic.setBackgroundResource(R.color.color_23282D)
                media_pic.setTextColor(this.resources.getColor(R.color.white))
                media_video.setBackgroundResource(R.color.color_23282D)
                media_video.setTextColor(this.resources.getColor(R.color.white))
            }
            1 -> {
                media_file.setBackgroundResource(R.color.color_23282D)
                media_file.setTextColor(this.resources.getColor(R.color.white))
                media_pic.setBackgroundResource(R.color.color_C32828)
                media_pic.setTextColor(this.resources.getColor(R.color.white))
                media_video.setBackgroundResource(R.color.color_23282D)
                media_video.setTextColor(this.resources.getColor(R.color.white))
            }
            2 -> {
                media_file.setBackgroundResource(R.color.color_23282D)
                media_file.setTextColor(this.resources.getColor(R.color.white))
                media_pic.setBackgroundResource(R.color.color_23282D)
                media_pic.setTextColor(this.resources.getColor(R.color.white))
                media_video.setBackgroundResource(R.drawable.shape_border_circle_right_1e7bde)
                media_video.setTextColor(this.resources.getColor(R.color.white))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only when data is non-null; a result with no Intent is not passed
        // on.
        data?.run {
            val size = fragments.size
            // Guards the index because fragments stays empty if the permission callback has not
            // run.
            if (mViewPager.currentItem >= 0 && size > mViewPager.currentItem) {
                fragments[mViewPager.currentItem].onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
