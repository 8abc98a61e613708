/*
 * Shows a bottom menu of operations, each with an icon and a name taken from a
 * BottomOperationEntity. A tap on an item passes that entity to the single registered callback. No
 * position is reported, so the caller tells actions apart by the entity itself.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import com.zh.thinnas.R
import com.zh.thinnas.ui.adapter.bean.BottomOperationEntity
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class BottomOperationAdapter(context: Context, data: List<BottomOperationEntity>) :
    CommonAdapter<BottomOperationEntity>(
        WeakReference(context),
        data,
        object : MultipleType<BottomOperationEntity> {
            override fun getLayoutId(item: BottomOperationEntity, position: Int): Int {
                return R.layout.item_operation
            }
        }
    ) {
    // Nullable, so taps before a listener is set are ignored.
    private var mItemClick: ((BottomOperationEntity) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (BottomOperationEntity) -> Unit) {
        this.mItemClick = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: BottomOperationEntity, position: Int) {
        holder.setImageResource(R.id.icon, data.resId)
            .setText(R.id.operation_name, data.name)
        // The entity is captured per bind, so each item reports its own operation.
        holder.setOnItemClickListener{
            mItemClick?.invoke(data)
        }
    }

}
