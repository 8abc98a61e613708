/*
 * Shows finished transfers in two lists: local phone transfers from the shared
 * FileManagerHelper.cachedatasDone list, and NAS downloads fetched page by page through
 * FileNasDownloadViewModel. initView binds the views and builds both adapters. It also registers a
 * TransferContainer, which wraps the phone adapter and its layout manager, in
 * FileManagerHelper.cachedatasDoneListener, and wires pull-to-refresh and load-more to the view
 * model. The LiveData observers in viewModelObserver fill or trim mDatas and notify the NAS
 * adapter. A row tap opens the file by type, and a row's more button opens a bottom DialogPlus
 * sheet with open, locate or delete actions. onDestroy removes the container from the shared
 * listener list.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.utils.findViewById
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferContainer
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileDoneManagerExecutor
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.NormalDownloadBeanList
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import com.zh.thinnas.ui.adapter.TransferDoneNasNormalAdapter
import com.zh.thinnas.ui.adapter.TransferDonePhoneAdapter
import com.zh.thinnas.ui.viewmodel.FileNasDownloadViewModel
import com.zh.thinnas.utils.AudioNetworkUtils
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class TransferDoneFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_transfer_done
    }

    /**
     * Used by the phone list and its TransferContainer; the NAS list gets its own instance,
     * because a RecyclerView LayoutManager can be attached to only one RecyclerView at a time.
     */
    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )
    }
    private lateinit var mRecyclerView_transfer_nas: RecyclerView
    private lateinit var mRecyclerView_transfer: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    /**
     * Stays null unless both the activity and cachedatasDone are non-null in initView; later calls
     * use ?. so the phone list then simply has no adapter.
     */
    private var mPhoneAdapter: TransferDonePhoneAdapter? = null
    var mNasAdapter: TransferDoneNasNormalAdapter? = null

    private var mTransferContainer: TransferContainer? = null
    var mResume = true

    /**
     * Backing list of the NAS adapter, passed by reference so in-place clear, add and remove are
     * what the adapter shows after each notifyDataSetChanged.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<FileBean>())
    /**
     * ViewModelProvider(this) scopes the view model to this fragment; lazy creation happens on
     * first use in viewModelObserver or firstData.
     */
    private val mFileNasDownloadViewModel by lazy {
        ViewModelProvider(this).get(FileNasDownloadViewModel::class.java)
    }

    override fun initView(view: View) {
        mRecyclerView_transfer_nas = view.findViewById(R.id.mRecyclerView_transfer_nas)
        mRecyclerView_transfer = view.findViewById(R.id.mRecyclerView_transfer)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        // Makes sure the download directory exists before any row tries to open a file from it;
        // the boolean result of mkdirs is not checked.
        val file = File(AppConstant.FILE_DOWN_PATH_FILE)
        if (!file.exists()) {
            file.mkdirs()
        }

        mSmartRefreshLayout = mRefreshLayout!!

        activity?.let {
            // The phone adapter receives the shared cached list itself, not a copy, so it shows
            // whatever that list holds.
            FileManagerHelper.cachedatasDone?.let { list ->
                mPhoneAdapter =
                    TransferDonePhoneAdapter(
                        it,
                        list,
                        MyApplication.checkNasCanOperation()
                    )
                mTransferContainer = TransferContainer(
                    mPhoneAdapter!!, linearLayoutManager
                )
                // Must stay paired with the removal in onDestroy, or the shared listener list
                // keeps this container and its adapter alive.
                FileManagerHelper.cachedatasDoneListener.add(mTransferContainer!!)
            }
            // Built whenever an activity is attached, independent of whether the phone cache
            // exists.
            mNasAdapter = TransferDoneNasNormalAdapter(
                it,
                mDatas,
                MyApplication.checkNasCanOperation()
            )
        }

        mPhoneAdapter?.setOnItemClickListener(object :
            TransferDonePhoneAdapter.ItemClickListener {
            override fun onItemClick(data: TransferItemData, position: Int) {
                openFile(data, position)
            }

            override fun onItemMore(data: TransferItemData?, position: Int) {
                showOperatePhone(data!!, position)
            }
        })
        mPhoneAdapter?.headerViewAsFlow = true
        mRecyclerView_transfer.adapter = mPhoneAdapter
        mRecyclerView_transfer.layoutManager = linearLayoutManager
        // Turning off change animations stops DefaultItemAnimator cross-fading a row on every
        // notifyItemChanged, which would flicker when rows update often.
        mRecyclerView_transfer.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_transfer.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_transfer.isFocusableInTouchMode = false
        mRecyclerView_transfer.requestFocus()


        mNasAdapter?.setOnItemClickListener(object : TransferDoneNasNormalAdapter.ItemClickListener {
            override fun onItemClick(data: FileBean, position: Int) {
                (this@TransferDoneFragment.activity as? AppCompatActivity)?.let {
                    // Passes the whole NAS list and the tapped position rather than the single
                    // item; if the host is not an AppCompatActivity, the tap does nothing.
                    OpenFileByFileTypeUtils.openFile(
                        act = it,
                        mDatas = mDatas,
                        position = position,
                        isFilterCategory = true,
                        data = data,
                        urlToFilePath = true
                    )
                }
            }

            override fun onItemMore(data: FileBean?, position: Int) {
                showOperateNas(data!!, position)
            }
        })
        mRecyclerView_transfer_nas.adapter = mNasAdapter
        mRecyclerView_transfer_nas.layoutManager =
            WrapContentLinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false
            )
        mRecyclerView_transfer_nas.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_transfer_nas.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_transfer_nas.isFocusableInTouchMode = false
        mRecyclerView_transfer_nas.requestFocus()

        // mCurrentPage and mTotalPage are set by setPage from the server meta; while the current
        // page is not past the total, the next page is requested with the same filter string as
        // firstData, otherwise the load-more indicator is closed at once.
        mRefreshLayout.setOnLoadMoreListener {
            if (mCurrentPage <= mTotalPage) {
                mFileNasDownloadViewModel.doDownloadNasList("2,3")
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        // Closes the pull indicator immediately and reloads from scratch; progress is then shown
        // through SmartRefreshStyle loading.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }
        viewModelObserver()
    }

    /**
     * Clears the NAS rows and notifies before the request, so stale items vanish at once instead
     * of waiting for the response.
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        mNasAdapter?.notifyDataSetChanged()
        //拉取下载完成的列表
        mFileNasDownloadViewModel.doDownloadNasList("2,3")
    }

    /**
     * Bottom sheet for a NAS row; each action dismisses it, and a missing view in the layout is
     * skipped by ?.apply.
     */
    private fun showOperateNas(data: FileBean, position: Int) {
        (activity as? AppCompatActivity)?.let { act ->
            val plus = DialogPlus.newDialog(act)
                .setContentHolder(ViewHolder(R.layout.dialog_item_transfer_done_nas))
                .setGravity(Gravity.BOTTOM)
                .setOutAnimation(R.anim.add_file_out)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            plus.findViewById<TextView>(R.id.tv_open)?.apply {
                setOnClickListener {
                    // With no local path, the URL is used as the path; this mutates the same
                    // FileBean held in mDatas, so the change stays in the list.
                    if (TextUtils.isEmpty(data.filePath)) {
                        data.filePath = data.url
                    }
                    FileUtils.openSingleFile(act, data, position)
                    plus.dismiss()
                }
            }
            plus.findViewById<TextView>(R.id.tv_open_category)?.apply {
                setOnClickListener {
                    // Builds a minimal parent bean holding only the parent id and a display name,
                    // enough to open the containing folder with the listed directory and file
                    // kinds at index 0.
                    val fileparentBean = FileBean()
                    fileparentBean.fileId = data.parentId
                    fileparentBean.fileName = "我的NAS"
                    CategoryListThirdActivity.startActivity(
                        act,
                        fileparentBean,
                        0,
                        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"
                    )
                    plus.dismiss()
                }
            }
            plus.findViewById<TextView>(R.id.tv_clear_all)?.apply {
                setOnClickListener {
                    // Removal is asynchronous: the row leaves mDatas only when mDownloadNasDelete
                    // emits Success.
                    mFileNasDownloadViewModel.doDownloadNasDelete(data)
                    plus.dismiss()
                }
            }
            plus.show()
        }
    }

    private fun showOperatePhone(data: TransferItemData, position: Int) {
        activity?.let {
            val plus = DialogPlus.newDialog(it)
                .setContentHolder(ViewHolder(R.layout.dialog_item_transfer_done_phone))
                .setGravity(Gravity.BOTTOM)
                .setOutAnimation(R.anim.add_file_out)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            plus.findViewById<TextView>(R.id.tv_open)?.apply {
                setOnClickListener {
                    openFile(data, position)
                    plus.dismiss()
                }
            }
            plus.findViewById<TextView>(R.id.tv_clear_record)?.apply {
                setOnClickListener {
                    // Neither delete action touches the phone adapter here, so the phone list
                    // changes only through whatever updates the shared cached list.
                    FileDoneManagerExecutor.delete(data)
                    plus.dismiss()
                }
            }
            plus.findViewById<TextView>(R.id.tv_clear_all)?.apply {
                setOnClickListener {
                    FileDoneManagerExecutor.deleteRecodeAndFile(data)
                    plus.dismiss()
                }
            }
            plus.show()
        }
    }

    /**
     * Routes by type: images, videos and audio go to their viewers with the whole cached done list
     * and the position for paging, and any other file opens alone from its filePath; if
     * cachedatasDone is null, nothing happens.
     */
    private fun openFile(data: TransferItemData, position: Int) {
        activity?.let {
            FileManagerHelper.cachedatasDone?.let { list ->
                if (CheckFileType.checkIsImage(data)) {
                    PreviewNetworkUtils.sendLocalDatasFilter(
                        it,
                        list,
                        position,
                        true,
                        false,
                        data
                    )
                } else if (CheckFileType.checkIsVideo(data)) {
                    VideoNetworkUtils.sendLocalDatasFilter(
                        it,
                        list,
                        position,
                        true,
                        false,
                        data
                    )
                } else if (CheckFileType.checkIsAudio(data)) {
                    AudioNetworkUtils.sendLocalDatasFilter(
                        it,
                        list,
                        position,
                        true,
                        false,
                        data
                    )
                } else {
                    val file = File(data.filePath)
                    FileUtils.openSingleFile(it as? AppCompatActivity, file)
                }
            }
        }
    }

    private fun viewModelObserver() {
        // runCatching captures any exception thrown while handling a state, such as a failed cast
        // of data, and does not rethrow it.
        mFileNasDownloadViewModel.mDownloadNasList.observe(this) {
            it.runCatching {
                val style = LoadingStyle.SmartRefreshStyle
                when (this) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = style)
                    }
                    is VmState.Success -> {
                        val data = this.data as NormalDownloadBeanList
                        // Page counters are updated before the list block runs, so the
                        // mCurrentPage check below sees the value for this response.
                        setPage(meta = data.meta)
                        coroutineHandData(this@TransferDoneFragment, this@TransferDoneFragment, {}, {
                            // When mCurrentPage is 2 after setPage, old rows are dropped and
                            // replaced; for any other page, items are appended.
                            if (mCurrentPage == 2) {
                                mDatas.clear()
                            }
                            // contains relies on FileBean equality, so an item already present is
                            // skipped; for example, a page with A and B where A is listed adds
                            // only B.
                            data.item?.forEach { temp ->
                                if (!mDatas.contains(temp)) {
                                    mDatas.add(temp)
                                }
                            }
                            mNasAdapter?.notifyDataSetChanged()
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        // When the fragment is detached, context is null and the toast is skipped,
                        // but loading is still dismissed.
                        context?.showToast(error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        }

        mFileNasDownloadViewModel.mDownloadNasDelete.observe(this) {
            it.runCatching {
                // Delete uses a dialog loader rather than the refresh header, since no pull
                // gesture is in progress.
                val style = LoadingStyle.DialogStyle
                when (this) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = style)
                    }
                    is VmState.Success -> {
                        val data = this.data as FileBean
                        // remove matches by equality and returns false if the item is already
                        // gone, for example after a refresh, in which case no notify is sent.
                        if(mDatas.remove(data)){
                            mNasAdapter?.notifyDataSetChanged()
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        context?.showToast(error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        }
    }

    /**
     * Unregisters before super.onDestroy so the shared listener list no longer holds this
     * fragment's container and adapter.
     */
    override fun onDestroy() {
        mTransferContainer?.let {
            FileManagerHelper.cachedatasDoneListener.remove(it)
        }
        super.onDestroy()
    }
}
