/*
 * Lists scanned devices but only renders beans whose show flag is set. A hidden bean is bound as a
 * zero-height, GONE row, and a shown bean gets a 70dp row with name, IP, status message and a tap
 * forwarded to ItemClickListener. Any bean still marked needPing, hidden or not, starts a
 * DeviceCheckIsBind check. Its callback either marks the bean shown with a fixed name and a bound
 * or unbound message, or marks it hidden and removes it from mData. Either way it then refreshes
 * the whole list, so visibility is driven by the callback writing fields on the shared bean
 * objects.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.ScanDeviceBean
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.utils.DeviceCheckIsBind
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 * 选择设备adapter
 */
class ChoiceDeviceAdapter2(mWeakReference: Context, data: List<ScanDeviceBean>) :
    CommonAdapter<ScanDeviceBean>(WeakReference(mWeakReference), data, R.layout.item_device) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(data: ScanDeviceBean, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: ScanDeviceBean, position: Int) {

        val llContainer = holder.getView<LinearLayout>(R.id.ll_container)
        // Height and visibility are set in both branches because a recycled holder may come from a
        // row in the other state.
        if (data.show) {
            llContainer.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(70))
            val tvName = holder.getView<TextView>(R.id.tv_name)
            val tvDes = holder.getView<TextView>(R.id.tv_des)
            val tvStatus = holder.getView<TextView>(R.id.tv_status)
            val clContainer = holder.getView<ConstraintLayout>(R.id.cl_container)
            llContainer.visibility = View.VISIBLE
            tvName?.text = data.name
            tvDes?.text = "IP: ${data.ip}"
            clContainer.setOnClickListener {
                mItemClickListener?.onItemClick(data, position)
            }
            tvStatus.text = data.message
            if (data.isBind == 1) {
                tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
            } else {
                tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
            }
            if (data.needPing) {
                checkBind(data, tvStatus, position)
            }
        } else {
            llContainer.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)

            llContainer.visibility = View.GONE
            val tvStatus = holder.getView<TextView>(R.id.tv_status)
            // Hidden rows still start the check, because its result is what decides whether they
            // become shown.
            if (data.needPing) {
                checkBind(data, tvStatus, position)
            }
        }
    }

    private fun checkBind(data: ScanDeviceBean, tvStatus: TextView, position: Int) {
        DeviceCheckIsBind.checkDeviceIsBind(mDeviceViewModel?.get(), data) { _, status ->
            run {
                data.needPing = false
                // Any status except -2 means the device answered; 0 gives the unbound message and
                // any other value the bound one.
                if (status != -2) {
                    data.show = true
                    data.name = "ThinNas"
                    data.message = when (status) {
                        0 -> {
                            "未绑定"
                        }
                        else -> {
                            "绑定"
                        }
                    }
                    // The full refresh rebinds every row; needPing is already false, so this bean
                    // does not start another check.
                    notifyDataSetChanged()
                } else {
                    data.show = false
                    data.name = data.ip
                    data.message = "接口报错"
                    // A failed check takes the bean out of the adapter's list, so after the
                    // refresh it is no longer counted or bound.
                    mData.remove(data)
                    notifyDataSetChanged()
                }
                if (data.isBind == 1) {
                    tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
                } else {
                    tvStatus.setTextColor(ColorUtils.getColor(R.color.color_DDB273))
                }
            }
        }
    }

}
