/*
 * Shows UploadFile category entries as rows with a name and an icon, with each tap forwarded to a
 * lambda set through setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.UploadFile
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class FastCategoryListAdapter(context: Context, data: MutableList<UploadFile>) :
        CommonAdapter<UploadFile>(
                WeakReference(context),
                data,
                object : MultipleType<UploadFile> {

                    /**
                     * Returns the same layout for every item, so the list has one view type.
                     */
                    override fun getLayoutId(item: UploadFile, position: Int): Int {
                        return R.layout.item_upload_fast_category
                    }
                }) {

    /**
     * item事件
     */
    private var mItemClickListener: ((data: UploadFile, position: Int) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (data: UploadFile, position: Int) -> Unit) {
        mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: UploadFile, position: Int) {
        (holder.getViewGroup(R.id.ll_container) as LinearLayout).setOnClickListener {
            // Passes the data and position captured at this bind, and does nothing until a
            // listener is set.
            mItemClickListener?.invoke(data, position)
        }
        (holder.getView(R.id.tv_name) as TextView).text = data.fileName
        // A resId of 0 means no icon, and the ImageView keeps whatever image the layout or a
        // previous bind left.
        if (data.resId != 0)
            (holder.getView(R.id.iv) as ImageView).setImageResource(data.resId)
    }

}
