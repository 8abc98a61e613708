/*
 * Binds a list of ParttionInfo items to item_disk rows, showing each item's dev value and passing
 * row taps to an optional listener. Taps do nothing until setOnItemClickListener has been called.
 */
package com.zh.thinnas.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.model.ParttionInfo
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DiskPartitionAdapter(context: Context, data: MutableList<ParttionInfo>) :
    CommonAdapter<ParttionInfo>(
        WeakReference(context),
        data,
        R.layout.item_disk
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        // Reports zero when the backing list is null, otherwise its size.
        return mData?.let { mData.size } ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(holder: ViewHolder, data: ParttionInfo, position: Int) {
        var cl_container = holder.getView<ConstraintLayout>(R.id.cl_container)
        var tv_des = holder.getView<TextView>(R.id.tv_des)
        tv_des.text = data.dev
        cl_container.setOnClickListener {
            // The position is the one captured when this row was last bound, not looked up again
            // at tap time.
            mItemClickListener?.onSelectClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onSelectClick(data: ParttionInfo, position: Int)
    }
}
