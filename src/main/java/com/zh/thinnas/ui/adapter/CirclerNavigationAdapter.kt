/*
 * Shows Navigation entries as rows labelled with their circleName. Taps on a row's LinearLayout
 * container go to a registered ItemClickListener with the entry and its position.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.zh.thinnas.R
import com.zh.thinnas.mvp.model.bean.Navigation
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 *
 * 导航
 **/
class CirclerNavigationAdapter(context: Context, data: List<Navigation>) : CommonAdapter<Navigation>(WeakReference(context), data, R.layout.popwindow_circle_type_item) {

    private var mItemClickListener: ItemClickListener? = null

    /**
     * Only one listener is kept; a later call replaces the earlier one, and clicks before any call
     * do nothing.
     */
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    //adapter接口回调
    interface ItemClickListener {
        fun onItemClick(data: Navigation, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: Navigation, position: Int) {

        val llContainer = holder.getViewGroup<LinearLayout>(R.id.ll_container)
        holder.getView<TextView>(R.id.tv_name).text = data.circleName
        // Setting the listener on every bind keeps it pointing at the current data and position of
        // a recycled row.
        llContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data,position)
        }

    }
}
