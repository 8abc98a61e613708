/*
 * Displays BookMarkBean entries in item_download_discover rows with the name and a collection_num
 * count. Row taps and taps on the more icon go to one optional listener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DownloadDiscoverAdapter(context: Context, data: MutableList<BookMarkBean>) :
    CommonAdapter<BookMarkBean>(
        WeakReference(context),
        data,
        R.layout.item_download_discover
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * Click handlers are attached again on every bind, so recycled rows always report the item
     * they currently show.
     */
    override fun bindData(holder: ViewHolder, data: BookMarkBean, position: Int) {
        (holder.getView<TextView>(R.id.tv_name) as TextView).text = data.name
        val cl_container =
            holder.getViewGroup<ConstraintLayout>(R.id.cl_container) as ConstraintLayout
        val tv_des = holder.getView<TextView>(R.id.tv_des) as TextView
        var iv_more = holder.getView<ImageView>(R.id.iv_more) as ImageView
        // collection_num is shown as it is after a fixed label, with no number formatting.
        tv_des.text = "收藏 ${data.collection_num}"
        cl_container.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        iv_more.setOnClickListener {
            // The tapped icon view is passed along with the item, so the listener receives the
            // exact on-screen view that was pressed.
            mItemClickListener?.onMoreClick(data, position, it)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: BookMarkBean, position: Int)
        fun onMoreClick(data: BookMarkBean, position: Int, view: View)
    }
}
