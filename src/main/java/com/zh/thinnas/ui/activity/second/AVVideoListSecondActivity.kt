/*
 * Hosts a three-page video browser: a ViewPager holds the small-video, library and all-video
 * fragments, and three header tabs switch between them. initData binds the views and fills tabList
 * and fragments in matching order. It then registers the "Video" path list in the shared view
 * model before building the adapter, and only after that wires the buttons. Upload and settings go
 * to the current page's fragment, except on page 1, where they go to the last fragment in the view
 * model's "Video" path list. On page 1, back first asks fragments[1] to remove a category level.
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
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.viewmodel.common.ActivityCommonViewModel
import com.zh.thinnas.utils.StartActivityUtils

import java.util.Collections

@Suppress("UNCHECKED_CAST")
class AVVideoListSecondActivity : BaseActivity() {
    companion object {
        /**
         * Passes the title under the "TITLE" extra; this class itself never reads that extra.
         */
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, AVVideoListSecondActivity::class.java)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    /**
     * Built lazily on first use and scoped to this activity through ViewModelProvider(this), so
     * mCategoryPathMap lives as long as the activity does.
     */
    private val mActivityCommonViewModel: ActivityCommonViewModel by lazy {
        ViewModelProvider(this).get(ActivityCommonViewModel::class.java)
    }

    private lateinit var iv_back: ImageView
    private lateinit var iv_search: ImageView
    private lateinit var iv_upload: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_lib: ImageView
    private lateinit var iv_small: ImageView
    private lateinit var iv_all: ImageView

    private lateinit var tv_header_title: TextView
    private lateinit var mViewPager: ViewPager
    private lateinit var rl_small: RelativeLayout
    private lateinit var rl_lib: RelativeLayout
    private lateinit var rl_all: RelativeLayout

    /**
     * tabList and fragments are parallel lists: entry i of each is pager page i, and the click
     * handlers hard-code 0, 1 and 2 against this order.
     */
    private val tabList: MutableList<String> = ArrayList()
    private val fragments: ArrayList<BaseOperationFragment> = ArrayList()
    /**
     * Set by switchFragment but read only once in initData, while it is still 0, so the pager
     * always starts on the first page.
     */
    private var index = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_av_list_second
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        rl_small = findViewById(R.id.rl_small)
        rl_lib = findViewById(R.id.rl_lib)
        rl_all = findViewById(R.id.rl_all)
        iv_search = findViewById(R.id.iv_search)
        iv_upload = findViewById(R.id.iv_upload)
        iv_setting = findViewById(R.id.iv_setting)
        iv_small = findViewById(R.id.iv_small)
        iv_lib = findViewById(R.id.iv_lib)
        iv_all = findViewById(R.id.iv_all)

        //返回按钮
        iv_back.setOnClickListener { onBackPressed() }

        //标题和分页
        tv_header_title.text = "视频"
        tabList.add("小视频")
        tabList.add("视频库")
        tabList.add("所有视频")
        fragments.add(AVVideoListSecondSmallVideoFragment())
        fragments.add(AVVideoListSecondLibFragment())
        fragments.add(AVVideoListSecondAllVideoFragment())
        observeViewModel()

        //关联viewpager
        val fragmentManager = supportFragmentManager
        val adapter =
            BaseFragmentAdapter(fragmentManager, fragments, tabList)
        mViewPager.adapter = adapter
        // With a limit of 3 for 3 pages, no page is dropped when it scrolls out of view.
        mViewPager.offscreenPageLimit = tabList.size

        //点击切换
        rl_small.setOnClickListener {
            // Tapping the tab that is already shown does nothing, so the icons are not reset and
            // no toast appears.
            if (mViewPager.currentItem != 0) {
                switchFragment(0)
            }
        }
        rl_lib.setOnClickListener {
            if (mViewPager.currentItem != 1) {
                switchFragment(1)
            }
        }
        rl_all.setOnClickListener {
            if (mViewPager.currentItem != 2) {
                switchFragment(2)
            }
        }
        if (index < tabList.size) mViewPager.currentItem = index

        // 搜索
        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(this)
        }
        // 添加文件
        iv_upload.setOnClickListener {
            // Any exception is swallowed and the tap then does nothing. For example, if the
            // "Video" list is empty, last() throws NoSuchElementException and no file is added.
            kotlin.runCatching {
                when {
                    mViewPager.currentItem == 0 -> {
                        fragments[0].operateAddFile("dir-video", 1, it)
                    }
                    mViewPager.currentItem == 2 -> {
                        fragments[2].operateAddFile("dir-video", 1, it)
                    }
                    mViewPager.currentItem == 1 -> {
                        // On the library page the action goes to the newest entry of the "Video"
                        // path list, not to fragments[1]. If the key is missing, ?. skips the
                        // call.
                        mActivityCommonViewModel.mCategoryPathMap["Video"]?.apply {
                            last().fragment.operateAddFile("dir-video", 1, it)
                        }
                    }
                    else -> {}
                }
            }
        }
        // 设置按钮
        iv_setting.setOnClickListener {
            // Handled the same way as upload: page 1 uses the last "Video" path entry, and any
            // failure is silently ignored.
            kotlin.runCatching {
                when {
                    mViewPager.currentItem == 0 -> {
                        fragments[0].operateSetting()
                    }
                    mViewPager.currentItem == 2 -> {
                        fragments[2].operateSetting()
                    }
                    mViewPager.currentItem == 1 -> {
                        mActivityCommonViewModel.mCategoryPathMap["Video"]?.apply {
                            last().fragment.operateSetting()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onBackPressed() {
        kotlin.runCatching {
            when {
                // A null from categoryFragmentRemove falls through to the normal back action,
                // while a non-null result consumes the press. An exception also falls back,
                // through onFailure.
                mViewPager.currentItem == 1 -> {
                    fragments[1]
                        .categoryFragmentRemove("Video") ?: super.onBackPressed()
                }
                else -> super.onBackPressed()
            }
        }.onFailure {
            super.onBackPressed()
        }
    }

    /**
     * Stores pos in index, marks only the chosen tab's icon as selected, moves the pager and
     * toasts the tab name. For a pos outside 0 to 2, only index changes.
     */
    private fun switchFragment(pos: Int) {
        index = pos
        when (pos) {
            0 -> {
                iv_small.setImageResource(R.mipmap.icon_small_selected)
                iv_lib.setImageResource(R.mipmap.icon_lib_unselected)
                iv_all.setImageResource(R.mipmap.icon_allvideo_unselected)
                mViewPager.currentItem = pos
                showToast("小视频")
            }
            1 -> {
                iv_small.setImageResource(R.mipmap.icon_small_unselected)
                iv_lib.setImageResource(R.mipmap.icon_lib_selected)
                iv_all.setImageResource(R.mipmap.icon_allvideo_unselected)
                mViewPager.currentItem = pos
                showToast("视频库")
            }
            2 -> {
                iv_small.setImageResource(R.mipmap.icon_small_unselected)
                iv_lib.setImageResource(R.mipmap.icon_lib_unselected)
                iv_all.setImageResource(R.mipmap.icon_allvideo_selected)
                mViewPager.currentItem = pos
                showToast("全部视频")
            }
        }
    }

    private fun observeViewModel() {
        with(mActivityCommonViewModel) {
            kotlin.run {
                // Each call replaces the "Video" entry with a new empty synchronized list,
                // dropping any path stored before, so each single add or remove on it is
                // thread-safe.
                mCategoryPathMap["Video"] =
                    Collections.synchronizedList(mutableListOf())
            }
            // Each title from the view model updates the header text and mDefaultTitle together.
            mTitle.observe(this@AVVideoListSecondActivity, { title ->
                tv_header_title.text = title
                this@AVVideoListSecondActivity.mDefaultTitle = title
            })
        }
    }
}
