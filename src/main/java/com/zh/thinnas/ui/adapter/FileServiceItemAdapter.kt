/*
 * Shows file entries in item_file_service_item rows, each with a name and an icon that Glide loads
 * from the item's res. Taps on a row's container go to the lambda passed to
 * setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

class FileServiceItemAdapter(context: Context, data: MutableList<FileBean>) : CommonAdapter<FileBean>(
    context, data,
    object : MultipleType<FileBean> {
        /**
         * Every item gets the same layout, whatever its position.
         */
        override fun getLayoutId(item: FileBean, position: Int): Int {
            return R.layout.item_file_service_item
        }
    }
) {
    private var mItemClick: ((FileBean, Int) -> Unit)? = null
    fun setOnItemClickListener(itemClickListener: (FileBean, Int) -> Unit) {
        this.mItemClick = itemClickListener
    }
    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        holder.getView<TextView>(R.id.file_name).text = data.fileName
        val file_img: ImageView = holder.getView(R.id.file_img)
        // res must be non-null for every item, since a null value throws here during binding.
        GlideApp.with(mContext.get()).load(data.res!!).transition(DrawableTransitionOptions().crossFade()).into(file_img)

        val container = holder.getViewGroup<LinearLayout>(R.id.container)
        container.setOnClickListener {
            // Does nothing until a lambda has been set, and it receives the item and its bind-time
            // position.
            mItemClick?.invoke(data,position)
        }


    }
}
