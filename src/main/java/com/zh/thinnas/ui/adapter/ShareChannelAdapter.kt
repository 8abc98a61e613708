/*
 * Binds ShareChannelEntity items to a layout chosen by the caller, filling an icon and a channel
 * name through the ViewHolder helpers.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.ui.adapter.bean.ShareChannelEntity
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class ShareChannelAdapter(
    context: Context,
    data: MutableList<ShareChannelEntity>,
    layoutId: Int,
) : CommonAdapter<ShareChannelEntity>(WeakReference(context), data, layoutId) {

    /**
     * The callback takes no arguments, so every row runs the same action and the listener cannot
     * tell which channel was tapped.
     */
    private var mItemClickListener: (() -> Unit)? = null

    fun setItemClickListener(itemClickListener: () -> Unit) {
        mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: ShareChannelEntity, position: Int) {

        holder.setImageResource(R.id.iv_icon,data.resId)
        holder.setText(R.id.tv_share_to_name,data.name)

        (holder.getViewGroup(R.id.cl_container) as ConstraintLayout).setOnClickListener{
            mItemClickListener?.invoke()
        }
    }
}
