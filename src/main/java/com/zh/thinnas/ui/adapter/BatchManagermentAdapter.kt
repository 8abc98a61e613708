/*
 * Shows a list of FileBean rows with a checkbox-style icon for batch operations. Every row uses
 * the same layout. A directory gets an empty description, and a file gets its size and update
 * time; in both cases LoadPathUtils.checkTag fills the header image. Tapping the manager icon
 * flips the selection on the view and on the bean together, so allSelected can later read the
 * choices back from mData. Tapping the row body goes to a separate callback.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class BatchManagermentAdapter(context: Context, data: List<FileBean>) :
    CommonAdapter<FileBean>(
        WeakReference(context),
        data,
        object : MultipleType<FileBean> {
            override fun getLayoutId(item: FileBean, position: Int): Int {
                return R.layout.item_branch_manager
            }
        }
    ) {
    // Row-body callback; while it is null, taps on the container do nothing.
    private var mItemClick: ((FileBean, Int) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (FileBean, Int) -> Unit) {
        this.mItemClick = itemClickListener
    }

    private var mItemSelectClick: ((FileBean, Int) -> Unit)? = null

    fun setOnItemSelectClickListener(itemSelectClickListener: (FileBean, Int) -> Unit) {
        this.mItemSelectClick = itemSelectClickListener
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val clContainer = holder.getView(R.id.cl_container) as ConstraintLayout
        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        val tvDes = holder.getView(R.id.tv_des) as TextView
        val ivManager = holder.getView(R.id.iv_manager) as ImageView
        holder.setText(R.id.tv_name,data.fileName)
        // Restores the icon from the bean, because a reused holder would otherwise keep the state
        // of the row bound before it.
        ivManager.isSelected = data.isSelect
        ivManager.setOnClickListener {
            // The view is toggled first and its new state is copied into the bean, so the bean
            // holds the choice that allSelected and later rebinds read.
            it.isSelected = !it.isSelected
            data.isSelect = it.isSelected
            // The position passed is the one captured when this row was bound.
            mItemSelectClick?.invoke(data, position)
        }
        if (CheckFileType.checkIsDir(data)) {
            tvDes.text = ""
            LoadPathUtils.checkTag(mContext, mBasePresenter, data, ivHeader, true)
        } else {
            // fileSize is widened to Long before formatting, and two spaces separate the size from
            // the time text.
            tvDes.text = FileSizeUtil.calculationSize(data.fileSize.toLong()) + "  " + DateUtils.getTime(data.updateTime)
            LoadPathUtils.checkTag(mContext, mBasePresenter, data, ivHeader, false)
        }

        clContainer.setOnClickListener {
           mItemClick?.invoke(data, position)
        }
    }

    // Returns the selected beans in list order, an empty list when none are selected, and null
    // only when mData is null.
    fun allSelected(): List<FileBean>? {
        return mData?.filter { it.isSelect }

    }
}
