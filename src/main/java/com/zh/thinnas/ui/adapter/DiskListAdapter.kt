/*
 * Lists DeviceDisk entries by their character field and reports a tap on a row to the registered
 * listener along with its position.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DiskListAdapter(context: Context, data: List<DeviceDisk>) :
    CommonAdapter<DeviceDisk>(WeakReference(context), data, R.layout.item_disk) {

    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onSelectClick(data: DeviceDisk, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Returns 0 when mData is null.
     */
    override fun getItemCount(): Int = mData?.size ?: 0

    override fun bindData(holder: ViewHolder, data: DeviceDisk, position: Int) {
        val constraintLayout: ConstraintLayout = holder.getView(R.id.cl_container)!!
        val tvDes: TextView = holder.getView(R.id.tv_des)!!
        tvDes.text = data.character
        // The listener is read at click time, so it can be registered after rows are bound; the
        // position is the one captured at bind time.
        constraintLayout.setOnClickListener {
            mItemClickListener?.onSelectClick(data, position)
        }
    }
}
