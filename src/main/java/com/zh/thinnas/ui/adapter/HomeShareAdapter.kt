/*
 * Binds FileBean items into share cards showing the file name, the time since the last update, a
 * thumbnail, and play, price and download counters taken from the optional info object. Video
 * files also get a play icon and, when the duration is not "0", a duration label. Taps on the card
 * container go to the listener set through setOnItemClickListener, along with the bound item and
 * its position.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class HomeShareAdapter(context: Context, data: MutableList<FileBean>) : CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_home_share) {

    /**
     * Optional; while it is unset, tapping a card does nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    interface ItemClickListener{
        fun onItemClick(data: FileBean, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val name = holder.getView(R.id.tv_name) as TextView
        val time = holder.getView(R.id.tv_time) as TextView
        val pic = holder.getView(R.id.iv_header) as ImageView

        //统计数据
        val play = holder.getView(R.id.tv_play) as TextView
        val price = holder.getView(R.id.tv_price) as TextView
        val download = holder.getView(R.id.tv_download) as TextView

        val tv_duration = holder.getView(R.id.tv_duration) as TextView
        val iv_play = holder.getView(R.id.iv_play) as ImageView
        val layout = holder.getView(R.id.cl_container) as ConstraintLayout

        // Every branch sets both visibilities, so a holder that earlier showed a video does not
        // keep its play icon or duration label.
        if (data.fileType == "video") {
            iv_play.visibility = View.VISIBLE
            if ("0" != data.duration) {
                tv_duration.visibility = View.VISIBLE
                tv_duration.text = "${data.duration}"
            } else {
                tv_duration.visibility = View.GONE
            }
        } else {
            iv_play.visibility = View.GONE
            tv_duration.visibility = View.GONE
        }

        // Without info, all three counters are reset to 0 rather than keeping the text from an
        // earlier bind.
        if (null != data.info){
            data.info?.let {
                play.text = "${it.playNum}"
                price.text = "${it.pirce}"
                download.text = "${it.downloadNum}"
            }
        }else{
            play.text = "0"
            price.text = "0"
            download.text = "0"
        }


        name.text = SuffixUtils.suffix(data.fileName)
        time.text = DateUtils.getFriendlyTimeSpanByNow(data.updateTime)


        // Loads the thumbnail into pic through LoadPathUtils, with icon_defualt_pic as the
        // placeholder while it loads.
        LoadPathUtils.checkTag(mContext, mBasePresenter, data, pic, false, placeholderResId = R.mipmap.icon_defualt_pic, errorResId = 0)
        // The lambda captures position at bind time, so the listener gets the index from this
        // holder's latest bind.
        layout.setOnClickListener {
            this.mItemClickListener?.onItemClick(data,position)
        }

    }


}
