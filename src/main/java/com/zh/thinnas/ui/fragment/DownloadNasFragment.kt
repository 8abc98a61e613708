/*
 * Shows the list of NAS downloads and keeps it current by asking FileNasDownloadViewModel for the
 * list again on pull-to-refresh, on load-more and every five seconds while the fragment is
 * resumed. Taps on a row become open, pause, resume or delete requests to the view model. One
 * observer per LiveData folds each reply into the shared mDatas list, which the adapter holds by
 * reference, and then notifies the adapter. The field indexOf carries the matched row position
 * from one step of a reply handler to the next.
 */
package com.zh.thinnas.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.NormalDownloadBeanList
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.DownloadNasAdapter
import com.zh.thinnas.ui.viewmodel.FileNasDownloadViewModel
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

/**
 * Download list screen that merges view-model replies into mDatas and drives refreshing both by
 * user gesture and by a repeating timer.
 */
class DownloadNasFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_download_nas
    }

    var mAdapter: DownloadNasAdapter? = null
    private lateinit var mRecyclerView_download: RecyclerView
    private var mTitle: String? = null

    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var multipleStatusView: MultipleStatusView

    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle; the title is kept only in the mTitle
         * field.
         */
        fun getInstance(title: String): DownloadNasFragment {
            val fragment = DownloadNasFragment()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }

    override fun initView(view: View) {
        mRecyclerView_download = view.findViewById(R.id.mRecyclerView_download)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        // Hands the status view and refresh layout to the BaseFragment fields; the list observer
        // later calls showContent or showEmpty through mLayoutStatusView.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        // The adapter is only created when an activity is attached; otherwise mAdapter stays null
        // and every later mAdapter?. call does nothing.
        activity?.let {
            mAdapter = DownloadNasAdapter(it, mDatas)
        }
        mRecyclerView_download.adapter = mAdapter

        mAdapter?.setOnItemClickListener(object : DownloadNasAdapter.ItemClickListener {
            override fun onDoneClick(data: FileBean, position: Int) {
                // Only rows whose status is "2" can be opened; taps on any other row are ignored.
                if (data.status == "2") {
                    (activity as? AppCompatActivity)?.let {
                        OpenFileByFileTypeUtils.openFile(
                            it,
                            mDatas, position,
                            true, data, true
                        )
                    }
                }
            }
            override fun onPauseOrStartClick(data: FileBean, position: Int) {
                // Status "0" or "5" sends a continue request and "1" sends a pause request; any
                // other status does nothing. The row is updated only when the matching LiveData
                // reports success.
                when (data.status) {
                    "0", "5" -> {
                        //恢复下载
                        mFileNasDownloadViewModel.doDownloadNasContinue(data)
                    }
                    "1" -> {
                        //暂停下载
                        mFileNasDownloadViewModel.doDownloadNasPause(data)
                    }
                }
            }

            override fun onDeleteClick(data: FileBean, position: Int) {
                mFileNasDownloadViewModel.doDownloadNasDelete(data)
            }
        })
        // The lazy WrapContentLinearLayoutManager is created the first time it is read here.
        mRecyclerView_download.layoutManager = linearLayoutManager
        mRecyclerView_download.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_download.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_download.isFocusableInTouchMode = false
        mRecyclerView_download.requestFocus()

        mRefreshLayout.setOnLoadMoreListener {
            // mCurrentPage and mTotalPage come from BaseFragment. While pages remain, the list is
            // requested again with the same empty argument; otherwise the load-more spinner is
            // closed straight away.
            if (mCurrentPage <= mTotalPage) {
                mFileNasDownloadViewModel.doDownloadNasList("")
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }

        mRefreshLayout.setOnRefreshListener {
            // Closes the pull-down indicator at once and then reloads through firstData, so
            // loading feedback comes from the list observer rather than the gesture.
            finishRefresh()
            firstData()
        }

        viewModelObserver()
    }

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment and not as long as
     * the activity.
     */
    private val mFileNasDownloadViewModel: FileNasDownloadViewModel by lazy {
        ViewModelProvider(this).get(FileNasDownloadViewModel::class.java)
    }

    /**
     * Synchronized because the reply handlers and the adapter both read and write the same list
     * instance. Replacing it would cut the adapter off from later updates.
     */
    val mDatas: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())
    /**
     * Shared scratch value. Each reply handler writes the matched row position here and reads it
     * in a later step, or -1 when no row matched.
     */
    var indexOf = -1
    private fun viewModelObserver() {
        mFileNasDownloadViewModel.mDownloadNasList.observe(this, object :
            Observer<VmState<NormalDownloadBeanList?>?> {
            override fun onChanged(state: VmState<NormalDownloadBeanList?>?) {
                // Any exception thrown while handling a state is caught by runCatching and its
                // result is not used, so one bad reply cannot crash the observer.
                kotlin.runCatching {
                    when (state) {
                        is VmState.Loading ->
                            showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                        is VmState.Success -> {
                            val downloadBeans = state.data
                            downloadBeans?.let { downloadNasList ->
                                coroutineHandData(this@DownloadNasFragment,
                                    this@DownloadNasFragment, {
                                    }, {
                                        // Merges the reply into mDatas instead of replacing the
                                        // list, so existing row objects and their positions
                                        // survive polling. A null item list empties the screen.
                                        if (downloadNasList.item == null) {
                                            mDatas.clear()
                                        } else {
                                            // Matching relies on FileBean equality. Example:
                                            // mDatas holds A, B, C and the reply holds B, D. A and
                                            // C are removed here, B is updated in place below and
                                            // D is appended, leaving B, D.
                                            mDatas.removeAll(mDatas.subtract(downloadNasList.item!!)) //没有或已经删除的数据
                                            downloadNasList.item!!.forEach { downloadNas->
                                                indexOf = mDatas.indexOf(downloadNas)
                                                if (indexOf >= 0) {
                                                    val indexData = mDatas[indexOf]
                                                    // Copies only the changing fields onto the existing
                                                    // object, so the adapter keeps the same instance for
                                                    // that row.
                                                    indexData.status = downloadNas.status
                                                    indexData.percent = downloadNas.percent
                                                    indexData.fileName = downloadNas.fileName
                                                    indexData.current_size = downloadNas.current_size
                                                    indexData.fileSize = downloadNas.fileSize
                                                } else {
                                                    mDatas.add(downloadNas)
                                                }
                                            }
                                        }
                                        if (mDatas.size > 0) {
                                            mLayoutStatusView?.showContent()
                                        } else {
                                            mLayoutStatusView?.showEmpty()
                                        }
                                        // A full rebind is used because a merge can remove, update
                                        // and append rows in a single pass.
                                        mAdapter?.notifyDataSetChanged()
                                    })

                            }
                            // Runs on every success, including a null payload, so the loading
                            // indicator always closes.
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            val error = state.error
                            context?.let {
                                it.showToast(error.errorMsg)
                            }
                            dismissLoading()
                        }
                        else -> {}
                    }
                }
            }
        })

        mFileNasDownloadViewModel.mDownloadNasDelete.observe(this, object :
            Observer<VmState<FileBean?>?> {
            override fun onChanged(state: VmState<FileBean?>?) {
                kotlin.runCatching {
                    when (state) {
                        is VmState.Loading ->
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        is VmState.Success -> {
                            val fileBean = state.data
                            // Looks up the deleted file by equality, since the position the user
                            // tapped may have shifted after a poll.
                            indexOf = mDatas.indexOf(fileBean)
                            if (indexOf > -1) {
                                mDatas.removeAt(indexOf)
                                mAdapter?.notifyItemRemoved(indexOf)
                                // Rebinds the rows that moved up. Example: with five rows,
                                // deleting index 1 leaves four, so rows from 1 with count 3 are
                                // refreshed.
                                mAdapter?.notifyItemRangeChanged(indexOf, mDatas.size - indexOf, "refresh")
                            }
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            val error = state.error
                            context?.let {
                                it.showToast(error.errorMsg)
                            }
                            dismissLoading()
                        }
                        else -> {}
                    }
                }
            }
        })

        mFileNasDownloadViewModel.mDownloadNasContinue.observe(this, object :
            Observer<VmState<FileBean?>?> {
            override fun onChanged(state: VmState<FileBean?>?) {
                kotlin.runCatching {
                    when (state) {
                        is VmState.Loading ->
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        is VmState.Success -> {
                            val fileBean = state.data
                            coroutineHandData(this@DownloadNasFragment,
                                this@DownloadNasFragment, {
                                    // The first block passed to coroutineHandData only marks the
                                    // matched row with status "1". The second block reads indexOf
                                    // to refresh that row.
                                    indexOf = mDatas.indexOf(fileBean)
                                    if (indexOf > -1) {
                                        val indexData = mDatas[indexOf]
                                        indexData.status = "1"
                                    }
                                }, {
                                    if (indexOf > -1) {
                                        mAdapter?.notifyItemChanged(indexOf, "refresh")
                                    } else {
                                        // When the file is no longer in the list, row 0 is
                                        // refreshed instead.
                                        mAdapter?.notifyItemChanged(0, "refresh")
                                    }
                                })
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            val error = state.error
                            context?.let {
                                it.showToast(error.errorMsg)
                            }
                            dismissLoading()
                        }
                        else -> {}
                    }
                }
            }
        })

        mFileNasDownloadViewModel.mDownloadNasPause.observe(this, object :
            Observer<VmState<FileBean?>?> {
            override fun onChanged(state: VmState<FileBean?>?) {
                kotlin.runCatching {
                    when (state) {
                        is VmState.Loading ->
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        is VmState.Success -> {
                            val fileBean = state.data
                            coroutineHandData(this@DownloadNasFragment,
                                this@DownloadNasFragment, {
                                    // Mirrors the continue handler, but the row's status becomes
                                    // "0".
                                    indexOf = mDatas.indexOf(fileBean)
                                    if (indexOf > -1) {
                                        val indexData = mDatas[indexOf]
                                        indexData.status = "0"
                                    }
                                }, {
                                    if (indexOf > -1) {
                                        mAdapter?.notifyItemChanged(indexOf, "refresh")
                                    } else {
                                        mAdapter?.notifyItemChanged(0, "refresh")
                                    }
                                })
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            val error = state.error
                            context?.let {
                                it.showToast(error.errorMsg)
                            }
                            dismissLoading()
                        }
                        else -> {}
                    }
                }

            }
        })
    }

    /**
     * Besides the base behaviour, requests the first list through the same call used by polling
     * and load-more.
     */
    override fun firstData() {
        super.firstData()
        mFileNasDownloadViewModel.doDownloadNasList("")
    }

    private val linearLayoutManager: LinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    val handler = WeakHandler()
    /**
     * The runnable posts itself again after each run, so list requests repeat every 5000 ms until
     * its callbacks are removed. It is created once and reposts `this`, so every post is the same
     * instance that removeCallbacks later matches.
     */
    private val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                mFileNasDownloadViewModel.doDownloadNasList("")
                handler.postDelayed(this, 5 * 1000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first poll runs five seconds after resume, not straight away.
        handler.postDelayed(runnable, 5 * 1000)
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while the fragment is not in the foreground; onResume starts it again.
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null clears every pending callback and message on the handler, not only the
        // polling runnable.
        handler.removeCallbacksAndMessages(null)
    }
}
