/*
 * Binds search results to item_file_list_search rows showing the name, the update time, and either
 * a child count for directories or a formatted size for files. bindData fills the text fields,
 * sets a click handler on the row container and stores the fileId as the header image's tag.
 * loadPath then resolves the file's real path through SpaceFileRealPathUtils before loading a
 * thumbnail. That tag lets the asynchronous path callback tell whether the image view still shows
 * the same file.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

/**
 * 内容 文件列表适配器
 */
class FileSearchAdapterCentent(
    context: Context,
    data: MutableList<FileBean>,
) : CommonAdapter<FileBean>(context, data, R.layout.item_file_list_search) {

    private var mItemClickListener: ItemClickListener? = null
    /**
     * Thumbnail edge in pixels converted from 52dp, passed to Glide's override so images decode at
     * that size rather than at full size.
     */
    private var mImageSize = ScreenUtil.dp2px(52)

    fun interface ItemClickListener {
        fun onItemClick(data: FileBean?, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        val name = data.fileName
        holder.setText(R.id.file_name, name)
        val iv_header = holder.getView(R.id.iv_header) as ImageView
        // Read back in the loadPath callback; it must be set before loadPath runs, or the check
        // there compares against a stale id.
        iv_header.tag = data.fileId
        holder.setText(
            R.id.tv_file_time,
            DateUtils.getTime(data.updateTime)
        )
        if (CheckFileType.checkIsDir(data)) {
            // Directories show their subdirCount followed by the item-count suffix; files show
            // fileSize formatted by FileSizeUtil.
            holder.setText(R.id.file_sub_number, data.subdirCount.toString() + "个子项")
        } else {
            holder.setText(
                R.id.file_sub_number,
                FileSizeUtil.calculationSize(data.fileSize.toLong())
            )
        }

        // The whole row is the click target, and the position passed on is the one captured at
        // this bind.
        holder.getView<ConstraintLayout>(R.id.cl_container).setOnClickListener { mItemClickListener?.onItemClick(data, position) }

        loadPath(data, iv_header)
    }

    private fun loadPath(data: FileBean, iv_header: ImageView) {

        // The real path is resolved asynchronously, and the view may be rebound before the
        // callback runs. Until then, and on failure, the view shows this file's type icon.
        GlideApp.with(iv_header).clear(iv_header)
        iv_header.setImageResource(SuffixUtils.loadHolderPath(data))
        // The callback receives the resolved FileBean and a success flag, and Glide loads only
        // when both the flag and the tag match.
        SpaceFileRealPathUtils.realPath(mContext.get() as? BaseActivity, mBasePresenter?.get(), data, { fileData: FileBean, success: Boolean ->
            // 此 if 判断是防止 图片或视频 加载错乱
            if (success && iv_header.tag == fileData.fileId) {

                GlideApp.with(mContext.get())
                    .load(URLUtils.getShowUrl(fileData))
                    .override(mImageSize)
                    .placeholder(SuffixUtils.loadHolderPath(fileData))
                    .error(R.mipmap.icon_error_default)
                    .into(iv_header)
            }
        })
    }

}
