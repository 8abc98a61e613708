/*
 * Lists Wi-Fi scan results from Android's ScanResult, showing only each network's SSID. Taps on a
 * row's container go to an ItemClickListener together with the result and its position.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.net.wifi.ScanResult
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 * 无线网络列表adapter
 */
class ChoiceWirelessAdapter(mWeakReference: Context, data: List<ScanResult>) :
    CommonAdapter<ScanResult>(WeakReference(mWeakReference), data, R.layout.item_wireless) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Returns zero when mData is null, so the list shows no rows instead of failing.
     */
    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    interface ItemClickListener {
        fun onItemClick(data: ScanResult, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: ScanResult, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val clContainer = holder.getView<ConstraintLayout>(R.id.cl_container)
        tvName.text = data.SSID

        // The position is captured at bind time, so it refers to the item's index when this row
        // was last bound.
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

}
