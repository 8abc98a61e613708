/*
 * Lets the user tick several files in a list and then download, move or delete them together. The
 * list arrives as a sticky EventBus event while initData registers the activity, and the adapter
 * shows that same list. Ticks from the adapter or the select-all icon collect the chosen files in
 * mUploadData, which every action reads. changeBottomColor tints the bottom actions by whether
 * anything is ticked. Delete results come back through FileOperateViewModel's LiveData, while
 * delete and remove bus events trim mDatas, clear the selection and redraw the list.
 */
package com.zh.thinnas.ui.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BatchManagerDatasBean
import com.zh.thinnas.model.FileDeleteBusBean
import com.zh.thinnas.model.FileRemoveBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.BatchManagermentAdapter
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.utils.AdapterRefresh
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.utils.DeleteUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TransferItemDataUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

/**
 *批量管理
 */
class BatchManagementActivity : BaseActivity() {

    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
    }

    private val mFileOperateViewModel by lazy {
        ViewModelProvider(this).get(FileOperateViewModel::class.java)
    }

    /**
     * On success the deleted files carried in the result are dropped from mDatas, then the
     * selection is cleared, the bottom bar is dimmed and the list is redrawn; on error only the
     * message is shown.
     */
    private fun viewModelObserver() {
        //删除文件，成功刷新数据，否则提示失败
        mFileOperateViewModel.mDeleteFileList.observe(this, Observer {
            // runCatching swallows any exception thrown while handling a state, so a failure here
            // does not propagate out of the observer.
            runCatching {
                when (it) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.NoStyle)
                    is VmState.Success -> {
                        val listDatas = it.data
                        coroutineHandData(this, this, {
                            AdapterRefresh.setDeleteFile(mDatas, null, null, listDatas.fileBeans)
                        }, {
                            showToast(this, "删除成功")
                            mUploadData.clear()
                            changeBottomColor()
                            offlineAdapter?.notifyDataSetChanged()
                        })
                        // The loading dialog is dismissed in both the success and error branches,
                        // pairing with showLoading in the Loading state.
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this, it.error.errorMsg)
                        it.error.run {

                        }
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * Binds the views, registers for bus events, wires up the list and actions, and starts
     * observing delete results last.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_batch = findViewById(R.id.mRecyclerView_batch)
        iv_select = findViewById(R.id.iv_select)
        tv_move = findViewById(R.id.tv_move)
        tv_delete = findViewById(R.id.tv_delete)
        iv_setting = findViewById(R.id.iv_setting)
        tv_down = findViewById(R.id.tv_down)
        //批量管理
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener { finish() }
        tv_header_title.setText("批量管理")

        // Select all: the icon's selected state flips, every item takes that state, and
        // mUploadData becomes either a full copy of mDatas or empty. With 5 files loaded, the
        // first tap leaves 5 entries in mUploadData and a second tap leaves 0.
        iv_select.setOnClickListener {
            it.isSelected = !it.isSelected
            coroutineHandData(this, this, {
                mDatas?.let { items ->

                    items.forEach { item ->
                        item.select = it.isSelected
                    }

                }
                if (it.isSelected) {
                    mUploadData.clear()
                    mDatas?.let {
                        mUploadData.addAll(it)
                    }
                } else
                    mUploadData.clear()

            }, {
                changeBottomColor()
                offlineAdapter?.notifyDataSetChanged()
            })

        }

        // mDatas is normally set by the sticky BatchManagerDatasBean delivered during the
        // registration above. The adapter then shares that list, so edits to mDatas appear after
        // notifyDataSetChanged. If no such event was posted, the adapter gets its own empty list
        // instead.
        offlineAdapter = BatchManagermentAdapter(
            this,
            mDatas ?: Collections.synchronizedList(mutableListOf())
        )


        offlineAdapter?.setOnItemClickListener { fileBean, position ->

        }

        // Keeps mUploadData in step with single ticks: a selected item is appended, an unselected
        // one is removed, then the bottom colours are updated.
        offlineAdapter?.setOnItemSelectClickListener { item, position ->
            if (item.select)
                mUploadData.add(item)
            else mUploadData.remove(item)
            changeBottomColor()
        }
        mRecyclerView_batch.adapter = offlineAdapter
        mRecyclerView_batch.layoutManager = linearLayoutManager
        mRecyclerView_batch.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()

        iv_back.setOnClickListener { finish() }
        tv_down.setOnClickListener { download() }
        tv_move.setOnClickListener { moveToDir() }
        tv_delete.setOnClickListener { delete() }
        // The settings menu offers the same three actions as the bottom bar; any other choice does
        // nothing.
        iv_setting.setOnClickListener {
            OperationUtil.showFileBranchOperation(this) {
                when (it) {
                    OperationEntity.Download -> {//下载
                        download()
                    }

                    OperationEntity.MoveToDic -> {//移动到
                        moveToDir()
                    }
                    OperationEntity.Delete -> {//删除
                        delete()
                    }
                    else -> {
                    }
                }
            }
        }
        // Observing starts after the adapter exists, since the success path notifies it.
        viewModelObserver()
    }

    /**
     * 改变底部文字颜色
     */
    fun changeBottomColor() {
        // White means at least one file is ticked. The grey for an empty selection is only a
        // colour; each action checks the size again and shows a toast instead.
        if (mUploadData.size > 0) {
            tv_down.setTextColor(ColorUtils.getColor(R.color.white))
            tv_move.setTextColor(ColorUtils.getColor(R.color.white))
            tv_delete.setTextColor(ColorUtils.getColor(R.color.white))
        } else {
            tv_down.setTextColor(ColorUtils.getColor(R.color.color_80D8D8D8))
            tv_move.setTextColor(ColorUtils.getColor(R.color.color_80D8D8D8))
            tv_delete.setTextColor(ColorUtils.getColor(R.color.color_80D8D8D8))
        }
    }


    /**
     * 删除，选择并删除
     */
    fun delete() {
        if (mUploadData.size > 0)
            DeleteUtils.deleteMoreFile(this, mUploadData, mFileOperateViewModel)
        else showToast(this, "请先选择文件")
    }

    /**
     * 移动   批量
     */
    fun moveToDir() {
        // The ticked files go to the path picker as removeData with removeFlag set.
        if (mUploadData.size > 0)
            StartActivityUtils.startSelectUploadPathActivity(
                this,
                "dir-file",
                removeFlag = true,
                removeData = mUploadData
            )
        else showToast(this, "请先选择文件")
    }

    /**
     * 下載，添加到下載隊列
     */
    fun download() {
        if (mUploadData.size > 0) {
            TransferItemDataUtils.addDownload(mLogViewModel, this, mUploadData)
        } else showToast(this, "请先选择文件")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_batch_managerment
    }

    private val mLogViewModel: LogViewModel by lazy { ViewModelProvider(this).get(LogViewModel::class.java) }
    var offlineAdapter: BatchManagermentAdapter? = null
    var mDatas: MutableList<FileBean>? = null
    /**
     * Because the subscription is sticky, an event posted before this activity existed is still
     * delivered when it registers, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: BatchManagerDatasBean) {
        // A null list in the event leaves mDatas null, and the adapter then keeps its own empty
        // list.
        mDatas = event.mDatas as MutableList<FileBean>?
    }

    /**
     * Unregistering here pairs with the register call in initData, so no bus event reaches a
     * destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }

    /**
     * The files currently ticked. All three actions read this list, and it is emptied whenever the
     * list changes through a delete or remove.
     */
    private var mUploadData: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())
    /*文件呀删除*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeDelete(event: FileDeleteBusBean) {
        // After any delete event the whole selection is cleared, not only the deleted files, and
        // the bottom bar turns grey.
        coroutineHandData(this, this, {
            AdapterRefresh.subscribeDelete(mDatas, null, null, event)
            mUploadData.clear()
        }, {
            changeBottomColor()
            offlineAdapter?.notifyDataSetChanged()
        })
    }

    /**
     * Same flow as subscribeDelete, but for files moved away, through
     * AdapterRefresh.subscribeRemove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeRemove(event: FileRemoveBusBean) {
        coroutineHandData(this, this, {
            AdapterRefresh.subscribeRemove(mDatas, null, null, event)
            mUploadData.clear()
        }, {
            changeBottomColor()
            offlineAdapter?.notifyDataSetChanged()
        })
    }

    /**
     * These views are bound with findViewById at the start of initData. Reading any of them
     * earlier throws, because they are lateinit.
     */
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_batch: androidx.recyclerview.widget.RecyclerView
    private lateinit var iv_select: ImageView
    private lateinit var tv_move: TextView

    private lateinit var tv_delete: TextView
    private lateinit var iv_setting: ImageView
    private lateinit var tv_down: TextView

}
