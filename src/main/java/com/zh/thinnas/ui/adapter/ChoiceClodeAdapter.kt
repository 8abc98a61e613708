/*
 * Renders FileBean rows in the item_choice_list layout for picking files, showing the name, the
 * time, a selection toggle and a header image set by LoadPathUtils.checkTag. Row taps and toggle
 * taps go to the ItemClickListener set through setOnItemClickListener, and are ignored while none
 * is set.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class ChoiceClodeAdapter(context: Context, data: MutableList<FileBean>) :
    CommonAdapter<FileBean>(
        WeakReference(context),
        data,
        R.layout.item_choice_list
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val tv_manager = holder.getView(R.id.tv_manager) as ImageView
        tv_manager.isSelected = data.select
        holder.setText(R.id.tv_name, data.fileName)
        holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime))
        val  iv_header = holder.getView(R.id.iv_header) as ImageView
        val cl_container = holder.getView(R.id.cl_container) as ConstraintLayout
        cl_container.setOnClickListener {
                mItemClickListener?.onItemClick(data, position)
        }
        tv_manager.setOnClickListener {
            // The listener gets the negated current state as the requested new state, plus the
            // toggle view. The view itself is not changed here, so applying the change is up to
            // the listener.
            mItemClickListener?.onSelected(data, position, !it.isSelected, it)
        }
        // Directories hide the toggle, so only files can be selected; tapping a directory row
        // still reaches onItemClick.
        if (CheckFileType.checkIsDir(data)){
            tv_manager.visibility = View.GONE
            LoadPathUtils.checkTag(mContext, mBasePresenter, data, iv_header, isDir = true)
        }else{
            tv_manager.visibility = View.VISIBLE
            LoadPathUtils.checkTag(mContext, mBasePresenter, data, iv_header, isDir = false)
        }
    }

    interface ItemClickListener {
        fun onSelected(data: FileBean, position: Int, select: Boolean,view: View)
        fun onItemClick(data: FileBean, position: Int)
    }
}
