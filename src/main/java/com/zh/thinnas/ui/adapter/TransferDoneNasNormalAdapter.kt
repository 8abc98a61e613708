/*
 * Binds FileBean rows of finished or in-progress transfers into the item_transfer_content_done
 * layout, with a fixed share icon and a cloud or NAS icon picked once by isCloudSpace. A bind with
 * no payloads goes through refreshData, which sets every text, the click listeners and the header
 * image. A bind with payloads goes through refreshDataAttribute, which sets the same texts but
 * keeps the listeners and reloads the header only when its tag no longer equals the file id. Both
 * paths read the row from mData by position and run inside runCatching, so a failure leaves the
 * row as it was.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class TransferDoneNasNormalAdapter(
    context: Context,
    data: MutableList<FileBean>,
    private val isCloudSpace: Boolean
) : CommonAdapter<FileBean>(WeakReference(context), data, R.layout.item_transfer_content_done) {

    private var mItemClickListener: ItemClickListener? = null

    /**
     * Header size in pixels, computed once from 52dp and passed to LoadPathUtils.checkTag for
     * every row.
     */
    private val mIvHeaderSize = ScreenUtil.dp2px(52)

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Ignores data and rereads mData[position], so the row shown is whatever the list holds at
     * that index now.
     */
    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        kotlin.runCatching {
            refreshData(holder, position)
        }
    }

    /**
     * Payloads are only tested for emptiness; their contents are never read.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        kotlin.runCatching {
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }

    private fun refreshData(holder: ViewHolder?, position: Int) {
        val bean = mData[position]
        holder?.apply {
            this.getView<TextView>(R.id.tv_name).text = bean.fileName
            val container = this.getViewGroup<ConstraintLayout>(R.id.cl_container)
            val ivHead = this.getView<ImageView>(R.id.iv_header)
            val tvDes = this.getView<TextView>(R.id.tv_des)
            val ivStatus1 = this.getView<ImageView>(R.id.iv_status_1)
            val ivStatus2 = this.getView<ImageView>(R.id.iv_status_2)
            val tvStatus = this.getView<TextView>(R.id.tv_status)
            tvDes.text = ""
            ivStatus1.apply {
                this.setImageResource(R.mipmap.icon_download_share)
            }
            ivStatus2.apply {
                this.setImageResource(if (isCloudSpace) R.mipmap.icon_download_cloud else R.mipmap.icon_download_nas)
            }
            // Default description is size and creation time; status "0", status "1" and a non-null
            // errorStr replace it below.
            tvDes.text =
                FileSizeUtil.calculationSize(bean.fileSize) + "  " + DateUtils.getTime(bean.createTime)
            tvStatus.text = "成功"
            // Statuses outside these four, including "1", keep the default "成功"; for "5" the
            // second assignment is the one shown.
            when (bean.status) {
                "5" -> {
                    tvStatus.text = "失败"
                    tvStatus.text = "下载出错"
                }

                "0" -> {
                    tvStatus.text = "已暂停"
                    tvDes.text = "暂停"
                }

                "2" -> {
                    tvStatus.text = "已完成"
                }

                "3" -> {
                    tvStatus.text = "已完成"
                }
            }
            // Checked after the when, so for "1" the description becomes the current size over the
            // total size, both formatted by calculationSize. For any other status a non-null
            // errorStr overrides what the when set, including "暂停" for "0".
            if (bean.status == "1") {
                tvDes.text =
                    FileSizeUtil.calculationSize(bean.current_size) + " / " + FileSizeUtil.calculationSize(
                        bean.fileSize
                    )
            } else {
                if (bean.errorStr != null) {
                    tvDes.text = bean.errorStr
                }
            }
            // Returning true consumes the long press so the plain click listener does not also
            // fire for it. Both lambdas capture the position from this bind.
            container.setOnLongClickListener {
                mItemClickListener?.onItemMore(bean, position)
                true
            }
            container.setOnClickListener {
                mItemClickListener?.onItemClick(bean, position)
            }
            LoadPathUtils.checkTag(mContext, mBasePresenter, bean, ivHead, false, mIvHeaderSize, 0)
        }
    }

    private fun refreshDataAttribute(holder: ViewHolder?, position: Int) {
        val bean = mData[position]
        holder?.apply {
            this.getView<TextView>(R.id.tv_name).text = bean.fileName
            val ivHead = this.getView<ImageView>(R.id.iv_header)
            val tvDes = this.getView<TextView>(R.id.tv_des)
            val ivStatus1 = this.getView<ImageView>(R.id.iv_status_1)
            val ivStatus2 = this.getView<ImageView>(R.id.iv_status_2)
            val tvStatus = this.getView<TextView>(R.id.tv_status)
            tvDes.text = ""
            ivStatus1.apply {
                this.setImageResource(R.mipmap.icon_download_share)
            }
            ivStatus2.apply {
                this.setImageResource(if (isCloudSpace) R.mipmap.icon_download_cloud else R.mipmap.icon_download_nas)
            }
            tvDes.text =
                FileSizeUtil.calculationSize(bean.fileSize) + "  " + DateUtils.getTime(bean.createTime)
            tvStatus.text = "成功"
            when (bean.status) {
                "5" -> {
                    tvStatus.text = "失败"
                    tvStatus.text = "下载出错"
                }

                "0" -> {
                    tvStatus.text = "已暂停"
                    tvDes.text = "暂停"
                }

                "2" -> {
                    tvStatus.text = "已完成"
                }

                "3" -> {
                    tvStatus.text = "已完成"
                }
            }
            if (bean.status == "1") {
                tvDes.text =
                    FileSizeUtil.calculationSize(bean.current_size) + " / " + FileSizeUtil.calculationSize(
                        bean.fileSize
                    )
            } else {
                if (bean.errorStr != null) {
                    tvDes.text = bean.errorStr
                }
            }
            // Skips the load when the tag already equals fileId, so a payload bind of the same
            // file starts no new image request.
            if (ivHead.tag != bean.fileId) {
                LoadPathUtils.checkTag(mContext, mBasePresenter, bean, ivHead, false, mIvHeaderSize, 0)
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)
        /**
         * Declared nullable, though this adapter always passes the non-null row.
         */
        fun onItemMore(data: FileBean?, position: Int)
    }

}
