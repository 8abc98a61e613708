/*
 * Renders one card per DeviceSpaceBean. Each card has a pie chart of four storage categories, a
 * centre label with the free-space percentage, total and used sizes, the device name, a bind
 * status, and three click targets. Category sizes are divided by 1024*1024 before charting, and
 * colors supplies each slice's colour by index. The manager, name and QR-code views forward the
 * bean and position to ItemClickListener, which stays null until setOnItemClickListener is called.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.view.YtPieView
import com.zh.thinnas.view.YtPieView.Data
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference
import kotlin.math.max

class DeviceDetailAdapter(context: Context, data: List<DeviceSpaceBean>) :
    CommonAdapter<DeviceSpaceBean>(
        WeakReference(context),
        data,
        R.layout.item_device_detail
    ) {
    private var mItemClickListener: ItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }


    /**
     * These are ARGB colour ints assigned to the pie slices by index, in the order the categories
     * are added below.
     */
    private val colors = intArrayOf(
        0xFF025F86.toInt(),
        0xFF0237BC.toInt(),
        0xFF868302.toInt(),
        0xFFC43053.toInt(),
        0xFF889012.toInt()
    )

    override fun bindData(holder: ViewHolder, data: DeviceSpaceBean, position: Int) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvBindStatus = holder.getView(R.id.tv_bind_status) as TextView
        val tvDes = holder.getView(R.id.tv_des) as TextView
        val tvManager = holder.getView(R.id.tv_manager) as TextView
        val ivQrcode = holder.getView(R.id.iv_qrcode) as ImageView
        val ypv = holder.getView(R.id.ypv) as YtPieView
        val datas = ArrayList<Data>()
        // Dividing by 1024*1024 scales the size, so 2097152 becomes 2.0. max clamps any negative
        // value to 0 so that a slice is never negative.
        datas.add(Data("文档", max((data.files_occupied / (1024 * 1024f)), 0.0f), colors[0]))
        datas.add(Data("照片", max((data.pictures_occupied / (1024 * 1024f)), 0.0f), colors[1]))
        datas.add(Data("音频", max((data.audio_occupied / (1024 * 1024f)), 0.0f), colors[2]))
        datas.add(Data("视频", max((data.video_occupied / (1024 * 1024f)), 0.0f), colors[3]))
        // free space as a percentage of the total
        val free = (data.total_space - data.used_space) * 100 / data.total_space
        // When some category holds data but free space rounds up to 99.9 or more, the label is
        // pinned at 99.9%. For example, 99.95 shows as 99.9% instead of 100.0%.
        if (data.files_occupied +  + data.pictures_occupied + data.audio_occupied + data.video_occupied != 0f && free>=99.9f){
            ypv.setData("99.9%",datas)
        }else{
            // Otherwise one decimal place is shown, so 42.37 becomes 42.4%. String.format uses the
            // default locale, so the decimal separator can differ by device.
            val freeText = String.format("%.1f",free.toFloat())
            ypv.setData("${freeText}%",datas)
        }
        LoggerUtils.d("${(data.files_occupied/(1024*1024)).toInt()} 音频 ${(data.pictures_occupied/(1024*1024)).toInt()}音频 ${(data.audio_occupied/(1024*1024)).toInt()}  视频 ${(data.video_occupied/(1024*1024)).toInt()}")
        // Both the total and used sizes go through FileSizeUtil.calculationSizeFormMb for display.
        tvDes.text =
            "总量${FileSizeUtil.calculationSizeFormMb(data.total_space)}  已用${FileSizeUtil.calculationSizeFormMb(data.used_space)}"
        tvName.text = data.name
        // An empty or null uid counts as not bound. When is_share equals "1", the shared-space
        // label is appended in either case.
        if (TextUtils.isEmpty(data.uid)) {
            tvBindStatus.text = "未绑定 ${if (data.is_share == "1") "共享空间" else ""}"
        } else {
            tvBindStatus.text = "已绑定 ${if (data.is_share == "1") "共享空间" else ""}"

        }
        // All three listeners are reattached on each bind, so a recycled card reports its latest
        // data and position.
        tvManager.setOnClickListener {
            mItemClickListener?.onManagerClick(
                data, position
            )
        }
        tvName.setOnClickListener {
            mItemClickListener?.onItemRenameClick(
                data, position
            )
        }
        ivQrcode.setOnClickListener {
            mItemClickListener?.onQrcodeClick(
                data, position
            )
        }
    }

    interface ItemClickListener {
        fun onManagerClick(data: DeviceSpaceBean, position: Int)
        fun onItemRenameClick(data: DeviceSpaceBean, position: Int)
        fun onQrcodeClick(data: DeviceSpaceBean, position: Int)
    }


}
