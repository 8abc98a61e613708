/*
 * Binds each DeviceRaidBean to an item_raid_nochangedevice row, with "磁盘阵列_" plus the type as the
 * title and the name below it. The icon depends on the type, and a tap on the row goes to the
 * ItemClickListener set through setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter.nochangedevice

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

/**
 * raid列表
 */
class RaidListNoChangeDeviceAdapter(context: Context, data: MutableList<DeviceRaidBean>) : CommonAdapter<DeviceRaidBean>(
    WeakReference<Context>(context), data, R.layout.item_raid_nochangedevice
) {
    
    
    private var mItemClickListener: ItemClickListener? = null


    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        mItemClickListener = itemClickListener

    }

    /**
     * Unlike the device adapter, nothing here is wrapped in runCatching, so a view missing from
     * the layout throws at bind time.
     */
    override fun bindData(holder: ViewHolder, data: DeviceRaidBean, position: Int) {
        val clContainer = holder.getView<ConstraintLayout>(R.id.cl_container)
        val ivHeader = holder.getView<ImageView>(R.id.iv_header)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvDes = holder.getView<TextView>(R.id.tv_des)
        tvTitle!!.text = "磁盘阵列_" + data.type
        tvDes!!.text = data.name
        // Only the exact string "linear" gets the single-disk icon. Any other type, including
        // null, gets the array icon.
        if (data.type == "linear") {
            ivHeader!!.setImageResource(R.mipmap.icon_disk)
        } else {
            ivHeader!!.setImageResource(R.mipmap.icon_disk_array)
        }
        // The click reports the bean and position from this bind. With no listener set, the tap is
        // ignored.
        clContainer!!.setOnClickListener { mItemClickListener?.onSelectClick(data, position) }
    }

    interface ItemClickListener {
        fun onSelectClick(data: DeviceRaidBean?, position: Int)
    }
}
