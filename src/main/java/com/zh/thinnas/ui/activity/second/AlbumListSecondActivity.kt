/*
 * Hosts a two-page photo browser: a ViewPager with an image-list fragment on page 0 and an album
 * fragment on page 1, under a header of back, search, upload, settings and two layout-sort
 * toggles. Header actions are routed by the current page. Page 0 acts on fragments[0] directly.
 * Page 1 acts on the fragment of the last CategoryPathBean in the view model's "Album" list, the
 * deepest album level. The isSelected flags of the horizontal/vertical icons mirror the target
 * fragment's mLayoutManagerSort, where 0 means horizontal and any other value means vertical.
 */
package com.zh.thinnas.ui.activity.second

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.mvp.model.bean.CategoryPathBean
import com.zh.thinnas.ui.viewmodel.common.ActivityCommonViewModel
import com.zh.thinnas.utils.StartActivityUtils
import java.util.ArrayList
import java.util.Collections

class AlbumListSecondActivity : BaseActivity() {

    /**
     * Created lazily and scoped to this activity; its mCategoryPathMap entry under "Album" is the
     * list of album levels that every page-1 action reads its target from.
     */
    private val mActivityCommonViewModel: ActivityCommonViewModel by lazy {
        ViewModelProvider(this)[ActivityCommonViewModel::class.java]
    }

