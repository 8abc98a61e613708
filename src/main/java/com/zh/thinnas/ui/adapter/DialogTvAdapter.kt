/*
 * Lists LelinkServiceInfo entries for the user to pick a target device, showing each entry's name
 * followed by its types, and forwards a tap on the row container to a registered lambda.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.zh.thinnas.R
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DialogTvAdapter(context: Context, data: List<LelinkServiceInfo>) :
    CommonAdapter<LelinkServiceInfo>(
        WeakReference(context),
        data,
        object :
            MultipleType<LelinkServiceInfo> {
            /**
             * Every item maps to the same layout regardless of item or position, so the
             * multiple-type constructor yields a single row type.
             */
            override fun getLayoutId(item: LelinkServiceInfo, position: Int): Int = R.layout.item_tv
        }
    ) {

    // Lambda-based listener; null until set, and taps before then are ignored.
    private var mItemClick: ((t: LelinkServiceInfo, position: Int) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (t: LelinkServiceInfo, position: Int) -> Unit) {
        mItemClick = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: LelinkServiceInfo, position: Int) {
        val tvName: TextView = holder.getView(R.id.tv_name)!!
        val container: LinearLayout = holder.getViewGroup(R.id.container)!!
        // The name and types are joined with one space; a null name is rendered as the text
        // "null".
        tvName.text = data.name + " " + data.types
        container.setOnClickListener { mItemClick?.invoke(data, position) }
    }
}
