/*
 * Shows audio-category files in a list, splitting items into two view types by whether
 * CheckFileType.checkIsDir reports a directory. getItemViewType picks the type, onCreateViewHolder
 * inflates a holder for it, and bindData fills the name, attaches tap and long-press handlers to
 * the header image and loads its picture with Glide. Both types inflate item_av_audio and bind the
 * same way, so the split mainly keeps directory and file holders in separate recycling pools.
 * Handlers report to the one listener given to setOnItemClickListener, which is read when an event
 * fires, so it may be set before or after binding.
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

/**
 * The layout id handed to CommonAdapter is -1 because layouts are picked per view type in
 * onCreateViewHolder instead.
 */
class AudioCategoryAdapter(context: Context, data: MutableList<FileBean>) :
    CommonAdapter<FileBean>(
        context, data, - 1
    ) {
    /**
     * Stays null until setOnItemClickListener is called, and taps or long presses before that do
     * nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemViewType(position: Int): Int {
        // A directory maps to ITEM_TYPE_1 and anything else to ITEM_TYPE_2; both values must have
        // matching cases in onCreateViewHolder and bindData.
        return if (CheckFileType.checkIsDir(mData[position])) {
            ITEM_TYPE_1
        } else ITEM_TYPE_2
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_1 -> {
                holder.setText(R.id.file_name, data.fileName + "")
                var iv_header: ImageViewRoundOval? =
                    holder.getView(R.id.iv_header)
                // The handler captures the position at bind time, so if items move without a
                // rebind it reports the old index, e.g. index 3 after an insert above it.
                iv_header!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mItemClickListener != null) {
                            mItemClickListener!!.onItemClick(data, position)
                        }
                    }
                })
                iv_header!!.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        if (mItemClickListener != null) {
                            mItemClickListener!!.onItemLongClick(data, position)
                        }
                        // Returning true consumes the long press, so the tap handler does not fire
                        // as well.
                        return true
                    }
                })

                // The placeholder shows until the URL from URLUtils.getShowUrl loads, then the
                // image cross-fades in.
                GlideApp.with(mContext.get())
                    .load(URLUtils.getShowUrl(data))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.mipmap.icon_defualt_pic)
                    .into(iv_header)
            }

            // Binds exactly like the directory branch, so a change meant for both kinds of item
            // has to be made in both places.
            ITEM_TYPE_2 -> {
                holder.setText(R.id.file_name, data.fileName + "")
                var iv_header: ImageViewRoundOval? =
                    holder.getView(R.id.iv_header)
                iv_header!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mItemClickListener != null) {
                            mItemClickListener!!.onItemClick(data, position)
                        }
                    }
                })
                iv_header!!.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        if (mItemClickListener != null) {
                            mItemClickListener!!.onItemLongClick(data, position)
                        }
                        return true
                    }
                })

                GlideApp.with(mContext.get())
                    .load(URLUtils.getShowUrl(data))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.mipmap.icon_defualt_pic)
                    .into(iv_header)
            }

            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        when (viewType) {
            ITEM_TYPE_1 -> {
                holder = ViewHolder(inflaterView(R.layout.item_av_audio, parent))
            }

            ITEM_TYPE_2 -> {
                holder = ViewHolder(inflaterView(R.layout.item_av_audio, parent))
            }

            else -> {
                // Any viewType other than the two constants throws, so a new type needs a case
                // here as well as in getItemViewType.
                throw Exception("没有对应的布局文件")
            }
        }
        return holder
    }

    private fun inflaterView(layoutId: Int, parent: ViewGroup): View {
        // When mInflater is null an empty View is returned instead, and it has no file_name or
        // iv_header children.
        return mInflater?.inflate(layoutId, parent, false) ?: View(parent.context)
    }

    interface ItemClickListener {
        fun onItemClick(data: FileBean?, position: Int)
        fun onItemLongClick(data: FileBean?, position: Int)
    }

    companion object {
        /**
         * Returned by getItemViewType and matched in both onCreateViewHolder and bindData.
         */
        const val ITEM_TYPE_1: Int = 0x1
        const val ITEM_TYPE_2: Int = 0x2
    }
}
