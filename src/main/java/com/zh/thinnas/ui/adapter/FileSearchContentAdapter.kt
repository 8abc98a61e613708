/*
 * Binds file search results to rows that show a name, a type icon, an update time and a
 * description line. bindData splits directories from plain files. A directory shows its sub-item
 * count and passes directory flags to LoadPathUtils.checkTag, while a file shows its formatted
 * size and passes file flags. Tapping the row container sends the FileBean and its position to the
 * optional ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class FileSearchContentAdapter(context: Context, data: List<FileBean>) : CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_file_list_search) {
    private var mItemClickListener: ItemClickListener? = null

    private val mImageSize = ScreenUtil.dp2px(52)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        var fileName = data.fileName
        holder.setText(R.id.tv_name, fileName)
        var header = holder.getView(R.id.iv_header) as ImageView
        // mContext is a weak reference, so get() hands SuffixUtils the context or null; the same
        // header view is passed to LoadPathUtils.checkTag again below for this item.
        SuffixUtils.surffixPicure(mContext.get(), data, header)
        holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime))
        (holder.getView(R.id.cl_container) as ConstraintLayout).setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        // A directory with 3 children shows "3个子项" and calls checkTag with true and loadType 1; a
        // file calls it with false and loadType 0.
        if (CheckFileType.checkIsDir(data)) {
            holder.setText(R.id.tv_des, data.subdirCount.toString() + "个子项")
            LoadPathUtils.checkTag(mContext, mBasePresenter, data, header,true, loadType = 1)
        } else {
            // fileSize is widened to Long before FileSizeUtil formats it into a readable size.
            holder.setText(R.id.tv_des, FileSizeUtil.calculationSize(data.fileSize.toLong()))
            LoadPathUtils.checkTag(mContext, mBasePresenter, data, header,false, loadType = 0)
        }
    }


    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
    }
}
