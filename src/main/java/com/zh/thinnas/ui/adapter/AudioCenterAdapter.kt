/*
 * Binds each FileBean to an item_audio row showing its file name, its update time formatted by
 * DateUtils.getTime, and a cover image loaded through LoadPathUtils.checkTag with a music
 * placeholder. The row's buttons and container forward to an optional ItemClickListener: the more
 * button and a long press both call onMore, and delete, preview and a plain tap each have their
 * own callback. With no listener set, every click is ignored. The row list comes from
 * CommonAdapter as mData.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class AudioCenterAdapter(context: Context, data: List<FileBean>) :
    CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_audio) {

    private var mItemClickListener: ItemClickListener? = null
    private val mImageSize = ScreenUtil.dp2px(52)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * The row count follows mData directly, so it changes only when that list changes and the
     * adapter is notified.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        holder.setText(R.id.tv_name, data.fileName)
        holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime))
        val tvMore = holder.getView(R.id.tv_more) as TextView
        val tvDelete = holder.getView(R.id.tv_delete) as TextView
        val clContainer = holder.getView(R.id.cl_container) as ConstraintLayout

        // Each handler captures the data and position from this bind, so a stale position reaches
        // the listener if rows move without being rebound.
        tvMore.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onMore(data, position)
            }
        }
        tvDelete.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onDelete(data, position)
            }
        }

        (holder.getView(R.id.tv_preview) as TextView).setOnClickListener{
            if(mItemClickListener != null){
                mItemClickListener!!.onPreviewClick(data, position)
            }
        }

        // Returning true consumes the long press so the container's click handler does not also
        // fire.
        clContainer.setOnLongClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onMore(data, position)
            }
            true
        }
        clContainer.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(data, position)
            }
        }

        // The header image is loaded as a file, not a directory, with the music icon shown until
        // the load completes.
        LoadPathUtils.checkTag(mContext, mBasePresenter, data, ivHeader,isDir = false,placeholderResId = R.mipmap.icon_upload_music)

    }

    interface ItemClickListener {
        fun onMore(data: FileBean, position: Int)
        fun onDelete(data: FileBean, position: Int)
        fun onItemClick(data: FileBean, position: Int)
        fun onPreviewClick(data: FileBean, position: Int)
    }
}
