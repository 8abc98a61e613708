/*
 * Binds a list of DeviceBean rows showing the device name, RAID build state or storage usage, and
 * an online-coloured manage button. A full bind (bindData, or onBindViewHolder with no payloads)
 * goes through refreshData, which also attaches the click listeners; a bind with payloads goes
 * through refreshDataAttribute, which redraws the same text, bar and colour but keeps the
 * listeners from the last full bind. Both paths run inside runCatching, so an exception midway
 * leaves that row partly updated instead of crashing. Listeners read mItemClickListener when
 * clicked, so registering it after rows are bound still takes effect.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ProgressBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DeviceManagerAdapter(context: Context, data: List<DeviceBean>) :
    CommonAdapter<DeviceBean>(
        WeakReference(context),
        data,
        R.layout.item_device_manager
    ) {

    /**
     * Single receiver for all three row actions; stays null until setOnItemClickListener is
     * called, and clicks are then dropped.
     */
    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onManagerClick(data: DeviceBean, position: Int, isOnline: Boolean)
        fun onRenameDeviceClick(data: DeviceBean, position: Int)
        fun onDeleteClick(data: DeviceBean, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * The data argument is not used; refreshData reads mData[position] itself, so both bind paths
     * draw from the same list entry.
     */
    override fun bindData(holder: ViewHolder, data: DeviceBean, position: Int) {
        runCatching {
            refreshData(holder, position)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        runCatching {
            // An empty payload list means a full rebind; any payload, whatever its content, only
            // triggers the attribute refresh.
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }

    /**
     * 刷新UI
     */
    private fun refreshData(holder: ViewHolder?, position: Int) {
        val info = mData[position]
        if (holder != null) {
            val tvDes: TextView = holder.getView(R.id.tv_des)!!
            val tvName: TextView = holder.getView(R.id.tv_name)!!
            val tvDelete: TextView = holder.getView(R.id.tv_delete)!!
            val tvManager: TextView = holder.getView(R.id.tv_manager)!!
            val progressBar: ProgressBar = holder.getView(R.id.progress)!!
            tvName.text = "${info.devicename}"
            // A null or empty status counts the same as "pending". The bar is reset to 0 of 100 and
            // only moved when raid_progress is present.
            if (info.raid_status == "pending" || TextUtils.isEmpty(info.raid_status)) {
                progressBar.max = 100
                progressBar.progress = 0
                if (info.raid_progress != null) {
                    // raid_progress is parsed as an integer percentage against the max of 100; a
                    // value that fails to parse leaves the bar at 0.
                    runCatching { progressBar.progress = info.raid_progress.toInt() }
                }
                tvDes.text = "RAID待组建 请点击进入组建,空间才可用"
            } else if (info.raid_status == "building") {
                progressBar.progress = 0
                tvDes.text = "RAID正在组建中,请稍等..."
            } else if (info.raid_status == "error") {
                progressBar.progress = 0
                tvDes.text = "RAID组建出现错误"
            } else {
                // The bar shows used space: with floatTotal 1000 and floatAvailable 250, max is
                // 1000 and progress is 750. Both values are truncated by toInt, so fractions are
                // dropped.
                progressBar.max = info.floatTotal.toInt()
                progressBar.progress = (info.floatTotal - info.floatAvailable).toInt()
                tvDes.text = "空间存储" + info.total + "  剩余容量" + info.available
            }
            // is_online is compared to true, so a null value is treated as offline.
            if (info.is_online == true) {
                tvManager.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
            } else {
                tvManager.setTextColor(ColorUtils.getColor(R.color.color_999999))
            }
            // position is captured when the row is bound, so the callback reports that index even
            // if the item has since moved without a full rebind. The online flag is passed along
            // so the receiver can react to an offline device.
            tvManager.setOnClickListener { mItemClickListener?.onManagerClick(info, position, info.is_online == true) }
            tvName.setOnClickListener { mItemClickListener?.onRenameDeviceClick(info, position) }
            tvDelete.setOnClickListener { mItemClickListener?.onDeleteClick(info, position) }
        }
    }

    /**
     * 刷新UI
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val info = mData[position]
        if (holder != null) {
            val tvDes: TextView = holder.getView(R.id.tv_des)!!
            val tvName: TextView = holder.getView(R.id.tv_name)!!
            val tvManager: TextView = holder.getView(R.id.tv_manager)!!
            val progressBar: ProgressBar = holder.getView(R.id.progress)!!
            tvName.text = "${info.devicename}"
            if (info.raid_status == "pending" || TextUtils.isEmpty(info.raid_status)) {
                progressBar.max = 100
                progressBar.progress = 0
                if (info.raid_progress != null) {
                    progressBar.progress = info.raid_progress.toInt()
                }
                tvDes.text = "RAID待组建 请点击进入组建,空间才可用"
            } else if (info.raid_status == "building") {
                progressBar.progress = 0
                tvDes.text = "RAID正在组建中,请稍等..."
            } else if (info.raid_status == "error") {
                progressBar.progress = 0
                tvDes.text = "RAID组建出现错误"
            } else {
                progressBar.max = info.floatTotal.toInt()
                progressBar.progress = (info.floatTotal - info.floatAvailable).toInt()
                tvDes.text = "空间存储" + info.total + "  剩余容量" + info.available
            }
            if (info.is_online == true) {
                tvManager.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
            } else {
                tvManager.setTextColor(ColorUtils.getColor(R.color.color_999999))
            }
        }
    }
}
