/*
 * Shows recycle-bin files grouped into sections: each RecycleBinEntity in mList gives a header
 * with its title and a nullable list of FileBean rows, and no section has a footer. The section
 * and row counts are read from mList on every layout pass, so mList must be changed in step with a
 * notify call, as remove() does. Taps on a row and on its restore view are passed to the
 * ItemClickListener as a section index and a position inside that section. Thumbnails are loaded
 * through LoadPathUtils.checkTag with the weakly held context and the PathViewModel given to
 * setPresenter.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.RecycleBinEntity
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.ScreenUtil

import java.lang.ref.WeakReference

/**回收站的adapter
 */

class RecycleBinAdapter(
    val mContext: WeakReference<Context>,
    var mList: MutableList<RecycleBinEntity>,
) : SectionedRecyclerViewAdapter<RecycleBinAdapter.MyHeaderViewHolder, RecycleBinAdapter.MyItemViewHolder, RecycleBinAdapter.MyHeaderViewHolder>() {

    private var mItemClick: ItemClickListener? = null
    private var mBasePresenter: WeakReference<PathViewModel>? = null
    /**
     * Computed once, at construction: 38 dp converted to pixels and passed to checkTag as the
     * thumbnail size.
     */
    private var imageSize = ScreenUtil.dp2px(38)

    /**
     * Copies the files of every section into one new list, in section order, with no check of any
     * selection flag. Sections whose data is null add nothing, so sections of 2 files, null and 3
     * files give 5 entries.
     */
    fun allSelected(): MutableList<FileBean> {
        val allSelected = mutableListOf<FileBean>()
        mList?.forEach { section ->
            section.data?.let {
                allSelected.addAll(it)
            }
        }
        return allSelected
    }

    /**
     * Removes one row from that section's list and redraws the whole list. A section left empty
     * stays in mList, so its header is still shown. A position out of range throws
     * IndexOutOfBoundsException. If the section's data is null, nothing is removed.
     */
    fun remove(section: Int, position: Int) {
        val data = mList[section].data?.removeAt(position)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClick = itemClickListener
    }

    /**
     * Held weakly, so this adapter does not keep the view model alive. Until this is called,
     * checkTag receives null.
     */
    fun setPresenter(mPathViewModel: PathViewModel) {
        this.mBasePresenter = WeakReference(mPathViewModel)
    }

    override fun getSectionCount(): Int {// 多少组
        return mList.size
    }

    override fun getItemCountForSection(section: Int): Int {//每组多少条目
        // A section with null data counts as 0 rows, so it shows only its header.
        return mList[section].data?.let { it.size } ?: let { 0 }
    }

    override fun hasFooterInSection(section: Int): Boolean {//不需要尾部的话，返回false
        return false
    }

    override fun onCreateSectionHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MyHeaderViewHolder {
        val view = LayoutInflater.from(mContext.get())
            .inflate(R.layout.item_recycle_title, parent, false)
        return MyHeaderViewHolder(view)
    }

    /**
     * Returns no holder, to match hasFooterInSection, which returns false for every section.
     */
    override fun onCreateSectionFooterViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MyHeaderViewHolder? {
        return null
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): MyItemViewHolder {
        val view = LayoutInflater.from(mContext.get())
            .inflate(R.layout.item_recycle_content, parent, false)
        return MyItemViewHolder(view)
    }

    override fun onBindSectionHeaderViewHolder(holder: MyHeaderViewHolder, section: Int) {
        holder.tv_name.text = mList[section].title
    }

    override fun onBindSectionFooterViewHolder(myHeaderViewHolder: MyHeaderViewHolder, section: Int) {

    }

    /**
     * position is the index inside the section's data list, not the adapter position.
     */
    override fun onBindItemViewHolder(holder: MyItemViewHolder, section: Int, position: Int) {
        if (mList.size == 0) {
            return
        }
        // If the section's data is null, bean is null. The row then shows an empty name and no
        // thumbnail is loaded.
        val bean = mList[section].data?.let {
            it[position]
        }
        holder.tv_name.text = bean?.fileName ?: ""
        // The listeners are set again on every bind, so a recycled view reports the section and
        // position it currently shows. After remove(), the full refresh rebinds every row, so the
        // captured indices match again.
        holder.tv_resume.setOnClickListener {
            //恢复文件
            mItemClick?.onRecoveryClick(section, position)
        }
        holder.cl_container.setOnClickListener {
            mItemClick?.onItemClick(section, position)
        }
        bean?.let {
            LoadPathUtils.checkTag(mContext, mBasePresenter, bean, holder.iv_header, false, imageSize, 1)
        }
    }


    /**
     * Both callbacks give indices that the caller resolves through mList[section].data.
     */
    interface ItemClickListener {
        fun onRecoveryClick(section: Int, position: Int)
        fun onItemClick(section: Int, position: Int)
    }

    /**
     * Also used as the footer holder type, although no footer is ever created.
     */
    inner class MyHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
    }

    inner class MyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_header = itemView.findViewById<ImageView>(R.id.iv_header)
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val tv_resume = itemView.findViewById<TextView>(R.id.tv_resume)
        val cl_container = itemView.findViewById<ConstraintLayout>(R.id.cl_container)
    }
}
