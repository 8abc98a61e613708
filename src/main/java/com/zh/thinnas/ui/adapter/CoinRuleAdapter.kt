/*
 * Shows each coin rule as a row with its title, description, progress text, a progress bar and a
 * status label. obtain_num is measured against pirce, which serves as the daily limit, and that
 * comparison decides both the label style and whether the label can be clicked. A click on an
 * unfinished label goes to onStatusClick with the row's bean and position.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.CoinRuleBean
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class CoinRuleAdapter(context: Context, data: List<CoinRuleBean>) :
    CommonAdapter<CoinRuleBean>(
        WeakReference(context),
        data,
        R.layout.item_coin_rule
    ) {
    private var mItemClickListener: ItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: CoinRuleBean, position: Int) {
        val tvProgressDes = holder.getView(R.id.tv_progress_des) as TextView
        val progressBar = holder.getView(R.id.progress) as ProgressBar
        val tvStatus = holder.getView(R.id.tv_status) as TextView

        val tvTitle = holder.getView(R.id.tv_title) as TextView
        val tvDes = holder.getView(R.id.tv_des) as TextView
        tvTitle.text = data.title
        tvDes.text = data.des
        // Int.MAX_VALUE in pirce is shown as having no upper limit. For example, obtain_num 30
        // with pirce 50 reads as 30 coins earned out of a 50-coin daily limit.
        if (data.pirce == 0x7fffffff){
            tvProgressDes.text = "${"已获${data.obtain_num}金币 / 无上限"}"
        }else{
            tvProgressDes.text = "${"已获${data.obtain_num}金币 / 今日上限${data.pirce}金币"}"
        }
        // When pirce is Int.MAX_VALUE, the bar stays almost empty for any realistic obtain_num.
        progressBar.max = data.pirce
        progressBar.progress = data.obtain_num
        // Reaching or passing the limit counts as done. With 50 of 50 the row shows the finished
        // style, and with 30 of 50 it shows the white-text unfinished style.
        if (data.obtain_num>=data.pirce){
            tvStatus.text = "已完成"
            tvStatus.setTextColor(ColorUtils.getColor(R.color.black))
            tvStatus.setBackgroundResource(R.drawable.border_coin_status_done)
            tvStatus.isClickable = false
        }else{
            tvStatus.text = "未完成"
            tvStatus.setTextColor(ColorUtils.getColor(R.color.white))
            tvStatus.setBackgroundResource(R.drawable.border_coin_status_doing)
            tvStatus.isClickable = true
        }
        tvStatus.setOnClickListener {
            mItemClickListener?.onStatusClick(
                data, position
            )
        }
        // This is set again after setOnClickListener because Android makes a view clickable when a
        // listener is attached, which would undo the false set above for finished rules.
        tvStatus.isClickable = data.obtain_num < data.pirce
    }

    interface ItemClickListener {
        fun onStatusClick(data: CoinRuleBean, position: Int)
    }


}
