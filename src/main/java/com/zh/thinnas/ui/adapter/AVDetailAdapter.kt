/*
 * Binds each FileBean to an item_av_detail_video row. The row gets a shortened file name from
 * NameUtils.getSubStr, a collection icon picked from isCollected, and play, collection and share
 * buttons that report to an optional listener. Every callback receives the row's cover ImageView
 * with the item and position, not the button that was tapped. The cover is handed to
 * LoadPathUtils.checkTag with no pause view or placeholder argument.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class AVDetailAdapter(context: Context, data: MutableList<FileBean>) :
    CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_av_detail_video){


    interface ItemClickListener{
        public fun onItemClick(data: FileBean,position: Int,imageView: ImageView);
        public fun onItemLongClick(data: FileBean,position: Int,imageView: ImageView);
        public fun onItemShareClick(data: FileBean,position: Int,imageView: ImageView);
        public fun onItemCollectionClick(data: FileBean,position: Int,imageView: ImageView);
        public fun onPlayClick(data: FileBean, position: Int, imageView: ImageView);

        public fun onFullScreenClick(data: FileBean, position: Int, imageView: ImageView)

        public fun onPauseClick(data: FileBean, position: Int, imageView: ImageView)
    }


    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Stays null until setOnItemClickListener is called; the safe calls in bindData make taps a
     * no-op before then.
     */
    private var mItemClickListener: ItemClickListener? = null

    public fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }


    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val textView = holder.getView(R.id.tv_name) as TextView
        textView.text = NameUtils.getSubStr(data.fileName)
        //播放
        val ivPlay = holder.getView(R.id.iv_play) as ImageView
        //收藏
        val ivCollection = holder.getView(R.id.iv_collection) as ImageView
       //cover
        val ivCover = holder.getView(R.id.iv_cover) as ImageView

        //播放
        ivPlay.setOnClickListener {
            mItemClickListener?.onPlayClick(data,position,ivCover)
        }
        //收藏
        if (data.isCollected == 1) {
            //已收藏
            ivCollection.setImageResource(R.mipmap.icon_av_collection_small_selected)
        } else {
            // Both branches set an image, so a reused row never keeps the selected icon of a
            // previous item; any value other than 1, including 0, shows the unselected icon.
            ivCollection.setImageResource(R.mipmap.icon_av_collection_small)
        }
        ivCollection.setOnClickListener {
            // The click only reports; the icon is not changed here, so it shows a new state only
            // after the bean is updated and the row is bound again.
            mItemClickListener?.onItemCollectionClick(data,position,ivCover)
        }
//        分享
        val ivShare = holder.getView(R.id.iv_share) as ImageView
        ivShare.setOnClickListener {
            mItemClickListener?.onItemShareClick(data,position,ivCover)
        }

        LoadPathUtils.checkTag(mContext, mBasePresenter, data, ivCover,isDir = false, loadType = 0)
    }


}