    private lateinit var mViewPager: ViewPager
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_search: ImageView
    private lateinit var iv_upload: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var rl_image: RelativeLayout
    private lateinit var rl_category: RelativeLayout
    private lateinit var iv_random_sort_horizontal: ImageView
    private lateinit var rl_random_sort_horizontal: RelativeLayout
    private lateinit var rl_random_sort_vertical: RelativeLayout
    private lateinit var iv_random_sort_vertical: ImageView
    private lateinit var iv_image: ImageView
    private lateinit var iv_category: ImageView
    /**
     * Page to select; initData applies it only when it is below tabList.size, and switchFragment
     * overwrites it on every switch.
     */
    private var index = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_album_list_second
    }

    /**
     * Parallel to fragments: position i holds the tab title for fragments[i], and both lists are
     * handed together to BaseFragmentAdapter.
     */
    private val tabList: MutableList<String> = mutableListOf()
    private val fragments: ArrayList<BaseOperationFragment> = arrayListOf()

    companion object {
        // Launches the activity with the given title stored under the "TITLE" extra.
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, AlbumListSecondActivity::class.java)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    /**
     * All lateinit views are bound first because the listeners, switchFragment and switchSort
     * below dereference them.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        iv_search = findViewById(R.id.iv_search)
        iv_upload = findViewById(R.id.iv_upload)
        iv_setting = findViewById(R.id.iv_setting)
        rl_image = findViewById(R.id.rl_image)
        rl_category = findViewById(R.id.rl_category)
        iv_random_sort_horizontal = findViewById(R.id.iv_random_sort_horizontal)
        rl_random_sort_horizontal = findViewById(R.id.rl_random_sort_horizontal)
        rl_random_sort_vertical = findViewById(R.id.rl_random_sort_vertical)
        iv_random_sort_vertical = findViewById(R.id.iv_random_sort_vertical)
        iv_image = findViewById(R.id.iv_image)
        iv_category = findViewById(R.id.iv_category)
        iv_back.setOnClickListener {
            onBackPressed()
        }

        // Header title starts as the first tab label; observeViewModel later replaces both the
        // shown text and mDefaultTitle with each emitted title.
        mDefaultTitle = "\u7167\u7247"
        mTvTitle = tv_header_title
        tabList.add("\u7167\u7247")
        tabList.add("\u76f8\u518c")

        fragments.add(AlbumListSecondImageFragment())
        fragments.add(AlbumListSecondAlbumFragment())

        // Runs before the adapter is attached, so the "Album" list already exists in the map when
        // the pager starts building pages.
        observeViewModel()

        mViewPager.adapter = BaseFragmentAdapter(
            supportFragmentManager, fragments, tabList
        )
        // With two tabs the limit is 2, so every page stays retained instead of being destroyed
        // when off screen.
        mViewPager.offscreenPageLimit = tabList.size
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }


        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(this@AlbumListSecondActivity)
        }
        iv_upload.setOnClickListener {
            // Any exception, such as last() on an empty "Album" list, is swallowed, so the tap
            // does nothing instead of crashing.
            runCatching {
                if (mViewPager.currentItem == 0) {
                    fragments[0].operateAddFile("dir-picture", 0, it)
                } else if (mViewPager.currentItem == 1) {
                    mActivityCommonViewModel.mCategoryPathMap?.get("Album")?.apply {
                        last().fragment.operateAddFile("dir-picture", 0, it)
                    }
                }
            }
        }
        // Routed like upload: page 0 goes to fragments[0], and page 1 goes to the deepest album
        // level.
        iv_setting.setOnClickListener {
            runCatching {
                if (mViewPager.currentItem == 0) {
                    fragments[0].apply {
                        operateSetting()
                    }
                } else if (mViewPager.currentItem == 1) {
                    mActivityCommonViewModel.mCategoryPathMap?.get("Album")?.apply {
                        last().fragment.operateSetting()
                    }
                } else {}
            }
        }
        // Tapping the tab that is already shown is ignored, so icons and the pager are only
        // touched on a real change.
        rl_image.setOnClickListener {
            if (mViewPager.currentItem != 0) {
                switchFragment(0)
            }
        }

        rl_category.setOnClickListener {
            if (mViewPager.currentItem != 1) {
                switchFragment(1)
            }
        }
        // Initial icons show horizontal without reading any fragment. They are matched to a
        // fragment's mLayoutManagerSort only once switchFragment or a sort method runs.
        iv_random_sort_horizontal.isSelected = true
        iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)

        // Each toggle acts only when it is not already selected, so tapping the active mode is a
        // no-op and switchSort() always flips.
        rl_random_sort_horizontal.setOnClickListener {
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

    /**
     * On page 1 a back press first asks fragments[1] to remove an "Album" level. A non-null bean
     * makes `also` return non-null, so the icons are synced to that bean's fragment and the
     * activity stays open. A null result, or any thrown exception, falls through to the default
     * back handling.
     */
    override fun onBackPressed() {
        runCatching {
            if (mViewPager.currentItem == 1) {
                fragments[1].apply {
                    val categoryPathBean = categoryFragmentRemove("Album")
                    categoryPathBean?.also { categoryPathBean ->
                        switchSort(categoryPathBean.fragment)
                    } ?: super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }.onFailure {
            super.onBackPressed()
        }
    }

    /**
     * Records the page in index, swaps the tab icons, moves the pager and shows the settings
     * button only on page 1. It then resyncs the sort icons to that page's target.
     */
    private fun switchFragment(item: Int) {
        index = item
        when (item) {
            0 -> {
                iv_image.setImageResource(R.mipmap.icon_iamge_selected)
                iv_category.setImageResource(R.mipmap.icon_iamge_category_unselected)
                mViewPager.currentItem = item
                iv_setting.visibility = View.GONE
            }

            1 -> {
                iv_image.setImageResource(R.mipmap.icon_iamge_unselected)
                iv_category.setImageResource(R.mipmap.icon_iamge_category_selected)
                mViewPager.currentItem = item
                iv_setting.visibility = View.VISIBLE
            }
        }
        // The icons follow the sort mode of the level that sorting acts on (the deepest album level
        // on the album page); any non-zero value counts as vertical.
        val target = if (item == 1) {
            // Falls back to fragments[1] when the map entry is missing or the list is empty.
            mActivityCommonViewModel.mCategoryPathMap?.get("Album")?.lastOrNull()?.fragment ?: fragments[item]
        } else {
            fragments[item]
        }
        if (target.mLayoutManagerSort == 0) {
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

    /**
     * Only repaints the icons from the given fragment's current mode; the fragment's
     * mLayoutManagerSort is left unchanged.
     */
    private fun switchSort(fragment: BaseOperationFragment) {
        if (fragment.mLayoutManagerSort == 0) {
            iv_random_sort_horizontal.isSelected = true
            iv_random_sort_vertical.isSelected = false
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
        } else {
            iv_random_sort_horizontal.isSelected = false
            iv_random_sort_vertical.isSelected = true
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
        }
    }

    /**
     * Flips the target fragment's mode and repaints the icons. Page 0 switches between 0 and 2,
     * and page 1 switches between 0 and 1. For example, a page-0 fragment at 0 becomes 2, and the
     * next call returns it to 0. Exceptions are swallowed, as in the header clicks.
     */
    private fun switchSort() {
        runCatching {
            if (mViewPager.currentItem == 0) {
                fragments[0].apply {
                    if (mLayoutManagerSort == 0) {
                        iv_random_sort_horizontal.isSelected = false
                        iv_random_sort_vertical.isSelected = true
                        mLayoutManagerSort = 2
                        iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
                        iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
                    } else {
                        iv_random_sort_horizontal.isSelected = true
                        iv_random_sort_vertical.isSelected = false
                        mLayoutManagerSort = 0
                        iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
                        iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
                    }
                    // Called after the field is written, so the fragment applies the new mode.
                    operateLayoutManagerSort()
                }
            } else if (mViewPager.currentItem == 1) {
                // Only the deepest album level is changed; shallower levels keep their own
                // mLayoutManagerSort, and switchSort(fragment) repaints from it when one of them
                // becomes the last again.
                mActivityCommonViewModel.mCategoryPathMap?.get("Album")?.apply {
                    last().fragment.apply {
                        if (mLayoutManagerSort == 0) {
                            iv_random_sort_horizontal.isSelected = false
                            iv_random_sort_vertical.isSelected = true
                            mLayoutManagerSort = 1
                            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
                            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
                        } else {
                            iv_random_sort_horizontal.isSelected = true
                            iv_random_sort_vertical.isSelected = false
                            mLayoutManagerSort = 0
                            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
                            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
                        }
                        operateLayoutManagerSort()
                    }
                }
            } else {}
        }
    }

    /**
     * Installs a new empty synchronized list under "Album", replacing any list already stored
     * there, so each run of initData starts the album levels from empty.
     */
    private fun observeViewModel() {
        Collections.synchronizedList(
            mutableListOf<CategoryPathBean>()
        ).also {
            mActivityCommonViewModel.mCategoryPathMap["Album"] = it
        }

        // The observer is tied to this activity's lifecycle, and each title becomes both the
        // header text and the new mDefaultTitle.
        mActivityCommonViewModel.mTitle.observe(this) { title ->
            tv_header_title.text = title
            mDefaultTitle = title
        }
    }

}
