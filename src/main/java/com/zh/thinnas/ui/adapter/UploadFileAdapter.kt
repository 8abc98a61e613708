/*
 * Binds TransferItemData entries to rows that list files and folders. Files get a select toggle, a
 * type-based icon and a size-and-time line. Folders hide the toggle and show a child count, except
 * the entry named 返回上一级, which gets a back icon and no description. Toggle taps store the new
 * state in isSelect and report it through onSelected; row taps go to onItemClick.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class UploadFileAdapter(context: Context, data: MutableList<TransferItemData>) : CommonAdapter<TransferItemData>(WeakReference<Context>(context), data, R.layout.item_upload_file) {

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    private var mItemClickListener: ItemClickListener? = null

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {

        // If a view under one of these ids has a different type, the cast throws when the row is
        // bound.
        val clContainer = holder.getView(R.id.cl_container) as ConstraintLayout
        val tvManager = holder.getView(R.id.tv_manager) as ImageView
        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        val tvDes = holder.getView(R.id.tv_des) as TextView

        val fileName = data.run {
            this.fileName
        }

        holder.setText(R.id.tv_name, fileName)
        // Resetting the toggle from isSelect on every bind stops a reused row from keeping an
        // earlier item's selection.
        tvManager.isSelected = data.isSelect

        if (!data.isDir) {  // file
            tvManager.visibility = View.VISIBLE
            SuffixUtils.surffixPicure(mContext.get(), data, ivHeader)

            tvDes.visibility = View.VISIBLE
            tvDes.text = "${FileSizeUtil.calculationSize(data.fileSize)}  ${DateUtils.getTime(data.time)}"
        } else {
            tvManager.visibility = View.GONE
            // Matched by exact name, so a real folder with this name is also drawn as the back
            // entry.
            if ("返回上一级" == data.fileName) {
                tvDes.text = ""
                tvDes.visibility = View.GONE
                ivHeader.setImageResource(R.mipmap.icon_upback)
            } else {
                tvDes.visibility = View.VISIBLE
                ivHeader.setImageResource(R.mipmap.icon_category) // folder
                tvDes.text = "${data.countChild}个子项"
            }
        }
        tvManager.setOnClickListener {
            // The flipped view state is copied into data before the callback, so the listener sees
            // the updated isSelect.
            it.isSelected = !it.isSelected
            data.isSelect = it.isSelected
            mItemClickListener?.onSelected(data, position, it.isSelected)
        }
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: TransferItemData, position: Int)
        fun onSelected(data: TransferItemData, position: Int, select: Boolean)
    }
}
