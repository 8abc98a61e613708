/*
 * Binds each video FileBean to an item_av_video row. The row shows the name without its extension
 * and hides the pause icon, and taps and long presses on the cover go to an optional listener. The
 * item, its cover and its pause view are then passed to LoadPathUtils.checkTag with a video
 * placeholder. The listener is set through setOnItemClickListener; until then, clicks do nothing.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.ImageViewRoundOval
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class AVAdapter(context: Context, data: MutableList<FileBean>) :
    CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_av_video) {

    private var mItemClickListener: ItemClickListener? = null
    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    public fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }


    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val ivPause = holder.getView(R.id.iv_pause) as ImageView
        // Hidden on every bind, so a reused row starts without the pause icon before checkTag
        // receives it.
        ivPause.visibility = View.GONE
        //展示name
        if (data.fileNameNoExt== null){
            // Computed once and stored on the bean, so later binds of the same item skip
            // SuffixUtils.
            data.fileNameNoExt = SuffixUtils.suffix(data.fileName)
        }

        tvName.text = data.fileNameNoExt.toString()
        val ivCover = holder.getView(R.id.iv_cover) as ImageViewRoundOval
        ivCover.setOnClickListener {
            // The position passed is the one captured at bind time, not looked up at click time.
            mItemClickListener?.onItemClick(data,position )
        }
        ivCover.setOnLongClickListener {
            mItemClickListener?.onItemLongClick(data,position )
            // Returning true marks the long press as consumed.
            return@setOnLongClickListener true
        }
        //加载封面
        LoadPathUtils.checkTag(
            mContext,
            mBasePresenter,
            data,
            ivCover,
            ivPause,
            isDir = false,
            loadType = 0,
            placeholderResId = R.mipmap.icon_random_video_default
        )
    }



    interface ItemClickListener{
        public fun onItemClick(data: FileBean,position: Int);
        public fun onItemLongClick(data: FileBean,position: Int);
    }
}
