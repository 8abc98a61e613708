/*
 * Binds a list of strings to tag-like items, each showing the text with a delete icon. Taps go to
 * an optional ItemClickListener: the title reports onItemClick and the delete icon reports
 * onClearClick, both with the item string and its bound position. With no listener set, taps do
 * nothing.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import com.zh.thinnas.R
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class FileSearchAdapterTop(context: Context, data: List<String>) : CommonAdapter<String>(WeakReference(context), data, R.layout.item_flow_text) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: String, position: Int) {
        val title = holder.getView(R.id.tv_title) as TextView
        val delete = holder.getView(R.id.iv_delete) as ImageView
        var linearLayout = holder.getView(R.id.fl_container) as LinearLayout
        var layoutParams = linearLayout.layoutParams
        // Only an item laid out by FlexboxLayoutManager carries flexbox params; a grow of 1 lets
        // the items in a row share the leftover width, and any other layout manager leaves the
        // params untouched.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.setFlexGrow(1.0f);
        }
        delete.setOnClickListener {
            mItemClickListener?.onClearClick(data, position)
        }
        title.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        title.text = data
    }

    interface ItemClickListener {
        fun onItemClick(data: String, position: Int)
        fun onClearClick(data: String, position: Int)
    }
}
