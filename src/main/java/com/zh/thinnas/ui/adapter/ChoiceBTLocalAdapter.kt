/*
 * Shows local TransferItemData entries as rows in the item_upload_file layout and lets torrent
 * entries be toggled as selected. bindData fills in the name, the icon and a description line that
 * depends on whether the entry is a file, a directory or the back entry. It routes selection
 * toggles and row taps to the ItemClickListener set through setOnItemClickListener.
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
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class ChoiceBTLocalAdapter(context: Context, data: MutableList<TransferItemData>) :
    CommonAdapter<TransferItemData>(
        WeakReference(context),
        data,
        R.layout.item_upload_file
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        val cl_container = holder.getView(R.id.cl_container) as ConstraintLayout
        val tv_manager = holder.getView(R.id.tv_manager) as ImageView
        val iv_header = holder.getView(R.id.iv_header) as ImageView
        val tv_des = holder.getView(R.id.tv_des) as TextView
        holder.setText(R.id.tv_name, data.fileName)
        // Selection state is read from the bean on every bind, so a reused row shows its own
        // entry's state.
        tv_manager.isSelected = data.isSelect
        // Only torrent entries show the selector.
        if (data.isTorrent) {
            tv_manager.visibility = View.VISIBLE
        } else {
            tv_manager.visibility = View.GONE
        }
        if (!data.isDir) {
            SuffixUtils.surffixPicure(mContext.get(), data, iv_header)
            tv_des.visibility = View.VISIBLE
            // Files show their size, two spaces, then the time.
            tv_des.text =
                FileSizeUtil.calculationSize(data.fileSize) + "  " + DateUtils.getTime(data.time)
        } else {
            // An entry whose name equals this literal is drawn with the up-back icon and no
            // description line.
            if (data.fileName == "返回上一级") {
                tv_des.text = ""
                tv_des.visibility = View.GONE
                iv_header.setImageResource(R.mipmap.icon_upback)
            } else {
                tv_des.visibility = View.VISIBLE
                iv_header.setImageResource(R.mipmap.icon_category)
                tv_des.text = data.countChild.toString() + "个子项"
            }
        }
        tv_manager.setOnClickListener {
            // The view and the bean are both flipped before the callback, so the listener sees the
            // new state in either place.
            it.isSelected = !it.isSelected
            data.isSelect = it.isSelected
            mItemClickListener?.onSelected(data, position, it.isSelected)
        }
        cl_container.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onSelected(data: TransferItemData, position: Int, select: Boolean)
        fun onItemClick(data: TransferItemData, position: Int)
    }
}
