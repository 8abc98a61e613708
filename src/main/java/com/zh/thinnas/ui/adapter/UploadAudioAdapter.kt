/*
 * Binds audio records to selectable rows that show name, size and time. Each row has a toggle
 * whose state is stored on the record's select field, so it survives row recycling and can be
 * gathered by allSelected. Toggle and row taps are forwarded to the listener set through
 * setOnItemClickListener, if one is set.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

/**
 * 音频上传适配器
 */
class UploadAudioAdapter(context: Context, data: MutableList<TransferItemData>) : CommonAdapter<TransferItemData>(
    WeakReference(context),
    data, R.layout.item_upload_audio
) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * 刷新所有的数据
     */
    fun notifyAllItem() {
        // Skipped on an empty list, so nothing is notified.
        if (mData.size > 0) {
            notifyItemRangeChanged(0, mData.size)
        }
    }

    /**
     * Collects records whose select is true, in list order; returns an empty list when none are
     * selected.
     */
    fun allSelected(): List<TransferItemData> {
        val selecteds = mutableListOf<TransferItemData>()
        mData?.forEach {
            if (it.select) {
                selecteds.add(it)
            }
        }
        return selecteds
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        val cl_container: ConstraintLayout = holder.getView(R.id.cl_container)
        val tv_manager: ImageView = holder.getView(R.id.tv_manager)
        val iv_header: ImageView = holder.getView(R.id.iv_header)
        val tv_des: TextView = holder.getView(R.id.tv_des)
        holder.setText(R.id.tv_name, data.fileName)
        // Restores the toggle from the record, since a recycled view may carry the previous row's
        // state.
        tv_manager.isSelected = data.select
        tv_manager.visibility = View.VISIBLE
        tv_des.text = "${FileSizeUtil.calculationSize(data.fileSize)}  ${DateUtils.getTime(data.time)}"
        tv_manager.setOnClickListener {
            // Flips the view first and copies the result into the record, so later binds and
            // allSelected agree with the view before the listener is told.
            it.isSelected = !it.isSelected
            data.select = it.isSelected
            if (mItemClickListener != null) {
                mItemClickListener!!.onSelected(data, position, it.isSelected)
            }
        }
        cl_container.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(data, position)
            }
        }
    }

    /**
     * onSelected receives the new state after the record has been updated; both callbacks receive
     * the position captured at bind time.
     */
    interface ItemClickListener {
        fun onItemClick(data: TransferItemData, position: Int)

        fun onSelected(data: TransferItemData, position: Int, select: Boolean)
    }
}
