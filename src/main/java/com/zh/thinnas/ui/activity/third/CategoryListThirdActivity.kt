/*
 * Shows a single-page category list of NAS files, hosting one CategoryListThirdCategoryFragment
 * inside a ViewPager and driving the header from a shared ActivityCommonViewModel. Callers launch
 * it through the companion startActivity, whose intent extras initData reads back into the query
 * string, source type, title and title mode before the fragment is built. The view model's
 * mShowBottomType switches the header between normal mode (0), a mode with search and upload
 * disabled (1 or 2) and a selection mode (3) with cancel and select-all controls. Back presses
 * leave selection first, then ask the fragment to remove from its "File" path, and only then close
 * the activity.
 */
package com.zh.thinnas.ui.activity.third

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.activity.UploadActivity
import com.zh.thinnas.ui.viewmodel.common.ActivityCommonViewModel
import com.zh.thinnas.utils.StartActivityUtils
import java.util.Collections

class CategoryListThirdActivity : BaseActivity() {

    ///////////////////////////////////////////control//////////////////////////////////////////////
    private var index = 0
    /**
     * Scoped to this activity by ViewModelProvider, so a fragment that asks for the
     * activity-scoped instance shares title, selection and bottom-bar state with it.
     */
    private val mActivityCommonViewModel: ActivityCommonViewModel by lazy {
        ViewModelProvider(this).get(ActivityCommonViewModel::class.java)
    }

    private lateinit var iv_back: ImageView

    private lateinit var tv_header_title: TextView


    private lateinit var mViewPager: ViewPager

    private lateinit var iv_search: ImageView

    private lateinit var iv_upload: ImageView

    private lateinit var tv_cancel: TextView

    private lateinit var tv_selectAll: TextView

    /**
     * Holds one tab title; its size also sets offscreenPageLimit and bounds the index check.
     */
    private val tabList: MutableList<String> = ArrayList()
    private val fragments: ArrayList<BaseOperationFragment> = ArrayList()

    /**
     * Comma-separated query types handed to the fragment; replaced by the QUERY extra when
     * present, and identical to the companion's queryType default.
     */
    private var mQueryType =
        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"
    private var mFromType =
        0
    /**
     * When true, leaving selection restores mDefaultTitle instead of the view model's current file
     * name.
     */
    private var mIsShowTileDefaultValue = false

    ///////////////////////////////////////override methods//////////////////////////////////////////
    override fun getLayoutId(): Int {
        return R.layout.activity_third_category
    }


    /**
     * Any nonzero mShowBottomType (1, 2 or 3) first exits selection instead of navigating. In mode
     * 0 the current page's fragment is asked to remove from its "File" path, and a null result
     * means the activity itself closes. If anything in this throws, runCatching falls back to the
     * normal back behaviour.
     */
    override fun onBackPressed() {
        runCatching {
            if (mActivityCommonViewModel.mShowBottomType.value != 0) {
                operateChoiceClose()
            } else {
                if (fragments[mViewPager.currentItem].categoryFragmentRemove(
                        "File"
                    ) == null
                ) {
                    super.onBackPressed()
                }
            }
        }.onFailure {
            super.onBackPressed()
        }
    }

