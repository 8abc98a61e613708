/*
 * Binds download-job entities from mData to rows showing name, size, speed, time left, progress
 * and a pause/start icon. A bind with no payloads goes through refreshData, which sets every view
 * and the click listeners. A bind with payloads goes through refreshDataAttribute, which only
 * rewrites the text, progress and icon. checkTag picks the header icon and caches it on the
 * entity, and the download path kept in the header's tag lets a partial refresh skip that step.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DownloadIngAdapter(context: Context, data: MutableList<BtEntity>) :
    CommonAdapter<BtEntity>(WeakReference(context), data, R.layout.item_download_ing) {

    /**
     * item事件
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: BtEntity, position: Int) {
        // Reads the entity from mData by position rather than from the data argument. Any
        // exception while binding, such as a failed view cast, is caught by runCatching and
        // dropped, so the row keeps what it showed.
        kotlin.runCatching {
            refreshData(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        kotlin.runCatching {
            // An empty payload list means a full rebind. A non-empty one only selects the lighter
            // refresh, and its contents are never read.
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
            fileName.text = itemData.item.file_name
            fileName.isSelected = true
            val ivHeader = holder.getView(R.id.iv_header) as ImageView
            val des = holder.getView(R.id.tv_des) as TextView
            val ivStatus = holder.getView(R.id.iv_status) as ImageView
            val tvDelete = holder.getView(R.id.tv_delete) as TextView
            val progressStr = holder.getView(R.id.tv_progress) as TextView
            val progress = holder.getView(R.id.progress) as ProgressBar
            des.text = "大小:${FileSizeUtil.calculationSize(itemData.item.size)}" +
                    "  速度:${FileSizeUtil.calculationSize(itemData.job.rateDownloadByte)}" +
                    "   剩余:${TimeUtils.getVideoTimeString(itemData.job.leftUntilDone)}"
            progressStr.text = "进度:${itemData.item.percent_done * 100}%"
            // If percent_done is 0.456 the bar gets 45, since toInt truncates rather than rounds.
            progress.progress = (itemData.item.percent_done * 100).toInt()
            when (itemData.item.status) {
                // Statuses 1 to 4 show the pause icon; every other value, including 0, shows the
                // download icon.
                1, 2, 3, 4 -> ivStatus.setImageResource(R.mipmap.icon_bt_pause)
                else -> {
                    ivStatus.setImageResource(R.mipmap.icon_bt_download)
                }
            }
            // Listeners capture the entity and position from this bind and are set only here, not
            // in the partial refresh.
            ivStatus.setOnClickListener {
                mItemClickListener?.onPauseOrStartClick(itemData, position)
            }
            tvDelete.setOnClickListener {
                mItemClickListener?.onDeleteClick(itemData, position)
            }

            // refreshDataAttribute compares against this path to decide whether the header needs
            // another checkTag.
            ivHeader.tag = itemData.item.download_path
            checkTag(itemData, ivHeader)
        }
    }

    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val itemData = mData[position]
        holder?.let {
            val fileName = holder.getView(R.id.tv_name) as TextView
            fileName.text = itemData.item.file_name
            val ivHeader = holder.getView(R.id.iv_header) as ImageView
            val des = holder.getView(R.id.tv_des) as TextView
            val ivStatus = holder.getView(R.id.iv_status) as ImageView
            val progressStr = holder.getView(R.id.tv_progress) as TextView
            val progress = holder.getView(R.id.progress) as ProgressBar
            des.text = "大小:${FileSizeUtil.calculationSize(itemData.item.size)}" +
                    "  速度:${FileSizeUtil.calculationSize(itemData.job.rateDownloadByte)}" +
                    "   剩余:${TimeUtils.getVideoTimeString(itemData.job.leftUntilDone)}"
            progressStr.text = "进度:${itemData.item.percent_done * 100}%"
            progress.progress = (itemData.item.percent_done * 100).toInt()
            when (itemData.item.status) {
                1, 2, 3, 4 -> ivStatus.setImageResource(R.mipmap.icon_bt_pause)
                else -> {
                    ivStatus.setImageResource(R.mipmap.icon_bt_download)
                }
            }
            // A recycled holder whose tag holds another item's path gets its header redone; a
            // matching tag keeps the current image.
            if (ivHeader.tag != itemData.item.download_path) {
                checkTag(itemData, ivHeader)
            }
        }
    }

    private fun checkTag(data: BtEntity, iv_header: ImageView) {
        // Zero means no icon has been chosen yet. A known src_type stores its icon on the entity,
        // e.g. "magnetic-link" stores icon_bt_magnetic, which the check below then applies. An
        // unknown or null src_type sets the default picture directly and leaves the id at 0, so
        // this lookup repeats on every bind.
        if (data.item.placeholderResId==0) {
            data.item.src_type?.apply {
                when (this) {
                    "normal-link" -> data.item.placeholderResId = R.mipmap.icon_bt_normal
                    "bt-file" -> data.item.placeholderResId = R.mipmap.icon_bt
                    "bt-local-file" -> data.item.placeholderResId = R.mipmap.icon_bt
                    "magnetic-link" -> data.item.placeholderResId = R.mipmap.icon_bt_magnetic
                    else -> {
                        //统一指定为图片类型
                        iv_header.setImageResource(R.mipmap.icon_defualt_pic)
                    }
                }
            } ?: iv_header.setImageResource(R.mipmap.icon_defualt_pic)
        }
        if (data.item.placeholderResId != 0) {
            iv_header.setImageResource(data.item.placeholderResId)
        }
    }

    interface ItemClickListener {
        /**
         * 暂停/开始
         */
        fun onPauseOrStartClick(data: BtEntity, position: Int)

        /**
         * 删除
         */
        fun onDeleteClick(data: BtEntity, position: Int)

    }
}
