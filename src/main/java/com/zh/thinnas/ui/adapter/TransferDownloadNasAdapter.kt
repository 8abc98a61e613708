/*
 * Binds download-transfer rows from a list of FileBean to item views, showing the name, the
 * transferred and total size, a progress bar parsed from the percent text, a status label and an
 * action label. Full binds (an empty payload list) go through refreshData, which also loads the
 * header image and attaches the click listeners. Partial binds with payloads go through
 * refreshDataAttribute, which refreshes only the changing fields and skips the header reload when
 * the image tag already matches the file id. Taps on the action and delete labels are forwarded to
 * the ItemClickListener registered with setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class TransferDownloadNasAdapter(
    context: Context, data: MutableList<FileBean>
) : CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_transfer_download_nas) {
    /**
     * Null until setOnItemClickListener is called; both click handlers use a safe call, so taps
     * before then do nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Ignores the passed data and rereads mData[position]; runCatching drops any exception, such
     * as a failed view cast or an out-of-range position, leaving the row as it was previously
     * bound.
     */
    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        runCatching {
            refreshData(holder,position)
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        runCatching {
            // An empty payload list means a full rebind; any non-empty payload, whatever it
            // contains, takes the lighter path, which leaves the name and the listeners untouched.
            payloads.takeIf { it.isEmpty() }?.let {
                refreshData(holder,position)
            }?:refreshDataAttribute(holder,position)
        }
    }

    private fun refreshData(holder: ViewHolder?, position: Int) {
        val mBean = mData[position]
        holder?.apply {
            (getView(R.id.tv_name) as TextView).text = mBean.fileName.toString()
            val mIvHeader = getView(R.id.iv_header) as ImageView
            val mTvDes = getView(R.id.tv_des) as TextView
            val mTvMore = getView(R.id.tv_more) as TextView
            val mTvStatus = getView(R.id.tv_status) as TextView
            val mTvDel = getView(R.id.tv_delete) as TextView
            val mProgress = getView(R.id.progress) as ProgressBar
            // Only the text before the first "%" is parsed, and only whole numbers count: "37%"
            // gives 37, while "45.5%" or a value with no "%" gives 0.
            val index = mBean.percent.indexOf("%")
            var percent = 0
            if (index > -1) {
                val percentStr = mBean.percent.substring(0, index)
                percent = percentStr.toIntOrNull() ?: 0
            }
            mTvDes.text = "${FileSizeUtil.calculationSize(mBean.current_size)} / ${FileSizeUtil.calculationSize(mBean.fileSize)}"
            mProgress.progress = percent
            // The last argument is true only when is_dir is exactly "1".
            LoadPathUtils.checkTag(mContext, mBasePresenter, mBean, mIvHeader, mBean.is_dir == "1")
            // A null status, or a code outside "0" to "5", leaves the status and action labels
            // with whatever text they already had.
            mBean.status?.let {
                when (it) {
                    "0" -> {
                        mTvStatus.text = "已暂停"
                        mTvMore.text = "继续"
                    }
                    "1" -> {
                        mTvStatus.text = "${mBean.percent}"
                        mTvMore.text = "暂停"
                    }
                    "2" -> {
                        mTvStatus.text = "已完成"
                        mTvMore.text = ""
                        mProgress.progress = 100
                    }
                    "3" -> {
                        mTvStatus.text = "已完成"
                        mTvMore.text = ""
                        mProgress.progress = 100
                    }
                    "4" -> {
                        mTvStatus.text = "已取消"
                        mTvMore.text = "重试"
                    }
                    "5" -> {
                        mTvStatus.text = "下载出错"
                        mTvMore.text = "重试"
                    }
                }
            }
            // Listeners are set only here, so they carry the bean and position from the most
            // recent full bind of this holder.
            mTvMore.setOnClickListener {
                mBean.status?.let {
                    when (it) {
                        "0", "1", "4", "5" -> {
                            mItemClickListener?.onPauseOrStartClick(mBean, position)
                        }
                    }
                }
            }
            mTvDel.setOnClickListener {
                mItemClickListener?.onDeleteClick(mBean, position)
            }
        }
    }

    /**
     * Repeats refreshData's size, progress and status updates but skips the name and both click
     * listeners.
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val mBean = mData[position]
        holder?.apply {
            val mIvHeader = getView(R.id.iv_header) as ImageView
            val mTvDes = getView(R.id.tv_des) as TextView
            val mTvMore = getView(R.id.tv_more) as TextView
            val mTvStatus = getView(R.id.tv_status) as TextView
            val mProgress = getView(R.id.progress) as ProgressBar
            val index = mBean.percent.indexOf("%")
            var percent = 0
            if (index > -1) {
                val percentStr = mBean.percent.substring(0, index)
                percent = percentStr.toIntOrNull() ?: 0
            }
            mTvDes.text = "${FileSizeUtil.calculationSize(mBean.current_size)} / ${FileSizeUtil.calculationSize(mBean.fileSize)}"
            mProgress.progress = percent
            // Reload the header image only when it shows a different file
            if (mIvHeader.tag != mBean.fileId) {
                LoadPathUtils.checkTag(mContext, mBasePresenter, mBean, mIvHeader, mBean.is_dir == "1")
            }
            mBean.status?.let {
                when (it) {
                    "0" -> {
                        mTvStatus.text = "已暂停"
                        mTvMore.text = "继续"
                    }
                    "1" -> {
                        mTvStatus.text = "${mBean.percent}"
                        mTvMore.text = "暂停"
                    }
                    "2" -> {
                        mTvStatus.text = "已完成"
                        mTvMore.text = ""
                        mProgress.progress = 100
                    }
                    "3" -> {
                        mTvStatus.text = "已完成"
                        mTvMore.text = ""
                        mProgress.progress = 100
                    }
                    "4" -> {
                        mTvStatus.text = "已取消"
                        mTvMore.text = "重试"
                    }
                    "5" -> {
                        mTvStatus.text = "下载出错"
                        mTvMore.text = "重试"
                    }
                }
            }
        }
    }

    /**
     * Both callbacks receive the bean and the position captured when the row was last fully bound.
     */
    interface ItemClickListener {
        fun onPauseOrStartClick(data: FileBean, position: Int)
        fun onDeleteClick(data: FileBean, position: Int)
    }
}
