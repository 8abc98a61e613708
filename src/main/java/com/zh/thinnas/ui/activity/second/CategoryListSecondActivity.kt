/*
 * Hosts a two-page pager over the folder passed as "DATA": page 0 holds
 * CategoryListSecondCategoryFragment and page 1 holds CategoryListSecondFileFragment, and both
 * receive the same starting FileBean. Header actions (settings, filter, back, add file, layout
 * toggle) go to fragments[mViewPager.currentItem], so the pager position must always be a valid
 * fragment index. Tab and layout-toggle icons are kept in step with the shown fragment's
 * mLayoutManagerSort: 0 marks the horizontal toggle selected, any other value the vertical one.
 */
package com.zh.thinnas.ui.activity.second

import android.content.Context
import android.content.Intent
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.utils.ShowAddFilePopwindowUtils
import com.zh.thinnas.utils.StartActivityUtils
import kotlinx.android.synthetic.main.activity_category_list_second.*

class CategoryListSecondActivity : BaseActivity(), BaseContract.View {

    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_category_list_second

    // tabList and fragments are filled in the same order, so tab i, fragment i and pager page i
    // line up; every fragments[currentItem] lookup depends on this.
    private var tabList = mutableListOf<String>()
    private var fragments = arrayListOf<BaseOperationFragment>()
    // Nothing here changes index, so the pager opens on page 0.
    private var index: Int = 0

    override fun initData() {
        tabList.add("文件夹")
        tabList.add("全部文档")

        fragments.add(CategoryListSecondCategoryFragment())
        fragments.add(CategoryListSecondFileFragment())

        intent?.let {
            if (it.hasExtra("DATA")) {
                // return@let leaves only the let block, so a missing bean still builds the pager
                // below; map is used only for its per-fragment side effect.
                val fileBean = intent?.getParcelableExtra<FileBean>("DATA") ?: return@let
                fragments.map { fragment ->
                    fragment.setCurrentFile(fileBean)
                }
            }
        }
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // A limit equal to the tab count (2) keeps both pages retained, so each fragment's state,
        // including mLayoutManagerSort, survives switching tabs.
        mViewPager.offscreenPageLimit = tabList.size
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }
        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(this)
        }

        iv_upload.setOnClickListener {
            showAddFile()
        }

        iv_setting.setOnClickListener {
            fragments[mViewPager.currentItem].operateSetting()
        }

        iv_back.setOnClickListener {
            onBackPressed()
        }

        rl_image.setOnClickListener {
            // rl_image opens page 1 and rl_category page 0; a click on the tab already shown does
            // nothing.
            if (mViewPager.currentItem != 1) {
                switchFragment(1)
            }
        }

        rl_category.setOnClickListener {
            if (mViewPager.currentItem != 0) {
                switchFragment(0)
            }
        }

        rl_sort.setOnClickListener {
            fragments[mViewPager.currentItem].operateFileTypeFilter()
        }

        // Starting state shows horizontal selected; later switchFragment and switchSort set it
        // from the fragment's mLayoutManagerSort.
        iv_random_sort_horizontal.isSelected = true
        iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)

        rl_random_sort_horizontal.setOnClickListener {
            // isSelected is the state these checks read, so a click on the already selected toggle
            // does nothing; only the other toggle flips the layout.
            if (!iv_random_sort_horizontal.isSelected) {
                switchSort()
            }
        }
        rl_random_sort_vertical.setOnClickListener {
            if (!iv_random_sort_vertical.isSelected) {
                switchSort()
            }
        }

    }

    fun setTitle(title: String) {
        tv_header_title.text = title
    }

    // Delegates to the visible fragment, so the answer changes with the page being shown.
    fun currentFile(): FileBean? {
        return fragments[mViewPager.currentItem].currentFile()
    }

    override fun onBackPressed() {
        // The activity closes only when the visible fragment's onBackPressed returns true; false
        // keeps it open.
        if (fragments[mViewPager.currentItem].onBackPressed()) {
            super.onBackPressed()
        }
    }

    private fun showAddFile() {
        // With no current folder the parent id passed is "0"; otherwise it is fileBean.fileId,
        // with iv_setting as the anchor view.
        val fileBean = currentFile()
        ShowAddFilePopwindowUtils.showAddFile(
            this,
            iv_setting,
            mPresenter,
            if (fileBean != null) fileBean.fileId else "0",
            "dir-file",
            3,
            fileBean
        )
    }

    override fun setCreateCategory(fileBean: FileBean) {
        super.setCreateCategory(fileBean)
        // Only page 0 is told about the new folder, and only while it is visible; the toast shows
        // either way.
        if (mViewPager.currentItem == 0) {
            fragments[0].setCreateCategory(fileBean)
        }
        showToast("创建文件夹成功")
    }

    // Callers here pass only 0 or 1; the chosen tab icon is lit and the other dimmed before the
    // pager moves.
    private fun switchFragment(position: Int) {
        when (position) {
            0 -> {
                iv_image.setImageResource(R.mipmap.icon_document_unselected)
                iv_category.setImageResource(R.mipmap.icon_category_selected)
                mViewPager.currentItem = position

            }
            1 -> {
                iv_image.setImageResource(R.mipmap.icon_document_selected)
                iv_category.setImageResource(R.mipmap.icon_category_unselected)
                mViewPager.currentItem = position
            }
        }
        // Each fragment keeps its own mLayoutManagerSort, so the toggles follow the new page: e.g.
        // page 1 at 1 and page 0 at 0, switching to 0 marks horizontal selected.
        if (fragments[position].mLayoutManagerSort == 0) {
            iv_random_sort_horizontal.isSelected = true
            iv_random_sort_vertical.isSelected = false
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
        } else {
            iv_random_sort_horizontal.isSelected = false
            iv_random_sort_vertical.isSelected = true
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
        }
    }

    private fun switchSort() {
        // Flips the visible fragment between 0 and 1 and swaps the toggle icons to match; the
        // field is written before operateLayoutManagerSort is called at the end.
        if (fragments[mViewPager.currentItem].mLayoutManagerSort == 0) {
            iv_random_sort_horizontal.isSelected = false
            iv_random_sort_vertical.isSelected = true

            fragments[mViewPager.currentItem].mLayoutManagerSort = 1

            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
        } else {
            iv_random_sort_horizontal.isSelected = true
            iv_random_sort_vertical.isSelected = false

            fragments[mViewPager.currentItem].mLayoutManagerSort = 0

            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
        }
        fragments[mViewPager.currentItem].operateLayoutManagerSort()
    }

    override fun start() {
    }

    companion object {

        /**
         * Without a bean no "DATA" extra is put, so initData skips setCurrentFile on both
         * fragments.
         */
        fun startActivity(context: Context, fileBean: FileBean? = null) {
            val i = Intent(context, CategoryListSecondActivity::class.java)
            if (fileBean != null) {
                i.putExtra("DATA", fileBean)
            }
            context.startActivity(i)
        }
    }

}
