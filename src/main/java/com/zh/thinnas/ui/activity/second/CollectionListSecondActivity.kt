/*
 * Hosts a one-tab pager that shows the collection list fragment, with a header whose settings
 * button and horizontal/vertical toggles act on the fragment held by the last entry of the shared
 * ViewModel's "Collection" path list. initData finds the views, registers that list and observes
 * the title, and only then attaches the adapter. A back press asks the current page's fragment to
 * pop the path and resyncs the toggle icons to the entry it returns; when nothing is returned,
 * normal back handling runs. Layout mode 0 means horizontal and any other value means vertical.
 */
package com.zh.thinnas.ui.activity.second

import android.content.Context
import android.content.Intent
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
import java.util.Collections

class CollectionListSecondActivity : BaseActivity() {

    /**
     * Stays 0 in this class, so the pager opens on the first tab; the bounds check in initData
     * skips the jump when index is past the last tab.
     */
    private var index = 0
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mViewPager: ViewPager
    private lateinit var iv_search: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_random_sort_horizontal: ImageView
    private lateinit var rl_random_sort_horizontal: RelativeLayout
    private lateinit var iv_random_sort_vertical: ImageView
    private lateinit var rl_random_sort_vertical: RelativeLayout

    /**
     * Created on first access, which is the observeViewModel call inside initData.
     */
    private val mActivityCommonViewModel by lazy { ViewModelProvider(this)[ActivityCommonViewModel::class.java] }
    private var tabList: MutableList<String> = mutableListOf()
    private var fragments = arrayListOf<BaseOperationFragment>()

    companion object {
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, CollectionListSecondActivity::class.java)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        iv_search = findViewById(R.id.iv_search)
        iv_setting = findViewById(R.id.iv_setting)
        iv_random_sort_horizontal = findViewById(R.id.iv_random_sort_horizontal)
        rl_random_sort_horizontal = findViewById(R.id.rl_random_sort_horizontal)
        iv_random_sort_vertical = findViewById(R.id.iv_random_sort_vertical)
        rl_random_sort_vertical = findViewById(R.id.rl_random_sort_vertical)
        iv_back.setOnClickListener { onBackPressed() }
        // mDefaultTitle and mTvTitle come from BaseActivity; the title observer later overwrites
        // mDefaultTitle with each emitted title.
        mDefaultTitle = "收藏"
        mTvTitle = tv_header_title

        tabList.add("我的所有收藏")
        fragments.add(CollectionListSecondCategoryFragment())
        // Runs before the adapter is attached, so the "Collection" list read by the settings, sort
        // and back handlers already exists.
        observeViewModel()
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // With the single tab this is 1, which keeps every page alive.
        mViewPager.offscreenPageLimit = tabList.size
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }
        // 搜索功能
        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(this@CollectionListSecondActivity)
        }

        // 右侧设置按钮，交给当前收藏路径最上层的 fragment 处理
        iv_setting.setOnClickListener {
            // Failures are swallowed: on an empty path list last() throws NoSuchElementException,
            // so the tap does nothing.
            kotlin.runCatching {
                mActivityCommonViewModel.mCategoryPathMap["Collection"]?.last()?.fragment?.operateSetting()
            }
        }

        // 横竖排布
        iv_random_sort_horizontal.isSelected = true
        iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
        rl_random_sort_horizontal.setOnClickListener {
            // Only tapping the unselected toggle calls switchSort, so tapping the active mode
            // changes nothing.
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

    override fun onBackPressed() {
        kotlin.runCatching {
            // A non-null entry keeps the activity open and resyncs the icons to that entry's
            // fragment; a null result, or any exception such as an out-of-range page index, runs
            // the default back handling.
            fragments[mViewPager.currentItem].categoryFragmentRemove("Collection")?.let {
                // 返回上层
                switchSort(it.fragment)
            } ?: super.onBackPressed()
        }.onFailure {
            super.onBackPressed()
        }
    }

    /**
     * Only mirrors the fragment's existing mode in the icons; unlike the no-argument overload it
     * neither changes the mode nor relays out the fragment.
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

    private fun switchSort() {
        kotlin.runCatching {
            // Flips the top fragment's mode, for example 0 becomes 1 with vertical selected and
            // any nonzero value becomes 0, then operateLayoutManagerSort applies it. A missing
            // list skips the block, and an empty list throws in last() and is dropped, leaving the
            // icons as they were.
            mActivityCommonViewModel.mCategoryPathMap["Collection"]?.last()?.fragment?.let { fragment ->
                if (fragment.mLayoutManagerSort == 0) {
                    iv_random_sort_horizontal.isSelected = false
                    iv_random_sort_vertical.isSelected = true
                    fragment.mLayoutManagerSort = 1
                    iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
                    iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
                } else {
                    iv_random_sort_horizontal.isSelected = true
                    iv_random_sort_vertical.isSelected = false
                    fragment.mLayoutManagerSort = 0
                    iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
                    iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
                }
                fragment.operateLayoutManagerSort()
            }
        }
    }

    private fun observeViewModel() {
        // 定义 DataPage路径管理列表
        mActivityCommonViewModel.mCategoryPathMap["Collection"] = Collections.synchronizedList(mutableListOf<CategoryPathBean>())
        // Bound to this activity's lifecycle; each emitted title updates both the header text and
        // mDefaultTitle.
        mActivityCommonViewModel.mTitle.observe(this) {
            tv_header_title.text = it
            mDefaultTitle = it
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_collection_list
    }
}
