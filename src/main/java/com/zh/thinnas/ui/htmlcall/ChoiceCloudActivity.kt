/*
 * Lets the user browse cloud folders page by page, pick one file, and return it to the calling
 * activity as a result. mPaths works as a folder stack: tapping a folder pushes it and reloads
 * from page 1, and back pops it and reloads the folder below. Each FileViewModel result is
 * observed and merged into mDatas, the list the adapter draws. mUploadData holds at most one
 * picked item, which the top-right button sends back under the "DATA" key.
 */
package com.zh.thinnas.ui.htmlcall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.ChoiceClodeAdapter
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class ChoiceCloudActivity : BaseActivity() {

    private lateinit var iv_setting: ImageView
    private lateinit var iv_back: ImageView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRecyclerView_cloud: RecyclerView
    private lateinit var tv_header_title: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    /**
     * The current selection. onSelected never lets it grow past one entry, and the publish button
     * returns only element 0.
     */
    private var mUploadData: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())//上传的数据
    /**
     * The folder stack. Its last entry is the folder on screen, and initData seeds it with the
     * inherited mCurrentFile.
     */
    private var mPaths: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())//结合路径
    var mFileListAdapter:ChoiceClodeAdapter? = null

    /**
     * The adapter gets this list by reference, so adding or clearing items followed by
     * notifyDataSetChanged changes what is shown.
     */
    val mDatas: MutableList<FileBean> =
        Collections.synchronizedList(mutableListOf<FileBean>())///数据列表
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this)
    }
    private val mFileViewModel by lazy { ViewModelProvider(this).get(FileViewModel::class.java) }
    private val mPathViewModel by lazy { ViewModelProvider(this).get(PathViewModel::class.java) }


    companion object {
        /**
         * The caller starts this screen with request code 0 and gets the chosen FileBean in its
         * activity result, under the key "DATA".
         */
        fun startActivity(context: AppCompatActivity) {
            context.startActivityForResult(
                Intent(
                    context, ChoiceCloudActivity::class.java
                ), 0
            )
        }
    }

    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)

        mRecyclerView_cloud = findViewById(R.id.mRecyclerView_cloud)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_setting = findViewById(R.id.iv_setting)
        iv_back.setOnClickListener {
            onBackPressed()
        }

        // If the inherited current folder is null, the stack stays empty. Folder taps then do
        // nothing, because onItemClick requires a non-empty stack, and firstData sends no request.
        val mCurrentFile = mCurrentFile
        mCurrentFile?.let {
            mPaths.add(it)
        }
        configRefreshLayout()
        iv_setting.setOnClickListener {
            // Publishing needs a selection. Otherwise the user gets a toast and the screen stays
            // open.
            if(mUploadData.size>0){
                val intent = Intent()
                intent.putExtra("DATA", mUploadData[0])
                this.setResult(Activity.RESULT_OK, intent)
                finish()
            }else{
                showToast("请选择发布视频")
            }
        }
        // These are inherited fields. The observer below uses mLayoutStatusView to switch between
        // the empty view and the content view.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        if (mDatas != null) {
            mFileListAdapter = ChoiceClodeAdapter(this@ChoiceCloudActivity, mDatas)
        }
        mFileListAdapter?.setPresenter(mPathViewModel)
        //条目点击与选中回调
        mFileListAdapter?.setOnItemClickListener(object : ChoiceClodeAdapter.ItemClickListener{
            override fun onItemClick(data: FileBean, position: Int) {
                // A folder is pushed only if it differs from the top of the stack, so tapping the
                // same folder twice adds no duplicate. For example, [root] plus a tap on A gives
                // [root, A], with page 1 and total 0 set before the reload.
                if (CheckFileType.checkIsDir(data)) {
                    if (mPaths.size > 0) {
                        val fileBean = mPaths[mPaths.size - 1]
                        if (fileBean.fileId != data.fileId) {
                            mPaths.add(data)
                            this@ChoiceCloudActivity.mCurrentFile = data
                            mCurrentPage = 1
                            mTotal = 0
                            firstData()
                        }
                    }
                } else {
                    // Any item that is not a folder is opened instead of being entered.
                    FileUtils.openSingleFile(this@ChoiceCloudActivity, data, position)
                }
            }

            override fun onSelected(data: FileBean, position: Int, select: Boolean, view: View) {
                // Positions outside mDatas are ignored, so a stale position cannot index past the
                // list.
                if (position > -1 && position < mDatas.size) {
                    if (select) {
                        // Only one item can be picked. A second pick is refused with a toast, and
                        // its view stays unselected.
                        if(mUploadData.size>0){
                            showToast("只能选择一个视频")
                        }else{
                            view.isSelected = true
                            mDatas[position].select = select
                            mUploadData.add(mDatas[position])
                            iv_setting.isEnabled = true
                            iv_setting.setImageResource(R.mipmap.icon_publish_select)
                        }
                    } else {
                        // The view and the button are reset only if the item was actually in the
                        // selection. remove matches the item by FileBean equality.
                        if (mUploadData.remove(data)) {
                            view.isSelected = false
                            mDatas[position].select = select
                            iv_setting.isEnabled = false
                            iv_setting.setImageResource(R.mipmap.icon_publish_unselect)
                        }
                    }
                }
            }

        })
        mRecyclerView_cloud.adapter = mFileListAdapter
        mRecyclerView_cloud.layoutManager = linearLayoutManager
        mRecyclerView_cloud.itemAnimator = DefaultItemAnimator()

        val itemAnimator = mRecyclerView_cloud.itemAnimator as DefaultItemAnimator
        // Change animations are turned off, so rows rebound by notifyDataSetChanged are redrawn
        // without a change animation.
        itemAnimator.supportsChangeAnimations = false
        mRecyclerView_cloud.isFocusableInTouchMode = false

        mRecyclerView_cloud.requestFocus()
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // Loading, Success and Error states are handled here. runCatching stops an exception
        // thrown while handling a state from escaping the observer.
        mFileViewModel.mFilesDataByFileType.observe(this, Observer { res ->
            runCatching {
                when (res) {
                    is VmState.Loading -> showLoading(
                        loadingStyle = LoadingStyle.SmartRefreshStyle
                    )
                    is VmState.Success -> {
                        val userImages = res.data
                        // The page metadata is stored before the items are merged.
                        setPage(userImages.meta)
                        // The first lambda merges the page into mDatas. The second refreshes the
                        // adapter and picks the empty or the content status view.
                        coroutineHandData(
                            this@ChoiceCloudActivity,
                            {
                                userImages.item?.let {
                                    it.forEach {
                                        // Items already in the list (by equality) are skipped, so
                                        // a page delivered twice does not add duplicate rows.
                                        if(!mDatas.contains(it)){
                                            mDatas.add(it)
                                        }
                                    }
                                }
                            },
                            {
                                mFileListAdapter?.notifyDataSetChanged()
                                // An empty list after merging shows the empty view, for example a
                                // folder with no matching files.
                                if(mDatas.size==0){
                                    mLayoutStatusView?.showEmpty()
                                }else{
                                    mLayoutStatusView?.showContent()
                                }
                            })
                     dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(res.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * 配置加载更多动能和刷新
     */
    private fun configRefreshLayout() {
        //刷新监听
        mRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh ends the refresh animation and then reloads the current folder
            // through firstData.
            finishRefresh()
            firstData()
        }
        //加载更多
        mRefreshLayout.setOnLoadMoreListener {
            loadMoreData()
        }
    }

    //第一次请求数据
    override fun firstData() {
        super.firstData()
        // The list is cleared before the request, so the new results replace the old ones rather
        // than being added to them. The screen is redrawn only when a Success state arrives.
        mDatas.clear()
        mCurrentFile?.let {
            // Both requests use the same type filter and newest-first order. Only mCurrentPage
            // decides which page comes back.
            mFileViewModel.doFilesDataByFileType(
                it.fileId,
                mCurrentPage,
                "dir-file,dir-picture,dir-video,dir-audio,video",
                "created_at desc"
            )
        }
    }

    override fun loadMoreData() {
        // The page requested is whatever mCurrentPage holds after super.loadMoreData(). mDatas is
        // not cleared here, so the results are added after the existing rows.
        super.loadMoreData()
        mCurrentFile?.let {
            mFileViewModel.doFilesDataByFileType(
                it.fileId,
                mCurrentPage,
                "dir-file,dir-picture,dir-video,dir-audio,video",
                "created_at desc"
            )
        }
    }


    override fun onBackPressed() {
        // Back first leaves the current folder: [root, A, B] becomes [root, A], and A is reloaded
        // from page 1. With one folder or none left, the activity closes normally and sets no
        // result.
        if (mPaths.size > 1) {
            mPaths.removeAt(mPaths.size - 1)
            mPaths.lastOrNull()?.let {
                mCurrentFile = it
                mCurrentPage = 1
                mTotal = 0
                firstData()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choice_cloud
    }
}
