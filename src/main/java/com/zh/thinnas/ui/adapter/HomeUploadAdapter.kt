/*
 * Binds FileBean items into upload thumbnail tiles: LoadPathUtils loads the image, and video files
 * get a play icon plus a duration label unless the duration is "0". Taps and long presses on the
 * container go to the registered ItemClickListener with the item and its position. With no
 * listener set, neither gesture does anything.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class HomeUploadAdapter(context: Context, data: MutableList<FileBean>) : CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_home_upload) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Implementers must handle both callbacks, because long presses are routed separately from
     * taps.
     */
    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
        fun onItemLongClick(data: FileBean, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {

        val pic = holder.getView(R.id.iv_header) as ImageView
        val tv_duration = holder.getView(R.id.tv_duration) as TextView
        val iv_play = holder.getView(R.id.iv_play) as ImageView
        val layout = holder.getView(R.id.cl_container) as ConstraintLayout
        LoadPathUtils.checkTag(mContext, mBasePresenter, data, pic, false, errorResId = 0)


        // Both visibilities are set on every path, so a reused holder drops the icon and label
        // left by a previous video.
        if (data.fileType == "video") {
            iv_play.visibility = View.VISIBLE
            if ("0" != data.duration) {
                tv_duration.visibility = View.VISIBLE
                tv_duration.text = "${data.duration}"
            } else {
                tv_duration.visibility = View.GONE
            }
        } else {
            iv_play.visibility = View.GONE
            tv_duration.visibility = View.GONE
        }

        layout.setOnClickListener {
            this.mItemClickListener?.onItemClick(data, position)
        }
        // Returning true marks the long press as consumed, so no ordinary click fires after it.
        layout.setOnLongClickListener {
            this.mItemClickListener?.onItemLongClick(data, position)
            true
        }
    }


}
