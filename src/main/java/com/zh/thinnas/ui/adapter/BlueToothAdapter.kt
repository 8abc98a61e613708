/*
 * Lists Bluetooth devices by name, one row per device, for the user to pick. A row tap reports the
 * device and its position through the ItemClickListener interface. A device whose name is null or
 * empty shows "N/A".
 */
package com.zh.thinnas.ui.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class BlueToothAdapter(context: Context, data: List<BluetoothDevice>) :
    CommonAdapter<BluetoothDevice>(
        WeakReference(context),
        data,
        R.layout.item_bluetooth
    ) {
    /**
     * Optional; while it is unset, row taps are ignored.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * The count is taken straight from the backing list, so changes to that list only show after
     * the adapter is notified.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: BluetoothDevice, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val clContainer = holder.getView(R.id.cl_container) as ConstraintLayout
        // TextUtils.isEmpty is true for both null and "", so an unnamed device reads "N/A".
        tvName.text = if (TextUtils.isEmpty(data.name)) "N/A" else data.name
        clContainer.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(data, position)
            }
        }
    }

    /**
     * Receives the tapped device and the position captured when its row was bound.
     */
    interface ItemClickListener {
        fun onItemClick(data: BluetoothDevice, position: Int)
    }
}
