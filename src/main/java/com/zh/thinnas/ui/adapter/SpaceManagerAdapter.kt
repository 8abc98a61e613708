/*
 * Binds DeviceSpaceBean items to storage-space rows showing the name, a shared-space badge, the
 * total and used size, and the remaining percentage with the remaining size. A registered
 * ItemClickListener gets onItemClick for row taps and onItemLogoutClick for the manage button.
 * That button is shown only for rows with a non-empty space_id.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zh.thinnas.R
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference
import java.text.DecimalFormat

class SpaceManagerAdapter(context: Context, data: MutableList<DeviceSpaceBean>) :
    CommonAdapter<DeviceSpaceBean>(WeakReference(context), data, object : MultipleType<DeviceSpaceBean> {
        override fun getLayoutId(item: DeviceSpaceBean, position: Int): Int {
            return R.layout.item_space_manager
        }
    }) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    // Formats the remaining percentage with exactly two decimals, so 75 becomes "75.00".
    private val mDecimalFormat = DecimalFormat("0.00")

    override fun bindData(holder: ViewHolder, data: DeviceSpaceBean, position: Int) {
        val llContainer = holder.getView(R.id.ll_container) as LinearLayout
        val tvTitle = holder.getView(R.id.tv_title) as TextView
        val tvBindStatus = holder.getView(R.id.tv_bind_status) as TextView
        val tvTotalUsedDes = holder.getView(R.id.tv_total_used_des) as TextView
        val tvSurplusDes = holder.getView(R.id.tv_surplus_des) as TextView
        val tvManager = holder.getView(R.id.tv_manager) as TextView

        if (TextUtils.isEmpty(data.space_id)) {
            tvManager.visibility = View.GONE
        } else {
            tvManager.visibility = View.VISIBLE
        }

        tvTitle.text = data.name
        // The badge text appears only when is_share is exactly the string "1"; any other value,
        // including null, leaves it empty.
        tvBindStatus.text = if (data.is_share == "1") {
            "共享空间" + ""
        } else ""
        // When nothing is used, the percentage is written as a fixed 100 and only the remaining
        // size is computed.
        if (data.used_space == 0f) {
            tvSurplusDes.text =
                "100" + "% / " + FileSizeUtil.calculationSizeFormMb(data.total_space.toFloat() - data.used_space)
        } else {
            // Remaining share of the total. For example, total 1000 and used 250 give (1000 - 250)
            // / 1000 * 100 = 75, shown as "75.00% / " followed by the formatted 750.
            val surpluPprcent =
                (data.total_space.toFloat() - data.used_space) / data.total_space.toFloat() * 100
            // Any value below 0.01 is shown as 0.01, including a negative one when used exceeds
            // total, so a nearly full space never reads 0%.
            tvSurplusDes.text = (if (surpluPprcent < 0.01) {
                0.01
            } else {
                mDecimalFormat.format(surpluPprcent)
            }).toString() + "% / " + FileSizeUtil.calculationSizeFormMb((data.total_space) - data.used_space)
        }
        // Shows the total first, then the used amount, both through the same size formatter.
        tvTotalUsedDes.text =
            FileSizeUtil.calculationSizeFormMb(data.total_space) + " / " + FileSizeUtil.calculationSizeFormMb(
                data.used_space
            )

        tvManager.setOnClickListener {
            mItemClickListener?.onItemLogoutClick(data, position)
        }

        llContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

    interface ItemClickListener {

        fun onItemLogoutClick(data: DeviceSpaceBean, position: Int)

        fun onItemClick(data: DeviceSpaceBean, position: Int)
    }


}
