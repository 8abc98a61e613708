/*
 * Shows one row per DeviceDisk: its drive character, a TouchSeekBar and a used/total text. The
 * seek bar and the text both come from the first partition only; any later partitions are ignored.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.TouchSeekBar
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class HomeDiskAdapter(context: Context, data: List<DeviceDisk>) : CommonAdapter<DeviceDisk>(WeakReference(context), data, R.layout.home_disk_item) {


    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: DeviceDisk, position: Int) {
        var name = holder.getView(R.id.tv_name) as TextView
        var des = holder.getView(R.id.tv_des) as TextView
        var seekBar = holder.getView(R.id.seekbar) as TouchSeekBar
        name.text = data.character.toString()
        if (data.parttions != null && data.parttions.size > 0) {
            var partitionInfo = data.parttions[0]
            // Progress is the free-space percentage, computed with integer division: size 1000 and
            // used 250 give (750*100)/1000 = 75. A zero size would divide by zero, so the bar
            // shows 1 instead.
            seekBar.progress = if (partitionInfo.size == 0L) {
                1
            } else {
                ((partitionInfo.size - partitionInfo.used) * 100 / partitionInfo.size).toInt()
            }
            des.text = FileSizeUtil.calculationPartition(partitionInfo.used) + "/" + FileSizeUtil.calculationPartition(partitionInfo.size)
        }else {
            des.text = "0B/0B"
        }
    }
}
