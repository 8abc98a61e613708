/*
 * Renders one row of a transfer list per TransferItemData and wires the row's buttons to the
 * upload or download executors. transferType selects the mode: "1" drives
 * FileUploadManagerExecutor with FileManagerHelper.cachedatasUpload, "2" drives
 * FileDownloadManagerExecutor with cachedatasDownload, and other values only display rows. For
 * each bind, refreshData resets the recycled views, then sets labels, progress and visibility from
 * data.status. After that it attaches the pause, resume, retry, delete and row-click listeners and
 * loads the thumbnail with Glide. The click handlers change data.status, call the executor and
 * then ask the adapter to rebind the row, so the labels are always rebuilt from the new status.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import com.zh.thinnas.file.FileDownloadManagerExecutor
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.file.FileUploadManagerExecutor
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

/**
 * transferType is compared as a string, and only "1" and "2" get working action buttons and the
 * collapsed layout for finished items.
 */
class TransferAdapter(context: Context, data: MutableList<TransferItemData>, val transferType: String)
    : CommonAdapter<TransferItemData>(context, data, R.layout.item_transfe_contentr) {

    /**
     * Stays null until setOnItemClickListener is called, and row clicks are ignored until then.
     */
    private var mItemClickListener: ItemClickListener? = null
    /**
     * Default height of the progress row, which refreshData restores on each bind because a
     * finished item may have set it to 0 on this recycled holder.
     */
    private val mHeight = ScreenUtil.dp2px(70)
    /**
     * Thumbnail size passed to Glide's override, so the decoded image is 52 dp square.
     */
    private val mIvHeaderSize = ScreenUtil.dp2px(52)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * Ignores the data argument and lets refreshData read mData[position] itself, so the binding
     * code is shared with direct refresh calls.
     */
    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        refreshData(holder, position)
    }

    /**
     * Public and null-tolerant, so callers outside the normal bind can redraw a row by position,
     * and a null holder makes the call a no-op.
     */
    fun refreshData(holder: ViewHolder?, position: Int) {
        // Reads from the adapter's list by index, so position must be within mData's bounds, and a
        // null element skips the whole row.
        val data = mData[position]
        data?.let { data ->
            holder?.run {
                getView<TextView>(R.id.tv_file_name).text = data.fileName

                val cl_container = getViewGroup<ConstraintLayout>(R.id.cl_container)
                val ll_progress = getViewGroup<LinearLayout>(R.id.ll_progress)
                val ll_delete = getViewGroup<FrameLayout>(R.id.ll_delete)
                val ll_more = getViewGroup<FrameLayout>(R.id.ll_more)
                val fl_container = getView<FrameLayout>(R.id.fl_ope_container)
                val iv_header = getView<ImageView>(R.id.iv_header)
                val tv_more = getView<TextView>(R.id.tv_more)
                val tv_info = getView<TextView>(R.id.tv_info)
                val tv_status = getView<TextView>(R.id.tv_status_info)
                val tv_delete = getView<TextView>(R.id.tv_delete)
                val pb_progress = getView<ProgressBar>(R.id.pb_progress)

                // Cleared first because a recycled holder may still show the previous item's size
                // text, error text or pause text.
                tv_info.text = ""
                ll_progress.visibility = View.VISIBLE
                // Resets the row before the status checks, undoing the collapse that a finished
                // item in mode "1" or "2" may have applied to this holder.
                ll_progress.layoutParams.height = mHeight

                // Finished items are handled in two ways: in modes "1" and "2" the progress row is
                // collapsed, while in other modes it stays visible with all action controls
                // hidden.
                if (data.status == TransferType.TRANSFER_TYPE_SUCCESS) {
                    when (transferType) {
                        "1",
                        "2" ->{
                            // Hiding the row alone would leave its space in place, so the height
                            // is also set to 0.
                            ll_progress.visibility = View.GONE
                            ll_progress.layoutParams.height = 0
                            // Leaves the whole binding block early, so a finished upload or
                            // download gets no status text, no listeners and no thumbnail load.
                            return@run
                        }
                        else -> {
                            tv_status.text = "已完成"
                            ll_delete.visibility = View.GONE
                            ll_more.visibility = View.GONE
                            fl_container.visibility = View.GONE
                        }
                    }
                } else {
                    // Shown again for every unfinished status because a recycled holder may have
                    // hidden these controls for a finished item.
                    ll_delete.visibility = View.VISIBLE
                    ll_more.visibility = View.VISIBLE
                    fl_container.visibility = View.VISIBLE
                }

                // Sets the status text, the label of the tv_more button and the progress bar's
                // visibility. The tv_more label chosen here is what the click handler later uses
                // to decide the action.
                when (data.status) {
                    TransferType.TRANSFER_TYPE_SUCCESS -> { //上传成功
                        tv_status.text = "已完成"
                        pb_progress.visibility = View.INVISIBLE
                    }

                    TransferType.TRANSFER_TYPE_ERROR -> { //上传出错
                        tv_status.text = "失败"
                        tv_more.text = "重试"
                        tv_status.text = if (data.isUpload) "上传出错" else "下载出错"
                        pb_progress.visibility = View.VISIBLE
                    }

                    TransferType.TRANSFER_TYPE_TRANSFER -> { //正在上传
                        // Integer percentage with Long arithmetic. Example: current 512 and
                        // fileSize 2048 give 51200 / 2048 = 25, shown as "25%". A fileSize of 0
                        // divides by Long.MAX_VALUE, so the result is 0% instead of a division by
                        // zero.
                        tv_status.text = "${(data.current * 100 / if (data.fileSize == 0L) Long.MAX_VALUE else data.fileSize).toInt()}%"
tv_more.text = "暂停"
pb_progress.visibility = View.VISIBLE
}

                    TransferType.TRANSFER_TYPE_DEFUALT -> {
                        tv_status.text = if (data.isUpload) "等待上传中" else "等待下载中"
                        tv_more.text = "暂停"
                        pb_progress.visibility = View.VISIBLE
                    }

                    TransferType.TRANSFER_TYPE_DELETE -> { //删除
                        tv_status.text = "已取消"
                        tv_more.text = "重试"
                        pb_progress.visibility = View.VISIBLE
                    }

                    TransferType.TRANSFER_TYPE_PAUSE -> { //上传暂停
                        tv_status.text = "已暂停"
                        tv_more.text = "继续"
                        tv_info.text = "暂停"
                        pb_progress.visibility = View.VISIBLE
                    }

                    TransferType.TRANSFER_TYPE_CANCEL -> { //取消
                        tv_status.text = "已取消"
                        tv_more.text = "重试"
                        tv_info.text = "取消"
                        pb_progress.visibility = View.GONE
                    }
                }

                // Uses the same formula as the status text, so the bar and the percentage agree.
                // The bar is filled for every status that reaches this point, even when it is
                // hidden.
                pb_progress.progress = (data.current * 100 / if (data.fileSize == 0L) Long.MAX_VALUE else data.fileSize).toInt()

                // Only waiting and in-progress items show the "done/total" sizes. For the other
                // statuses, errorStr replaces the text only when it is non-null; otherwise the
                // text set in the status branch, or the empty reset, stays.
                if (data.status == TransferType.TRANSFER_TYPE_TRANSFER || data.status == TransferType.TRANSFER_TYPE_DEFUALT) {
                    tv_info.text = "${FileSizeUtil.calculationSize(data.current)}/${FileSizeUtil.calculationSize(data.fileSize)}"
                } else {
                    data.errorStr?.let {
                        tv_info.text = data.errorStr
                    }
                }

                // The action is chosen by the button's current label, not by data.status, so these
                // strings must match the labels set above.
                tv_more.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Any mode other than "1" or "2" makes this button do nothing.
                        when (transferType) {
                            "1" -> {
                                // Acts only when the shared upload cache exists, but it changes
                                // data and calls the executor without checking that the item is in
                                // that cache.
                                FileManagerHelper.cachedatasUpload?.let { cachedatasUpload ->
                                    when (tv_more.text) {
                                        "暂停" -> {
                                            tv_more.text = "继续"
                                            data.status = TransferType.TRANSFER_TYPE_PAUSE
                                            //这里需要暂停正在上传中的文件
                                            FileUploadManagerExecutor.pause(data)
                                            // adapterPosition is read at click time, not at bind
                                            // time, so the rebind targets the row's current place,
                                            // and refreshData then rebuilds every label from the
                                            // new status.
                                            notifyItemChanged(this@run.adapterPosition)
                                        }

                                        "继续" -> {
                                            tv_more.text = "暂停"
                                            data.status = TransferType.TRANSFER_TYPE_DEFUALT
                                            //需要继续上传
                                            FileUploadManagerExecutor.continueUpload(data)
                                            notifyItemChanged(this@run.adapterPosition)
                                        }

                                        "重试" -> {
                                            // Retry puts the item back into the waiting state, so
                                            // after the rebind it shows the waiting text and a 暂停
                                            // button.
                                            data.status = TransferType.TRANSFER_TYPE_DEFUALT
                                            tv_more.text = "暂停"
                                            //需要重试上传
                                            FileUploadManagerExecutor.repeatUpload(data)
                                            notifyItemChanged(this@run.adapterPosition)
                                        }

                                        else -> {
                                            Logger.d("没有对应的值")
                                        }
                                    }
                                }
                            }

                            "2" -> {
                                // Mirrors the upload branch, using the download cache and
                                // FileDownloadManagerExecutor.
                                FileManagerHelper.cachedatasDownload?.let { cachedatasDownload ->
                                    when (tv_more.text) {
                                        "暂停" -> {
                                            tv_more.text = "继续"
                                            data.status = TransferType.TRANSFER_TYPE_PAUSE
                                            //这里需要暂停正在下载中的文件
                                            FileDownloadManagerExecutor.pause(data)
                                            notifyItemChanged(this@run.adapterPosition)
                                        }

                                        "继续" -> {
                                            tv_more.text = "暂停"
                                            data.status = TransferType.TRANSFER_TYPE_DEFUALT
                                            //需要继续下载
                                            FileDownloadManagerExecutor.continueDown(data)
                                            notifyItemChanged(this@run.adapterPosition)
                                        }

                                        "重试" -> {
                                            data.status = TransferType.TRANSFER_TYPE_DEFUALT
                                            tv_more.text = "暂停"
                                            //需要重试下载
                                            FileDownloadManagerExecutor.repeatDown(data)
                                            notifyItemChanged(this@run.adapterPosition)
                                        }

                                        else -> {
                                            Logger.d("没有对应的值")
                                        }
                                    }
                                }
                            }
                        }
                    }
                })

                // Removes the item from the shared cache list and from storage via
                // TransferItemDataOpe, and then tells the adapter which position to animate out.
                tv_delete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // These labels are set before the cache lookup, so they change even when
                        // the item is not found and nothing is removed.
                        tv_status.text = "失败"
                        tv_more.text = "重试"
                        //从缓存列表中找到自己并移除
                        when (transferType) {
                            "1" -> {
                                // indexOf locates the item in the shared list, and a result of -1
                                // leaves the cache, the database and the list untouched.
                                FileManagerHelper.cachedatasUpload?.let { cachedatasUpload ->
                                    val index = cachedatasUpload.indexOf(data)
                                    //正在上传中的数据
                                    if (index >= 0) {
                                        cachedatasUpload.removeAt(index)
                                        data.status =
                                                TransferType.TRANSFER_TYPE_DELETE//已经取消了
                                        TransferItemDataOpe.instance.deleteData(data)
                                        // The index passed here is the item's index in the cache
                                        // list, so it matches the row only while the adapter's
                                        // mData and that list keep the same order.
                                        notifyItemRemoved(index)
                                    }
                                }
                            }

                            "2" -> {
                                FileManagerHelper.cachedatasDownload?.let { cachedatasDownload ->
                                    val index = cachedatasDownload.indexOf(data)
                                    //移除当前正在下载的数据
                                    if (index >= 0) {
                                        cachedatasDownload.removeAt(index)
                                        //如果是当前下载的数据，则直接移除，并重置标志位
                                        data.status =
                                                TransferType.TRANSFER_TYPE_DELETE//已经取消了
                                        TransferItemDataOpe.instance.deleteData(data)
                                        notifyItemRemoved(index)
                                    }
                                }
                            }
                        }
                    }
                })

                // The whole row forwards to the listener set through setOnItemClickListener.
                cl_container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mItemClickListener?.let {
                            // position is the value captured when this row was bound, not the
                            // holder's current adapterPosition.
                            it.onItemClick(data, position)
                        }
                    }
                })

                // The same fallback drawable is used both while loading and on failure, so a row
                // never shows an empty icon.
                val loadholder = SuffixUtils.loadHolderPath(data)
                // Downloads that have not finished load data.thumbPath, while uploads and finished
                // items load data.filePath.
                if (!data.isUpload && data.status != TransferType.TRANSFER_TYPE_SUCCESS) {
                    GlideApp.with(mContext.get())
                            .load(data.thumbPath)
                            .error(loadholder)
                            .placeholder(loadholder)
                            .override(mIvHeaderSize)
                            .dontAnimate()
                            .into(iv_header)
                } else {
                    GlideApp.with(mContext.get())
                            .load(data.filePath)
                            .error(loadholder)
                            .placeholder(loadholder)
                            .override(mIvHeaderSize)
                            .dontAnimate()
                            .into(iv_header)
                }
            }
        }
    }

    /**
     * Implemented by the screen that owns the adapter and receives the bound item with its
     * bind-time position.
     */
    interface ItemClickListener {
        fun onItemClick(data: TransferItemData, position: Int)
    }
}
