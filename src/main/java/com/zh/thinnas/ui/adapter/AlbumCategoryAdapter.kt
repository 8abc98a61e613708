/*
 * Shows FileBean entries in a RecyclerView using two row layouts: entries of type 1 get the
 * category layout, and all others get the vertical album layout. bindData fills each row's name,
 * time and icon. It sends taps, long presses and the more/delete controls to one
 * ItemClickListener, which is set through setOnItemClickListener. Icons load through
 * LoadPathUtils.checkTag, with the directory flag and loadType chosen by CheckFileType.checkIsDir.
 * onCreateViewHolder must agree with getItemViewType, because any other view type throws.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 * 普通分类
 */
class AlbumCategoryAdapter(context: Context, data: List<FileBean>) : CommonAdapter<FileBean>(WeakReference(context), data, -1) {
    /**
     * Nullable, and every call on it is a safe call, so rows bound before a listener is set ignore
     * clicks instead of crashing.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only type 1 maps to view type 1, so an entry of type 0 or 2 both get view type 0 and the
        // vertical layout.
        return if (mData.size > 0 && (mData[position].type == 1)) 1 else 0
    }

    protected override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val mImgHead = holder.getView(R.id.iv_header) as ImageView
                holder.setText(R.id.tv_name, data.fileName)
                holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime))
                val clContainer = holder.getViewGroup(R.id.cl_container) as ConstraintLayout
                val tvMore = holder.getView(R.id.tv_more) as TextView
                val tvDelete = holder.getView(R.id.tv_delete) as TextView
                // The position handed to the listener is the one captured when this row was bound.
                tvMore.setOnClickListener(View.OnClickListener { mItemClickListener?.onMore(data, position) }
                )
                tvDelete.setOnClickListener(View.OnClickListener { mItemClickListener?.onDelete(data, position) })
                // A long press opens the same more action as the more control. Returning true
                // consumes it so no click follows.
                clContainer.setOnLongClickListener {
                    mItemClickListener?.onMore(data, position)
                    true
                }
                clContainer.setOnClickListener {
                    mItemClickListener?.onItemClick(data, position)
                }
                // Directories load with flag true and loadType 1; files load with false and
                // loadType 0.
                if (CheckFileType.checkIsDir(data)) {
                    LoadPathUtils.checkTag(mContext, mBasePresenter, data, mImgHead, true, loadType = 1)
                } else {
                    LoadPathUtils.checkTag(mContext, mBasePresenter, data, mImgHead, false, loadType = 0)
                }
            }
            1 -> {
                val iv_header = holder.getView(R.id.iv_header) as ImageView
                val tv_name = holder.getView(R.id.tv_name) as TextView
                // The name without its suffix is worked out once and stored on the bean itself, so
                // later binds of the same item reuse it.
                if (data.fileNameNoExt == null) {
                    val fileName = data.fileName
                    data.fileNameNoExt = SuffixUtils.suffix(fileName)
                }
                tv_name.setText(data.fileNameNoExt.toString())
                // Category rows show a year-month-day date through getTimeYMD, while vertical rows
                // use getTime.
                holder.setText(R.id.tv_file_time, DateUtils.getTimeYMD(data.updateTime))
                val mImgMore = holder.getView(R.id.iv_more) as ImageView
                mImgMore.setOnClickListener(View.OnClickListener {
                    mItemClickListener?.onMore(data, position)
                })
                val llContainer = holder.getView(R.id.ll_container) as LinearLayout
                llContainer.setOnLongClickListener(View.OnLongClickListener {
                    mItemClickListener?.onMore(data, position)
                    true
                })
                llContainer.setOnClickListener(View.OnClickListener {
                    mItemClickListener?.onItemClick(data, position)
                })
                if (CheckFileType.checkIsDir(data)) {
                    LoadPathUtils.checkTag(mContext, mBasePresenter, data, iv_header, true, loadType = 1)
                } else {
                    LoadPathUtils.checkTag(mContext, mBasePresenter, data, iv_header, false, loadType = 0)
                }
            }
        }
    }

    /**
     * View type 0 inflates item_album_vertical and view type 1 inflates item_album_category.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        when (viewType) {
            0 -> viewHolder = ViewHolder(inflaterView(R.layout.item_album_vertical, parent))
            1 -> viewHolder = ViewHolder(inflaterView(R.layout.item_album_category, parent))
            else -> throw Exception("没有对应的布局文件")
        }
        return viewHolder
    }

    private fun inflaterView(layoutId: Int, parent: ViewGroup): View {
        // When mInflater is null, the row gets an empty plain View that has none of the layout's
        // child views.
        return mInflater?.inflate(layoutId, parent, false) ?: View(parent.context)
    }

    /**
     * 点击事件监听
     */
    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
        /**
         * Only vertical rows (view type 0) have a delete control, so only those rows call this.
         */
        fun onDelete(data: FileBean, position: Int)
        fun onMore(data: FileBean, position: Int)
    }
}
