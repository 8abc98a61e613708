/*
 * Binds FileBean rows into a list that uses one of two layouts, chosen per item by the bean's type
 * field. getItemViewType maps each bean to view type 0 or 1, and onCreateViewHolder inflates the
 * matching layout. bindData then fills in the name, time text, selection state and the header
 * image through LoadPathUtils.checkTag, and directories also show a summed child count. Each tap,
 * long press or select tap goes to the single ItemClickListener set through
 * setOnItemClickListener; until one is set, these taps do nothing.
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
 * The base receives -1 as its layout id, and onCreateViewHolder below picks the layout by view
 * type instead.
 */
class CategoryAdapter(context: Context, data: MutableList<FileBean>) :
    CommonAdapter<FileBean>(WeakReference(context), data, -1) {
    /**
     * Null until setOnItemClickListener is called; every handler uses a safe call, so taps before
     * then are ignored.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Only a bean whose type is 1 gets view type 1. Type 0, 2 or any other value gets 0, and an
     * empty list also yields 0, so onCreateViewHolder only ever receives 0 or 1 from this adapter.
     */
    override fun getItemViewType(position: Int): Int {
        if (mData.size > 0) {
            return when (mData[position].type) {
                1 -> {
                    1
                }
                else -> {
                    0
                }
            }
        } else {
            return 0
        }
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        // The view type is recomputed from the same bean, so it matches the layout inflated for
        // this holder.
        val type = getItemViewType(position)
        when (type) {
            0 -> {
                val iv_header = holder.getView(R.id.iv_header)as ImageView
                val iv_select = holder.getView(R.id.iv_select)as ImageView
                val ll_select = holder.getView(R.id.ll_select)as LinearLayout
                val iv_right = holder.getView(R.id.iv_right)as ImageView
                iv_select.isSelected = data.select
                // visibal holds a View visibility constant and is applied as-is to the select
                // area.
                ll_select.visibility = data.visibal
                holder.setText(R.id.tv_name, data.fileName)
                val cl_container = holder.getViewGroup(R.id.cl_container)as ConstraintLayout
                val tv_more = holder.getView(R.id.tv_more)as TextView
                val tv_delete = holder.getView(R.id.tv_delete)as TextView
                tv_more.setOnClickListener {
                    mItemClickListener?.onMore(data, position)
                }
                tv_delete.setOnClickListener {
                    mItemClickListener?.onDelete(data, position)
                }
                // A long press on the row triggers the same onMore callback as tv_more and returns
                // true to consume the event.
                cl_container.setOnLongClickListener {
                   mItemClickListener?.onMore(data, position)
                    true
                }
                cl_container.setOnClickListener {
                    mItemClickListener?.onItemClick(data, position)
                }
                ll_select.setOnClickListener {
                    // Here the clicked select area itself is passed as the view; the type 1 branch
                    // passes iv_select instead.
                    mItemClickListener?.onItemSelect(data, position, it)
                }
                if (CheckFileType.checkIsDir(data)) {
                    // The time is followed by the sum of the subdirectory count and the four
                    // per-kind counts. For example, 2 subdirectories plus 1 audio, 0 video, 3 file
                    // and 4 picture gives the time, a dash, then 10 with the literal suffix.
                    holder.setText(
                        R.id.tv_file_time,
                        DateUtils.getTime(data.updateTime) + " - " + (data.subdirCount + data.dir_type_audio_count + data.dir_type_video_count + data.dir_type_file_count + data.dir_type_picture_count).toString() + "项"
                    )
                    // The right arrow shows only while the select area is not visible, so
                    // directories lose the arrow in selection mode.
                    if (data.visibal != View.VISIBLE){
                        iv_right.visibility = View.VISIBLE
                    }else{
                        iv_right.visibility = View.GONE
                    }
                    // Directories request with isDir = true; files use false.
                    LoadPathUtils.checkTag(
                        mContext, mBasePresenter, data, iv_header, isDir = true,
                    )
                } else {
                    // Files show only the time, with no child count and no arrow.
                    holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime).toString())
                    iv_right.visibility = View.GONE
                    LoadPathUtils.checkTag(
                        mContext, mBasePresenter, data, iv_header, isDir = false
                    )
                }
            }
            1 -> {
                val iv_header = holder.getView(R.id.iv_header)as ImageView
                val iv_select = holder.getView(R.id.iv_select)as ImageView
                val ll_select = holder.getView(R.id.ll_select)as LinearLayout
                val tv_file_time = holder.getView(R.id.tv_file_time)as TextView
                val tv_file_count = holder.getView(R.id.tv_file_count)as TextView
                iv_select.isSelected = data.select
                ll_select.visibility = data.visibal
                val tv_name = holder.getView(R.id.tv_name)as TextView
                // The extension-less name is computed once and cached on the bean, so later binds
                // of the same bean reuse it.
                if (data.fileNameNoExt==null){
                    data.fileNameNoExt = SuffixUtils.suffix(data.fileName)
                }
                tv_name.text = data.fileNameNoExt.toString()
                tv_file_time.text = DateUtils.getTimeYMD(data.updateTime)
                val iv_more = holder.getView(R.id.iv_more) as ImageView
                iv_more.setOnClickListener {
                    mItemClickListener?.onMore(data, position)
                }
                // In this layout the header image, not a container, takes the clicks and long
                // presses.
                iv_header.setOnLongClickListener{
                    mItemClickListener?.onMore(data, position)
                    true
                }
                iv_header.setOnClickListener {
                    mItemClickListener?.onItemClick(data, position)
                }
                ll_select.setOnClickListener {
                    mItemClickListener?.onItemSelect(data, position, iv_select)
                }
                // Only directories show the count line, using the same sum as in layout 0.
                if (CheckFileType.checkIsDir(data)) {
                    tv_file_count.visibility = View.VISIBLE
                    tv_file_count.text =
                        (data.subdirCount + data.dir_type_audio_count + data.dir_type_video_count + data.dir_type_file_count + data.dir_type_picture_count).toString() + "项"
                    LoadPathUtils.checkTag(
                        mContext,
                        mBasePresenter,
                        data,
                        iv_header,
                        isDir = true,
                    )
                } else {
                    tv_file_count.visibility = View.GONE
                    // Files get an image from surffixPicure first, and checkTag then runs on the
                    // same ImageView.
                    SuffixUtils.surffixPicure(mContext.get(), data, iv_header)
                    LoadPathUtils.checkTag(
                        mContext, mBasePresenter, data, iv_header, isDir = false
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = when (viewType) {
            0 -> {
                ViewHolder(inflaterView(R.layout.item_category_vertical, parent))
            }
            1 -> {
                ViewHolder(inflaterView(R.layout.item_category_category, parent))
            }
            else -> {
                // Not reached for this adapter's own view types, since getItemViewType returns
                // only 0 or 1.
                throw Exception("没有对应的布局文件")
            }
        }
        return holder
    }

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        // When mInflater is null, a bare View on the parent's context is returned so that a holder
        // is still built.
        val itemView = mInflater?.inflate(mLayoutId, parent, false) ?: View(parent.context)
        return itemView
    }

    /**
     * Each callback receives the bound bean and the position captured when the row was bound.
     */
    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
        fun onItemSelect(data: FileBean, position: Int, view: View)
        fun onMore(data: FileBean, position: Int)
        fun onDelete(data: FileBean, position: Int)
    }
}
