/*
 * Binds NAS transfer entries (FileBean) from mData to rows with name, size, progress and a status
 * icon, and forwards taps to an ItemClickListener. An empty payload list triggers refreshData,
 * which sets every view and the three click listeners. A non-empty one triggers
 * refreshDataAttribute, which updates the text, progress and icon, and reloads the header through
 * LoadPathUtils.checkTag only when the header's tag differs from fileId. Progress comes from
 * parsing the percent string, and done statuses force the bar to full.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DownloadNasAdapter(context: Context, data: MutableList<FileBean>)
    : CommonAdapter<FileBean>(
    WeakReference(context),
    data,
    R.layout.item_download_nas
) {

    /**
     * item事件
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        // Counts null data as an empty list.
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        kotlin.runCatching {
            refreshData(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        kotlin.runCatching {
            // Any exception during binding is caught by runCatching and dropped, leaving the row
            // as it was.
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }

    private fun refreshData(holder: ViewHolder?, position: Int) {
        val itemData = mData[position]
        holder?.let {
            val fileName = holder.getView(R.id.tv_name) as TextView
            fileName.text = itemData.fileName
            val clContainer = holder.getViewGroup(R.id.cl_container) as ConstraintLayout
            val ivHeader = holder.getView(R.id.iv_header) as ImageView
            val des = holder.getView(R.id.tv_des) as TextView
            val ivStatus = holder.getView(R.id.iv_status) as ImageView
            val tvDelete = holder.getView(R.id.tv_delete) as TextView
            val progressStr = holder.getView(R.id.tv_progress) as TextView
            val progress = holder.getView(R.id.progress) as ProgressBar
            des.text = "大小:${FileSizeUtil.calculationSize(itemData.fileSize)}"
            // Takes the digits before the first "%": "45%" gives 45, "45.5%" gives 0 because
            // toIntOrNull fails on the decimal, and a string without "%" gives 0.
            val defProgress = if(itemData.percent.indexOf("%",0,false)>-1){
                itemData.percent.substring(0,itemData.percent.indexOf("%",0,false)).toIntOrNull()?:0
            }else{
                0
            }
            // The label shows the percent string unparsed, while the bar uses the parsed value
            // above.
            progressStr.text = "进度:${itemData.percent}"
            progress.progress = defProgress
            //设置图片
            LoadPathUtils.checkTag(mContext, mBasePresenter, itemData, ivHeader, itemData.is_dir == "1")
            // Status "0" shows the download icon and "1" the pause icon. "2" and "3" show the done
            // icon and override the parsed progress with 100, and "5" shows the error icon. Any
            // other value sets no icon.
            when (itemData.status) {
                "0" -> ivStatus.setImageResource(R.mipmap.icon_bt_download)
                "1" -> ivStatus.setImageResource(R.mipmap.icon_bt_pause)
                "2", "3" -> {
                    ivStatus.setImageResource(R.mipmap.icon_bt_done)
                    progress.progress = 100
                }
                "5" -> {
                    ivStatus.setImageResource(R.mipmap.icon_bt_error)
                }
            }
            ivStatus.setOnClickListener {
                mItemClickListener?.onPauseOrStartClick(itemData, position)
            }
            tvDelete.setOnClickListener {
                mItemClickListener?.onDeleteClick(itemData, position)
            }
            // A tap anywhere on the row calls onDoneClick whatever the status, so the listener
            // receives it for unfinished entries too.
            clContainer.setOnClickListener {
                mItemClickListener?.onDoneClick(itemData, position)
            }
        }
    }

    /**
     * Leaves all three click listeners from the last full bind in place, so they keep the entry
     * and position captured then.
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val itemData = mData[position]
        holder?.let {
            val fileName = holder.getView(R.id.tv_name) as TextView
            fileName.text = itemData.fileName
            val ivHeader = holder.getView(R.id.iv_header) as ImageView
            val des = holder.getView(R.id.tv_des) as TextView
            val ivStatus = holder.getView(R.id.iv_status) as ImageView
            val progressStr = holder.getView(R.id.tv_progress) as TextView
            val progress = holder.getView(R.id.progress) as ProgressBar
            des.text = "大小:${FileSizeUtil.calculationSize(itemData.fileSize)}"
            val defProgress = if(itemData.percent.indexOf("%",0,false)>-1){
                itemData.percent.substring(0,itemData.percent.indexOf("%",0,false)).toIntOrNull()?:0
            }else{
                0
            }
            progressStr.text = "进度:${itemData.percent}"
            progress.progress = defProgress
            // The header is reloaded only when its tag differs from fileId; a match means this
            // holder already shows this file.
            if (ivHeader.tag != itemData.fileId) {
                //设置图片
                LoadPathUtils.checkTag(mContext, mBasePresenter, itemData, ivHeader, itemData.is_dir == "1")
            }
            when (itemData.status) {
                "0" -> ivStatus.setImageResource(R.mipmap.icon_bt_download)
                "1" -> ivStatus.setImageResource(R.mipmap.icon_bt_pause)
                "2", "3" -> {
                    ivStatus.setImageResource(R.mipmap.icon_bt_done)
                    progress.progress = 100
                }
                "5" -> {
                    ivStatus.setImageResource(R.mipmap.icon_bt_error)
                }
            }
        }
    }

    interface ItemClickListener {
        /**
         * 暂停/开始
         */
        fun onPauseOrStartClick(data: FileBean, position: Int)

        /**
         * 删除
         */
        fun onDeleteClick(data: FileBean, position: Int)

        /**
         * 完成
         */
        fun onDoneClick(data: FileBean, position: Int)
    }
}
