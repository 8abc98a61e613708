/*
 * Lets the user browse remote folders one level at a time and pick a destination folder for the
 * FileBean passed in through the intent. Each folder change or refresh goes through firstData,
 * which resets paging, clears mDatas and asks FileViewModel for the folder's entries.
 * SaveOtherFileListObserver then fills mDatas, refreshes the adapter and calls addBackUp. mPaths
 * acts as a stack of entered folders: tapping an item pushes it, tapping the back row pops it, and
 * its top entry decides where the back row leads. Only one item stays selected at a time, and
 * mSelectBean tracks it.
 */
package com.zh.thinnas.ui.htmlcall

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.SelectUploadPathAdapter
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class SaveOtherActivity : BaseActivity(){
    private var mData: FileBean? = null
    private var mTitle: String? = null
    companion object {
        /**
         * Both extras are read back in initData. Without DATA the screen shows a toast and wires
         * up nothing but the cancel button.
         */
        fun startActivity(context: AppCompatActivity,title: String,data: FileBean?) {
            val intent = Intent(context, SaveOtherActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("DATA", data)
            context.startActivity(intent)
            //第一个参数是下一个activity进入的动画，第二个参数是本activity出去的动画
            context.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
        }
    }
    /**
     * The transition is applied after super.finish so it replaces the default exit animation,
     * including when finish is triggered from iv_cancel.
     */
    override fun finish() {
        super.finish()
        //第一个参数是上一个activity进入的动画，第二个参数是本activity出去的动画
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
    }

    override fun getLayoutId(): Int = R.layout.tip_html_call_save_other
    private lateinit var iv_cancel: ImageView
    private lateinit var mRecyclerView_save: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var ll_save: LinearLayout
    private lateinit var cl_uptoback: ConstraintLayout
    private lateinit var et_search_view: EditText
    /**
     * Synchronized because SaveOtherFileListObserver appends to it while filterData and the adapter read
     * it. It is cleared before every first-page request.
     */
    val mDatas = Collections.synchronizedList(mutableListOf<FileBean>())
    var adapter: SelectUploadPathAdapter? = null

    override fun initData() {
        iv_cancel = findViewById(R.id.iv_cancel)
        mRecyclerView_save = findViewById(R.id.mRecyclerView_save)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        ll_save = findViewById(R.id.ll_save)
        cl_uptoback = findViewById(R.id.cl_uptoback)
        et_search_view = findViewById(R.id.et_search_view)

        iv_cancel.setOnClickListener { finish() }
        // Handing these views to BaseActivity lets its inherited status and refresh handling drive
        // them.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        val intent = intent
        intent?.apply {
            if (this.hasExtra("TITLE")) {
                mTitle = intent.getStringExtra("TITLE")
            }
            if (this.hasExtra("DATA")) {
                mData = intent.getParcelableExtra("DATA")
            }

        }
        // Returning here leaves the list, search, save and refresh listeners unset and registers
        // no observer, so no data ever loads.
        if (mData == null) {
            showToast("数据异常")
            return
        }

        cl_uptoback.setOnClickListener {
            // 返回上一级
            mBackToUpFile?.apply {
                mCurrentFile = mBackToUpFile!!
            }
            firstData(true)
        }

        adapter = SelectUploadPathAdapter(this, mDatas)
        mRecyclerView_save.setAdapter(adapter)
        mRecyclerView_save.setItemAnimator(DefaultItemAnimator())
        mRecyclerView_save.setLayoutManager(linearLayoutManager)
        (mRecyclerView_save.getItemAnimator() as DefaultItemAnimator).setSupportsChangeAnimations(false)
        adapter?.setOnItemClickListener(object : SelectUploadPathAdapter.ItemClickListener {
            // Entering a folder makes it the current folder and pushes it onto mPaths before the
            // first page of its contents is requested.
            override fun onItemClick(data: FileBean,position:Int) {
                mCurrentFile = data
                mPaths.add(data)
                mCurrentPosition = position
                firstData()
            }

            override fun onSelected(data: FileBean, position: Int, select: Boolean) {
                // Keeps a single selection: the previously selected bean is looked up in the
                // adapter's list and, if it is a different item, cleared and redrawn. After a
                // reload has dropped it, indexOf gives -1 and nothing is touched.
                adapter?.mData?.indexOf(mSelectBean) //先获取选中的下标index
                    ?.apply {
                        if (this != -1) {
                            if (adapter?.mData!![this]!= data)  {
                                adapter?.mData!![this]?.isSelect = false
                                adapter?.notifyItemChanged(this)
                            }
                        }
                    }
                mSelectBean = data
            }
        })

        // Saving is refused until a folder has been chosen through onSelected.
        ll_save.setOnClickListener {
            //开发中
            if (mSelectBean == null) {
                showToast("请选择文件夹")
                return@setOnClickListener
            }
            showToast("开发中...")
        }

        // Pull-to-refresh ends the spinner at once and reloads the current folder from page 1.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }
        mRefreshLayout.setOnLoadMoreListener { loadMore() }
        et_search_view.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // Runs on every keystroke over the items already loaded, and nothing is fetched
               // again.
               filterData(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        viewModelObserver()
    }

    /**
     * View model 监听
     */
    private fun viewModelObserver() {
        mFileViewModel.mFilesDataByFileType.observe(
            this,
            SaveOtherFileListObserver(
                mFileViewModel.mFilesDataByFileType,
                this@SaveOtherActivity,
                LoadingStyle.DialogStyle, true, true, this@SaveOtherActivity
            )
        )
    }

    /**
     * No item is removed: each bean is given the query through setShowFilter and the whole list is
     * redrawn. Items appended later by the observer do not receive the current query until the
     * text changes again.
     */
    private fun filterData(filterStr: String) {
        for (data in mDatas) {
            data.setShowFilter(filterStr)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Created lazily on its first access in initData.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
    }
    private var mBackToUpFile: FileBean? = null
    /**
     * Stack of folders entered by tapping items. addBackUp reads its top entry and the back row
     * pops it.
     */
    private val mPaths = Collections.synchronizedList(mutableListOf<FileBean>())
    private val mFileViewModel: FileViewModel by lazy {
        ViewModelProvider(this).get(FileViewModel::class.java)
    }
    var mSelectBean : FileBean? = null
    /**
     * Runs the inherited first-load step, then reloads without popping the path stack.
     */
    override fun firstData() {
        super.firstData()
        firstData(false)
    }
    private var mCurrentPosition:Int = 0
    /**
     * isRemovePath is true only for the back row. An empty stack is left alone, so repeated back
     * taps at the top level just reload.
     */
    private fun firstData(isRemovePath: Boolean) {
        if (isRemovePath && mPaths.size > 0) {
            mPaths.removeAt(mPaths.size - 1)
        }
        mCurrentPage = 1
        mTotal = 0

        mDatas.clear() // 页面切换 或刷新时刻 清除当前文件

        // With no current folder nothing is requested, so the list stays empty after the clear.
        mCurrentFile?.apply {
            mFileViewModel.doFilesDataByFileType(
                fileId,
                mCurrentPage, "dir-file,dir-picture,dir-video,dir-audio"
            )
        }
    }

    /**
     * Builds the back row for the folder just loaded. Example: with mPaths = [A (parentId "root"),
     * B (parentId = A's id)], the back entry gets fileId = A's id, and tapping it loads A while
     * popping B. With an empty stack or a blank parentId the target id is an empty string. A blank
     * fileId argument hides the row instead.
     */
    fun addBackUp(fileId:String) {
        if (!TextUtils.isEmpty(fileId)) {
            val file = FileBean()
            file.fileName = "返回上一级"
            var parentId: String? = ""
            if (mPaths.size > 0) {
                parentId = mPaths[mPaths.size - 1].parentId
                if (TextUtils.isEmpty(parentId)) {
                    parentId = ""
                }
            }
            file.parentId = parentId
            file.fileId = parentId
            mBackToUpFile = file
            cl_uptoback.visibility = View.VISIBLE
            // Shows the content state even when the folder has no entries, so the back row stays
            // reachable.
            mLayoutStatusView?.showContent()
        } else {
            cl_uptoback.visibility = View.GONE
        }
    }

    /**
     * Unlike firstData, this keeps mDatas and mCurrentPage, so the observer appends the returned
     * page to the list already shown.
     */
    private fun loadMore() {
        mCurrentFile?.apply {
            mFileViewModel.doFilesDataByFileType(
                this.fileId,
                mCurrentPage,
                "dir-file,dir-picture,dir-video,dir-audio"
            )
        }
    }

}
