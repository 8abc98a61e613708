/*
 * Renders each sync category as a row in item_auto_backup, choosing status text, action-button
 * label, icon and progress line from the item's integer status. A bind without payloads goes
 * through refreshData, which also wires the delete, action and row click handlers. A bind with any
 * payload goes through refreshDataAttribute, which repaints the same fields but keeps the handlers
 * from the last full bind. Action and delete taps first notify the listener, then update the
 * visible texts and pass the item to SyncCategoryManagerExecutor to delete, pause or continue it.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.file.SyncCategoryManagerExecutor
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class AutoBackupAdapter(context: Context, data: MutableList<CategorySyncBean>) :
    CommonAdapter<CategorySyncBean>(
        WeakReference(context),
        data,
        R.layout.item_auto_backup
    ) {

    /**
     * Each callback fires before the adapter's own reaction to the same tap and before the
     * executor call.
     */
    interface ItemClickListener {
        fun onDelete(data: CategorySyncBean, position: Int)
        fun onMore(data: CategorySyncBean, position: Int)
        fun onItemClick(data: CategorySyncBean, position: Int)
    }

    /**
     * Null until setOnItemClickListener is called; the adapter's own tap handling still runs
     * without it.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * The data parameter is not used, because refreshData reads mData at position itself.
     * runCatching discards any exception thrown while binding, so a failed bind leaves the row as
     * it was.
     */
    override fun bindData(holder: ViewHolder, data: CategorySyncBean, position: Int) {
        runCatching {
            refreshData(holder, position)
        }
    }

    /**
     * Any non-empty payload list takes the partial path whatever its contents. This override does
     * not call super, so only these two paths run here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        runCatching {
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }

    //0等待中
    //1同步中
    //2同步完成
    //3错误结束同步
    //4暂停同步
    //5取消同步
    //7未开启同步
    private fun refreshData(holder: ViewHolder?, position: Int) {
        // A position outside mData throws here, and the caller's runCatching swallows the
        // exception.
        val data = mData.get(position)
        holder?.let {
            (holder.getView(R.id.tv_name) as TextView).text = data.fileName
            val mTvStatus = holder.getView(R.id.tv_status) as TextView
            val mTvDes = holder.getView(R.id.tv_des) as TextView
            val mIvStatus = holder.getView(R.id.iv_status) as ImageView
            val mTvMore = holder.getView(R.id.tv_more) as TextView
            val mTvDelete = holder.getView(R.id.tv_delete) as TextView
            val mCTlContainer = holder.getView(R.id.cl_container) as ConstraintLayout
            // Status 1 and any value without its own branch fall to else and show progress.
            // Example: backupCount 3 with count 10 gives 当前备份第3总共10个.
            when (data.status) {
                0 -> {
                    //等待中
                    mTvStatus.text = "等待中..."
                    mTvMore.text = "暂停"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_transport)
                }
                2 -> {
                    //完成
                    mTvStatus.text = "备份完成"
                    mTvMore.text = "完成"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_success)
                }
                3 -> {
                    //失败=》重试
                    mTvStatus.text = "备份${data.errorStr}"
                    mTvMore.text = "重试"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                4 -> {
                    //暂停=》开始
                    mTvStatus.text = "已暂停"
                    mTvMore.text = "开始"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                5 -> {
                    //取消=》开始
                    mTvStatus.text = "已取消"
                    mTvMore.text = "开始"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                7 -> {
                    //未同步=》开始
                    mTvStatus.text = "没有开启备份"
                    mTvMore.text = "开始"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                else -> {
                    mTvStatus.text = "备份中..."
                    mTvDes.visibility = View.VISIBLE
                    mTvDes.text = "当前备份第${data.backupCount}总共${data.count}个"
                    mTvMore.text = "暂停"
                    mIvStatus.setImageResource(R.mipmap.icon_sync_transport)
                }
            }
            // The texts below are set directly without a rebind, and this handler sets no status
            // on data. A later full bind therefore redraws from whatever status data then holds.
            mTvDelete.setOnClickListener {
                mItemClickListener?.onDelete(
                    data,
                    position
                )
                mTvStatus.text = "没有开启备份"
                mTvMore.text = "开始"
                mTvDes.visibility = View.GONE
                SyncCategoryManagerExecutor.deleteSyncCategory(data)
            }
            mTvMore.setOnClickListener {
                mItemClickListener?.onMore(
                    data,
                    position
                )
                // The branch is chosen after onMore returns, so a listener that changes
                // data.status changes which action runs. Status 2, or any value not listed, only
                // notifies the listener.
                when (data.status) {
                    //等待中||备份中=》暂停
                    0, 1 -> {
                        mTvMore.text = "暂停"
                        mTvStatus.text = "已暂停"
                        mTvDes.visibility = View.GONE
                        // notifyItemChanged with no payload leads to a full bind through
                        // refreshData. That bind redraws from data.status and can replace the
                        // texts just set, and it is requested before the executor call.
                        notifyItemChanged(holder.adapterPosition)
                        //存储状态为暂停状态
                        SyncCategoryManagerExecutor.pauseSyncCategory(data)
                    }
                    //暂停||出错||取消||未开启=》开始
                    3, 4, 5, 6,7 -> {
                        mTvMore.text = "开始"
                        mTvStatus.text = "等待中..."
                        mTvDes.visibility = View.GONE
                        notifyItemChanged(holder.adapterPosition)
                        //存储状态为同步状态
                        SyncCategoryManagerExecutor.continueSyncCategory(data)
                    }
                }

            }
            // The row tap only forwards to the listener, with the data and position captured at
            // the last full bind.
            mCTlContainer.setOnClickListener {
                mItemClickListener?.onItemClick(
                    data,
                    position
                )
            }
        }
    }
    /**
     * Payload path with the same status mapping as refreshData, so a mapping change must be made
     * in both. It registers no listeners, so the ones from the last full bind stay attached with
     * the data and position they captured then.
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val data = mData.get(position)
        holder?.let {
            (holder.getView(R.id.tv_name) as TextView).text = data.fileName
            val mTvStatus = holder.getView(R.id.tv_status) as TextView
            val mTvDes = holder.getView(R.id.tv_des) as TextView
            val mIvStatus = holder.getView(R.id.iv_status) as ImageView
            val mTvMore = holder.getView(R.id.tv_more) as TextView
            when (data.status) {
                0 -> {
                    //等待中
                    mTvStatus.text = "等待中..."
                    mTvMore.text = "暂停"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_transport)
                }
                2 -> {
                    //完成
                    mTvStatus.text = "备份完成"
                    mTvMore.text = "完成"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_success)
                }
                3 -> {
                    //失败=》重试
                    mTvStatus.text = "备份${data.errorStr}"
                    mTvMore.text = "重试"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                4 -> {
                    //暂停=》开始
                    mTvStatus.text = "已暂停"
                    mTvMore.text = "开始"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                5 -> {
                    //取消=》开始
                    mTvStatus.text = "已取消"
                    mTvMore.text = "开始"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                7 -> {
                    //未同步=》开始
                    mTvStatus.text = "没有开启备份"
                    mTvMore.text = "开始"
                    mTvDes.visibility = View.GONE
                    mIvStatus.setImageResource(R.mipmap.icon_sync_fail)
                }
                else -> {
                    mTvStatus.text = "备份中..."
                    mTvDes.visibility = View.VISIBLE
                    mTvDes.text = "当前备份第${data.backupCount}总共${data.count}个"
                    mTvMore.text = "暂停"
                    mIvStatus.setImageResource(R.mipmap.icon_sync_transport)
                }
            }
        }
    }
}
