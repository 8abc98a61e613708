/*
 * Lets the user browse NAS folders page by page, pick one entry as the BT seed and send it with
 * the string passed as the "DATA" argument and an optional upload folder chosen in another
 * activity. Folder listings come from FileViewModel into mDatas, which is the same list the
 * adapter shows, and mPaths works as a stack of visited folders so the "back" row and up-level
 * navigation know where to go. Adding the seed goes through BtSeedViewModel, and on success the
 * hosting activity is finished with a result. initView must run first, because it reads the
 * argument, wires the adapter and starts both observers.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.SelectUploadBTPathAdapter
import com.zh.thinnas.ui.viewmodel.BtSeedViewModel
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

/**
 * @desc： 选择bt
 */
class ChoiceBTNASFragment : BaseFragment() {
    private lateinit var mRecyclerView_bt: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_selectDir: TextView
    private lateinit var next_btn: Button
    private lateinit var iv_select_path: ImageView
    private val mPathViewModel: PathViewModel by lazy { ViewModelProvider(this).get(PathViewModel::class.java) }
    internal var mAdapter: SelectUploadBTPathAdapter? = null
    /**
     * Holds the "DATA" argument from getInstance; it is passed as the first argument of
     * doAddBtSeed.
     */
    private var mFlag: String? = null
    /**
     * Starts at a root entry with an empty fileId, so addBackUp adds no back row at the root.
     */
    internal var mCurrentFile: FileBean? =
        FileBean("", "根目录", "dir-file", UrlConstant.user.value?.uid)
    /**
     * The adapter is built on this same list instance, so clearing or adding here followed by
     * notifyDataSetChanged is how the screen is refreshed.
     */
    internal var mDatas =
        Collections.synchronizedList(mutableListOf<FileBean>()) //目录列表，需要线程安全
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            activity as Context, RecyclerView.VERTICAL, false
        )
    }
    /**
     * Stack of visited folders; the last element is always the folder currently listed, and its
     * parentId is where the back row leads.
     */
    private var mPaths: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())
    /**
     * The single checked row; it is reset to null whenever a new folder listing starts.
     */
    internal var mSelectBean: FileBean? = null
    private val mBtSeedViewModel: BtSeedViewModel by lazy {
        ViewModelProvider(this).get(
            BtSeedViewModel::class.java
        )
    }
    private val mFileViewModel: FileViewModel by lazy {
        ViewModelProvider(this).get(
            FileViewModel::class.java
        )
    }
    /**
     * Target folder returned from the path picker; stays null until the user picks one, and then
     * doAddBtSeed receives a null parentId.
     */
    private var fileBean: FileBean? = null //默认上传的路径

    override fun initView(view: View) {
        mRecyclerView_bt = view.findViewById(R.id.mRecyclerView_bt)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        tv_selectDir = view.findViewById(R.id.tv_selectDir)
        next_btn = view.findViewById(R.id.next_btn)
        iv_select_path = view.findViewById(R.id.iv_select_path)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        arguments?.let {
            mFlag = it.getString("DATA")
        }
        // Without the argument the method returns here, so no adapter, click listeners or
        // observers are set up.
        if (null == mFlag) {
            showToast("数据异常")
            return
        }
        activity?.let { mAdapter = SelectUploadBTPathAdapter(it, mDatas) }
        mRecyclerView_bt.adapter = mAdapter
        mAdapter?.setPresenter(mPathViewModel)
        mRecyclerView_bt.itemAnimator = DefaultItemAnimator()
        mRecyclerView_bt.layoutManager = linearLayoutManager
        (mRecyclerView_bt.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mAdapter?.setOnItemClickListener(object : SelectUploadBTPathAdapter.ItemClickListener {
            override fun onItemClick(data: FileBean, position: Int) {
                mCurrentFile = data
                // The back row carries isUpLevel, which makes firstData pop the path stack instead
                // of pushing onto it.
                if (data.isUpLevel) {//返回上一级
                    firstData(true)
                } else {
                    firstData()
                }
            }

            override fun onSelected(data: FileBean, position: Int, select: Boolean) {
                // Looks up the previously selected bean by equality; -1 means it is not on the
                // current page.
                val index = mAdapter?.mData?.indexOf(mSelectBean)
                index?.let {
                    // Only a different row is cleared, so tapping the selected row again leaves
                    // the deselect to the lines below.
                    if (it != -1&&mAdapter?.mData!![it] != data) {//更新上一个
                        mAdapter?.mData!![it].setSelect(false)
                        mAdapter?.notifyItemChanged(it)
                    }
                }
                data.setSelect(select)
                mSelectBean = if (select) data else null
            }
        })

        //添加bt
        next_btn.setOnClickListener {
            if (null == mSelectBean) {
                showToast("请选择bt文件")
                return@setOnClickListener
            }
            //添加BT
            mSelectBean?.let {
                // The lambda parameter url is mFlag, and the seed is identified by the selected
                // row's fileId.
                mFlag?.let { url ->
                    mBtSeedViewModel.doAddBtSeed(url, it.fileId, fileBean?.parentId)
                }
            }
        }
        iv_select_path.setOnClickListener {
            activity?.let {
                StartActivityUtils.startSelectUploadPathActivity(
                    it,
                    "file",
                    requestCode = AppConstant.ACTIVITY_REQUEST_CODE_NAS_BT
                )
            }
        }
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            //刷新
            firstData()
        }
        mRefreshLayout.setOnLoadMoreListener {
            // mCurrentPage and mTotalPage come from the base fragment; past the last page the
            // footer is simply closed.
            if (mCurrentPage <= mTotalPage) {
                //加载更多
                loadMore()
            } else {
                mRefreshLayout.finishLoadMore()
            }

        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mBtSeedViewModel.mAddBtSeed
            .observe(this, Observer<VmState<BtEntity>> { state ->
                runCatching {
                    when (state) {
                        is VmState.Loading -> {
                            //显示弹窗
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }
                        is VmState.Success -> {
                            showToast("添加成功")
                            activity?.let {
                                val intent = Intent()
                                intent.putExtra("BT", true)
                                // The result carries "BT"=true with result code 0 before the
                                // activity closes.
                                it.setResult(0, intent)
                                it.finish()
                            }
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            context?.showToast(state.error.errorMsg)
                            dismissLoading()
                        }
                    }
                }
            })

        //当前文件夹下所有的文件和文件夹
        mFileViewModel.mFilesDataByFileType
            .observe(this, Observer<VmState<FileListEntity>> { state ->
                runCatching {
                    when (state) {
                        is VmState.Loading -> {
                            //显示loading
                            showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                        }
                        is VmState.Success -> {
                            val data = state.data
                            setPage(data.meta)
                            // The back row is added only while mCurrentPage reads 1 or 2, which
                            // limits it to the first responses of a listing.
                            if (mCurrentPage == 2 || mCurrentPage == 1) {
                                mCurrentFile?.let { addBackUp(it.fileId) }
                            }
                            data.item?.let {
                                mDatas.addAll(it)
                            }
                            // An empty result leaves whatever status view is showing unchanged.
                            if (mDatas.size > 0) {
                                mLayoutStatusView?.showContent()
                            }
                            mAdapter?.notifyDataSetChanged()
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            context?.showToast(state.error.errorMsg)
                            dismissLoading()
                        }
                    }
                }
            })
    }

    /**
     * @desc：当存在上一级目录时候需要添加一级返回目录
     *
     * @param fileId 当前的目录id
     */
    internal fun addBackUp(fileId: String) {
        runCatching {
            // Root has an empty fileId, so no back row is inserted there.
            if (!TextUtils.isEmpty(fileId)) {
                // Throws if mPaths is empty; runCatching swallows that and no row is added.
                val bean = mPaths[mPaths.size - 1]
                val fileBean = FileBean()
                // Both ids point to the parent, so tapping the row lists the parent folder.
                fileBean.fileId = bean.parentId
                fileBean.parentId = bean.parentId
                fileBean.isUpLevel = true
                fileBean.fileName = "返回上一级"
                // Index 0 keeps the back row above the page items, which are appended after it.
                mDatas.add(0, fileBean)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_choice_bt_nas
    }


    override fun firstData() {
        firstData(false)
    }

    /**
     * Example with stack [root, A, B]: going up removes B and lists A, and since A is already the
     * top it is not pushed again. Opening a folder C instead pushes C, giving [root, A, B, C].
     */
    private fun firstData(isRemovePath: Boolean) {
        runCatching {
            mCurrentPage = 1
            mTotal = 0
            mDatas.clear()
            mSelectBean = null
            // The size check keeps the root on the stack, so going up at the top level just
            // reloads the current folder.
            if (isRemovePath && mPaths.size > 1) {
                mPaths.removeAt(mPaths.size - 1)
                mCurrentFile = mPaths[mPaths.size - 1]
            }
            mCurrentFile?.let {
                if (mPaths.size > 0) {
                    // Comparing by fileId prevents a refresh of the same folder from pushing a
                    // duplicate.
                    if (mPaths[mPaths.size - 1].fileId != it.fileId) {
                        mPaths.add(it)
                    }
                } else {
                    mPaths.add(it)
                }
                // Page 1 with a fixed set of types so that both folders and files are listed.
                mFileViewModel.doFilesDataByFileType(
                    it.fileId, mCurrentPage,
                    "dir-file,dir-picture,dir-video,dir-audio,file"
                )
            }
        }
    }

    /**
     * Re-requests the current folder with mCurrentPage as it stands, relying on setPage in the
     * success observer to have moved it on.
     */
    private fun loadMore() {
        mCurrentFile?.let {
            mFileViewModel.doFilesDataByFileType(
                it.fileId, mCurrentPage,
                "dir-file,dir-picture,dir-video,dir-audio,file"
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns no Intent, so the previously chosen path is kept.
        if (null == data) return
        if (requestCode == AppConstant.ACTIVITY_REQUEST_CODE_NAS_BT) {
            //上传选择路径
            val title = data.getStringExtra("TITLE")
            fileBean = data.getParcelableExtra("DATA")
            LoggerUtils.d("ChoiceBTNASFragment--path: $title  mUploadSelectFile:$fileBean")
            if (null != fileBean) {
                // Shows the picked title and folder name joined by a slash, or the title alone
                // when no folder came back.
                tv_selectDir.text = "$title" + "/" + fileBean!!.fileName
            } else {
                tv_selectDir.text = title
            }
        }
    }

    companion object {
        /**
         * The type string becomes the "DATA" argument that initView requires.
         */
        fun getInstance(type: String): ChoiceBTNASFragment {
            val fragment = ChoiceBTNASFragment()
            val args = Bundle()
            args.putString("DATA", type)
            fragment.arguments = args
            return fragment
        }
    }
}
