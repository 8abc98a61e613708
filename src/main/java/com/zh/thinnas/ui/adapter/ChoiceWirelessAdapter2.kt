/*
 * Lists DeviceWifi entries by their SSID alone. It forwards taps on a row's container, with the
 * entry and its bound position, to the single registered ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.mvp.model.bean.DeviceWifi
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 * 无线网络列表adapter
 */
class ChoiceWirelessAdapter2(mWeakReference: Context, data: List<DeviceWifi>) :
    CommonAdapter<DeviceWifi>(WeakReference(mWeakReference), data, R.layout.item_wireless) {

    private var mItemClickListener: ItemClickListener? = null

    /**
     * Only one listener is held; calling this again replaces the previous one.
     */
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        // A null mData yields zero rows rather than an exception.
        return mData?.size ?: 0
    }

    interface ItemClickListener {
        fun onItemClick(data: DeviceWifi, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: DeviceWifi, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val clContainer = holder.getView<ConstraintLayout>(R.id.cl_container)
        tvName.text = data.SSID

        // The lambda captures this bind's data and position, and a later rebind of the holder
        // replaces the listener with fresh values.
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

}
