/*
 * Binds the header list of audio entries; each row shows a name and, below it, either a fixed
 * music label or a count of audio files. A row with an empty fileId supports only a plain tap.
 * Rows that have a fileId can also reach onItemLongClick, from either a long-press or the more
 * icon.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class AudioHeaderAdapter(context: Context, data: List<FileBean>) :
    CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_audio_fast) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        holder.setText(R.id.tv_name, "${data?.fileName}")
        // An empty or null fileId selects the fixed label. Otherwise the subtitle is
        // dir_type_audio_count followed by a suffix, so a count of 12 shows as 12 with that
        // suffix.
        holder.setText(
            R.id.tv_file_time,
            if (TextUtils.isEmpty(data?.fileId)) "音乐" else "${data?.dir_type_audio_count}个音频"
        )
        val llItem = holder.getView<LinearLayout>(R.id.ll_container)
        llItem.setOnClickListener {
            mItemClickListener?.let {
                it.onItemClick(data, position)
            }
        }
        llItem.setOnLongClickListener {
            if (!TextUtils.isEmpty(data?.fileId)) {
                mItemClickListener?.let {
                    it.onItemLongClick(data, position)
                }
            }
            // Returning true consumes the long-press even when no callback ran, so no tap fires
            // after it.
            true
        }
        // Gives the same long-click callback as a long-press, and only for rows with a fileId.
        holder.getView<ImageView>(R.id.iv_more).setOnClickListener {
            if (!TextUtils.isEmpty(data?.fileId)) {
                mItemClickListener?.let {
                    it.onItemLongClick(data, position)
                }
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
        fun onItemLongClick(data: FileBean, position: Int)
    }

    override fun getItemCount() = mData.size 
}
