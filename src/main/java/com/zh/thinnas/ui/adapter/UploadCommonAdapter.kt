/*
 * Shows local photos or videos grouped into titled sections, with a header row per section and a
 * cell per file, and tracks which files are selected. Selection changes go through the hosting
 * BaseActivity's coroutineHandData: the first block updates the select flags on mList and its
 * sections' data, and the second block redraws every row. Header and cell clicks only toggle the
 * clicked view and report to the ItemClickListener; the model flags change only in allSelect,
 * headerSelect and itemSelect. Thumbnails load through Coil into a custom Target that compares the
 * ImageView's tag with the item's filePath, so a recycled cell does not show another file's image.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.request.Disposable
import coil.target.Target

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.mvp.model.bean.AlbumPhotoLocalEntity
import com.zh.thinnas.utils.ScreenUtil

import java.io.File
import java.lang.ref.WeakReference

/**
 * mContext is held weakly. If it has been cleared or is not a BaseActivity, the select methods and
 * video thumbnail extraction do nothing.
 */
class UploadCommonAdapter(val mContext: WeakReference<Context>, var mList: MutableList<AlbumPhotoLocalEntity>, val isVideo: Boolean) : SectionedRecyclerViewAdapter<UploadCommonAdapter.MyHeaderViewHolder, UploadCommonAdapter.MyItemViewHolder, UploadCommonAdapter.MyHeaderViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; until then, clicks only toggle the views.
     */
    private var mItemClick: ItemClickListener? = null

    override fun getSectionCount(): Int {
        return mList.size
    }

    override fun getItemCountForSection(section: Int): Int {
        // A section whose data is null counts as zero items, so it shows only its header.
        return mList[section].data?.size ?: 0
    }

    private fun notifyAllItem() {
        // Requests a rebind of positions from 0 through itemCount plus the section count, so
        // headers and cells redraw with their current flags without any insert or remove
        // animation.
        notifyItemRangeChanged(0, itemCount + getSectionCount())
    }

    /**
     * Returns selected items in section order and then position order, skipping sections with null
     * data. The list is new, but its elements are the same objects as in mList. Nothing selected
     * gives an empty list.
     */
    fun allSelected(): List<TransferItemData> {
        val data = mutableListOf<TransferItemData>()
        for (albumPhotoLocalEntity in mList) {
            if (albumPhotoLocalEntity.data == null) continue
            for (transferItemData in albumPhotoLocalEntity.data!!) {
                if (transferItemData.select) {
                    data.add(transferItemData)
                }
            }
        }
        return data
    }

    /**
     * The section stays even when it becomes empty, so its header remains. A full refresh is used
     * because later positions shift. An index out of range throws.
     */
    fun remove(section: Int, position: Int) {
        mList[section].data?.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Sets every header and every item to the same flag; for example, allSelect(false) clears the
     * whole list.
     */
    fun allSelect(select: Boolean) {
        (mContext.get() as? BaseActivity)?.coroutineHandData({
            mList.forEach {
                it.select = select
                it.data?.forEach { item -> item.select = select }
            }
        }, {
            notifyAllItem()
        })
    }

    /**
     * Forces every item in the section to the header's new state.
     */
    fun headerSelect(section: Int, select: Boolean) {
        (mContext.get() as? BaseActivity)?.coroutineHandData({
            mList[section].select = select
            mList[section].data?.forEach { item -> item.select = select }
        }, {
            notifyAllItem()
        })
    }

    /**
     * Example: a section has three items and two are already selected. Selecting the third makes
     * all three true, so the header turns true. Deselecting any item clears the header
     * immediately. With null data, nothing changes.
     */
    fun itemSelect(section: Int, position: Int, select: Boolean) {
        (mContext.get() as? BaseActivity)?.coroutineHandData({
            mList[section].data?.get(position)?.select = select
            val listData = mList[section]
            if (select) {
                val data = listData.data
                if (data != null) {
                    // the section header is selected only when all of its items are
                    listData.select = data.run {
                        this.all { it.select }
                    }
                }
            } else {
                listData.select = false
            }
        }, {
            notifyAllItem()
        })
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClick = itemClickListener
    }

    interface ItemClickListener {

        fun onItemClick(section: Int, position: Int, select: Boolean)

        fun onItemSelect(section: Int, position: Int, select: Boolean)

        fun onhederClick(section: Int, select: Boolean)
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): MyHeaderViewHolder {
        val view = LayoutInflater.from(mContext.get())
                .inflate(R.layout.item_specfic_persion_title, parent, false)
        return MyHeaderViewHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): MyItemViewHolder {
        val view = LayoutInflater.from(mContext.get())
                .inflate(R.layout.item_specfic_persion_content, parent, false)
        return MyItemViewHolder(view)
    }

    /**
     * Never requested, because hasFooterInSection returns false for every section.
     */
    override fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int): MyHeaderViewHolder? {
        return null
    }

    override fun onBindSectionHeaderViewHolder(holder: MyHeaderViewHolder, section: Int) {
        holder.iv_title_select.isSelected = mList[section].select
        holder.iv_title_select.visibility = mList[section].visibal
        // The icon flips before the model changes. If the row is rebound before the listener
        // updates mList, the icon reverts to the stored flag.
        holder.iv_title_select.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            mItemClick?.onhederClick(section, v.isSelected)
        }
        holder.tv_name.text = mList[section].title
    }

    override fun onBindItemViewHolder(holder: MyItemViewHolder, section: Int, position: Int) {
        // Returns early when there are no sections at all.
        if (mList.size == 0) {
            return
        }
        val item = mList[section].data?.get(position)
        if (item != null) {
            holder.iv_select_contain.visibility = item.visibal
            holder.iv_select.isSelected = item.select
            // The placeholder is reset only when this holder last showed a different file.
            // Rebinding the same file, for example after notifyAllItem, keeps the current picture
            // and avoids a flash.
            if (holder.iv.tag != item.filePath) {
                holder.iv.setImageResource(if (isVideo) R.mipmap.icon_random_video_default else R.mipmap.icon_random_image_default)
            }
            holder.iv.tag = item.filePath
            // Reports the model's select flag, not the icon state.
            holder.iv.setOnClickListener { v ->
                mItemClick?.onItemClick(section, position, item.select)
            }
            // Toggles only the check icon and passes its new state on; the item's select flag is
            // left to itemSelect.
            holder.iv_select_contain.setOnClickListener {
                holder.iv_select.isSelected = !holder.iv_select.isSelected
                mItemClick?.onItemSelect(section, position, holder.iv_select.isSelected)
            }
            if (isVideo) {
                // Extraction runs only for items with a media id other than -1 and no cached
                // thumbnail. The result is stored on item.thumbnail, so later binds skip this
                // branch.
                if (item.videoIdLong != -1L && item.thumbnail == null) {
                    (mContext.get() as? BaseActivity)?.let { act ->
                        act.coroutineHandDataIo({
                            val options = BitmapFactory.Options()
                            item.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(act.application.contentResolver,
                                    item.videoIdLong, MediaStore.Images.Thumbnails.MINI_KIND, options)
                        }, {
                            // If the system returns no thumbnail, the item falls back to loading
                            // its file directly through Coil.
                            if (item.thumbnail == null) {
                                loadImage(holder, item)
                            } else {
                                loadLocalThumal(holder, item)
                            }
                        })
                    }
                } else {
                    if (item.thumbnail == null) {
                        loadImage(holder, item)
                    } else {
                        loadLocalThumal(holder, item)
                    }
                }
            } else {
                // Images always load from their file path.
                loadImage(holder, item)
            }
        } else {
            holder.iv_select_contain.visibility = View.GONE
            holder.iv_select.isSelected = false
        }
    }

    /**
     * Cell views: the picture, the check icon, and the tappable area around the check icon.
     */
    inner class MyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_select: ImageView = itemView.findViewById(R.id.iv_select) as ImageView
        val iv: ImageView = itemView.findViewById(R.id.iv) as ImageView
        val iv_select_contain: LinearLayout = itemView.findViewById(R.id.iv_select_contain) as LinearLayout
    }

    inner class MyHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_title_select: ImageView = itemView.findViewById(R.id.iv_title_select) as ImageView
        val tv_name: TextView = itemView.findViewById(R.id.tv_name) as TextView
    }


    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    override fun onBindSectionFooterViewHolder(holder: MyHeaderViewHolder?, section: Int) {
    }

    /**
     * Loads the cached video bitmap, scaled to ScreenUtil.sScreenWidth3_1. A failure shows the
     * error drawable set in this request.
     */
    private fun loadLocalThumal(holder: MyItemViewHolder, item: TransferItemData) {
        holder.iv.load(item.thumbnail) {
            size(ScreenUtil.sScreenWidth3_1)
            target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                }

                // only draw when the view still shows this item
                override fun onError(error: Drawable?) {
                    if (item.filePath == holder.iv.tag) {
                        error?.run {
                            holder.iv.setImageDrawable(this)
                        }
                    }
                }

                override fun onSuccess(result: Drawable) {
                    if (item.filePath == holder.iv.tag) {
                        holder.iv.setImageDrawable(result)
                    }
                }

            })
            // This drawable is what onError receives.
            error(R.mipmap.icon_error_default)
        }
    }

    /**
     * Decodes the file at filePath, scaled to the same size as loadLocalThumal. The returned
     * Disposable is not kept by any caller, so a load started for an old binding still runs and is
     * only filtered by the tag check.
     */
    private fun loadImage(holder: MyItemViewHolder, item: TransferItemData): Disposable = holder.iv.load(File(item.filePath)) {
        size(ScreenUtil.sScreenWidth3_1)
        target(object : Target {
            override fun onStart(placeholder: Drawable?) {
            }

            // only draw when the view still shows this item
            override fun onError(error: Drawable?) {
                if (item.filePath == holder.iv.tag) {
                    error?.run {
                        holder.iv.setImageDrawable(this)
                    }
                }
            }

            override fun onSuccess(result: Drawable) {
                if (item.filePath == holder.iv.tag) {
                    holder.iv.setImageDrawable(result)
                }
            }

        })
        // This drawable is what onError receives.
        error(R.mipmap.icon_error_default)
    }
}
