/*
 * Lists DeviceBean storage spaces, one item_device_manager row each, with a name, a status text
 * and a progress bar chosen by raid_status. A bind without payloads runs refreshData and a bind
 * with payloads runs refreshDataAttribute; both run inside runCatching, so a failing row is left
 * as it was. onCreateViewHolder inflates rows itself and stores the progress bar's layout max in
 * mLayoutProgressMax, which the pending state restores later. Taps on the row, name, manager and
 * delete views pass the bound bean and position to the single ItemClickListener set through
 * setOnItemClickListener; with none set, taps do nothing.
 */
package com.zh.thinnas.ui.adapter.nochangedevice

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

/**
 * The layout argument is -1 because onCreateViewHolder below inflates item_device_manager itself.
 */
class DeviceManagerNoChangeDeviceAdapter(context: Context, data: MutableList<DeviceBean>) : CommonAdapter<DeviceBean>(
    WeakReference<Context>(context), data, -1
)  {
    
    
    /**
     * Only one listener is held, and a new call replaces it. Each click handler reads this field
     * when the tap happens, so a listener set after binding still receives the taps.
     */
    private var mItemClickListener: ItemClickListener? = null

    /**
     * Each holder creation overwrites this with that view's progress max, so it holds the max of
     * the most recently inflated row.
     */
    private var mLayoutProgressMax = 0


    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        mItemClickListener = itemClickListener

    }

    /**
     * Full bind for this adapter. Any exception thrown by refreshData, such as a missing view
     * hitting !!, is discarded.
     */
    override fun bindData(holder: ViewHolder, data: DeviceBean, position: Int) {
        runCatching {
            refreshData(holder, position)
        }
    }


    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) { //局部更新
        // A non-empty payload list refreshes only the name, status text, progress and the click
        // listeners, so a row shifted by a removal acts on the device it now shows. Any
        // exception, such as a missing view hitting !!, is swallowed and the row keeps its old
        // content.
        runCatching {
            //判断payloads是否为空
            if (payloads.isEmpty()) {
                //如果为空，说明是刚创建，那就需要刷新初始化显示状态就行
                refreshData(holder, position)
            } else {
                //如果不为空，说明是需要更新某些状态就行
                refreshDataAttribute(holder, position)
            }

        }
    }

    /**
     * 刷新进度，完全刷新View
     * @param holder ViewHolder
     * @param position Int
     */
    private fun refreshData(holder: ViewHolder?, position: Int) {
        // Both refresh methods index mData directly, so the position must be within the current
        // list.
        val data = mData[position]
        if (holder != null) {
            val tvDes = holder.getView<TextView>(R.id.tv_des)
            val tvName = holder.getView<TextView>(R.id.tv_name)
            val tvDelete = holder.getView<TextView>(R.id.tv_delete)
            val tvManager = holder.getView<TextView>(R.id.tv_manager)
            val progressBar = holder.getView<ProgressBar>(R.id.progress)
            val rlContainer = holder.getViewGroup<LinearLayout>(R.id.rl_container)
            tvName!!.text = data.raid_space_name
            tvDelete!!.setOnClickListener { mItemClickListener?.onDeleteclick(data, position) }
            // TextUtils.isEmpty is true for both null and "", so a device with no status is shown
            // as pending.
            if (data.raid_status == "pending" || TextUtils.isEmpty(data.raid_status)) {
                //待组建
                progressBar!!.max = mLayoutProgressMax
                progressBar.progress = 0
                // If raid_progress is null, the bar stays at 0. Otherwise its toInt value is used,
                // and ProgressBar clamps it to the range 0..max.
                if (data.raid_progress != null) {
                    val raidProgress = data.raid_progress
                    // Max is reset to the layout's value, captured when the row view is created,
                    // so an earlier bind of this recycled view does not carry over.
                    progressBar!!.progress = raidProgress!!.toInt()
                }
                tvDes!!.text = "RAID待组建 请点击进入组建,空间才可用"
            } else if (data.raid_status == "building") {
                //组建中
                progressBar!!.progress = 0
                tvDes!!.text = "RAID正在组建中,请稍等..."
            } else if (data.raid_status == "error") {
                //组建出错
                progressBar!!.progress = 0
                tvDes!!.text = "RAID组建出现错误"
            } else {
                // The bar shows used space. For example, floatTotal 100.0 and floatAvailable 40.0
                // give max 100 and progress 60. toInt truncates, so 99.9 becomes 99.
                progressBar!!.max = data.floatTotal.toInt()
                progressBar.progress = (data.floatTotal - data.floatAvailable).toInt()
                tvDes!!.text = "空间存储" + data.total + "  剩余容量" + data.available + "  空间数量" + data.space_num
            }
            // Listeners capture the bean and the position of this bind, so a tap reports the row
            // as it was when it was last bound.
            tvManager!!.setOnClickListener { mItemClickListener?.onManagerClick(data, position) }
            tvName.setOnClickListener { mItemClickListener?.onRenameDeviceClick(data, position) }

            rlContainer!!.setOnClickListener { mItemClickListener?.onItemclick(data, position) }
            //删除
            tvDelete.setOnClickListener { view : View? -> mItemClickListener?.onDeleteclick(data, position) }
        }

    }
    
    

    /**
     * 刷新名称、状态、进度和点击（条目移位后按所显示的设备）
     * @param holder ViewHolder
     * @param position Int
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val data = mData[position]
        if (holder != null) {
            val tvDes = holder.getView<TextView>(R.id.tv_des)
            val tvName = holder.getView<TextView>(R.id.tv_name)
            val tvDelete = holder.getView<TextView>(R.id.tv_delete)
            val progressBar = holder.getView<ProgressBar>(R.id.progress)
            tvName!!.text = data.raid_space_name
            tvDelete!!.setOnClickListener { mItemClickListener?.onDeleteclick(data, position) }
            holder.getView<TextView>(R.id.tv_manager)!!.setOnClickListener { mItemClickListener?.onManagerClick(data, position) }
            tvName.setOnClickListener { mItemClickListener?.onRenameDeviceClick(data, position) }
            holder.getViewGroup<LinearLayout>(R.id.rl_container)!!.setOnClickListener { mItemClickListener?.onItemclick(data, position) }
            if (data.raid_status == "pending" || TextUtils.isEmpty(data.raid_status)) {
                progressBar!!.max = mLayoutProgressMax
                progressBar.progress = 0
                if (data.raid_progress != null) {
                    val raidProgress = data.raid_progress
                    progressBar!!.progress = raidProgress!!.toInt()
                }
                //待组建
                tvDes!!.text = "RAID待组建 请点击进入组建,空间才可用"
            } else if (data.raid_status == "building") {
                //组建中
                progressBar!!.progress = 0
                tvDes!!.text = "RAID正在组建中,请稍等..."
            } else if (data.raid_status == "error") {
                //组建出错
                progressBar!!.progress = 0
                tvDes!!.text = "RAID组建出现错误"
            } else {
                progressBar!!.max = data.floatTotal.toInt()
                progressBar.progress = (data.floatTotal - data.floatAvailable).toInt()
                tvDes!!.text = "空间存储" + data.total + "  剩余容量" + data.available + "  空间数量" + data.space_num
            }
        }
    }




    /**
     * The adapter always passes the bound, non-null bean and its bind position. The nullable types
     * only widen the contract for implementers.
     */
    interface ItemClickListener {
        fun onItemclick(data: DeviceBean?, position: Int)
        fun onManagerClick(data: DeviceBean?, position: Int)
        fun onDeleteclick(data: DeviceBean?, position: Int)
        fun onRenameDeviceClick(data: DeviceBean?, position: Int)
    }

    /**
     * Each new holder resets mLayoutProgressMax, and the pending branch then restores this value
     * after other states have changed the bar's max.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val holder = ViewHolder(inflaterView(R.layout.item_device_manager, parent))
        holder.getView<ProgressBar>(R.id.progress)?.let { mLayoutProgressMax = it.max }
        return holder
    }
    
    

    private fun inflaterView(
        mLayoutId: Int,
        parent: ViewGroup,
    ): View {

        val inflater = mInflater
        // If mInflater is null, a blank View is returned so a holder can still be built. Lookups
        // of its child views would then fail inside the runCatching blocks.
        return inflater?.inflate(mLayoutId, parent, false)?: View(parent.context)

    }

}
