/*
 * Binds FileBean entries into rows for either a video or an audio detail layout, picked by the
 * layoutId passed in. bindData fills in the name and creation time, and sends taps on the preview
 * text or on the whole row to a single optional ItemClickListener. It also hands the header image
 * to LoadPathUtils.checkTag with a 52dp size and an icon that matches the layout. Rows do nothing
 * on tap until setOnItemClickListener has been called.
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

class AudioDetailAdapter(context: Context, data: List<FileBean>, val layoutId:Int) :
    CommonAdapter<FileBean>(WeakReference(context), data, layoutId) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Computed once per adapter, so every row passes the same size to checkTag.
     */
    private val mImageSize =  ScreenUtil.dp2px(52f)

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val iv_header = holder.getView<ImageView>(R.id.iv_header)
        var name: String = ""
        name = data.fileName
        holder.setText(R.id.tv_name, name)
        holder.setText(R.id.tv_file_time, DateUtils.getTime(data.createTime))
        // Both click handlers capture the position from this bind, so a callback reports the row
        // index at the time the row was bound.
        holder.getView<TextView>(R.id.tv_preview).setOnClickListener {
            mItemClickListener?.let {
                it.onItemClick(data, position)
            }
        }
        val changeBg = holder.getView<ConstraintLayout>(R.id.cl_container)
        changeBg.setOnClickListener {
            mItemClickListener?.let {
                it.onItemClick(data, position)
            }
        }
        // Only the two known layouts load a header image; for any other layoutId this method does
        // not set iv_header.
        if(layoutId == R.layout.item_video_detail){
            LoadPathUtils.checkTag(mContext,mBasePresenter,data,iv_header,false,mImageSize,0,R.mipmap.icon_video)
        }else if(layoutId == R.layout.item_audio_detail){
            LoadPathUtils.checkTag(mContext,mBasePresenter,data,iv_header,false,mImageSize,0,R.mipmap.icon_upload_music)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
    }

    override fun getItemCount() = mData.size 
}
