/*
 * Binds each TransferItemData to a row showing its file name and, when resId is nonzero, its icon.
 * Tapping the row's ll_container sends the item's filePath and position to the listener set
 * through setOnItemClickListener. Until one is set, taps do nothing.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class UploadFastCategoryAdapter(context: Context, data: MutableList<TransferItemData>) : CommonAdapter<TransferItemData>(WeakReference<Context>(context), data, R.layout.item_upload_fast_category) {

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    private var mItemClickListener: ItemClickListener? = null

    override fun getItemCount(): Int {
        // Reports zero rows when the inherited mData is null, so the list shows empty instead of
        // failing.
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        holder.run {
            getView<View>(R.id.tv_name)?.let {
                (it as TextView).text = data.fileName
            }

            // A resId of 0 means no icon, so the ImageView keeps whatever image it last showed.
            if (data.resId != 0) getView<View>(R.id.iv)?.let {
                (it as ImageView).setImageResource(data.resId)
            }

            (getViewGroup(R.id.ll_container) as LinearLayout?)?.let {
                // The listener is read on each tap, so one set after binding still gets clicks.
                it.setOnClickListener {
                    mItemClickListener?.let {
                        it.onFastClick(data.filePath, position)
                    }
                }
            }
        }

    }


    interface ItemClickListener {
        fun onFastClick(path: String, position: Int)   // 快速选择上传
    }
}
