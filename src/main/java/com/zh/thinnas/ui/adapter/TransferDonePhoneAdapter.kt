/*
 * Binds TransferItemData rows for transfers between the phone and the cloud or NAS into the
 * item_transfer_content_done layout. The direction icons follow isUpload: an upload shows the
 * phone icon then cloud/NAS, and a download shows them the other way round. A bind with no
 * payloads runs refreshData, which clears and refills the texts, sets the listeners, stamps the
 * header with the file path and starts a thumbnail load. A payload bind runs refreshDataAttribute,
 * which refills texts and icons and reloads the thumbnail only when the path changed. checkTag
 * loads the thumbnail through Coil and drops any result whose view tag no longer matches the path
 * it was started for.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.io.File
import java.lang.ref.WeakReference

class TransferDonePhoneAdapter(
    context: Context,
    data: MutableList<TransferItemData>,
    private val isCloudSpace: Boolean
) : CommonAdapter<TransferItemData>(WeakReference(context), data, R.layout.item_transfer_content_done) {

    private var mItemClickListener: ItemClickListener? = null

    /**
     * Used both as the requested decode size and as the pixel value of 52dp, computed once per
     * adapter.
     */
    private val mIvHeaderSize = ScreenUtil.dp2px(52)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Rereads mData[position] instead of using data; runCatching hides any failure and leaves the
     * row unchanged.
     */
    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        kotlin.runCatching {
            refreshData(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        kotlin.runCatching {
            // Only the presence of payloads matters; their contents are never read.
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }


    /**
     * Reads the row by position from mData; an index past the end throws, and the caller's
     * runCatching swallows it.
     */
    private fun refreshData(holder: ViewHolder?, position: Int) {
        val data = mData[position]
        holder?.apply {
            this.getView<TextView>(R.id.tv_name).text = data.fileName
            val container = this.getViewGroup<ConstraintLayout>(R.id.cl_container)
            val ivHead = this.getView<ImageView>(R.id.iv_header)
            val ivStatus1 = this.getView<ImageView>(R.id.iv_status_1)
            val ivStatus2 = this.getView<ImageView>(R.id.iv_status_2)
            val tvDes = this.getView<TextView>(R.id.tv_des)
            val tvStatus = this.getView<TextView>(R.id.tv_status)
            // Upload example: a phone file sent to the cloud space shows the phone icon in
            // ivStatus1 and the cloud icon in ivStatus2.
            if (data.isUpload) {//上传
                ivStatus1.apply {
                    this.setImageResource(R.mipmap.icon_download_phone)
                }
                ivStatus2.apply {
                    this.setImageResource(if (isCloudSpace) R.mipmap.icon_download_cloud else R.mipmap.icon_download_nas)
                }
            } else {//下载
                ivStatus1.apply {
                    this.setImageResource(if (isCloudSpace) R.mipmap.icon_download_cloud else R.mipmap.icon_download_nas)
                }
                ivStatus2.apply {
                    this.setImageResource(R.mipmap.icon_download_phone)
                }
            }
            // Status codes run 0 to 6. Both texts are cleared first, so branches that set neither
            // tvStatus nor tvDes (1 for both; 0, 3 and 6 for tvDes) show them empty instead of the
            // text the recycled holder already had.
            tvStatus.text = ""
            tvDes.text = ""
            when (data.status) {
                0 -> {
                    //等待
                    tvStatus.text = if (data.isUpload) "等待上传中" else "等待下载中"
                }

                1 -> {
                    //正在传输
                }

                2 -> {
                    //成功
                    tvStatus.text = "成功"
                    tvDes.text =
                        FileSizeUtil.calculationSize(data.fileSize) + "  " + DateUtils.getTime(data.createTime)
                }

                3 -> {
                    tvStatus.text = "失败"
                    tvStatus.text = if (data.isUpload) "上传出错" else "下载出错"
                    //失败
                }

                4 -> {
                    //暂停
                    tvStatus.text = "已暂停"
                    tvDes.text = "暂停"
                }

                5 -> {
                    //取消
                    tvStatus.text = "已取消"
                    tvDes.text = "取消"
                }

                6 -> {
                    //取消
                    tvStatus.text = "已取消"
                }
            }
            // Returning true consumes the long press so the click listener does not fire for it.
            // Both lambdas keep the position from this bind.
            container.setOnLongClickListener {
                mItemClickListener?.onItemMore(data, position)
                true
            }
            container.setOnClickListener {
                mItemClickListener?.onItemClick(data, position)
            }
            // Set before checkTag so that the Target callbacks of this request see a matching tag.
            // A later bind of the recycled holder to another path makes them ignore this request.
            ivHead.tag = data.filePath
            checkTag(data, ivHead)
        }
    }

    /**
     * Listeners are not touched here. They keep the values from the last full bind. The header tag
     * is updated only when it holds another path.
     */
    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val data = mData[position]
        holder?.apply {
            this.getView<TextView>(R.id.tv_name).text = data.fileName
            val ivHead = this.getView<ImageView>(R.id.iv_header)
            val ivStatus1 = this.getView<ImageView>(R.id.iv_status_1)
            val ivStatus2 = this.getView<ImageView>(R.id.iv_status_2)
            val tvDes = this.getView<TextView>(R.id.tv_des)
            val tvStatus = this.getView<TextView>(R.id.tv_status)
            if (data.isUpload) {//上传
                ivStatus1.apply {
                    this.setImageResource(R.mipmap.icon_download_phone)
                }
                ivStatus2.apply {
                    this.setImageResource(if (isCloudSpace) R.mipmap.icon_download_cloud else R.mipmap.icon_download_nas)
                }
            } else {//下载
                ivStatus1.apply {
                    this.setImageResource(if (isCloudSpace) R.mipmap.icon_download_cloud else R.mipmap.icon_download_nas)
                }
                ivStatus2.apply {
                    this.setImageResource(R.mipmap.icon_download_phone)
                }
            }
            // Unlike refreshData, the texts are not cleared first, so status 1 and any branch that
            // skips tvDes keep what the holder last showed.
            when (data.status) {
                0 -> {
                    //等待
                    tvStatus.text = if (data.isUpload) "等待上传中" else "等待下载中"
                }

                1 -> {
                    //正在传输
                }

                2 -> {
                    //成功
                    tvStatus.text = "成功"
                    tvDes.text =
                        FileSizeUtil.calculationSize(data.fileSize) + "  " + DateUtils.getTime(data.createTime)
                }

                3 -> {
                    tvStatus.text = "失败"
                    tvStatus.text = if (data.isUpload) "上传出错" else "下载出错"
                    //失败
                }

                4 -> {
                    //暂停
                    tvStatus.text = "已暂停"
                    tvDes.text = "暂停"
                }

                5 -> {
                    //取消
                    tvStatus.text = "已取消"
                    tvDes.text = "取消"
                }

                6 -> {
                    //取消
                    tvStatus.text = "已取消"
                }
            }
            // A payload bind for the same path keeps the current thumbnail and starts no new
            // request.
            if (ivHead.tag != data.filePath) {
                ivHead.tag = data.filePath
                checkTag(data, ivHead)
            }
        }
    }

    /**
     * 按文件路径加载缩略图，仅当控件标签仍是该路径时才设置图片
     */
    private fun checkTag(data: TransferItemData, iv_header: ImageView) {
        // Zero means not yet resolved; the resolved id is stored on the item, so later binds skip
        // SuffixUtils.
        if (data.placeholderResId == 0) {
            data.placeholderResId = SuffixUtils.loadHolderPath(data)
        }
        val filePath = data.filePath
        val file = File(filePath)
        val context = iv_header.context
        val loader = Coil.imageLoader(context)
        // This target is replaced by the custom Target set below, because the builder keeps only
        // the last target given.
        val request = ImageRequest.Builder(context)
            .data(file)
            .target(iv_header)
        // Asks Coil to size the decode to mIvHeaderSize rather than to the view's measured size.
        request.size(mIvHeaderSize)
        request.target(object : Target {
            override fun onStart(placeholder: Drawable?) {
                // Compares the path captured by this request with the view's current tag; a null
                // placeholder leaves the view's existing drawable in place.
                if (data.filePath == iv_header.tag) {
                    if (placeholder != null) {
                        iv_header.setImageDrawable(placeholder)
                    }
                }
            }

            override fun onError(error: Drawable?) {
                if (data.filePath == iv_header.tag) {
                    if (error != null) {
                        iv_header.setImageDrawable(error)
                    }
                }
            }

            // Only the success callback gets a non-null drawable, and it too is dropped when the
            // view has moved on to another path.
            override fun onSuccess(result: Drawable) {
                if (data.filePath == iv_header.tag) {
                    iv_header.setImageDrawable(result)
                }
            }
        })
        // The same resource serves as placeholder and error image, so a failed load looks like one
        // that has not loaded yet.
        request.placeholder(data.placeholderResId)
        request.error(data.placeholderResId)
        // The load runs asynchronously; results arrive later through the Target callbacks above.
        loader.enqueue(request.build())
    }

    interface ItemClickListener {
        fun onItemClick(data: TransferItemData, position: Int)
        /**
         * Declared nullable, though both calls in this adapter pass the non-null row.
         */
        fun onItemMore(data: TransferItemData?, position: Int)
    }

}
