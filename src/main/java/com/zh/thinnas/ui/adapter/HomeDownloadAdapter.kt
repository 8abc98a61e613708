/*
 * Binds FileBean entries to cards showing the name, a relative update time, play/price/download
 * counters from the optional info block, the uploader's nickname and avatar, a video play marker
 * with its duration, and a thumbnail. The uploader views are hidden at the start of every bind.
 * They are shown again only when a nickname exists, and then the avatar is fetched with Coil into
 * a custom ViewTarget. Tapping the container reports the FileBean and its position to the optional
 * ItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.Coil
import coil.request.ImageRequest
import coil.target.ViewTarget
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class HomeDownloadAdapter(context: Context, data: List<FileBean>) : CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_home_download) {

    private var mItemClickListener: ItemClickListener? = null

    /**
     * Pixel size requested for the avatar, converted from 14dp.
     */
    private val mImageUserSize = ScreenUtil.dp2px(14)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        var name = holder.getView( R.id.tv_name) as TextView
        var time = holder.getView( R.id.tv_time) as TextView
        var play = holder.getView( R.id.tv_play) as TextView
        var price = holder.getView( R.id.tv_price) as TextView
        var download = holder.getView( R.id.tv_download) as TextView
        var user = holder.getView( R.id.tv_user_name) as TextView
        var duration = holder.getView( R.id.tv_duration) as TextView
        val head = holder.getView( R.id.iv_header) as ImageView
        val ivUser = holder.getView( R.id.iv_user) as ImageView
        val playBtn = holder.getView( R.id.iv_play) as ImageView
        val layout = holder.getView( R.id.cl_container) as ConstraintLayout
        // Holders are reused across rows, so the uploader views are hidden first and shown again
        // below only for entries that have a nickname.
        ivUser.visibility = View.GONE
        user.visibility = View.GONE

        // Without info the counters read 0, so a reused row keeps no numbers from an earlier
        // entry.
        if (data.info == null) {
            user.text = ""
            play.text = "0"
            price.text = "0"
            download.text = "0"

        } else {
            data.info?.let {
                user.text = it.usernick.toString()
                play.text = it.playNum.toString()
                price.text = it.pirce.toString()
                download.text = it.downloadNum.toString()
            }
        }

        if (data.fileType == "video"){
            playBtn.visibility = View.VISIBLE
            // A duration of exactly "0" hides the label; any other value is shown as text.
            if ("0"  != data.duration ) {
                duration.visibility = View.VISIBLE
                duration.text = data.duration.toString()
            } else {
                duration.visibility = View.GONE
            }
        } else {
            playBtn.visibility = View.GONE
            duration.visibility = View.GONE
        }
        name.text = SuffixUtils.suffix(data.fileName)
        time.text = DateUtils.getFriendlyTimeSpanByNow(data.updateTime)
        // The avatar is loaded only for a non-empty nickname; a null userImage turns into an empty
        // url.
        if (data.info != null && !TextUtils.isEmpty(data.info?.usernick)) {
            user.visibility = View.VISIBLE
            ivUser.visibility = View.VISIBLE
            val url = data.info?.userImage ?: ""
            val loader = Coil.imageLoader(ivUser.context)
            val builder = ImageRequest.Builder(ivUser.context)
                    .data(url)
                    .target(ivUser)
            builder.size(mImageUserSize)
            // This second target call replaces the ivUser target set on the builder above, so
            // drawables arrive through these callbacks. A null placeholder or error drawable
            // leaves the current image in place.
            builder.target(object : ViewTarget<ImageView> {
                override val view: ImageView = ivUser

                override fun onStart(placeholder: Drawable?) {
                    placeholder?.let {
                        ivUser.setImageDrawable(placeholder)
                    }
                }

                override fun onError(error: Drawable?) {
                    error?.let {
                        ivUser.setImageDrawable(error)
                    }
                }

                override fun onSuccess(result: Drawable) {
                    ivUser.setImageDrawable(result)
                }
            })
            // header_default serves as both the placeholder and the error image, so a failed load
            // still shows a default avatar.
            builder.placeholder(R.mipmap.header_default)
            builder.error(R.mipmap.header_default)
            loader.enqueue(builder.build())
        }
        // The thumbnail goes through checkTag as a file (false, loadType 0), with icon_defualt_pic
        // as its placeholder.
        LoadPathUtils.checkTag(mContext, mBasePresenter, data, head, false, loadType = 0,placeholderResId = R.mipmap.icon_defualt_pic)
        layout.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
    }
}
