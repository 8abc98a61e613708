/*
 * Binds each download transfer row to its name, status label, progress bar, size or error text,
 * operation buttons and header image. A full refresh sets every view, click listener and
 * visibility. A partial refresh, used when a payload is present and the item has not finished,
 * rewrites only the changing parts. Both refreshes read the item from mData by position rather
 * than from the passed item. Header images are loaded with Coil, and each result is applied only
 * while the ImageView's tag still equals the item's filePath, so a recycled row never shows
 * another item's image.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import com.zh.thinnas.R
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.file.FileDownloadManagerExecutor
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference
import java.text.DecimalFormat

class TransferDownloadPhoneAdapter(context: Context, data: MutableList<TransferItemData>) :
    CommonAdapter<TransferItemData>(WeakReference(context), data, R.layout.item_transfe_contentr) {

    /**
     * Optional callback for a tap on a row; stays null until setOnItemClickListener is called, and
     * taps are then ignored.
     */
    private var mItemClickListener: ItemClickListener? = null
    /**
     * Fixed row height in pixels, reapplied on every full refresh so a recycled row always returns
     * to this size.
     */
    private val mHeight = ScreenUtil.dp2px(70)
    /**
     * Pixel size passed to Coil for every header image request, so images are decoded at the
     * header's size and not at full resolution.
     */
    private val mIvHeaderSize = ScreenUtil.dp2px(52)
    /**
     * Formats the in-progress percentage with exactly two decimals, e.g. 37.5 becomes "37.50".
     */
    private val mDecimalFormat = DecimalFormat("0.00")

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Ignores the passed item and rebinds from mData[position]; any exception thrown while binding
     * is caught and dropped, leaving the row as far as it got.
     */
    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
       runCatching {
           refreshData(holder, position)
       }
    }

    /**
     * A non-empty payload list routes to the partial refresh, which updates only text, progress
     * and the header image. A completed item always gets the full refresh. The partial refresh
     * leaves the click listeners, row height and delete/more visibility from the last full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        runCatching {
            // The full refresh runs when there is no payload or the item has finished, so a
            // finished row always has its operation controls hidden.
            if (payloads.isEmpty() || mData[position].status == TransferType.TRANSFER_TYPE_SUCCESS) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
    }
    }

    /**
     * Full bind that sets texts, progress, visibility and all three click listeners, then starts
     * the header image load.
     */
    private fun refreshData(holder: ViewHolder?, position: Int) {
        val data = mData[position]
        holder?.run {
            val tvName = getView(R.id.tv_name) as TextView
            tvName.text = data.fileName
            val clContainer = getViewGroup(R.id.cl_container) as ConstraintLayout
            val llContainer = getViewGroup(R.id.ll_container) as LinearLayout
            val llDelete = getViewGroup(R.id.ll_delete) as FrameLayout
            val llMore = getViewGroup(R.id.ll_more) as FrameLayout
            val flOpeContainer = getView(R.id.fl_ope_container) as FrameLayout
            val ivHeader = getView(R.id.iv_header) as ImageView
            val tvMore = getView(R.id.tv_more) as TextView
            val tvDes = getView(R.id.tv_des) as TextView
            val tvStatus = getView(R.id.tv_status) as TextView
            val tvDelete = getView(R.id.tv_delete) as TextView
            val progressBar = getView(R.id.progress) as ProgressBar
            // Cleared first so that a recycled row keeps no old description; only the paused and
            // cancelled branches and the size or error step below refill it.
            tvDes.text = ""
            llContainer.visibility = View.VISIBLE
            llContainer.layoutParams.height = mHeight
            // Chooses the status label, the action label ("暂停" pause, "继续" continue, "重试" retry)
            // and the progress bar visibility. A status outside 0 to 6 leaves these views as they
            // were from the previous bind.
            when (data.status) {
                0 -> {
                    tvStatus.text = "等待下载中"
                    tvMore.text = "暂停"
                    progressBar.visibility = View.VISIBLE
                }
                1 -> {
                    // Percentage with decimals: current 512 of fileSize 2048 gives "25.00%". A
                    // fileSize of 0 is replaced by Long.MAX_VALUE, so the division never fails and
                    // the label shows about "0.00%".
                    tvStatus.text = "${
                        mDecimalFormat.format(
                            (data.current * 100.0) / if (data.fileSize == 0L) {
                                Long.MAX_VALUE
                            } else {
                                data.fileSize
                            }.toDouble()
                        )
                    }%"
                    tvMore.text = "暂停"
                    progressBar.visibility = View.VISIBLE
                }
                2 -> {
                    tvStatus.text = "已完成"
                    progressBar.visibility = View.INVISIBLE
                }
                3 -> {
                    tvStatus.text = "失败"
                    tvMore.text = "重试"
                    tvStatus.text = "下载出错"
                    progressBar.visibility = View.VISIBLE
                }
                4 -> {
                    tvStatus.text = "已暂停"
                    tvMore.text = "继续"
                    tvDes.text = "暂停"
                    progressBar.visibility = View.VISIBLE
                }
                5 -> {
                    tvStatus.text = "已取消"
                    tvMore.text = "重试"
                    tvDes.text = "取消"
                    progressBar.visibility = View.GONE
                }
                6 -> {
                    tvStatus.text = "已取消"
                    tvMore.text = "重试"
                    progressBar.visibility = View.VISIBLE
                }
            }
            // A finished item is relabelled "已完成" whatever branch ran above, and its delete, more
            // and operation areas are hidden; every other status shows them again.
            if (data.status == TransferType.TRANSFER_TYPE_SUCCESS) {
                tvStatus.text = "已完成"
                llDelete.visibility = View.GONE
                llMore.visibility = View.GONE
                flOpeContainer.visibility = View.GONE
            } else {
                llDelete.visibility = View.VISIBLE
                llMore.visibility = View.VISIBLE
                flOpeContainer.visibility = View.VISIBLE
            }
            // Integer arithmetic truncates: current 1023 of 2048 gives 102300 / 2048 = 49. A zero
            // fileSize again divides by Long.MAX_VALUE and yields 0.
            progressBar.progress =
                ((data.current * 100) / (if (data.fileSize == 0L) {
                    Long.MAX_VALUE
                } else {
                    data.fileSize
                })).toInt()
            // Waiting and downloading rows show "done/total" sizes. Other statuses show errorStr
            // when it is non-null, which replaces the "暂停" or "取消" description set above.
            when (data.status) {
                1,
                0 -> {
                    tvDes.text =
                        "${FileSizeUtil.calculationSize(data.current)}/${
                            FileSizeUtil.calculationSize(
                                data.fileSize
                            )
                        }"
                }
                else -> {
                    if (data.errorStr != null) {
                        tvDes.text = data.errorStr
                    }
                }
            }
            // The action is chosen from the label on screen at the moment of the tap, so the label
            // text and these three cases must match exactly; any other text is only logged.
            tvMore.setOnClickListener {
                // Nothing is dispatched while the download cache in FileManagerHelper is null.
                if (FileManagerHelper.cachedatasDownload != null) {
                    when (tvMore.text) {
                        "继续" -> {
                            FileDownloadManagerExecutor.continueDown(data)
                        }
                        "暂停" -> {
                            FileDownloadManagerExecutor.pause(data)
                        }
                        "重试" -> {
                            FileDownloadManagerExecutor.repeatDown(data)
                        }
                        else -> {
                            LoggerUtils.d("没有对应的值")
                        }
                    }
                }
            }
            // The row is marked failed with a retry label before the executor deletes the
            // transfer, so the row changes right away.
            tvDelete.setOnClickListener {
                tvStatus.text = "失败"
                tvMore.text = "重试"
                FileDownloadManagerExecutor.delete(data)
            }
            // Passes the position captured at bind time; after items move without a full rebind it
            // can differ from the item's current index.
            clContainer.setOnClickListener {
                mItemClickListener?.onItemClick(data, position)
            }
            // The tag records which file this ImageView now belongs to; the image callbacks in
            // checkTag compare against it.
            ivHeader.tag = data.filePath
            checkTag(data, ivHeader)
        }
    }

    /**
     * Partial bind for payload updates that rewrites the same texts and progress as the full bind
     * but leaves click listeners, row height and delete/more visibility untouched.
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val data = mData[position]
        holder?.run {
            val tvName = getView(R.id.tv_name) as TextView
            tvName.text = data.fileName
            val ivHeader = getView(R.id.iv_header) as ImageView
            val tvMore = getView(R.id.tv_more) as TextView
            val tvDes = getView(R.id.tv_des) as TextView
            val tvStatus = getView(R.id.tv_status) as TextView
            val progressBar = getView(R.id.progress) as ProgressBar
            tvDes.text = ""
            when (data.status) {
                0 -> {
                    tvStatus.text = "等待下载中"
                    tvMore.text = "暂停"
                    progressBar.visibility = View.VISIBLE
                }
                1 -> {
                    tvStatus.text =
                        "${
                            mDecimalFormat.format(
                                (data.current * 100.0) / if (data.fileSize == 0L) {
                                    Long.MAX_VALUE
                                } else {
                                    data.fileSize
                                }.toDouble()
                            )
                        }%"
                    tvMore.text = "暂停"
                    progressBar.visibility = View.VISIBLE
                }
                2 -> {
                    tvStatus.text = "已完成"
                    progressBar.visibility = View.INVISIBLE
                }
                3 -> {
                    tvStatus.text = "失败"
                    tvMore.text = "重试"
                    tvStatus.text = "下载出错"
                    progressBar.visibility = View.VISIBLE
                }
                4 -> {
                    tvStatus.text = "已暂停"
                    tvMore.text = "继续"
                    tvDes.text = "暂停"
                    progressBar.visibility = View.VISIBLE
                }
                5 -> {
                    tvStatus.text = "已取消"
                    tvMore.text = "重试"
                    tvDes.text = "取消"
                    progressBar.visibility = View.GONE
                }
                6 -> {
                    tvStatus.text = "已取消"
                    tvMore.text = "重试"
                    progressBar.visibility = View.VISIBLE
                }
            }
            progressBar.progress =
                ((data.current * 100) / (if (data.fileSize == 0L) {
                    Long.MAX_VALUE
                } else {
                    data.fileSize
                })).toInt()
            when (data.status) {
                1,
                0 -> {
                    tvDes.text =
                        "${FileSizeUtil.calculationSize(data.current)}/${
                            FileSizeUtil.calculationSize(
                                data.fileSize
                            )
                        }"
                }
                else -> {
                    if (data.errorStr != null) {
                        tvDes.text = data.errorStr
                    }
                }
            }
            // The header is reloaded only when the row now shows a different file, so repeated
            // progress updates do not start a new image request each time.
            if (ivHeader.tag != data.filePath) {
                ivHeader.tag = data.filePath
                checkTag(data, ivHeader)
            }
        }
    }

    /**
     * Receives the tapped item and its bind-time position from the row container's click.
     */
    interface ItemClickListener {
        fun onItemClick(data: TransferItemData, position: Int)
    }

    /**
     * Picks an image source for the header and loads it with Coil, writing drawables only while
     * the view's tag still equals data.filePath.
     */
    private fun checkTag(data: TransferItemData, iv_header: ImageView) {
        // A placeholder id of 0 is treated as unset. It is computed once from the item and stored
        // back on it, so later binds reuse it.
        if (data.placeholderResId == 0) {
            data.placeholderResId = SuffixUtils.loadHolderPath(data)
        }
        // Uploads and finished downloads have a complete local file, so that file is loaded
        // directly.
        if (data.isUpload || data.status == TransferType.TRANSFER_TYPE_SUCCESS) {
            //上传或下载完成走这里，只在条目未被复用时设置图片
            iv_header.load(data.filePath) {
                size(mIvHeaderSize)
                // A custom target replaces Coil's default view target, so each drawable is set by
                // hand and only after the tag check passes.
                target(
                    onSuccess = {
                        if (data.filePath == iv_header.tag) {
                            iv_header.setImageDrawable(it)
                        }
                    },
                    onError = {
                        if (data.filePath == iv_header.tag) {
                            // The error and start drawables may be null; in that case the current
                            // image is kept.
                            it?.let { it1 -> iv_header.setImageDrawable(it1) }
                        }
                    },
                    onStart = {
                        if (data.filePath == iv_header.tag) {
                            it?.let { it1 -> iv_header.setImageDrawable(it1) }
                        }
                    }
                )
                // The same placeholder resource serves both while loading and on failure.
                placeholder(data.placeholderResId)
                error(data.placeholderResId)
            }
        } else {
            //没有下载完成走这里
            if (CheckFileType.checkIsVideo(data)) {
                //可以加载缩略图，判断缩略图的路径是否有值
                if (!TextUtils.isEmpty(data.thumbPath)) {
                    //有值直接加载
                    val thumbPath = data.thumbPath
                    // A video that is still downloading shows its stored thumbnail path rather
                    // than the partial file.
                    iv_header.load(thumbPath) {
                        size(mIvHeaderSize)
                        target(
                            onSuccess = {
                                if (data.filePath == iv_header.tag) {
                                    iv_header.setImageDrawable(it)
                                }
                            },
                            onError = {
                                if (data.filePath == iv_header.tag) {
                                    it?.let { it1 -> iv_header.setImageDrawable(it1) }
                                }
                            },
                            onStart = {
                                if (data.filePath == iv_header.tag) {
                                    it?.let { it1 -> iv_header.setImageDrawable(it1) }
                                }
                            }
                        )
                        placeholder(data.placeholderResId)
                        error(data.placeholderResId)
                    }
                } else {
                    //没有缩略图，加载占位图
                    iv_header.load(data.placeholderResId) {
                        size(mIvHeaderSize)
                        target(
                            onSuccess = {
                                if (data.filePath == iv_header.tag) {
                                    iv_header.setImageDrawable(it)
                                }
                            },
                            onError = {
                              null
                            },
                            onStart = {
                                if (data.filePath == iv_header.tag) {
                                    it?.let { it1 -> iv_header.setImageDrawable(it1) }
                                }
                            }
                        )
                        placeholder(data.placeholderResId)
                    }
                }
            } else {
                // Other unfinished files are loaded from filePath, and when that fails the
                // placeholder is shown.
                iv_header.load(data.filePath) {
                    size(mIvHeaderSize)
                    target(
                        onSuccess = {
                            if (data.filePath == iv_header.tag) {
                                iv_header.setImageDrawable(it)
                            }
                        },
                        onError = {
                            if (data.filePath == iv_header.tag) {
                                it?.let { it1 -> iv_header.setImageDrawable(it1) }
                            }
                        },
                        onStart = {
                            if (data.filePath == iv_header.tag) {
                                it?.let { it1 -> iv_header.setImageDrawable(it1) }
                            }
                        }
                    )
                    placeholder(data.placeholderResId)
                    error(data.placeholderResId)
                }
            }
        }
    }
}
