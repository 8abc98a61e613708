/*
 * Shows one image per path string, in the layout id the caller passes in, with a placeholder and a
 * cross-fade.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zh.thinnas.R
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

class PDFPreviewAdapter(mContext: Context, mList: MutableList<String>, layoutId: Int) :
    CommonAdapter<String>(mContext, mList, layoutId) {


    override fun bindData(holder: ViewHolder, data: String, position: Int) {
        // The loader gets this path as its path argument, and its Glide call draws into the
        // holder's file_img view.
        holder.setImagePath(R.id.file_img, object : ViewHolder.HolderImageLoader(data) {
            override fun loadImage(iv: ImageView, path: String) {
                GlideApp.with(mContext.get())
                    .load(path)
                    .placeholder(R.mipmap.icon_defualt_pic)
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(holder.getView<ImageView>(R.id.file_img))
            }
        })
    }
}
