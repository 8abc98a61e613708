/*
 * Hosts a one-tab ViewPager for the user's shares, with header buttons for back, search, settings
 * and a horizontal/vertical list toggle. It puts a synchronized list under the key "Share" in the
 * activity-scoped view model. The fragment in that list's last entry receives the settings and
 * toggle actions. Back presses ask the current page's fragment to remove a "Share" entry, and the
 * toggle icons are then matched to the returned entry's fragment. The view model's title updates
 * the header text and mDefaultTitle.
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

/**
 * 我的分享入口页面
 */
class ShareListSecondActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var iv_search: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mViewPager: ViewPager
    private lateinit var iv_random_sort_horizontal: ImageView //水平排序的list切换图标
    private lateinit var rl_random_sort_horizontal: RelativeLayout
    private lateinit var iv_random_sort_vertical: ImageView //垂直排序的list切换图标
    private lateinit var rl_random_sort_vertical: RelativeLayout
    /**
     * The tab to open first; it is applied only if it is a valid position in tabList.
     */
    private var index: Int = 0 //默认选中Tab
    /**
     * tabList and fragments are parallel lists that the adapter pairs by position, so each added
     * tab needs a fragment added in the same order.
     */
    private val tabList = mutableListOf<String>()
    private val fragments = arrayListOf<BaseOperationFragment>()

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

        mDefaultTitle = "分享"
        mTvTitle = tv_header_title

        tabList.add("我的所有分享")
        fragments.add(ShareListSecondCategoryFragment())
        // This must run before the click handlers can read the "Share" list, because it creates
        // that list (or replaces an existing one) as empty.
        observeViewModel()
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // With the single tab this is 1.
        mViewPager.offscreenPageLimit = tabList.size //缓存Tab个数
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }
        iv_search.setOnClickListener { StartActivityUtils.startSearchActivity(this) }
        iv_setting.setOnClickListener {
            // If the list is still empty, last() throws NoSuchElementException; runCatching
            // swallows it, so the tap does nothing.
            runCatching {
                mActivityCommonViewModel.mCategoryPathMap?.get("Share")?.let {
                    it.last().fragment.operateSetting()
                }
            }
        }

        // The screen starts with horizontal selected; the vertical icon keeps whatever the layout
        // sets.
        iv_random_sort_horizontal.isSelected = true
        iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
        rl_random_sort_horizontal.setOnClickListener {
            // A tap on the option that is already selected is ignored, so the fragment's value
            // changes only on a real switch.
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

    companion object {
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, ShareListSecondActivity::class.java)
            // The title is passed under the extra key "TITLE".
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    private fun observeViewModel() {
        mActivityCommonViewModel.apply {
            // This is a synchronized list because the same list is read from click handlers and
            // changed through fragment calls.
            mCategoryPathMap["Share"] = Collections.synchronizedList(mutableListOf<CategoryPathBean>())
            // The observer is tied to this activity's lifecycle, so updates stop once it is
            // destroyed.
            mTitle.observe(this@ShareListSecondActivity) { title ->
                tv_header_title.text = title
                mDefaultTitle = title
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_share_list

    /**
     * A null result means there is no entry to remove, so the activity closes. Otherwise the icons
     * are resynced. Any exception, such as an out-of-range page index, falls back to the default
     * back behavior.
     */
    override fun onBackPressed() {
        runCatching {
            val categoryPathBean = fragments[mViewPager.currentItem].categoryFragmentRemove("Share")
            if (categoryPathBean == null) {
                super.onBackPressed()
            } else {
                switchSort(categoryPathBean.fragment)
            }
        }.onFailure {
            super.onBackPressed()
        }
    }
    /**
     * This only reflects a fragment's stored value in the icons. 0 selects horizontal and any
     * other value selects vertical. It does not change the fragment.
     */
    private fun switchSort(fragment: BaseOperationFragment){
        if(fragment.mLayoutManagerSort== 0){
            iv_random_sort_horizontal.isSelected = true
            iv_random_sort_vertical.isSelected = false
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_selected)
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_unselected)
        }else{
            iv_random_sort_horizontal.isSelected = false
            iv_random_sort_vertical.isSelected = true
            iv_random_sort_vertical.setImageResource(R.mipmap.icon_file_vertical_selected)
            iv_random_sort_horizontal.setImageResource(R.mipmap.icon_file_horizontal_unselected)
        }
    }
    /**
     * 水平、垂直列表切换
     */
    private fun switchSort(){
        // This flips the last entry's fragment between 0 and 1, for example from 0 to 1 with the
        // vertical icon selected. A value such as 2 becomes 0. It then calls
        // operateLayoutManagerSort so the fragment applies the new value. Failures such as an
        // empty list are swallowed and leave the icons unchanged.
        runCatching {
            mActivityCommonViewModel.mCategoryPathMap?.get("Share")?.let {
                val fragment = it.last().fragment
                if(fragment.mLayoutManagerSort== 0){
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

    /**
     * The view model is created on first use and scoped to this activity.
     */
    private val mActivityCommonViewModel: ActivityCommonViewModel by lazy {
        ViewModelProvider(this).get(ActivityCommonViewModel::class.java)
    }
}
