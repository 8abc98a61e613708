/*
 * Shows a list of FileBean entries as video cover tiles, and each tile forwards clicks and long
 * clicks to an ItemClickListener. getItemViewType marks directories as ITEM_TYPE_1 and every other
 * entry as ITEM_TYPE_2. onCreateViewHolder then inflates a layout for each type, and bindData
 * fills the name, attaches the listeners and loads the cover with Glide. The layout id -1 passed
 * to CommonAdapter is never used for inflation, because this class builds its own holders.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.ImageViewRoundOval
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

class VideoCategoryAdapter(context: Context, list: MutableList<FileBean>)
    : CommonAdapter<FileBean>(context, list, -1) {
    private var mItemClickListener: ItemClickListener? = null

    companion object {
        const val ITEM_TYPE_1 = 1
        const val ITEM_TYPE_2 = 2
    }


    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * CheckFileType.checkIsDir decides the type, and the result reaches both onCreateViewHolder
     * and bindData through holder.itemViewType.
     */
    override fun getItemViewType(position: Int): Int {
        if (CheckFileType.checkIsDir(mData[position])) {
            return ITEM_TYPE_1
        } else {
            return ITEM_TYPE_2
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        when (holder.itemViewType) {
            // Directories bind the name, the two listeners and a Glide load of URLUtils.getShowUrl
            // with a cross-fade and a default picture as placeholder.
            ITEM_TYPE_1 -> {
                holder.setText(R.id.tv_file_name, "" + data.fileName)
                val fileIcon = holder.getView(R.id.iv_cover) as ImageViewRoundOval
                fileIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mItemClickListener?.onItemClick(data, position)
                    }
                })

                fileIcon.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        mItemClickListener?.onItemLongClick(data, position)
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        return true
                    }

                })
                GlideApp.with(mContext.get())
                        .load(URLUtils.getShowUrl(data))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_defualt_pic)
                        .into(fileIcon)
            }

            // Non-directory entries bind in the same way as directories.
            ITEM_TYPE_2 -> {
                holder.setText(R.id.tv_file_name, "" + data.fileName)

                val fileIcon = holder.getView(R.id.iv_cover) as ImageViewRoundOval

                fileIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mItemClickListener?.onItemClick(data, position)
                    }
                })

                fileIcon.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        mItemClickListener?.onItemLongClick(data, position)
                        return true
                    }

                })


                GlideApp.with(mContext.get())
                        .load(URLUtils.getShowUrl(data))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_defualt_pic)
                        .into(fileIcon)
            }

            else -> {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var holder: ViewHolder
        // Both known types inflate item_av_video, and any other view type throws.
        when (viewType) {
            ITEM_TYPE_1 -> {
                holder = ViewHolder(inflaterView(R.layout.item_av_video, parent))
            }

            ITEM_TYPE_2 -> {
                holder = ViewHolder(inflaterView(R.layout.item_av_video, parent))
            }

            else -> throw Exception("没有对应的布局文件")
        }
        return holder
    }

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        // If the inflater is missing, an empty View is returned. getView(R.id.iv_cover) on that
        // empty View then has no cover to bind.
        return mInflater?.inflate(mLayoutId, parent, false) ?: View(parent.context)
    }

    /**
     * Both callbacks receive the position captured when the tile was bound.
     */
    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int);
        fun onItemLongClick(data: FileBean, position: Int);
    }

}
