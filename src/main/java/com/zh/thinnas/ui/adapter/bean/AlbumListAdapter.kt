/*
 * A RecyclerView adapter that shows one mixed list of FileBean rows in four layouts, picked by
 * each bean's type value 1 to 4. getItemViewType turns the type into a view type,
 * onCreateViewHolder inflates the matching layout, and bindData fills the views and sends clicks
 * to one optional ItemClickListener. The bean's expanded flag decides whether type 3 rows take up
 * space. The adapter only reports that flag and never changes it. Type 3 thumbnails load
 * asynchronously through SpaceFileRealPathUtils, and a view tag stops a result from reaching a row
 * that has since been recycled.
 */
package com.zh.thinnas.ui.adapter.bean

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

/**
 * Each layout is chosen per view type in onCreateViewHolder, not through the layout argument
 * passed to CommonAdapter.
 */
class AlbumListAdapter(context: Context, data: List<FileBean>): CommonAdapter<FileBean>(context, data, -1) {

    /**
     * The constants equal the raw bean type values, so a new row type needs a matching branch in
     * getItemViewType, bindData and onCreateViewHolder.
     */
    companion object {

        const val ITEM_TYPE_1 = 1

        const val ITEM_TYPE_2 = 2

        const val ITEM_TYPE_3 = 3

        const val ITEM_TYPE_4 = 4

    }

    /**
     * Every callback gets the bean and the adapter position captured at bind time, so that
     * position can be stale after items are inserted or removed without a rebind.
     */
    interface ItemClickListener {

        fun onAlbumCategoryItemClick(data: FileBean, position: Int)

        fun onAlbumCategoryItemLongClick(data: FileBean, position: Int)

        fun onAlbumCategoryItemCloseOrOpen(data: FileBean, expanded: Boolean, position: Int)

        fun onPhotoItemClick(data: FileBean, position: Int)

        fun onPhotoItemLongClick(data: FileBean, position: Int)

        fun onAIItemClick(data: FileBean, position: Int)
    }

    /**
     * While this is null, the safe calls in each click handler make taps do nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }


    /**
     * A bean with any other type, for example 5, throws here while the list lays out, so the list
     * must hold only types 1 to 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mData[position].type) {
            1 -> ITEM_TYPE_1
            2 -> ITEM_TYPE_2
            3 -> ITEM_TYPE_3
            4 -> ITEM_TYPE_4
            else -> throw  Exception("没有对应的布局文件")
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        when (mData[position].type) {
            1 -> {
                val tvName = holder.getView(R.id.tv_name) as TextView
                tvName.text = data.fileName
                val imageView = holder.getView(R.id.iv_collipse) as ImageView
                // Only the album header can be collapsed or expanded
                if (data.fileName == "相册") {
                    imageView.visibility = View.VISIBLE
                    if (data.expanded) {
                        imageView.setImageResource(R.mipmap.icon_open)
                    } else {
                        imageView.setImageResource(R.mipmap.icon_close)
                    }
                    // The listener receives the expanded value as it was at bind time. The icon
                    // only changes once the listener updates the bean and the row is rebound.
                    imageView.setOnClickListener {
                        mItemClickListener?.onAlbumCategoryItemCloseOrOpen(
                            data,
                            data.expanded,
                            position
                        )
                    }
                } else {
                    imageView.visibility = View.GONE
                }
            }

            2 -> {
                (holder.getView(R.id.tv_name_ai) as TextView).text = data.fileName
                (holder.getViewGroup(R.id.container) as LinearLayout).setOnClickListener {
                    mItemClickListener?.onAIItemClick(data, position)
                }
            }

            3 -> {
                var clContainer = holder.getView(R.id.cl_container) as ConstraintLayout
                var ivHeader = holder.getView(R.id.iv_header) as ImageView
                // Rows are recycled, so both branches must set the height. A collapsed row has
                // zero height and GONE so it takes no space but stays in the data, and an expanded
                // row gets 60dp converted to pixels.
                if (data.expanded) {
                    clContainer.visibility = View.VISIBLE
                    val layoutParams = clContainer.layoutParams
                    layoutParams.height = ScreenUtil.dp2px(60f)
                } else {
                    clContainer.visibility = View.GONE
                    val layoutParams = clContainer.layoutParams
                    layoutParams.height = 0
                }

                val fileName = data.fileName
                holder.setText(R.id.tv_name, fileName)
                holder.setText(R.id.tv_file_time, DateUtils.getTime(data.updateTime))
                // The size label is written only for non-directories, with the number followed by
                // MB.
                if (!CheckFileType.checkIsDir(data)) {
                    holder.setText(R.id.tv_file_size, data.fileSize.toString() + "MB")
                }
                holder.setImageResource(R.id.tv_manager, R.mipmap.icon_secrity_grade2)
                // The thumbnail loads only after the real path resolves. Until then, or when ok
                // is false, ivHeader shows the default album image.
                GlideApp.with(ivHeader).clear(ivHeader)
                ivHeader.setImageResource(R.mipmap.icon_album_default_bg)
                // This tags the view with the bean it now shows, for the identity check in the
                // callback.
                ivHeader.setTag(R.id.iv_header, data)
                SpaceFileRealPathUtils.realPath(
                    mContext.get() as? BaseActivity,
                    this.mBasePresenter?.get(),
                    data,
                    { fileBean: FileBean, ok: Boolean ->
                        if (ok && ivHeader.getTag(R.id.iv_header) === data) {
                            GlideApp.with(
                                mContext.get()
                            )
                                .load(URLUtils.getShowUrl(fileBean))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .placeholder(R.mipmap.icon_album_default_bg)
                                .into(ivHeader)
                        }
                    }
                )
                val clGroup = holder.getViewGroup(R.id.cl_container) as ConstraintLayout?
                clGroup?.setOnClickListener { mItemClickListener?.onAlbumCategoryItemClick(data, position) }
                // Returning true consumes the long press, so no click follows it.
                clGroup?.setOnLongClickListener {
                    mItemClickListener?.onAlbumCategoryItemLongClick(data, position)
                    true
                }
            }

            4 -> {
                val iv = holder.getView(R.id.iv_ai) as ImageView
                // Photo tiles load straight from the bean's show URL, with no path resolution and
                // no tag check, and show the placeholder until the image arrives.
                GlideApp.with(mContext.get())
                    .load(URLUtils.getShowUrl(data))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.mipmap.icon_defualt_pic)
                    .into(iv)
                val container = holder.getViewGroup(R.id.container) as LinearLayout?
                container?.setOnClickListener { mItemClickListener?.onPhotoItemClick(data, position) }
                container?.setOnLongClickListener {
                    mItemClickListener?.onPhotoItemLongClick(data, position)
                    true
                }

            }
        }

    }

    /**
     * Each view type maps to exactly one layout, and an unknown type throws here too.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_TYPE_1 -> {
                ViewHolder(inflaterView(R.layout.item_album_header, parent))
            }

            ITEM_TYPE_2 -> {
                ViewHolder(inflaterView(R.layout.item_album1, parent))
            }

            ITEM_TYPE_3 -> {
                ViewHolder(inflaterView(R.layout.item_album2, parent))
            }

            ITEM_TYPE_4 -> {
                ViewHolder(inflaterView(R.layout.item_album3, parent))
            }

            else -> throw  Exception("没有对应的布局文件")
        }

    }

    // Falls back to an empty view when no inflater is available
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return mInflater?.inflate(mLayoutId, parent, false) ?: View(parent.context)
    }
}
