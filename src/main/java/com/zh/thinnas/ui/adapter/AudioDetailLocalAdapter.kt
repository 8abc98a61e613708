/*
 * Binds local TransferItemData entries into video or audio rows, filling in the name and update
 * time and sending preview or row taps to an optional listener. Video rows first show a default
 * icon, then try to swap in a thumbnail. The thumbnail is a bitmap already cached on the item, or
 * a MediaStore mini thumbnail fetched once and stored on the item when a media id is known, or
 * else a decode of the file itself. Both loaders run through Coil and check the ImageView tag.
 * bindData sets that tag to the file path before any load starts, so results meant for a row that
 * has since been recycled are dropped.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.io.File
import java.lang.ref.WeakReference

class AudioDetailLocalAdapter(context: Context, data: List<TransferItemData>, val layoutId:Int) :
    CommonAdapter<TransferItemData>(WeakReference(context), data, layoutId) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    private val mImageSize =  ScreenUtil.dp2px(52f)

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        val iv_header = holder.getView<ImageView>(R.id.iv_header)
        var name: String = ""
        name = data.fileName
        holder.setText(R.id.tv_name, name)
        holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime))
        holder.getView<TextView>(R.id.tv_preview).setOnClickListener {
            mItemClickListener?.let {
                it.onItemClick(data, position)
            }
        }
        val changeBg = holder.getView<ConstraintLayout>(R.id.cl_container)
        // This must be set before the async loads below, because their success callbacks compare
        // against this tag.
        iv_header.tag = data.filePath
        changeBg.setOnClickListener {
            mItemClickListener?.let {
                it.onItemClick(data, position)
            }
        }
        if(layoutId == R.layout.item_video_detail){
            // Shown right away and kept if no thumbnail ever arrives.
            iv_header?.setImageResource(R.mipmap.icon_video)
            // Direct path: an id of -1 leaves nothing to query, and a cached thumbnail makes the
            // query unneeded. For example, id -1 with no thumbnail decodes the file, while id 42
            // with a thumbnail reuses the stored bitmap.
            if(data.videoIdLong == -1L || data.thumbnail != null){
                if(data.thumbnail == null){
                    loadImage(iv_header,data)
                }else{
                    loadLocalThumal(iv_header,data)
                }
            }else{
                // The MediaStore lookup needs a live BaseActivity. If the weak reference is
                // cleared or holds another kind of context, the row keeps the default video icon.
                var context = mContext.get()
                if(context != null && context is BaseActivity){
                    coroutineHandDataIo(context,context,{
                        // Storing the result on the item means later binds of the same item take
                        // the direct path instead of querying again.
                        data.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.application.contentResolver, data.videoIdLong, MediaStore.Video.Thumbnails.MINI_KIND, BitmapFactory.Options())
                    },{
                        // A null result from MediaStore falls back to decoding the file at
                        // filePath.
                        if(data.thumbnail == null){
                            loadImage(iv_header,data)
                        }else{
                            loadLocalThumal(iv_header,data)
                        }
                    })
                }
            }
        }else{
            iv_header?.setImageResource(R.mipmap.icon_upload_music)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: TransferItemData, position: Int)
    }

    override fun getItemCount() = mData.size 

     /**
      * Decodes the file at filePath into the icon-sized box and applies it only if the view is
      * still tagged with this item's path.
      */
     fun loadImage(iv_header: ImageView,data: TransferItemData){
        val path = data.filePath
        val file = File(path) 
        val context = iv_header.context

        val imageLoader =  Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(file)
            .target(iv_header)

        request.size(mImageSize)//按图标尺寸解码

        // Setting this Target replaces the view target set on the builder, so the drawable is
        // applied only through the tag check. Errors and the start event leave the default icon in
        // place.
        request.target(object : Target {
            override fun onSuccess(result: Drawable) {
                val tagFileId: Any? = iv_header.tag
                // 视图被复用时忽略过期的结果
                val filePath = data.filePath
                if (filePath == tagFileId) {
                    iv_header.setImageDrawable(result)
                }
            }

            override fun onError(error: Drawable?) {

            }

            override fun onStart(placeholder: Drawable?) {

            }
        })


        imageLoader.enqueue(request.build())

    }

    /**
     * Works like loadImage but uses the cached bitmap as the Coil source, still keyed by filePath
     * for the reuse check.
     */
    fun loadLocalThumal(iv_header: ImageView,item: TransferItemData){
        val context = iv_header.context

        val imageLoader =  Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(item.thumbnail)
            .target(iv_header)

        request.size(mImageSize)//按图标尺寸解码

        request.target(object : Target {
            override fun onSuccess(result: Drawable) {
                val tagFileId: Any? = iv_header.tag
                // 视图被复用时忽略过期的结果
                val filePath = item.filePath
                if (filePath == tagFileId) {
                    iv_header.setImageDrawable(result)
                }
            }

            override fun onError(error: Drawable?) {

            }

            override fun onStart(placeholder: Drawable?) {

            }
        })


        imageLoader.enqueue(request.build())

    }


}
