/*
 * Shows the NAS download task list and keeps it current. A 5-second handler loop, pull-to-refresh
 * and load-more all call doDownloadNasList with the status filter "0,1,4", and each Success result
 * is merged into mDatas, the list the TransferDownloadNasAdapter renders. Row buttons and the
 * bottom DialogPlus menu send pause, continue, cancel or delete requests through
 * FileNasDownloadViewModel, and each result comes back on its own LiveData. For single-row
 * results, the observer edits mDatas in the first coroutineHandData block and notifies the adapter
 * in the second, with the indexOf field carrying the row position between them; bulk results only
 * trigger a reload. Polling runs from onResume until onPause or onDestroy.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.badoo.mobile.util.WeakHandler
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.TransferDownloadNasAdapter
import com.zh.thinnas.ui.viewmodel.FileNasDownloadViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * 下载到NAS的列表
 */
class TransferDownloadToNasActivity :  BaseActivity(){
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_to_done: ImageView
    private lateinit var tv_to_done: TextView
    private lateinit var mRecyclerView_transfer: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var ll_empty_view: LinearLayout
    private var mTitle:String? = null
    private var mAdapter:TransferDownloadNasAdapter? = null
    /**
     * This same list instance is handed to the adapter in initData, so every merge, removal or
     * status edit made here is what the adapter reads; the synchronized wrapper locks each single
     * call, not a sequence of calls.
     */
    private var mDatas:MutableList<FileBean> = Collections.synchronizedList(mutableListOf<FileBean>())
    /**
     * Scratch position shared by the observers: the data block of coroutineHandData writes it and
     * the view block reads it to pick the row to notify, with -1 meaning no matching row.
     */
    private var indexOf = -1
    /**
     * Set by the list merge and read by its view block to choose between a full rebind and a
     * payload-only range refresh.
     */
    private var mListChanged = false
    private val linearLayoutManager by lazy { WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }
    private val handler: WeakHandler = WeakHandler()
    // 每5秒轮询一次下载列表
    private val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
                // Re-posting itself every 5000 ms makes the loop; because the lazy val yields one
                // instance, removeCallbacks in onPause and onDestroy finds and stops exactly this
                // runnable.
                handler.postDelayed(this, 5000)
            }
        }
    }
    /**
     * Both view models are scoped to this activity through ViewModelProvider(this), so the
     * observers registered in viewModelObserver live as long as the activity.
     */
    private val mFileNasDownloadViewModel: FileNasDownloadViewModel by lazy { ViewModelProvider(this).get(FileNasDownloadViewModel::class.java) }
    private val mPathViewModel by lazy { ViewModelProvider(this).get(PathViewModel::class.java) }
    companion object{
        /**
         * Passes the header text under the "TITLE" key, which initData reads back.
         */
        fun startActivity(context: Context, title:String){
            val it = Intent(context,TransferDownloadToNasActivity::class.java)
            it.putExtra("TITLE",title)
            context.startActivity(it)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_download_nas
    }
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_transfer = findViewById(R.id.mRecyclerView_transfer)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_setting = findViewById(R.id.iv_setting)
        iv_to_done = findViewById(R.id.iv_to_done)
        tv_to_done = findViewById(R.id.tv_to_done)
        ll_empty_view = findViewById(R.id.ll_empty_view)
        iv_back.setOnClickListener { finish() }
        // When the extra is absent mTitle stays null, and toString() on a null String? gives the
        // text "null" for the header.
        if (intent != null) {
            if(intent.hasExtra("TITLE")){
                mTitle = intent.getStringExtra("TITLE")
            }
        }
        tv_header_title.text = mTitle.toString()
        // Hands the refresh layout to the base-class field mSmartRefreshLayout.
        mSmartRefreshLayout = mRefreshLayout
        iv_setting.setOnClickListener { showOperate() }
        ProtocalUtils.protocalDownload(WeakReference(this),tv_to_done)
        iv_to_done.context.imageLoader.enqueue(ImageRequest.Builder(iv_to_done.context).data(R.mipmap.icon_hand).target(iv_to_done).build())

        // The adapter gets mDatas itself, not a copy, so the observers only mutate the list and
        // then call notify methods.
        mAdapter = TransferDownloadNasAdapter(this,mDatas)
        mRecyclerView_transfer.adapter = mAdapter
        mAdapter?.setPresenter(mPathViewModel)
        mAdapter?.setOnItemClickListener(object: TransferDownloadNasAdapter.ItemClickListener{
            override fun onPauseOrStartClick(data: FileBean, position: Int) {
                // A row with status "1" is paused; rows with "0", "4" or "5" are continued; any
                // other status does nothing. On success the observers set status "0" after a pause
                // and "1" after a continue.
                when(data.status){
                    "1" ->{
                        mFileNasDownloadViewModel.doDownloadNasPause(data)
                    }
                    "0","4","5"->{
                        mFileNasDownloadViewModel.doDownloadNasContinue(data)
                    }
                }
            }

            // The matching mDatas entry is removed only when mDownloadNasDelete reports success
            // with that item.
            override fun onDeleteClick(data: FileBean, position: Int) {
                mFileNasDownloadViewModel.doDownloadNasDelete(data)
            }
        })
        mRecyclerView_transfer.layoutManager = linearLayoutManager
        mRecyclerView_transfer.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_transfer.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_transfer.isFocusableInTouchMode = false
        mRecyclerView_transfer.requestFocus()
        // mCurrentPage and mTotalPage come from the base class; once the current page passes the
        // total, the footer is just closed and no request is made.
        mRefreshLayout.setOnLoadMoreListener {
            if(mCurrentPage <= mTotalPage){
                mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
            }else{
                mRefreshLayout.finishLoadMore()
            }
        }
        // Pull-to-refresh closes the header at once and reloads through firstData instead of
        // waiting for the response.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }
        viewModelObserver()
    }
    private fun viewModelObserver() {
        // Each observer body runs inside runCatching, so an exception thrown while handling a
        // state is swallowed and the screen keeps going.
        mFileNasDownloadViewModel.mDownloadNasList.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        // Only the list request uses the SmartRefresh loading style; all the
                        // action requests below show a dialog-style loader.
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        coroutineHandData(this, this@TransferDownloadToNasActivity, {
                            // Snapshot of the current element references, taken before the merge,
                            // for the change check below.
                            val before = mDatas.toList()
                            data.item?.let {
                                // Rows no longer returned by the server are dropped. Example:
                                // mDatas [A,B,C] and a response [B,C,D] give a difference of {A},
                                // leaving [B,C].
                                val difference = mDatas.subtract(it)
                                mDatas.removeAll(difference)
                                // Matching rows are found by FileBean equality. A match is updated
                                // in place, keeping its row position; an unmatched item is
                                // appended at the end, so in the example D is added after C,
                                // giving [B,C,D].
                                for (list in it){
                                    indexOf = mDatas.indexOf(list)
                                    if(indexOf >= 0){
                                        mDatas.get(indexOf).let {
                                            it.status = list.status
                                            it.percent = list.percent
                                            it.fileName = list.fileName
                                            it.current_size = list.current_size
                                            it.fileSize = list.fileSize
                                        }
                                    }else{
                                        mDatas.add(list)
                                    }
                                }

                            }?: mDatas.clear()
                            // The snapshot holds the same objects that were updated in place, so
                            // field changes alone leave it equal. Only added, removed or reordered
                            // rows make it differ: [A,B,C] → [B,C,D] is a change, while [A,B,C]
                            // with new percents is not.
                            mListChanged = before != mDatas
                        },{
                            if(mDatas.size > 0){
                                ll_empty_view.visibility = View.GONE
                            }else{
                                ll_empty_view.visibility = View.VISIBLE
                            }
                            // Rebinds every current row with the "refresh" payload, or fully when rows
                            // were added, removed or moved. The empty view above is toggled from the same list size.
                            if(mListChanged) mAdapter?.notifyDataSetChanged() else mAdapter?.notifyItemRangeChanged(0,mDatas.size,"refresh")
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Single-row delete result: the success data may be null, in which case indexOf becomes -1
        // and nothing is removed or notified.
        mFileNasDownloadViewModel.mDownloadNasDelete.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        coroutineHandData(this, this@TransferDownloadToNasActivity, {
                            indexOf = data?.let { it1 -> mDatas.indexOf(it1) }?:-1
                            if(indexOf > -1)mDatas.removeAt(indexOf)
                        },{
                            // The removed row goes; the rows after it shift up with their own names
                            // and buttons (a "refresh" payload rebinds only progress and status).
                            if(indexOf> -1)mAdapter?.notifyItemRemoved(indexOf)
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Continue result: the local row is set to status "1" right away, so the button and state
        // change without waiting for the next 5-second poll.
        mFileNasDownloadViewModel.mDownloadNasContinue.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        coroutineHandData(this, this@TransferDownloadToNasActivity, {
                            // indexOf is looked up again, so a row that a poll removed in the
                            // meantime is skipped.
                            indexOf = mDatas.indexOf(data)
                            if(indexOf > -1)mDatas.get(indexOf)?.status = "1"
                        },{
                            if(indexOf > -1)mAdapter?.notifyItemChanged(indexOf,"refresh")
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Pause result: the local row is set to status "0", and only that row is rebound with the
        // "refresh" payload.
        mFileNasDownloadViewModel.mDownloadNasPause.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        coroutineHandData(this, this@TransferDownloadToNasActivity, {
                            indexOf = mDatas.indexOf(data)
                            if(indexOf > -1)mDatas.get(indexOf)?.status = "0"
                        },{
                            if(indexOf > -1)mAdapter?.notifyItemChanged(indexOf,"refresh")
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Cancel result: the local row is set to status "4"; this is one of the statuses in the
        // "0,1,4" filter, so the row stays in the next poll's response.
        mFileNasDownloadViewModel.mDownloadNasCancel.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        coroutineHandData(this, this@TransferDownloadToNasActivity, {
                            indexOf = mDatas.indexOf(data)
                            if(indexOf > -1)mDatas.get(indexOf)?.status = "4"
                        },{
                            if(indexOf > -1)mAdapter?.notifyItemChanged(indexOf,"refresh")
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // The bulk results report only a Boolean; on true the whole list is fetched again and the
        // list merge reconciles the rows, while false leaves the list as it is.
        mFileNasDownloadViewModel.mDownloadNasContinueAll.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        if (data) {
                            mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Same reload-on-true handling for the cancel-all result.
        mFileNasDownloadViewModel.mDownloadNasCancelAll.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        if (data) {
                            mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Same reload-on-true handling for the pause-all result.
        mFileNasDownloadViewModel.mDownloadNasPauseAll.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        if (data) {
                            mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        // Same reload-on-true handling for the delete-all result.
        mFileNasDownloadViewModel.mDownloadNasDeleteAll.observe(this, Observer { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading->{
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = state.data
                        if (data) {
                            mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }
    /**
     * Bottom sheet with four bulk actions. Each one passes the whole current mDatas, or shows a
     * toast when it is empty, and closes the sheet in both cases.
     */
    private fun showOperate() {
        val plus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_download_transfer))
            .setGravity(Gravity.BOTTOM).setOutAnimation(R.anim.add_file_out).setContentWidth(
                ViewGroup.LayoutParams.MATCH_PARENT
            ).setContentHeight(
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).setContentBackgroundResource(R.color.transparent).create()
        // findViewById may return null if the layout lacks the id, in which case that action is
        // simply not wired.
        plus.findViewById<TextView>(R.id.tv_all_cancel)?.setOnClickListener{
            if(mDatas.isNotEmpty()){
                mFileNasDownloadViewModel.doDownloadNasCancel(mDatas)
            }else{
                showToast(this, "没有可选文件")
            }
            plus.dismiss()
        }
        plus.findViewById<TextView>(R.id.tv_all_pause)?.setOnClickListener{
            if(mDatas.isNotEmpty()){
                mFileNasDownloadViewModel.doDownloadNasPause(mDatas)
            }else{
                showToast(this, "没有可选文件")
            }
            plus.dismiss()
        }
        plus.findViewById<TextView>(R.id.tv_all_continue)?.setOnClickListener{
            if(mDatas.isNotEmpty()){
                mFileNasDownloadViewModel.doDownloadNasContinue(mDatas)
            }else{
                showToast(this, "没有可选文件")
            }
            plus.dismiss()
        }
        // This entry passes every current row to doDownloadNasDelete, not only rows in a
        // particular status.
        plus.findViewById<TextView>(R.id.tv_all_clear_fail)?.setOnClickListener{
            if(mDatas.isNotEmpty()){
                mFileNasDownloadViewModel.doDownloadNasDelete(mDatas)
            }else{
                showToast(this, "没有可选文件")
            }
            plus.dismiss()
        }
        plus.show()
    }
    /**
     * Initial and pull-to-refresh load; it uses the same "0,1,4" filter as the poll, so both feed
     * the same merge.
     */
    override fun firstData() {
        super.firstData()
        mFileNasDownloadViewModel.doDownloadNasList("0,1,4")
    }
    override fun onResume() {
        super.onResume()
        // The first poll fires 5 seconds after resuming; the immediate load comes from firstData.
        handler.postDelayed(runnable, 5000)
    }
    override fun onPause() {
        super.onPause()
        // Stops polling while the activity is not in the foreground, so no list requests are made
        // in the background.
        handler.removeCallbacks(runnable)
    }
    override fun onDestroy() {
        // Removes the pending callback before super.onDestroy(), so no poll fires after the
        // activity is gone.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
