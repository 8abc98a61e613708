/*
 * Shows photos grouped into sections: each AlbumPhotoEntity in mList is one section, its data list
 * supplies the items, and a header holds a title and a select toggle. Binding only reads the
 * select and visibal flags. Taps flip the tapped view's selected state and report section,
 * position and the new state to an ItemClickListener without changing mList. headerSelect,
 * itemSelect and allSelect change the flags inside coroutineHandData and then redraw through
 * notifyAllItem, so the model and the toggled views can be brought back in step. Thumbnails load
 * through LoadPathUtils.checkTag with the PathViewModel from setPresenter, which is held weakly
 * like the context.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.LoadPathUtils

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

/**
 * mContext is read with get() for inflating views, and it is cast to both BaseActivity and
 * CoroutineScope in the select methods, so those casts throw if the context is gone or is not of
 * both types.
 */
class AlbumTimeListAdapter(val mContext:WeakReference<Context>, var mList:MutableList<AlbumPhotoEntity>) :
    SectionedRecyclerViewAdapter<AlbumTimeListAdapter.MyHeaderViewHolder, AlbumTimeListAdapter.MyItemViewHolder, AlbumTimeListAdapter.MyHeaderViewHolder>() {

    private var mItemClick:ItemClickListener? = null
    protected var mBasePresenter: WeakReference<PathViewModel>? = null

    override fun getSectionCount(): Int {
        return mList.size
    }

    /**
     * A section whose data is null counts as having zero items but still shows its header.
     */
    override fun getItemCountForSection(section: Int): Int {
        var list= this.mList.get(section).data
        return list?.size ?: 0
    }

    /**
     * No section has a footer, so the footer factory and footer bind below are left empty.
     */
    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): MyHeaderViewHolder {

        val view = LayoutInflater.from(mContext.get())
            .inflate(R.layout.item_time_album_title, parent, false)
        return  MyHeaderViewHolder(view)
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int): MyHeaderViewHolder? {
        return null
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): MyItemViewHolder {
        val view = LayoutInflater.from(mContext.get())
            .inflate(R.layout.item_time_album_content, parent, false)
        return  MyItemViewHolder(view)
    }

    override fun onBindSectionHeaderViewHolder(holder: MyHeaderViewHolder, section: Int) {

        // visibal is a View visibility constant and is passed straight to setVisibility.
        holder.iv_title_select.isSelected=mList.get(section).select
        holder.iv_title_select.visibility=mList.get(section).visibal
        // Only the view's state changes here, so a rebind resets the toggle from mList unless the
        // listener stores the change, for example through headerSelect.
        holder.iv_title_select.setOnClickListener { v ->
            v.isSelected=!v.isSelected
            mItemClick?.onhederClick(section,v.isSelected)

       }
        holder.tv_name.text=mList.get(section).title

    }

    override fun onBindSectionFooterViewHolder(holder: MyHeaderViewHolder?, section: Int) {
    }

    override fun onBindItemViewHolder(holder: MyItemViewHolder, section: Int, position: Int) {

        // This guards only an empty mList; a position past the end of a non-null data list still
        // throws.
        if(mList.size==0){
            return
        }
        // select is null when the section has no data, which leaves the row hidden, unchecked and
        // without an image load.
        val select=mList.get(section).data?.get(position)
        holder.iv_select_contain.visibility=select?.visibal ?: View.GONE
        holder.iv_select.isSelected=select?.select ?: false
        // The thumbnail's own toggle is cleared on every bind, so a recycled holder never carries
        // over a previous row's state.
        holder.iv.isSelected=false
        holder.iv.setOnClickListener { v ->

            v.isSelected=!v.isSelected
            mItemClick?.onItemClick(section,position,v.isSelected)

        }

        holder.iv.setOnLongClickListener {
            // A long press reports the check mark's state, not the thumbnail's, and returns true
            // so no click follows.
            mItemClick?.onItemLongClick(section,position,holder.iv_select.isSelected)
            return@setOnLongClickListener true
        }

        holder.iv_select_contain.setOnClickListener {
            holder.iv_select.isSelected=!holder.iv_select.isSelected
            mItemClick?.onItemSelect(section,position,holder.iv_select.isSelected)

        }


        if(select!=null){
            LoadPathUtils.checkTag(mContext,
                mBasePresenter, select, holder.iv, false,0,0, R.mipmap.icon_image)
        }

    }

   inner  class MyHeaderViewHolder: RecyclerView.ViewHolder{
       val iv_title_select:ImageView
       val tv_name:TextView
       constructor(itemView: View) : super(itemView){
           this.iv_title_select=itemView.findViewById(R.id.iv_title_select)
           this.tv_name=itemView.findViewById(R.id.tv_name)

       }

    }

    inner class MyItemViewHolder: RecyclerView.ViewHolder{
       val iv_select:ImageView
       val iv:ImageView
       val iv_select_contain:LinearLayout
       val container:FrameLayout

       constructor(itemView: View) : super(itemView){

            iv_select=itemView.findViewById(R.id.iv_select)
            iv=itemView.findViewById(R.id.iv)
            this.iv_select_contain=itemView.findViewById(R.id.iv_select_contain)
            this.container=itemView.findViewById(R.id.container)

        }
    }

    /**
     * This rebinds rows in place so that they re-read the select flags changed by the methods
     * below.
     */
    fun notifyAllItem() {

    //刷新所有view
    notifyItemRangeChanged(0,itemCount+sectionCount)

    }

    /**
     * A full refresh is used because removing an item shifts the flat positions of every later
     * row; a section emptied this way keeps its header.
     */
    fun remove(section: Int, position: Int) {
        mList.get(section).data?.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * The first block sets the flags and the second, passed to coroutineHandData, redraws once all
     * the flags are set.
     */
    fun allSelect(select: Boolean) {
        coroutineHandData(mContext.get() as BaseActivity,mContext.get() as CoroutineScope,{
            for (entity in mList!!) {
                entity.select=select
                // A section with null data only gets its header flag changed.
                val data=entity.data ?: continue
                for (child in data) {
                    child.select=select
                }

            }
        },{
            notifyAllItem()
        })

    }

    fun headerSelect(section: Int, select: Boolean) {
        coroutineHandData(mContext.get() as BaseActivity,mContext.get() as CoroutineScope,{
            var entity=mList!!.get(section)
            entity.select=select
            // With null data the header flag is still set before the early return.
            val data=entity.data ?: return@coroutineHandData
            for (child in data) {
                child.select=select
            }
        },{
            notifyAllItem()

        })



    }

    /**
     * For example, with three items of which two are selected, selecting the third makes all of
     * them true, so the header becomes selected. Deselecting any item always clears the header.
     */
    fun  itemSelect(section: Int, position: Int, select: Boolean) {

        coroutineHandData(mContext.get() as BaseActivity,mContext.get() as CoroutineScope,{
            var entity1=mList!!.get(section)

            var data=entity1.data
            val entity=data?.get(position)
            entity?.select=select
            if(select){
                // the section is selected only when all of its items are selected
                val data=entity1.data ?: return@coroutineHandData
                // An item counts as selected only when its select value renders as "true".
                val allSelect=data.all { "${it.select}".toBoolean() }
                entity1.select=allSelect
            }else{
                entity1.select=false
            }
        },{
            notifyAllItem()
        })


    }

    /**
     * Positions passed here are the section index and the index within that section's data, not
     * adapter positions.
     */
    public interface ItemClickListener{
        fun onItemClick(section: Int, position: Int,select: Boolean)
        fun onItemLongClick(section: Int,position: Int,select: Boolean)
        fun onItemSelect(section: Int, position: Int,select: Boolean)
        fun onhederClick(section: Int,select: Boolean)

    }


    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClick=itemClickListener
    }

    /**
     * Until this is called, checkTag receives a null presenter.
     */
    fun setPresenter(mPathViewModel: PathViewModel) {
        this.mBasePresenter = WeakReference(mPathViewModel)
    }






}
