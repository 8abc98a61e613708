/*
 * Binds MobBean items to a single share-row layout, showing each name and icon and forwarding row
 * taps to the lambda set through setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zh.thinnas.R
import com.zh.thinnas.model.MobBean
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class ShareAdapter(context: Context, data: MutableList<MobBean>) :
    CommonAdapter<MobBean>(WeakReference(context), data, object : MultipleType<MobBean> {
        override fun getLayoutId(item: MobBean, position: Int): Int {
            return R.layout.item_share
        }
    }) {

    private var mItemClick: ((data: MobBean, position: Int) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (data: MobBean, position: Int) -> Unit) {
        mItemClick = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: MobBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        tvName.text = data.name
        (holder.getViewGroup(R.id.container) as LinearLayout).setOnClickListener {
            // Nothing happens on a tap until a lambda has been set.
            mItemClick?.invoke(data, position)
        }
        val ivIcon = holder.getView(R.id.iv_icon) as ImageView
        // The icon is set as the view's background, not its image source, so it is stretched to
        // the view's bounds instead of following the ImageView scale type.
        ivIcon.setBackgroundResource(data.icon)
    }
}
