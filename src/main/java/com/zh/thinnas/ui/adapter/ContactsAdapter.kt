/*
 * Lists ContactsBean entries by name. A tap on a row's status label calls onInviteClick with that
 * contact and its position. getItemCount returns zero when the base list is null, and no click is
 * delivered until a listener is set.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.ContactsBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class ContactsAdapter(context: Context, data: List<ContactsBean>) :
    CommonAdapter<ContactsBean>(
        WeakReference(context),
        data,
        R.layout.item_contacts
    ) {
    private var mItemClickListener: ItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: ContactsBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvStatus = holder.getView(R.id.tv_status) as TextView
        tvName.text = data.name
        // The position is captured at bind time, so it matches the adapter index only until the
        // list changes without a rebind.
        tvStatus.setOnClickListener {
            mItemClickListener?.onInviteClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onInviteClick(data: ContactsBean, position: Int)
    }


}
