/*
 * Lists saved BookMarkBean entries in item_download_book rows with the name and a formatted time.
 * Row taps and delete-icon taps both go to one listener, together with the item and its bound
 * position. Neither tap does anything until setOnItemClickListener has been called.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DownloadBookAdapter(context: Context, data: MutableList<BookMarkBean>) :
    CommonAdapter<BookMarkBean>(
        WeakReference(context),
        data,
        R.layout.item_download_book
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: BookMarkBean, position: Int) {
        (holder.getView<TextView>(R.id.tv_name) as TextView).text = data.name
        val cl_container =
            holder.getViewGroup<ConstraintLayout>(R.id.cl_container) as ConstraintLayout
        val tv_des = holder.getView<TextView>(R.id.tv_des) as TextView
        var iv_delete = holder.getView<ImageView>(R.id.iv_delete) as ImageView
        // An updated_at of 0 is treated as never updated, so the row falls back to created_at; any
        // other value is shown instead of the creation time.
        tv_des.text = DateUtils.getTime(if (data.updated_at == 0L) data.created_at else data.updated_at)
        cl_container.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        // The delete tap only reports the item; this adapter neither removes it from mData nor
        // notifies any change, so that work is left to the listener.
        iv_delete.setOnClickListener {
            mItemClickListener?.onDeleteClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: BookMarkBean, position: Int)
        fun onDeleteClick(data: BookMarkBean, position: Int)
    }
}
