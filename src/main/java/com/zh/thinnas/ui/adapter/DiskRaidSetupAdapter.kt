/*
 * Shows DiskBean entries in item_disk_manager rows, each with the model as title, a line with the
 * description and size, and a selection icon. Taps on the icon reach the listener only for
 * available disks; for unavailable ones a toast is shown instead. The adapter never changes the
 * select flag itself. getSelect reads the select flags back from the same list to build the chosen
 * device names.
 */
package com.zh.thinnas.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.DiskBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DiskRaidSetupAdapter(context: Context, data: MutableList<DiskBean>) :
    CommonAdapter<DiskBean>(
        WeakReference(context),
        data,
        R.layout.item_disk_manager
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * Joins the device_name of every disk that is both selected and available with commas. For
     * example, sda and sdb give "sda,sdb". It returns an empty string when no disk matches.
     */
    fun getSelect():String{
        var select=StringBuilder()
        mData.forEach {
            if (it.select&&it.is_available){
                select.append(it.device_name).append(",")
            }
        }
        var selcetStr=select.toString()
        // Drops the trailing comma left by the loop; it is skipped for an empty result so
        // substring never gets a negative end index.
        if (!TextUtils.isEmpty(selcetStr)){
            selcetStr=selcetStr.substring(0,selcetStr.length-1)
        }
        return selcetStr
    }

    override fun getItemCount(): Int {
        return mData?.let { mData.size } ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(holder: ViewHolder, data: DiskBean, position: Int) {
            var tv_title = holder.getView<TextView>(R.id.tv_title)
            var tv_des = holder.getView<TextView>(R.id.tv_des)
            var iv_select = holder.getView<ImageView>(R.id.iv_select)
            tv_title.text = data.model
            // size is parsed as a float, so a non-numeric size passes null to
            // FileSizeUtil.calculationSizeFormMb.
            tv_des.text =
                "序列号：${data.description} / 容量：${
                    FileSizeUtil.calculationSizeFormMb(
                        data.size.toFloatOrNull()
                    )
                }"
            iv_select.setOnClickListener {
                if (data.is_available){
                    mItemClickListener?.onSelectClick(data, position, iv_select)
                }else{
                    context?.let {
                        it.showToast("磁盘不可用")
                    }
                }
            }
            // Availability is checked before the select flag, so a selected but unavailable disk
            // still shows the not-available icon.
            if (data.is_available){
                iv_select.setEnabled(true)
                if (data.select) {
                    iv_select.setImageResource(R.mipmap.icon_selected4)
                } else {
                    iv_select.setImageResource(R.mipmap.icon_unselected4)
                }
            }else{
                iv_select.setEnabled(true)
                iv_select.setImageResource(R.mipmap.icon_not_available)
            }
    }

    interface ItemClickListener {
        fun onSelectClick(data: DiskBean, position: Int,iv_select: ImageView)
    }
}
