/*
 * Shows the BT download tasks whose percent_done is below 1 and lets the user start, pause or
 * delete them one at a time or all at once. Every action and query goes through BtSeedViewModel.
 * Four LiveData observers, registered from initView, turn each VmState into a loading display, a
 * toast, or edits to the shared mDatas list that was also handed to DownloadIngAdapter. Query
 * results are merged into mDatas in place, and the adapter is fully reloaded only when rows were
 * added or removed. While the fragment is resumed, a WeakHandler re-runs the query every five
 * seconds; pull-to-refresh, load-more and a returned BT-add result run the same query.
 */
package com.zh.thinnas.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.ChoiceBTPathActivity
import com.zh.thinnas.ui.activity.DownloadMagneticActivity
import com.zh.thinnas.ui.adapter.DownloadIngAdapter
import com.zh.thinnas.ui.viewmodel.BtSeedViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.view.ArcMenu
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class DownloadIngFragment : BaseFragment() {
    private var mTitle: String? = null
    lateinit private var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    var mAdapter: DownloadIngAdapter? = null

    lateinit private var mRecyclerView_download: RecyclerView

    lateinit private var iv_arc_center: ImageView
    lateinit private var arcmenu: ArcMenu
    /**
     * Synchronized list shared by the adapter and every observer below. Rows are matched with
     * equals() and updated in place rather than replaced, so the objects held at the same
     * positions stay current.
     */
    var mDatas: MutableList<BtEntity> = Collections.synchronizedList(mutableListOf())
    /**
     * Scratch slot that the query merge reuses for each incoming bean; a negative value means the
     * bean has no equal entry in mDatas.
     */
    var indexOf = -1

    companion object {
        /**
         * The title goes into the instance field only; the arguments Bundle is attached but left
         * empty.
         */
        fun getInstance(title: String): DownloadIngFragment {
            val fragment = DownloadIngFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }
    val mBtSeedViewModel: BtSeedViewModel by lazy { ViewModelProvider(this).get(BtSeedViewModel::class.java) }
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    override fun getLayoutId(): Int  = R.layout.fragment_download_ing

    override fun initView(view: View) {
        mRecyclerView_download = view.findViewById(R.id.mRecyclerView_download)
        multipleStatusView= view.findViewById(R.id.multipleStatusView)
        mRefreshLayout= view.findViewById(R.id.mRefreshLayout)
        arcmenu = view.findViewById(R.id.arcmenu)
        iv_arc_center = view.findViewById(R.id.iv_arc_center)

        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mAdapter = activity?.let { DownloadIngAdapter(it,mDatas) }
        // Position 0 flips the clicked view's icon based on arcmenu.isOpen. Positions 1 and 3 open
        // DownloadMagneticActivity with different mode strings, and position 2 opens
        // ChoiceBTPathActivity for a result; each of these three also sets the center icon to the
        // cancel image.
        arcmenu.setOnMenuItemClickListener { view: View?, position: Int ->
            when(position){
                0 -> {
                    if (arcmenu.isOpen) {
                        (view as? ImageView)?.setImageResource(R.mipmap.icon_download_btn)
                    } else {
                        (view as? ImageView)?.setImageResource(R.mipmap.icon_download_cancel)
                    }
                }
                1 -> {
                  activity?.let {
                      iv_arc_center.setImageResource(R.mipmap.icon_download_cancel)
                      DownloadMagneticActivity.startActivity(it,"normal-link")
                  }
                }
                2 ->{
                    activity?.let {
                        iv_arc_center.setImageResource(R.mipmap.icon_download_cancel)
                        // Launched from the host activity with request code 1; onActivityResult
                        // below does not check the request code and reacts to any data carrying
                        // the "BT" extra.
                        it.startActivityForResult(Intent(it, ChoiceBTPathActivity::class.java),1)
                    }
                }

                3 -> {
                    activity?.let {
                        iv_arc_center.setImageResource(R.mipmap.icon_download_cancel)
                        DownloadMagneticActivity.startActivity(it,"magnetic-link")
                    }
                }

            }
        }

        mRecyclerView_download.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : DownloadIngAdapter.ItemClickListener {
            override fun onPauseOrStartClick(data: BtEntity, position: Int) {
                // Statuses 1, 3, 4 and 5 send a stop request and any other status sends a start
                // request. Each request carries the single row, so the observers can match it back
                // by equality.
                if (data.item.status ==1 || data.item.status ==3 || data.item.status ==4 || data.item.status ==5) {
                    mBtSeedViewModel.doStopBtSeed(data.item.id.toString(),listOf(data))
                }else{
                    mBtSeedViewModel.doStartBtSeed(data.item.id.toString(),listOf(data))
                }
            }

            override fun onDeleteClick(data: BtEntity, position: Int) {
                mBtSeedViewModel.doDeleteBtSeed(data.item.id.toString(),listOf(data))
            }
        })
        mRecyclerView_download.layoutManager = linearLayoutManager
        mRecyclerView_download.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_download.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_download.isFocusableInTouchMode = false
        mRecyclerView_download.requestFocus()
        mRefreshLayout.setOnLoadMoreListener {
            // Keeps querying while mCurrentPage is at most mTotalPage, both kept by BaseFragment;
            // past the last page it only closes the load-more indicator.
            if (mCurrentPage <= mTotalPage) {
                mBtSeedViewModel.doQueryBtSeed(mCurrentPage,"0,1,3,4,5,7")
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mRefreshLayout.setOnRefreshListener {
            // The refresh indicator is closed at once, and firstData re-issues the query for the
            // current page.
            finishRefresh()
            firstData()
        }
        viewModelObserver()
    }

    private fun viewModelObserver(){
         this. mBtSeedViewModel.mQueryBtSeed.observe(this, Observer {state->
            LoadingStyle.SmartRefreshStyle.runCatching {
                when(state) {
                    is VmState.Loading -> showLoading(loadingStyle = this)
                    is VmState.Success -> {
                        state.data?.let {state->
                            var isStructural = false
                            coroutineHandData(this@DownloadIngFragment, {
                            },{
                                // A null item list means no tasks, so the whole list is cleared
                                // and counted as a structural change.
                                if (state.item == null) {
                                    mDatas.clear()
                                    isStructural = true
                                } else {
                                    // Drops entries that no longer appear in the response.
                                    // Example: mDatas [A, B] and response [B, C] with C at 0.4
                                    // removes A, updates B in place, then appends C, so
                                    // isStructural is true and the adapter reloads fully.
                                    if (mDatas.removeAll(mDatas.subtract(state.item!!))) isStructural = true
                                    state.item?.forEach { bean ->
                                        indexOf = mDatas.indexOf(bean)
                                        if (indexOf>=0) {
                                            // Copies name, size, speed, remaining time, progress
                                            // and status into the existing object instead of
                                            // swapping in the new bean.
                                            mDatas[indexOf].apply {
                                                this.item.file_name = bean.item.file_name
                                                this.item.size = bean.item.size
                                            }.also {
                                                it.job.rateDownloadByte = bean.job.rateDownloadByte
                                                it.job.leftUntilDone = bean.job.leftUntilDone
                                                it.item.percent_done = bean.item.percent_done
                                                it.item.status = bean.item.status
                                            }
                                        } else {
                                            // A new bean is added only while percent_done is below
                                            // 1f, so a task that shows up already complete never
                                            // enters this list.
                                            if ( bean.item.percent_done < 1f ) {
                                                mDatas.add(bean)
                                                isStructural = true
                                            }
                                        }
                                    }
                                }
                                // Chooses the content or empty view from the merged size, so the
                                // empty state shows only after the merge has finished.
                                if (mDatas.size >0) mLayoutStatusView?.showContent() else mLayoutStatusView?.showEmpty()
                                // The "refresh" payload, together with supportsChangeAnimations =
                                // false, lets a five-second poll that only changes fields update
                                // the rows without a change animation.
                                if (isStructural) mAdapter?.notifyDataSetChanged() else mAdapter?.notifyItemRangeChanged(
                                    0,
                                    mDatas.size,
                                    "refresh"
                                )
                            })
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

        mBtSeedViewModel.mDeleteBtSeed.observe(this,Observer{state ->

            LoadingStyle.DialogStyle.runCatching {
                when(state) {
                    is VmState.Loading -> showLoading(loadingStyle = this)
                    is VmState.Success ->{
                        state.data?.let {state->
                            var isRemove = false
                           coroutineHandData(this@DownloadIngFragment, {
                           },{
                               // Removes every row equal to one in the deleted list; the adapter
                               // is notified only if at least one row actually went away.
                               isRemove= mDatas.removeAll(state.data)
                               if (isRemove) mAdapter?.notifyDataSetChanged()
                           })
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

        mBtSeedViewModel.mStartBtSeed.observe(this,Observer{state ->

            LoadingStyle.DialogStyle.runCatching {
                when(state) {
                    is VmState.Loading -> showLoading(loadingStyle = this)
                    is VmState.Success ->{
                        state.data?.let {state->
                            var isChange = false
                            coroutineHandData(this@DownloadIngFragment, {
                                // After a successful start, every local row that matches the
                                // request is set to status 3, so the button routing above treats
                                // it as running before the next poll.
                                mDatas.forEach {
                                    if (state.data.indexOf(it) >-1) {
                                        it.item.status = 3
                                        isChange = true
                                    }
                                }
                            },{
                                if (isChange) mAdapter?.notifyItemRangeChanged(
                                    0,
                                    mDatas.size,
                                    "refresh"
                                )
                            })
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

        mBtSeedViewModel.mStopBtSeed.observe(this,Observer{state ->

            LoadingStyle.DialogStyle.runCatching {
                when(state) {
                    is VmState.Loading -> showLoading(loadingStyle = this)
                    is VmState.Success ->{
                        state.data?.let {state->
                            var isChange = false
                           coroutineHandData(this@DownloadIngFragment, {
                               // Holds the synchronized list's lock while iterating. A successful
                               // stop sets matching rows to status 0, which the click handler
                               // routes to start.
                               synchronized(mDatas) {
                                   mDatas.forEach {
                                       if (state.data.indexOf(it) >=0) {
                                           it.item.status = 0
                                           isChange = true
                                       }

                                   }
                               }
                           },{
                               if (isChange) mAdapter?.notifyItemRangeChanged(
                                   0,
                                   mDatas.size,
                                   "refresh"
                               )
                           })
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

    }

    /**
     * 初始化数据
     */
    override fun firstData() {
        super.firstData()
        // Uses the page tracked by BaseFragment and the same status filter as the poll and
        // load-more.
        mBtSeedViewModel.doQueryBtSeed(mCurrentPage,"0,1,3,4,5,7")
    }
    val handler = WeakHandler()

    // polls the download list every 5 seconds while resumed
    private val runnable by lazy { object : Runnable {
        /**
         * The runnable reposts itself after each query, so the single postDelayed in onResume
         * keeps it going until removeCallbacks runs.
         */
        override fun run() {
            mBtSeedViewModel.doQueryBtSeed(mCurrentPage,"0,1,3,4,5,7")
            handler.postDelayed(this,5000)
        }
    } }

    override fun onResume() {
        super.onResume()
        // The first poll waits five seconds; the initial load comes from firstData.
        handler.postDelayed(runnable,5000)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        // Removed before super so no queued poll can run against a destroyed fragment.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    fun allClear(){
        // Builds ",id1,id2,…" and drops the leading comma with substring(1). For ids 7 and 9 the
        // builder holds ",7,9" and "7,9" is sent. The size check keeps the builder from being
        // empty here.
        if (mDatas.size >0) {
            val builder = StringBuilder()
            coroutineHandData(this@DownloadIngFragment, {
                mDatas.forEach {
                    builder.append(",").append(it.item.id)
                }
            },{
                // The whole mDatas list is passed, so the delete observer can remove each of these
                // rows once the call succeeds.
                mBtSeedViewModel.doDeleteBtSeed(builder.substring(1),mDatas)
            })
        }else {
            showToast("没有可选文件")
        }
    }

    fun allStart(){
        if (mDatas.size >0) {
            val builder = StringBuilder()
            coroutineHandData(this@DownloadIngFragment, {
                mDatas.forEach {
                    builder.append(",").append(it.item.id)
                }
            },{
                // Same id-joining as allClear; a successful start sets each listed row to status
                // 3.
                mBtSeedViewModel.doStartBtSeed(builder.substring(1),mDatas)
            })
        }else {
            showToast("没有可选文件")
        }
    }

    fun allPause(){
        if (mDatas.size >0) {
            val builder = StringBuilder()
            coroutineHandData(this@DownloadIngFragment, {
                mDatas.forEach {
                    builder.append(",").append(it.item.id)
                }
            },{
                // Same id-joining as allClear; a successful stop sets each listed row to status 0.
                mBtSeedViewModel.doStopBtSeed(builder.substring(1),mDatas)
            })
        }else{
            showToast("没有可选文件")
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null clears every pending callback and message on the handler, not just the poll
        // runnable.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val addBt = data.getBooleanExtra("BT", false)
            LoggerUtils.d("添加bt 返回值 " + addBt)
            if (addBt) {
                // Steps back one page unless already on page 1. For example, page 3 becomes 2 and
                // page 1 stays 1. The re-query then picks up the newly added task.
                mCurrentPage =if (mCurrentPage-1>0)  mCurrentPage-1 else mCurrentPage
                mBtSeedViewModel.doQueryBtSeed( mCurrentPage,"0,1,3,4,5,7")
            }
        }
    }

}
