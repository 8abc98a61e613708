/*
 * Shows a list of DeviceSpaceBean names for the user to choose from and reports the tapped entry
 * through the registered listener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DevicesChoiceAdapter(context: Context, data: List<DeviceSpaceBean>) :
    CommonAdapter<DeviceSpaceBean>(WeakReference(context), data, R.layout.popwindow_circle_type_item) {

    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(data: DeviceSpaceBean, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: DeviceSpaceBean, position: Int) {
        val viewGroup: LinearLayout = holder.getViewGroup(R.id.ll_container)!!
        val tvName: TextView = holder.getView(R.id.tv_name)!!
        // An empty name is replaced by the placeholder both on screen and in the bean, so the
        // listener, and anything else holding that list entry, later sees the placeholder rather
        // than an empty name.
        if (TextUtils.isEmpty(data.name)) {
            tvName.text = "空间名称"
            data.name = "空间名称"
        } else {
            tvName.text = data.name
        }
        // The whole row container is the click target; nothing is reported before
        // setOnItemClickListener is called.
        viewGroup.setOnClickListener { mItemClickListener?.onItemClick(data, position) }
    }
}
