/*
 * Binds each CoinAdvertBean to one row of item_coin_ad: the title and description text, a title
 * image that Coil loads asynchronously, and three click areas. The left icon, right icon and
 * container each forward the row's bean and position to the single ItemClickListener. That
 * listener is null until setOnItemClickListener is called, so a click before then does nothing.
 * Binding runs once per row display, and each bind enqueues a fresh image request.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.Coil
import coil.request.ImageRequest
import coil.target.ViewTarget
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.CoinAdvertBean
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class CoinAdAdapter(context: Context, data: List<CoinAdvertBean>) :
    CommonAdapter<CoinAdvertBean>(
        WeakReference(context),
        data,
        R.layout.item_coin_ad
    ) {
    /**
     * Every handler below reaches this through a safe call, so a missing listener makes a click a
     * no-op rather than a crash.
     */
    private var mItemClickListener: ItemClickListener? = null
    /**
     * The 40dp size is converted to pixels once per adapter, not on every bind, and bounds the
     * size of the image Coil decodes.
     */
    private val mImageSize = ScreenUtil.dp2px(40);
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        // Reports zero rows when the base class holds a null list.
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: CoinAdvertBean, position: Int) {
        val ivLeft = holder.getView(R.id.iv_left) as ImageView
        val clContainer = holder.getView(R.id.cl_container) as ConstraintLayout
        val ivTitle = holder.getView(R.id.iv_title) as ImageView
        val ivRight = holder.getView(R.id.iv_right) as ImageView
        val tvTitle = holder.getView(R.id.tv_title) as TextView
        val tvDes = holder.getView(R.id.tv_des) as TextView
        tvTitle.text = data.title
        tvDes.text = data.des
        // The first row hides its left icon, so onItemLeftClick can only fire for position 1
        // onward.
        if (position == 0) {
            ivLeft.visibility = View.GONE
        } else {
            ivLeft.visibility = View.VISIBLE
        }
        // Listeners are reassigned on every bind, so a recycled holder reports the data and
        // position of its most recent bind.
        ivLeft.setOnClickListener {
            mItemClickListener?.onItemLeftClick(
                data, position
            )
        }
        ivRight.setOnClickListener {
            mItemClickListener?.onItemRightClick(
                data, position
            )
        }
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(
                data, position
            )
        }
        val uri = data.imgUrl
        val imageLoader = Coil.imageLoader(ivTitle.context)
        val request = ImageRequest.Builder(ivTitle.context).data(uri).target(ivTitle)
            .apply {
                size(mImageSize)
                // This target replaces the ivTitle target set just above, because the builder
                // keeps only the last one. It draws placeholder and error drawables only when they
                // are non-null, so a null leaves the current image in place.
                target(object :ViewTarget<ImageView>{
                    override val view: ImageView = ivTitle

                    override fun onStart(placeholder: Drawable?) {
                        if (placeholder!=null){
                            ivTitle.setImageDrawable(placeholder)
                        }
                    }

                    override fun onError(error: Drawable?) {
                        if (error!=null){
                            ivTitle.setImageDrawable(error)
                        }
                    }

                    override fun onSuccess(result: Drawable) {
                        ivTitle.setImageDrawable(result)
                    }
                })
                // The placeholder and the error image use the same default coin icon, and the
                // custom target draws both.
                placeholder(R.mipmap.icon_coin_default)
                error(R.mipmap.icon_coin_default)
            }.build()
        // enqueue returns immediately, and the drawable reaches ivTitle later through onSuccess or
        // onError.
        imageLoader.enqueue(request)
    }

    interface ItemClickListener {
        fun onItemClick(data: CoinAdvertBean, position: Int)

        fun onItemLeftClick(data: CoinAdvertBean, position: Int)

        fun onItemRightClick(data: CoinAdvertBean, position: Int)
    }


}
