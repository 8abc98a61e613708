/*
 * Binds NewDeviceBean entries to cards that show a title and a remote image loaded with Coil. Each
 * bind builds a new request. The image is fitted to the centre with corners rounded by 6dp, and
 * its requested size is ScreenUtil.sScreenWidth2_1 wide and 70dp high. A failed load shows
 * icon_error_default. Tapping the card's root layout reports the bean and its position to the
 * optional ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import coil.target.ViewTarget
import coil.transform.RoundedCornersTransformation
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.NewDeviceBean
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class HomeNewDeviceAdapter(context: Context, data: List<NewDeviceBean>) : CommonAdapter<NewDeviceBean>(WeakReference(context), data, R.layout.item_home_new_device) {

    private var mItemClickListener: ItemClickListener? = null

    /**
     * Corner radius in pixels, kept as a float because RoundedCornersTransformation takes a float.
     */
    private var mImageCircleSize = ScreenUtil.dp2pxFloat(6)

    /**
     * Image height in pixels, paired with the width in the request size.
     */
    private var mImageHeightSize = ScreenUtil.dp2px(70)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: NewDeviceBean, position: Int) {
        val name = holder.getView(R.id.tv_name) as TextView
        val header = holder.getView( R.id.iv_header) as ImageView
        val root = holder.getView( R.id.ll_container) as LinearLayout
        // FIT_CENTER keeps the whole image visible, scaled to fit inside the header.
        header.scaleType = ImageView.ScaleType.FIT_CENTER
        name.text = data.title
        val url = data.imgurl
        val loader = Coil.imageLoader(header.context)
        val builder = ImageRequest.Builder(header.context)
                .data(url)
                .target(header)
                .transformations(RoundedCornersTransformation(mImageCircleSize))
        builder.size(ScreenUtil.sScreenWidth2_1,mImageHeightSize)
        // Replaces the header target set above, so the callbacks write to the header themselves; a
        // null placeholder or error drawable leaves the current image unchanged.
        builder.target(object : ViewTarget<ImageView> {
            override val view: ImageView = header

            override fun onStart(placeholder: Drawable?) {
                placeholder?.let {
                    header.setImageDrawable(placeholder)
                }
            }

            override fun onError(error: Drawable?) {
                error?.let {
                    header.setImageDrawable(error)
                }
            }

            override fun onSuccess(result: Drawable) {
                header.setImageDrawable(result)
            }
        })
        builder.error(R.mipmap.icon_error_default)
        // enqueue returns at once; the drawable reaches the header through the target callbacks
        // when loading ends.
        loader.enqueue(builder.build())
        root.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: NewDeviceBean, position: Int)
    }
}
