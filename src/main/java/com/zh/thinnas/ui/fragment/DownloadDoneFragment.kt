/*
 * Shows finished BT download entries in a refreshable list fed by BtSeedViewModel, and lets the
 * user open an entry's parent folder or delete one or all entries. Query results arrive through
 * the mQueryBtSeed observer, which merges them into mDatas in place and rebinds the adapter.
 * Delete results arrive through mDeleteBtSeed and remove the returned entries. The adapter is
 * built on the same mDatas instance, so every change to that list shows up after a notify call.
 * allClear collects every id on an IO coroutine, then asks the view model to delete them.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.zhouwei.library.CustomPopWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import com.zh.thinnas.ui.adapter.DownloadDoneAdapter
import com.zh.thinnas.ui.viewmodel.BtSeedViewModel
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.ViewHeightCompareScreenHeightUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class DownloadDoneFragment : BaseFragment() {
    companion object {
        /**
         * The title goes straight into the field; the arguments Bundle is attached but left empty.
         */
        fun getInstance(title: String): DownloadDoneFragment {
            val fragment = DownloadDoneFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    private var mTitle: String? = null

    private lateinit var mRecyclerViewDownload: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var multipleStatusView: MultipleStatusView

    private val mBtSeedViewModel: BtSeedViewModel by lazy {
        ViewModelProvider(this).get(BtSeedViewModel::class.java)
    }

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy{ WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)}
    var mAdapter: DownloadDoneAdapter? = null
    /**
     * Scratch slot reused for each incoming entry during a merge; a negative value means the entry
     * is not in mDatas yet.
     */
    private var indexOf = -1
    /**
     * Synchronized because allClear iterates it on an IO thread; all changes happen on the main
     * thread.
     */
    var mDatas: MutableList<BtEntity> = Collections.synchronizedList(mutableListOf())

    override fun initView(view: View) {
        mRecyclerViewDownload = view.findViewById(R.id.mRecyclerView_download)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        // Hands the views to the inherited fields; mLayoutStatusView is what the merge code later
        // switches between content and empty.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        activity?.let {
            // The adapter is created only while the fragment is attached to an activity; otherwise
            // mAdapter stays null and every mAdapter?. call below does nothing.
            mAdapter = activity?.let { activity -> DownloadDoneAdapter(activity, mDatas) }
        }

        mRecyclerViewDownload.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : DownloadDoneAdapter.ItemClickListener {
            override  fun onItemClick(data: BtEntity, position: Int) {
            }

            override fun onMoreClick(data: BtEntity, position: Int, view: View) {
                activity?.let { showMore(it, data, view) }
            }
        })

        mRecyclerViewDownload.layoutManager = linearLayoutManager
        mRecyclerViewDownload.itemAnimator = DefaultItemAnimator()
        (mRecyclerViewDownload.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerViewDownload.isFocusableInTouchMode = false
        mRecyclerViewDownload.requestFocus()

        //加载更多
        mRefreshLayout.setOnLoadMoreListener{
            // Requests another page only while mCurrentPage has not passed mTotalPage; otherwise
            // the load-more indicator is closed at once so it does not spin.
            if(mCurrentPage <= mTotalPage) {
                mBtSeedViewModel.doQueryBtSeed(mCurrentPage, "0,2,6")
            }else{
                mRefreshLayout.finishLoadMore()
            }
        }
        //刷新
        mRefreshLayout.setOnRefreshListener {
            // Closes the refresh indicator at once and re-runs the first query; progress is then
            // shown through the Loading state.
            finishRefresh()
            firstData()
        }

        viewModelObserver()
    }

    private fun viewModelObserver() {
        mBtSeedViewModel.mQueryBtSeed.observe(this@DownloadDoneFragment, Observer { resultState ->
            runCatching {
                when (resultState) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    is VmState.Success -> {
                        val queryBtSeedBean = resultState.data
                        coroutineHandData(this@DownloadDoneFragment, {
                        },{
                            val item = queryBtSeedBean.item
                            // A null item list means there are no entries, so the whole list is
                            // emptied.
                            if(item == null){
                                mDatas.clear()
                            }else{
                                //删除
                                mDatas.removeAll(mDatas.subtract(item))
                                for (btEntity in item) {
                                    indexOf = mDatas.indexOf(btEntity)
                                    if (indexOf >= 0) {
                                        // Copies the changing fields onto the existing object
                                        // instead of replacing it, so the adapter keeps the same
                                        // instances.
                                        mDatas[indexOf].item.file_name = btEntity.item.file_name
                                        mDatas[indexOf].item.size = btEntity.item.size
                                        mDatas[indexOf].job.rateDownloadByte = btEntity.job.rateDownloadByte
                                        mDatas[indexOf].job.leftUntilDone = btEntity.job.leftUntilDone
                                        mDatas[indexOf].item.percent_done = btEntity.item.percent_done
                                        mDatas[indexOf].item.status = btEntity.item.status
                                    }else {
                                        // New entries are added only when complete. For example,
                                        // percent_done 0.99 is skipped and is picked up by a later
                                        // query once it reaches 1.
                                        if (btEntity.item.percent_done >= 1f) {
                                            mDatas.add(btEntity)
                                        }
                                    }
                                }
                            }
                            // Picks the empty or content view from the merged size.
                            if (mDatas.size > 0){
                                mLayoutStatusView?.showContent()
                            }else{
                                mLayoutStatusView?.showEmpty()
                            }
                            // Rebinds the whole list after it has been merged.
                            mAdapter?.notifyDataSetChanged()
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        context?.showToast(resultState.error.errorMsg)
                        dismissLoading()
                    }
                    else -> {}
                }
            }
        })

        mBtSeedViewModel.mDeleteBtSeed.observe(this@DownloadDoneFragment, Observer { resultState ->
            runCatching {
                when (resultState) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        // Entries in data are removed by equality, the same way the merge matches
                        // them.
                        val mBtSeedList = resultState.data
                        // Removed on the main thread, where the adapter reads the list; notified
                        // only when at least one entry was removed.
                        if (mDatas.removeAll(mBtSeedList.data)){
                            mAdapter?.notifyDataSetChanged()
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        context?.showToast(resultState.error.errorMsg)
                        dismissLoading()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Builds a popup with three actions for one entry and anchors it to the row's more button.
     */
    private fun showMore(activity: Context, data: BtEntity, view: View) {
        //处理popWindow 显示与隐藏
        val initiatePopWindow: CustomPopWindow = CustomPopWindow.PopupWindowBuilder(activity)
            .setView(R.layout.popwindow_download_done)
            .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
            .enableOutsideTouchableDissmiss(true) //点击外部dissmiss
            .setBgDarkAlpha(0.5f) // 控制亮度
            .setTouchable(true) //是否click
            .create()
        initiatePopWindow.popupWindow.contentView.findViewById<TextView>(R.id.tv_open_category).setOnClickListener {

            // If the host is not an AppCompatActivity, nothing happens and the popup stays open.
            val appCompatActivity = this@DownloadDoneFragment.activity as? AppCompatActivity
            if (appCompatActivity != null) {
                val fileBean = FileBean()
                // Opens the entry's parent folder as a directory; the last argument is the list of
                // file kinds the folder screen shows.
                fileBean.fileId = data.item.parent_id
                fileBean.fileName = "文档"
                fileBean.fileType = "dir-file"
                CategoryListThirdActivity
                    .startActivity(appCompatActivity, fileBean, 0,
                        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio")
                initiatePopWindow.dissmiss()
            }
        }
        initiatePopWindow.popupWindow.contentView.findViewById<TextView>(R.id.tv_delete_category).setOnClickListener {
            showToast("开发中...")
            initiatePopWindow.dissmiss()
        }

        initiatePopWindow.popupWindow.contentView.findViewById<TextView>(R.id.tv_delete_task).setOnClickListener {
            // Requests deletion of this single entry; when it succeeds, the mDeleteBtSeed observer
            // removes it from the list.
            mBtSeedViewModel.doDeleteBtSeed(data.item.id.toString(), listOf(data))
            initiatePopWindow.dissmiss()
        }

        // When compare reports true, the y offset -(anchor height + 145dp) lifts the popup up from
        // the anchor's bottom edge. For example, a 60px row at density 3 gives -(60 + 435) =
        // -495px.
        if (ViewHeightCompareScreenHeightUtils.compare(view)) {
            initiatePopWindow.showAsDropDown(
                view,
                0,
                -(view.height + ScreenUtil.dp2px(145))
            )
        } else {
            // Otherwise the popup drops down directly below the anchor.
            initiatePopWindow.showAsDropDown(view)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download_done
    }

    override fun firstData() {
        super.firstData()
        // Uses the same status filter as load-more so refreshed and paged results match.
        mBtSeedViewModel.doQueryBtSeed(mCurrentPage, "0,2,6")
    }

    /**
     * 全部清空
     */
    fun allClear() {
        // With no entries, no request is sent; only a toast is shown.
        if (mDatas.size > 0) {
            val ids = StringBuilder()
            coroutineHandDataIo(this, {
                // Iterating a synchronizedList needs a manual lock on the list, because this loop
                // runs on an IO thread while the main thread may change mDatas.
                synchronized(mDatas) {
                for ( data in mDatas){
                    // Appending "" adds nothing, so each id is prefixed by a comma. For example,
                    // ids 5 and 7 build ",5,7".
                    ids.append("").append(",").append(data.item.id)
                }
                }
            },{
                // substring(1) drops the leading comma, turning ",5,7" into "5,7". It runs only
                // when the list was non-empty, so there is always a first character to drop.
                mBtSeedViewModel.doDeleteBtSeed(ids.substring(1),mDatas)
            })
        } else {
            showToast("没有可选文件")
        }
    }
}
