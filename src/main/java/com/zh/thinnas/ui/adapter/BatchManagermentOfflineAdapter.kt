/*
 * Shows offline transfer records as a selectable batch list, using the same row layout as the
 * online file list. A non-directory row gets a suffix-based icon from SuffixUtils plus its size
 * and time. A directory row gets a fixed category icon and no description. The manager icon keeps
 * each record's isSelect in step with the view, which allSelected filters on. A tap on the row
 * body is reported through its own callback.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class BatchManagermentOfflineAdapter(context: Context, data: List<TransferItemData>) :
    CommonAdapter<TransferItemData>(
        WeakReference(context),
        data,
        object : MultipleType<TransferItemData> {
            override fun getLayoutId(item: TransferItemData, position: Int): Int {
                return R.layout.item_branch_manager
            }
        }
    ) {
    // Row-body callback; a null value makes container taps a no-op.
    private var mItemClick: ((TransferItemData, Int) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (TransferItemData, Int) -> Unit) {
        this.mItemClick = itemClickListener
    }

    private var mItemSelectClick: ((TransferItemData, Int) -> Unit)? = null

    fun setOnItemSelectClickListener(itemSelectClickListener: (TransferItemData, Int) -> Unit) {
        this.mItemSelectClick = itemSelectClickListener
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        val clContainer = holder.getView(R.id.cl_container) as ConstraintLayout
        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        val tvDes = holder.getView(R.id.tv_des) as TextView
        val ivManager = holder.getView(R.id.iv_manager) as ImageView
        holder.setText(R.id.tv_name,data.fileName)
        // Set from the bean on every bind, so a recycled row never shows another record's
        // selection.
        ivManager.isSelected = data.isSelect
        ivManager.setOnClickListener {
            it.isSelected = !it.isSelected
            // The record, not the view, is what allSelected reads, so the toggled state is written
            // back here.
            data.isSelect = it.isSelected
            mItemSelectClick?.invoke(data, position)
        }
        if (!data.isDir) {
            // mContext is a weak reference, so get() may yield null once the context has been
            // collected.
            SuffixUtils.surffixPicure(mContext.get(), data, ivHeader)
            // Unlike the online adapter, fileSize is passed without conversion, and the time comes
            // from the record's time field.
            tvDes.text = FileSizeUtil.calculationSize(data.fileSize) + "  " + DateUtils.getTime(data.time)
        } else {
            // Directories get a fixed icon rather than a suffix lookup, and their description is
            // cleared so a reused row keeps no stale size text.
            ivHeader.setImageResource(R.mipmap.icon_category)
            tvDes.text = ""
        }

        clContainer.setOnClickListener {
           mItemClick?.invoke(data, position)
        }
    }

    // Keeps list order; an empty list means nothing is selected, and null appears only when mData
    // is null.
    fun allSelected(): List<TransferItemData>? {
        return mData?.filter { it.isSelect }

    }
}
