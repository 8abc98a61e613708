/*
 * Binds each RankBean into item_rank as one ranking row. Each row shows a rank taken from its list
 * position, the nickname, phone and point value, and an avatar loaded with Coil at a fixed 31dp
 * size. Row taps go to the lambda set through setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import coil.request.Disposable
import coil.target.Target
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.RankBean
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class RankAdapter(
    context: Context,
    data:List<RankBean>): CommonAdapter<RankBean>(
    WeakReference(context),data,R.layout.item_rank) {

    private var mItemClick : ((RankBean, Int) -> Unit)? = null
    private val mImageSize = ScreenUtil.dp2px(31)
    fun setOnItemClickListener(itemClickListener: (RankBean, Int) -> Unit){
        mItemClick = itemClickListener
    }

    override fun bindData(holder: ViewHolder,data: RankBean,position : Int) {
        val container = holder.getView(R.id.cl_container) as ConstraintLayout
        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        val tvGrade = holder.getView(R.id.tv_grade) as TextView
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvDes = holder.getView(R.id.tv_des) as TextView
        val tvPoint = holder.getView(R.id.tv_point) as TextView
        tvName.text = "${data.nickname}"
        // The rank comes only from list order: the first row shows 1, the tenth shows 10.
        tvGrade.text = "${position+1}"
        tvDes.text = "${data.phone}"
        tvPoint.text = "${data.pirce}"
        // Before loading, any request left in the R.id.iv_header tag by an earlier bind of this
        // recycled view is disposed. The new request is stored there afterwards, so a slow avatar
        // for a previous row cannot replace this one.
        val headimgurl = data.headimgurl
        (ivHeader.getTag(R.id.iv_header) as? Disposable)?.dispose()
        val request = ivHeader.load(headimgurl) {
            size(mImageSize)
            // The custom target sets each drawable itself; because placeholder and error are both
            // header_default, a failed load still shows the default avatar.
            target(object : Target{
                override fun onStart(placeholder: Drawable?) {
                    placeholder?.let { ivHeader.setImageDrawable(placeholder) }
                }

                override fun onError(error: Drawable?) {
                    error?.let {
                        ivHeader.setImageDrawable(error)
                    }
                }

                override fun onSuccess(result: Drawable) {
                    ivHeader.setImageDrawable(result)
                }
            })
            placeholder(R.mipmap.header_default)
            error(R.mipmap.header_default)
        }
        ivHeader.setTag(R.id.iv_header, request)
        // The lambda captures the position at bind time and does nothing until a listener has been
        // set.
        container.setOnClickListener {
            mItemClick?.invoke(data,position)
        }

    }

}