    /**
     * Views are bound before the listeners use them, and the fragment is created only after the
     * extras are parsed so it receives the final values.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)
        iv_search = findViewById(R.id.iv_search)
        iv_upload = findViewById(R.id.iv_upload)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_selectAll = findViewById(R.id.tv_selectAll)

        //获取Intent
        intent?.let {
            // Each extra is read only when present, so missing keys keep the field defaults; the
            // companion always writes FROMTYPE and QUERY, but DATA, TITLE and SHOWDEFAULT only
            // when non-null.
            if (it.hasExtra("DATA")) {
                it.getParcelableExtra<FileBean>("DATA")?.let { file ->
                    mCurrentFile = file
                }
            }
            if (it.hasExtra("FROMTYPE")) {
                mFromType = it.getIntExtra("FROMTYPE", 0)
            }
            if (it.hasExtra("QUERY")){
                mQueryType = it.getStringExtra("QUERY")?:mQueryType
            }
            if (it.hasExtra("TITLE")){
                it.getStringExtra("TITLE")?.let { title ->
                    mDefaultTitle = title
                    // A TITLE extra also renames mCurrentFile, so when both DATA and TITLE are
                    // given the passed file's name is replaced by the title.
                    mCurrentFile.fileName = mDefaultTitle
                }
            }
            if (it.hasExtra("SHOWDEFAULT")){
                mIsShowTileDefaultValue = it.getBooleanExtra("SHOWDEFAULT", false)
            }
        }

        //点击事件
        iv_back.setOnClickListener {
            // Mode 3 exits selection directly; other modes go through onBackPressed, which for 1
            // or 2 also ends up in operateChoiceClose.
            if (mActivityCommonViewModel.mShowBottomType.value == 3) {
                operateChoiceClose()
            } else {
                onBackPressed()
            }
        }

        //设置标题控件
        mTvTitle = tv_header_title
        // With this single tab the ViewPager holds only the category fragment, so currentItem is 0
        // for the back handling.
        tabList.add("我的NAS")
        //添加分类列表fragment
        fragments.add(
            CategoryListThirdCategoryFragment.getInstance(
                null,
                null,
                null,
                mFromType,
                mQueryType,
                mDefaultTitle,
                mIsShowTileDefaultValue
            )
        )

        //观察ViewModel
        observeViewModel()

        //初始化ViewPager
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        //设置缓存页面，当前页面的相邻N各页面不会被销毁
        mViewPager.offscreenPageLimit = tabList.size
        // index is 0 in this code, and with one tab the check passes and selects the first page.
        if (index < tabList.size) {
            mViewPager.currentItem = index
        }

        iv_search.setOnClickListener { v: View? ->
            StartActivityUtils.startSearchActivity(this)
        }
        //上传文件
        iv_upload.setOnClickListener { v: View? ->
            if (UrlConstant.user.value != null) {
                // Upload opens only for a logged-in user and when checkUserHasSpace returns false,
                // passing the view model's current file with type 3.
                if (!MyApplication.checkUserHasSpace(this)) {
                    UploadActivity.startActivity(this, 3, mActivityCommonViewModel.mCurrentFile)
                }
            }
        }

        //取消全选
        tv_cancel.setOnClickListener { arg0: View? ->
            operateChoiceClose()
        }

        //全选
        tv_selectAll.setOnClickListener { arg0: View? ->
            if ("全选" == tv_selectAll.text) {
                // The label text doubles as the toggle state: "全选" switches to "取消全选" and posts 2,
                // otherwise it reverts and posts 1; cancel posts 0 instead.
                tv_selectAll.text = "取消全选"
                mActivityCommonViewModel.mSelectAllStatusClick.value = 2
            } else {
                tv_selectAll.text = "全选"
                mActivityCommonViewModel.mSelectAllStatusClick.value = 1
            }
        }
    }



    ///////////////////////////////////////function////////////////////////////////////////////////
    private fun operateChoiceClose() {
        // Setting mShowBottomType to 0 makes the observer restore search and upload and hide
        // cancel and select-all, after which the title is set here.
        mActivityCommonViewModel.mSelectAllStatusClick.value = 0
        mActivityCommonViewModel.mShowBottomType.value = 0
        // The title choice mirrors the SHOWDEFAULT extra: a fixed default title, or the current
        // file's name from the view model.
        if (mIsShowTileDefaultValue){
            tv_header_title.text = mDefaultTitle
        }else{
            tv_header_title.text = mActivityCommonViewModel.mCurrentFile.fileName
        }

    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        mActivityCommonViewModel.apply {
            //管理路径集合
            mCategoryPathMap["File"] = Collections.synchronizedList(mutableListOf())


            // Lets the view model change the header text, for example the selection count after
            // mode 3 shows zero.
            mTitle.observe(this@CategoryListThirdActivity) {
                tv_header_title.text = it
            }


            //显示选中栏位
            mShowBottomType.observe(this@CategoryListThirdActivity) {
                // Values outside 0 to 3 leave the header unchanged.
                when (it) {
                    0 -> {
                        iv_search.apply {
                            isClickable = true
                            visibility = View.VISIBLE
                        }
                        iv_upload.apply {
                            isClickable = true
                            visibility = View.VISIBLE
                        }
                        tv_cancel.visibility = View.GONE
                        tv_selectAll.visibility = View.GONE
                    }
                    // Search and upload stay visible but ignore taps while modes 1 or 2 are
                    // active.
                    1, 2 -> {
                        iv_search.apply {
                            isClickable = false
                            visibility = View.VISIBLE
                        }
                        iv_upload.apply {
                            isClickable = false
                            visibility = View.VISIBLE
                        }
                        tv_cancel.visibility = View.GONE
                        tv_selectAll.visibility = View.GONE
                    }
                    3 -> {
                        // Entering selection resets the label to "全选" so the select-all toggle
                        // starts unselected, and the title shows a zero count until mTitle updates
                        // it.
                        tv_selectAll.text = "全选"
                        tv_cancel.visibility = View.VISIBLE
                        tv_selectAll.visibility = View.VISIBLE
                        iv_search.visibility = View.GONE
                        iv_upload.visibility = View.GONE
                        tv_header_title.text = "已选择0个文件"
                    }
                }

            }
        }
    }


    companion object {
        /**
         * Default arguments match the activity's field defaults, so a caller passing only context
         * gets the full query set and type 0.
         */
        fun startActivity(
            context: Context,
            fileBean: FileBean? = null,
            formType: Int = 0,
            queryType: String = "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
            title:String? = null,
            isShowTileDefaultValue:Boolean? = null
        ) {
            Intent(
                context, CategoryListThirdActivity::class.java
            ).apply {
                // Null arguments are skipped rather than written, which lets initData's hasExtra
                // checks keep its own defaults.
                fileBean?.let {
                    putExtra("DATA", it)
                }
                putExtra("FROMTYPE", formType)
                putExtra("QUERY",queryType)
                title?.let {
                    putExtra("TITLE",it)
                }
                isShowTileDefaultValue?.let {
                    putExtra("SHOWDEFAULT",it)
                }

                // Started inside apply, after every extra has been attached.
                context.startActivity(this)
            }

        }
    }
}
