/*
 * Binds DeviceBean rows for the RAID device screen, showing storage text, a progress bar chosen by
 * raid_status, and either a manage or a rebind button depending on status. The base adapter
 * receives -1 as its layout id; rows are instead inflated by the overridden onCreateViewHolder.
 * Every click forwards the bound bean and position to the single registered ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DeviceManagerRaidAdapter(context: Context, data: List<DeviceBean>) :
    CommonAdapter<DeviceBean>(
        WeakReference(context),
        data,
        -1
    ) {

    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onReBindClick(data: DeviceBean, position: Int)
        fun onManagerClick(data: DeviceBean, position: Int)
        fun onSplitManagerClick(data: DeviceBean, position: Int)
        fun onRenameDeviceClick(data: DeviceBean, position: Int)
        fun onItemclick(data: DeviceBean, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Returns 0 when mData is null.
     */
    override fun getItemCount(): Int = mData?.size ?: 0

    override fun bindData(holder: ViewHolder, data: DeviceBean, position: Int) {
        // Written first as the default description; the error branch below overwrites it.
        holder.setText(R.id.tv_des, "空间存储" + data.total + "  剩余容量" + data.available + "  空间数量" + data.uidnum)
        val tvName: TextView = holder.getView(R.id.tv_name)!!
        val tvBind: TextView = holder.getView(R.id.tv_bind)!!
        val tvManager: TextView = holder.getView(R.id.tv_manager)!!
        val progressBar: ProgressBar = holder.getView(R.id.progress)!!
        val viewGroup: RelativeLayout = holder.getViewGroup(R.id.rl_container)!!
        tvName.text = data.devicename
        if (data.raid_status == "building") {
            progressBar.max = 100
            progressBar.progress = 0
            if (data.raid_progress != null) {
                // A null or empty raid_progress leaves the bar at 0 of 100; otherwise the string
                // is read as a percentage.
                progressBar.progress = if (!TextUtils.isEmpty(data.raid_progress)) data.raid_progress.toInt() else 0
            }
        } else if (data.raid_status == "error") {
            progressBar.progress = 0
            holder.setText(R.id.tv_des, "设备出现错误")
        } else {
            // Outside building and error, the bar shows available against total: total "500" and
            // available "120" give progress 120 of 500. An empty total falls back to a max of 100
            // and an empty available to 0.
            progressBar.max = if (!TextUtils.isEmpty(data.total)) data.total.toInt() else 100
            progressBar.progress = if (!TextUtils.isEmpty(data.available)) data.available.toInt() else 0
        }
        // Status "1" shows the manage button and hides rebind; any other value, including null,
        // shows rebind instead.
        if (data.status == "1") {
            tvBind.visibility = View.GONE
            tvManager.visibility = View.VISIBLE
        } else {
            tvBind.visibility = View.VISIBLE
            tvManager.visibility = View.GONE
        }
        tvBind.setOnClickListener {
            mItemClickListener?.onReBindClick(data, position)
        }
        tvManager.setOnClickListener {
            mItemClickListener?.onManagerClick(data, position)
        }
        tvName.setOnClickListener {
            mItemClickListener?.onRenameDeviceClick(data, position)
        }
        viewGroup.setOnClickListener {
            mItemClickListener?.onItemclick(data, position)
        }
    }

    /**
     * Ignores viewType and always inflates the RAID item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflaterView(R.layout.item_device_raid_manager, parent))

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View =
        mInflater?.inflate(mLayoutId, parent, false) ?: View(parent.context)
}
