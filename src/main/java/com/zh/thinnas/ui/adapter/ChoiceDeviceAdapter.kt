/*
 * Lists scanned devices as ScanDeviceBean rows showing name, "IP: " plus the address and a status
 * message, and passes taps on the row container to a registered ItemClickListener. When a bean's
 * needPing flag is set, binding starts an asynchronous check through DeviceCheckIsBind. The
 * callback clears the flag, stores a status message on the bean, and updates the status view only
 * if that view still shows the same bean.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.ScanDeviceBean
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.utils.DeviceCheckIsBind
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 * 选择设备adapter
 */
class ChoiceDeviceAdapter(mWeakReference: Context, data: List<ScanDeviceBean>) :
    CommonAdapter<ScanDeviceBean>(WeakReference(mWeakReference), data, R.layout.item_device) {

    /**
     * Null until setOnItemClickListener is called, so taps before then are ignored by the safe
     * call.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Receives the bound bean and the position it had when its row was last bound.
     */
    interface ItemClickListener {
        fun onItemClick(data: ScanDeviceBean, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: ScanDeviceBean, position: Int) {

        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvDes = holder.getView<TextView>(R.id.tv_des)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val clContainer = holder.getView<ConstraintLayout>(R.id.cl_container)
        tvName?.text = data.name
        tvDes?.text = "IP: ${data.ip}"
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        tvStatus.text = data.message
        // Tagging the status view with the bean lets the bind-check callback tell whether this
        // recycled view still shows the same item.
        tvStatus.tag = data
        if (data.isBind == 1) {
            tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
        } else {
            tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
        }
        // needPing makes each bean start a check only until its result arrives, because the
        // callback sets it to false; later rebinds just show the stored message.
        if (data.needPing) {
            checkBind(data, tvStatus)
        }
    }

    private fun checkBind(data: ScanDeviceBean, tvStatus: TextView) {
        DeviceCheckIsBind.checkDeviceIsBind(mDeviceViewModel?.get(), data) { bean, status ->
            run {
                bean.needPing = false
                // Status 0 maps to the unbound message, -2 to the error message, and any other
                // value, for example 1, to the bound message.
                bean.message = when (status) {
                    0 -> {
                        "未绑定"
                    }
                    -2 -> {
                        "接口报错"
                    }
                    else -> {
                        "绑定"
                    }
                }
                // Identity check: if the row was rebound to another bean while the check ran, only
                // the bean is updated and the view is left alone.
                if (tvStatus.tag !== data) return@run
                tvStatus.text = bean.message
                if (bean.isBind == 1) {
                    tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
                } else {
                    tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
                }
            }
        }
    }

}
