/*
 * Base adapter for item lists that passes the caller's list to BaseQuickAdapter and keeps the same
 * object as mData, so the helper methods' edits reach both. With a fixed layout id every row
 * inflates that layout; with a MultipleType, getItemViewType returns the layout id chosen per
 * item, and onCreateViewHolder inflates that id. Subclasses fill rows in bindData, which
 * onBindViewHolder calls before attaching any registered click and long-click listeners.
 */
package com.zh.thinnas.view.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import java.lang.ref.WeakReference

/**
 * data must be a mutable list (the screen's own list, shared with the adapter); a read-only
 * declared type is accepted and used as the mutable list it is.
 */
@Suppress("UNCHECKED_CAST")
abstract class CommonAdapter<T>(
    var mContext: WeakReference<Context>,
    data: List<T>,
    layoutId: Int
) : BaseQuickAdapter<T, ViewHolder>(layoutId, data as MutableList<T>) {
    /**
     * The same list object that was given to the base class, not a copy.
     */
    var mData: MutableList<T> = data as MutableList<T>
    private var mLayoutId = layoutId
    protected var mBasePresenter: WeakReference<PathViewModel>? = null
    protected var mDeviceViewModel: WeakReference<DeviceViewModel>? = null

    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null

    protected var mInflater: LayoutInflater? = LayoutInflater.from(mContext.get())
    /**
     * Set only by the MultipleType constructors; while it is non-null, view types are layout ids.
     */
    private var mTypeSupport: MultipleType<in T>? = null

    fun setPresenter(mPathViewModel: PathViewModel) {
        mBasePresenter = WeakReference(mPathViewModel)
    }

    fun setDevicePresenter(mDeviceViewModel: DeviceViewModel) {
        this.mDeviceViewModel = WeakReference(mDeviceViewModel)
    }

    /**
     * The range change rebinds rows from pos onward, so their click listeners capture updated
     * positions. Example: with 5 items, removing pos 1 leaves 4 and rebinds from index 1; an
     * out-of-range pos makes removeAt throw.
     */
    fun removeItemData(pos: Int) {
        mData.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, mData.size)
    }

    /**
     * Removes each element equal to any element of deleteData, then refreshes the whole list.
     */
    fun removeAll(deleteData: MutableList<out T>) {
        mData.removeAll(deleteData)
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole contents with itemList and refreshes every row.
     */
    fun addItemData(itemList: MutableList<out T>) {
        mData.clear()
        mData.addAll(itemList)
        notifyDataSetChanged()
    }

    /**
     * -1 is never inflated here, because onCreateViewHolder replaces mLayoutId with the view type
     * first.
     */
    constructor(
        context: WeakReference<Context>, data: List<T>,
        typeSupport: MultipleType<in T>
    ) : this(context, data, -1) {
        mTypeSupport = typeSupport
    }

    constructor(context: Context, data: List<T>, layoutId: Int) : this(WeakReference(context), data, layoutId)

    constructor(context: Context, data: List<T>, typeSupport: MultipleType<in T>) :
            this(WeakReference(context), data, typeSupport)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With a type support the view type is the layout id to inflate
        if (mTypeSupport != null) {
            mLayoutId = viewType
        }
        val itemView = mInflater?.inflate(mLayoutId, parent, false)
        return ViewHolder(itemView!!)
    }

    override fun getItemViewType(position: Int): Int {
        return if (mTypeSupport != null) {
            val item = mData[position]
            mTypeSupport?.getLayoutId(item, position)?:super.getItemViewType(position)
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Listeners capture the bound position, so a click reports mData at that index; rows must be
     * rebound after list changes for it to stay correct.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindData(holder, mData[position], position)
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener {
                mItemClickListener!!.onItemClick(mData[position], position)
            }
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                mItemLongClickListener!!.onItemLongClick(
                    mData[position],
                    position
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Left empty because rows are filled through bindData.
     */
    override fun convert(holder: ViewHolder, item: T) {
    }

    /**
     * 绑定数据
     */
    protected abstract fun bindData(holder: ViewHolder, data: T, position: Int)

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        mItemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(
        itemLongClickListener: OnItemLongClickListener
    ) {
        mItemLongClickListener = itemLongClickListener
    }

    companion object {
        /**
         * 目录列表单列
         */
        const val ITEM_TYPE_LINE = 0

        /**
         * 目录列表雪花屏
         */
        const val ITEM_TYPE_GRID3 = 1

        /**
         * 搜索左单列
         */
        const val ITEM_TYPE_RANDOM_LEFT = 3

        /**
         * 搜索右单列
         */
        const val ITEM_TYPE_RANDOM_RIGHT = 2

        /**
         * 首页推荐功能列表单列
         */
        const val ITEM_TYPE_NORMAL = 4

        /**
         * 首页备份
         */
        const val ITEM_TYPE_BACKUP = 5
    }
}
