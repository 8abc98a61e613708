/*
 * Lists storage arrays as RecyclerView rows through CommonAdapter with the item_raid layout.
 * bindData fills each row: a capacity bar and text from stat, the name from raid_space, an icon
 * chosen by type and a status chosen by act. Four tap targets forward the bound item and its
 * position to an optional ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class  RaidListAdapter(context: Context, data: MutableList<DeviceRaidBean>):
    CommonAdapter<DeviceRaidBean>
    (WeakReference<Context>(context),data,R.layout.item_raid){

    /**
     * Optional; when it is unset, every tap in a row is silently dropped.
     */
    private var mItemClickListener: RaidListAdapter.ItemClickListener?=null

    fun setOnItemClickListener(itemClickListener: RaidListAdapter.ItemClickListener) {
        mItemClickListener = itemClickListener;
    }

    override fun getItemCount(): Int {

        return mData.size
    };

    override fun bindData(holder: ViewHolder, data: DeviceRaidBean, position: Int) {
        //对数据进行解析和展示
        val rl_container = holder.getView(R.id.rl_container) as LinearLayout
        val iv_header = holder.getView(R.id.iv_header) as ImageView
        val tv_name = holder.getView(R.id.tv_name) as TextView
        val tv_des = holder.getView(R.id.tv_des) as TextView
        val progress = holder.getView(R.id.progress) as ProgressBar
        val tv_status = holder.getView(R.id.tv_status) as TextView
        val tv_format = holder.getView(R.id.tv_format) as TextView
        val tv_detele = holder.getView(R.id.tv_delete) as TextView

        data?.let { raid ->
            raid.stat?.let { stat ->
                progress.max = stat!!.size.toInt()
                progress.progress = (stat!!.size - stat!!.used).toInt()
                // Shows the total size and the free space (size minus used), both formatted by
                // FileSizeUtil.
                tv_des.text = "空间存储" + FileSizeUtil.calculationSize(stat!!.size) + "  剩余容量" + FileSizeUtil.calculationSize(stat!!.size - stat!!.used)
            }
            data?.raid_space?.let { raid_space ->
                tv_name.text = raid_space.space_name
            }

            // Only the exact value "linear" gets the single-disk icon; any other type gets the
            // disk-array icon.
            if (raid.type.equals("linear"))
            {
                iv_header.setImageResource(R.mipmap.icon_disk)
            }else
            {
                iv_header.setImageResource(R.mipmap.icon_disk_array)
            }
            // Any act other than "active" is shown as abnormal.
            if (raid.act.equals("active"))
            {
                tv_status.text = "正常"
            }else
            {
                tv_status.text = "异常"
            }

            // The listeners are set again on every bind, so each one captures the item and
            // position of the current bind.
            tv_name.setOnClickListener {
                mItemClickListener?.onRenameClick(raid,position)
            }
            rl_container.setOnClickListener {
                mItemClickListener?.onItemClick(raid,position)
            }
            tv_detele.setOnClickListener {
                mItemClickListener?.onDeleteClick(raid,position)
            }
            tv_format.setOnClickListener {
                mItemClickListener?.onFormatClick(raid,position)
            }
        }



    }


    /**
     * Callbacks for the four tap targets in a row: name, whole row, delete and format.
     */
    interface ItemClickListener {
        fun onRenameClick(data: DeviceRaidBean, position: Int)
        fun onItemClick(data: DeviceRaidBean, position: Int)
        fun onDeleteClick(data: DeviceRaidBean, position: Int)
        fun onFormatClick(data: DeviceRaidBean, position: Int)
    }
}
