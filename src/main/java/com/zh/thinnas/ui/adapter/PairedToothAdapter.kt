/*
 * Lists BluetoothDevice entries in item_paired_bluetooth rows that show the device name. A tap on
 * the row container and a tap on the separate remove area go to two different listener methods.
 */
package com.zh.thinnas.ui.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class PairedToothAdapter(context: Context, data: MutableList<BluetoothDevice>) : CommonAdapter<BluetoothDevice>(WeakReference(context), data, R.layout.item_paired_bluetooth){
    /**
     * Stays null until setOnItemClickListener is called; clicks before that are ignored.
     */
    private var mItemClickListener:ItemClickListener?=null
    interface ItemClickListener{
        fun onItemClick(data: BluetoothDevice,position:Int)
        fun onRemoveClick(data: BluetoothDevice,position:Int)
    }
    fun setOnItemClickListener(itemClickListener:ItemClickListener){
        mItemClickListener=itemClickListener
    }
    override fun getItemCount(): Int {
        // The count is read straight from mData, so it changes with the list that was passed in.
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: BluetoothDevice, position: Int) {
        val tvName=holder.getView(R.id.tv_name) as TextView
        val clContainer=holder.getView(R.id.cl_container)as ConstraintLayout
        val llRemove=holder.getView(R.id.ll_remove)as FrameLayout
        // TextUtils.isEmpty is true for both null and empty names, and either case shows "N/A".
        tvName.text=(if (TextUtils.isEmpty(data.name)) "N/A" else data.name).toString()
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data,position)
        }
        // The remove area has its own listener, so the two callbacks fire independently and each
        // receives the position captured at bind time.
        llRemove.setOnClickListener {
            mItemClickListener?.onRemoveClick(data,position)
        }
    }
}
