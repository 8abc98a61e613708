/*
 * Binds each DeviceRaidBean into a disk row showing its name, a used/total size line with a
 * percentage, and a TouchSeekBar that shows how much is used. When stat is null, the row shows a
 * counting-in-progress text and an empty bar instead.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.TouchSeekBar
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference
import kotlin.math.ceil

class HomeRaidAdapter(context: Context, data: MutableList<DeviceRaidBean>) : CommonAdapter<DeviceRaidBean>(WeakReference(context), data, R.layout.home_disk_item) {

    override fun bindData(holder: ViewHolder, data: DeviceRaidBean, position: Int) {
        val tv_name = holder.getView(R.id.tv_name) as TextView
        val tv_des = holder.getView(R.id.tv_des) as TextView
        val seekbar = holder.getView(R.id.seekbar) as TouchSeekBar


        tv_name.text = "${data.name}"
        if (null != data.stat) {
            if (data.stat.used == 0L) {
                seekbar.progress = 0
                tv_des.text = "0B/${FileSizeUtil.calculationSize(data.stat.size)} "+"0.00%"
            } else {
                // The bar and the text round the same percentage differently. For example, 142
                // used of 1000 gives 14.2, so the bar takes 14 and the text shows 15%. Once
                // anything is used, both show at least 1, so 3 of 1000 (0.3) gives bar 1 and text
                // 1%.
                val temp = data.stat.used * 100f / data.stat.size
                val result = temp.toInt()
                seekbar.progress = if (result < 1) 1 else result
                tv_des.text = FileSizeUtil.calculationSize(data.stat.used) + "/" + FileSizeUtil.calculationSize(data.stat.size) + " ${if (temp < 1) 1 else ceil(temp).toInt()}" + "%"
            }
            tv_name.text = "${data.name}" + " "
        } else {
            tv_des.text = "统计中"
            seekbar.progress = 0
        }
    }


}
