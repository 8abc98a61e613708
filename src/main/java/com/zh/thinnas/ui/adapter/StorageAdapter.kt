/*
 * Binds DiskBean items to disk rows showing capacity, vendor and a selection icon, and lets the
 * caller collect the chosen disk names with getSelect. The adapter does not change selection
 * itself. It only draws data.select and is_available, and forwards taps on the select area and the
 * more button to the ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.DiskBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class StorageAdapter (context: Context, mList: MutableList<DiskBean>) : CommonAdapter<DiskBean>(
    WeakReference(context),
    mList, R.layout.item_sotrage
) {

    private var mOnItemClick: ItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: ItemClickListener) {
        this.mOnItemClick = onItemClickListener
    }

    /**
     * Joins the device_name of every item that is both selected and available with commas, then
     * drops the trailing comma. For example, A (selected, available), B (selected, unavailable)
     * and C (selected, available) give "A,C". With no match it returns an empty string.
     */
    fun getSelect(): String {
        var result = StringBuilder()
        mData.forEach {
            if (it.select && it.is_available) {
                result.append(it.device_name)
                result.append(",")
            }
        }
        var string = result.toString()
        if (!TextUtils.isEmpty(string)) {
            string = string.substring(0, string.length - 1)
        }
        return string
    }

    override fun bindData(holder: ViewHolder, data: DiskBean, position: Int) {

        val tvCapacity = holder.getView(R.id.tv_capacity) as TextView
        // size is parsed with toFloatOrNull, so a non-numeric size reaches the formatter as null
        // instead of throwing.
        tvCapacity.text = FileSizeUtil.calculationSizeFormMb(data.size.toFloatOrNull())

        val ivSelect = holder.getView(R.id.iv_select) as ImageView
        val llSelect = holder.getView(R.id.ll_select) as LinearLayout

        val tvVendor = holder.getView(R.id.tv_vendor) as TextView
        tvVendor.text = data.vendor

        val llMore = holder.getViewGroup(R.id.ll_more) as LinearLayout
        llMore.setOnClickListener {
            mOnItemClick?.onMoreClick(data, position, it)
        }

        llSelect.setOnClickListener {
            // isEnabled is set from is_available in the binding below. A tap on an unavailable
            // disk therefore shows a toast instead of calling the listener, and the toast is
            // skipped if the weakly held context is gone.
            if (ivSelect.isEnabled) {
                mOnItemClick?.onSelectClick(data, position, ivSelect)
            } else {
                mContext.get()?.showToast("磁盘不可用")
            }

        }

        if (data.is_available) {
            ivSelect.isEnabled = true
            ivSelect.isSelected = data.select
            ivSelect.setImageResource(if (data.select) R.mipmap.icon_wire_selected else R.mipmap.icon_model_unselected)
        } else {
            ivSelect.isEnabled = false
            ivSelect.isSelected = false
            ivSelect.setImageResource(R.mipmap.icon_model_unselected)
        }

    }

    interface ItemClickListener {
        fun onMoreClick(data: DiskBean, position: Int, view: View)

        fun onSelectClick(data: DiskBean, position: Int, view: ImageView)
    }
}
