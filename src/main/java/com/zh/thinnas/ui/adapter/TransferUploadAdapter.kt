/*
 * Binds upload transfer records to list rows, showing name, a status label, a progress bar, a size
 * or error line, and a thumbnail. A full bind (bindData, or onBindViewHolder with no payloads)
 * goes through refreshData, which also resets row visibility and wires the action, delete and row
 * taps. A payload bind goes through refreshDataAttribute, which only rewrites text and progress.
 * Both end in checkTag, which loads the thumbnail with Coil. The image view's tag holds the
 * record's file path, so results meant for a row that has since been rebound are dropped.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.zh.thinnas.R
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.file.FileUploadManagerExecutor
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.io.File
import java.lang.ref.WeakReference
import java.text.DecimalFormat

/**
 * 传送列表上传的适配器
 */
class TransferUploadAdapter(context: Context, data: MutableList<TransferItemData>) : CommonAdapter<TransferItemData>(
    WeakReference(context),
    data, R.layout.item_transfe_contentr
) {
    /**
     * Set through setOnItemClickListener and null until then; while it is null, row taps do
     * nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    // item的高度
    private val mHeight: Int = ScreenUtil.dp2px(70)
    /**
     * Pixel size passed to each Coil request, so thumbnails are decoded at 52dp rather than at
     * full size.
     */
    private val mIvHeaderSize: Int = ScreenUtil.dp2px(52)
    /**
     * Formats the percentage in the status label with two decimals, e.g. 25.0 becomes "25.00".
     */
    private val mDecimalFormat = DecimalFormat("0.00")

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        // Any exception thrown while binding, such as a position no longer in mData, is discarded
        // and the row keeps what it showed before.
        kotlin.runCatching {
            refreshData(holder, position)
        }
    }

    /**
     * An empty payload list means a full rebind. A non-empty one only updates text and progress,
     * and keeps the click listeners from the last full bind; the tag changes only for another path.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Exceptions are swallowed here as in bindData.
        kotlin.runCatching {
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }


    /**
     * Leaves ll_delete, ll_more and fl_ope_container alone except for status 2, where it hides
     * them; showing them again for other statuses is left to refreshData.
     */
    private fun refreshDataAttribute(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder ?: return
        val tv_name: TextView = holder.getView(R.id.tv_name)
        val tv_more: TextView = holder.getView(R.id.tv_more)
        val iv_header: ImageView = holder.getView(R.id.iv_header)
        val tv_des: TextView = holder.getView(R.id.tv_des)
        val tv_status: TextView = holder.getView(R.id.tv_status)
        val progress: ProgressBar = holder.getView(R.id.progress)
        // Cleared first because the status branches below set it only for some statuses, so a
        // recycled row would otherwise keep the previous record's text.
        tv_des.text = ""

        tv_name.text = data.fileName
        when (data.status) {
            0 -> {//等待中
                tv_status.text = "等待上传中"
                tv_more.text = "暂停"
                progress.visibility = View.VISIBLE
            }
            1 -> {//正在处理中
                // A fileSize of 0 is swapped for Long.MAX_VALUE so the label reads 0.00% instead
                // of a non-finite value; e.g. 512 of 2048 bytes gives 512*100.0/2048 = 25.0, shown
                // as "25.00%".
                tv_status.text = "${mDecimalFormat.format(data.current * 100.0 / (if (data.fileSize == 0L) Long.MAX_VALUE else data.fileSize))}%"
                tv_more.text = "暂停"
                progress.visibility = View.VISIBLE
            }
            2 -> {//完成
                tv_status.text = "已完成"
                progress.visibility = View.INVISIBLE
                val ll_delete: FrameLayout = holder.getViewGroup(R.id.ll_delete)
                val ll_more: FrameLayout = holder.getViewGroup(R.id.ll_more)
                val fl_ope_container: FrameLayout = holder.getView(R.id.fl_ope_container)
                ll_delete.visibility = View.GONE
                ll_more.visibility = View.GONE
                fl_ope_container.visibility = View.GONE
            }
            3 -> {//失败
                tv_status.text = "失败"
                tv_more.text = "重试"
                tv_status.text = "上传出错"
                progress.visibility = View.VISIBLE
            }
            4 -> {//暂停
                tv_status.text = "已暂停"
                tv_more.text = "继续"
                tv_des.text = "暂停"
                progress.visibility = View.VISIBLE
            }
            5 -> {//取消
                tv_status.text = "已取消"
                tv_more.text = "重试"
                tv_des.text = "取消"
                progress.visibility = View.GONE
            }
            6 -> {//这里设置显示“重试”
                tv_status.text = "已取消"
                tv_more.text = "重试"
                progress.visibility = View.VISIBLE
            }
        }
        // Integer percent for the bar, e.g. 512*100/2048 = 25; with fileSize 0 the divisor becomes
        // Long.MAX_VALUE and the result is 0.
        progress.progress = (data.current * 100 / (if (data.fileSize == 0L) Long.MAX_VALUE else data.fileSize)).toInt()
        // Waiting and active rows show transferred/total size. Other rows show errorStr only when
        // it is set, and otherwise keep the text from the branch above.
        when (data.status) {
            1, 0 -> {
                tv_des.text = "${FileSizeUtil.calculationSize(data.current)}/${FileSizeUtil.calculationSize(data.fileSize)}"
            }
            else -> {
                if (data.errorStr != null) {
                    tv_des.text = "${data.errorStr}"
                }
            }
        }
        // The thumbnail is reloaded only when the row now shows another file path, so frequent
        // progress updates do not restart image loads.
        if (iv_header.tag != data.filePath) {
            iv_header.tag = data.filePath
            checkTag(data, iv_header)
        }
    }

    /**
     * Full bind that also restores row height and the visibility of the operation views. It
     * replaces every click listener with one bound to this record and position.
     */
    private fun refreshData(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder ?: return
        val tv_name: TextView = holder.getView(R.id.tv_name)
        val cl_container: ConstraintLayout = holder.getViewGroup(R.id.cl_container) as ConstraintLayout
        val ll_container: LinearLayout = holder.getViewGroup(R.id.ll_container)
        val ll_delete: FrameLayout = holder.getViewGroup(R.id.ll_delete)
        val ll_more: FrameLayout = holder.getViewGroup(R.id.ll_more)
        val fl_ope_container: FrameLayout = holder.getView(R.id.fl_ope_container)
        val iv_header: ImageView = holder.getView(R.id.iv_header)
        val tv_more: TextView = holder.getView(R.id.tv_more)
        val tv_des: TextView = holder.getView(R.id.tv_des)
        val tv_status: TextView = holder.getView(R.id.tv_status)
        val tv_delete: TextView = holder.getView(R.id.tv_delete)
        val progress: ProgressBar = holder.getView(R.id.progress)
        tv_des.text = ""

        ll_container.visibility = View.VISIBLE
        // Reapplied on every bind so a recycled row always takes the fixed 70dp height.
        ll_container.layoutParams.height = mHeight
        // For every status other than success the operation views are shown again, undoing a hide
        // left on a recycled row.
        if (data.status == TransferType.TRANSFER_TYPE_SUCCESS) {//成功的时候隐藏相关的ui
            tv_status.text = "已完成"
            ll_delete.visibility = View.GONE
            ll_more.visibility = View.GONE
            fl_ope_container.visibility = View.GONE
        } else {
            ll_delete.visibility = View.VISIBLE
            ll_more.visibility = View.VISIBLE
            fl_ope_container.visibility = View.VISIBLE
        }
        tv_name.text = data.fileName
        when (data.status) {
            0 -> {//等待中
                tv_status.text = "等待上传中"
                tv_more.text = "暂停"
                progress.visibility = View.VISIBLE
            }
            1 -> {//正在处理中
                tv_status.text = "${mDecimalFormat.format(data.current * 100.0 / (if (data.fileSize == 0L) Long.MAX_VALUE else data.fileSize))}%"
                tv_more.text = "暂停"
                progress.visibility = View.VISIBLE
            }
            2 -> {//完成
                tv_status.text = "已完成"
                progress.visibility = View.INVISIBLE
            }
            3 -> {//失败
                tv_status.text = "失败"
                tv_more.text = "重试"
                tv_status.text = "上传出错"
                progress.visibility = View.VISIBLE
            }
            4 -> {//暂停
                tv_status.text = "已暂停"
                tv_more.text = "继续"
                tv_des.text = "暂停"
                progress.visibility = View.VISIBLE
            }
            5 -> {//取消
                tv_status.text = "已取消"
                tv_more.text = "重试"
                tv_des.text = "取消"
                progress.visibility = View.GONE
            }
            6 -> {//这里设置显示“重试”
                tv_status.text = "已取消"
                tv_more.text = "重试"
                progress.visibility = View.VISIBLE
            }
        }
        progress.progress = (data.current * 100 / (if (data.fileSize == 0L) Long.MAX_VALUE else data.fileSize)).toInt()
        when (data.status) {
            1, 0 -> {
                tv_des.text = "${FileSizeUtil.calculationSize(data.current)}/${FileSizeUtil.calculationSize(data.fileSize)}"
            }
            else -> {
                if (data.errorStr != null) {
                    tv_des.text = "${data.errorStr}"
                }
            }
        }
        // The action is chosen from the label text at tap time, so it follows whatever a full or
        // partial bind last wrote: "继续" calls continueUpload, "暂停" calls pause, "重试" calls
        // repeatUpload.
        tv_more.setOnClickListener(View.OnClickListener {
            // Taps do nothing while FileManagerHelper.cachedatasUpload is null.
            if (FileManagerHelper.cachedatasUpload == null) {
                return@OnClickListener
            }
            when (tv_more.text) {
                "继续" -> {
                    FileUploadManagerExecutor.continueUpload(data)
                }
                "暂停" -> {
                    FileUploadManagerExecutor.pause(data)
                }
                "重试" -> {
                    FileUploadManagerExecutor.repeatUpload(data)
                }
                else -> {
                    LoggerUtils.d("没有对应的值")
                }
            }
        })
        // Sets the labels before calling delete, so the row shows this text until the list is
        // rebound.
        tv_delete.setOnClickListener(View.OnClickListener {
            tv_status.text = "失败"
            tv_more.text = "重试"
            FileUploadManagerExecutor.delete(data)
        })
        // Reports the record and the position captured at this bind, which can differ from the
        // adapter position if items move before the next full bind.
        cl_container.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(data, position)
            }
        }
        val filePath = data.filePath
        // Set unconditionally before checkTag, so a full bind always starts a new load and the
        // target callbacks accept only results for this path.
        iv_header.tag = filePath
        checkTag(data, iv_header)
    }

    /**
     * Caches the placeholder on the record itself. If loadHolderPath yields 0, it is computed
     * again on the next call.
     */
    private fun checkTag(data: TransferItemData, iv_header: ImageView) {
        if (data.placeholderResId == 0) {
            data.placeholderResId = SuffixUtils.loadHolderPath(data)
        }
        // Records that are neither uploads nor successful load from thumbPath; all others,
        // including every successful record, load the local file at filePath.
        if (!data.isUpload && data.status != TransferType.TRANSFER_TYPE_SUCCESS) {//下载文件或者未完成上传的文件 加载预览图
            val thumbPath: String = data.thumbPath
            val loader = Coil.imageLoader(iv_header.context)
            val request = ImageRequest.Builder(iv_header.context)
                .data(thumbPath)
                .target(iv_header)
                .apply {
                    size(mIvHeaderSize)
                    // This Target replaces the view set by target(iv_header) above, because the
                    // later builder call wins. Each callback draws only if the view's tag still
                    // equals this record's path, so a late result for a recycled row is ignored.
                    target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                            if (data.filePath == iv_header.tag) {
                                if (placeholder != null) {
                                    iv_header.setImageDrawable(placeholder)
                                }
                            }
                        }

                        override fun onError(error: Drawable?) {
                            if (data.filePath == iv_header.tag) {
                                if (error != null) {
                                    iv_header.setImageDrawable(error)
                                }
                            }
                        }

                        override fun onSuccess(result: Drawable) {
                            if (data.filePath == iv_header.tag) {
                                iv_header.setImageDrawable(result)
                            }
                        }
                    }).placeholder(data.placeholderResId)
                    // The same resource is used while loading and on failure.
                    error(data.placeholderResId)
                }
                .build()
            loader.enqueue(request)
        } else {
            val filePath: String = data.filePath
            val file = File(filePath)
            val loader = Coil.imageLoader(iv_header.context)
            val request = ImageRequest.Builder(iv_header.context)
                .data(file)
                .target(iv_header)
                .apply {
                    size(mIvHeaderSize)
                    // Same stale-result guard on the tag as in the thumbPath branch.
                    target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                            if (data.filePath == iv_header.tag) {
                                if (placeholder != null) {
                                    iv_header.setImageDrawable(placeholder)
                                }
                            }
                        }

                        override fun onError(error: Drawable?) {
                            if (data.filePath == iv_header.tag) {
                                if (error != null) {
                                    iv_header.setImageDrawable(error)
                                }
                            }
                        }

                        override fun onSuccess(result: Drawable) {
                            if (data.filePath == iv_header.tag) {
                                iv_header.setImageDrawable(result)
                            }
                        }
                    }).placeholder(data.placeholderResId)
                    error(data.placeholderResId)
                }
                .build()
            loader.enqueue(request)
        }
    }

    /**
     * Row tap callback; position is the one captured when the row was last fully bound.
     */
    interface ItemClickListener {
        fun onItemClick(
            data: TransferItemData,
            position: Int,
        )
    }
}
