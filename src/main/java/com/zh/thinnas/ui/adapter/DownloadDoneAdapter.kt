/*
 * Renders finished BtEntity downloads in item_download_done rows, showing the file name, an icon
 * chosen from item.src_type, and the size with the creation time. Full binds go through
 * refreshData, which also attaches the row and more-icon tap handlers. Partial updates with a
 * non-empty payload go through refreshDataAttribute, which rewrites the text and icon but leaves
 * the existing listeners in place. Both paths read the item from mData by position inside
 * runCatching, so an exception while binding is swallowed and the row keeps whatever was set
 * before it. The ImageView tag holds item.download_path from the last full bind, and checkTag
 * caches a placeholder id on the item.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class DownloadDoneAdapter(context: Context, data: MutableList<BtEntity>) :
    CommonAdapter<BtEntity>(
        WeakReference(context),
        data,
        R.layout.item_download_done
    ) {
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: BtEntity, position: Int) {
        // Ignores its data argument and re-reads mData[position]; runCatching drops any exception,
        // such as one from an out-of-range position.
        kotlin.runCatching {
            refreshData(holder, position)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        kotlin.runCatching {
            // An empty payload list means a full rebind; any payload, whatever it contains,
            // triggers only the attribute refresh.
            if (payloads.isEmpty()) {
                refreshData(holder, position)
            } else {
                refreshDataAttribute(holder, position)
            }
        }
    }

    private fun refreshData(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder.getView<TextView>(R.id.tv_name)?.let {
            var tv_name = it as TextView
            tv_name.text = data.item.file_name
            // Marks the name as selected, which a TextView with marquee ellipsizing needs before
            // it will scroll.
            tv_name.setSelected(true)
        }
        val cl_container = holder.getViewGroup<ConstraintLayout>(R.id.cl_container)
        val iv_header = holder.getView<ImageView>(R.id.iv_header)
        val tv_des = holder.getView<TextView>(R.id.tv_des)
        val iv_more = holder.getView<ImageView>(R.id.iv_more)
        data.item.src_type?.let {
            // Known src_type values map to icons, with bt-file and bt-local-file sharing one;
            // unknown or null types get the default picture.
            when (it) {
                "normal-link" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt_normal)
                }

                "bt-file" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt)
                }

                "bt-local-file" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt)
                }

                "magnetic-link" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt_magnetic)
                }

                else -> {
                    iv_header.setImageResource(R.mipmap.icon_defualt_pic)
                }
            }
        } ?: run {
            iv_header.setImageResource(R.mipmap.icon_defualt_pic)
        }
        // Size text and creation time are joined by two spaces.
        tv_des.text = FileSizeUtil.calculationSize(data.item.size) + "  " + DateUtils.getTime(
            data.item.created_at
        )
        cl_container.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        iv_more.setOnClickListener {
            mItemClickListener?.onMoreClick(data, position, it)
        }
        // Records which download_path the icon was last fully bound for; refreshDataAttribute
        // compares against this value.
        iv_header.setTag(data.item.download_path)
        //设置默认图片
        checkTag(data, iv_header)
    }
    private fun refreshDataAttribute(holder: ViewHolder, position: Int) {
        val data = mData[position]
        val tv_name = holder.getView<TextView>(R.id.tv_name)
        val iv_header = holder.getView<ImageView>(R.id.iv_header)
        val tv_des = holder.getView<TextView>(R.id.tv_des)
        tv_name.text = data.item.file_name
        data.item.src_type?.let {
            when (it) {
                "normal-link" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt_normal)
                }

                "bt-file" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt)
                }

                "bt-local-file" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt)
                }

                "magnetic-link" -> {
                    iv_header.setImageResource(R.mipmap.icon_bt_magnetic)
                }

                else -> {
                    iv_header.setImageResource(R.mipmap.icon_defualt_pic)
                }
            }
        } ?: run {
            iv_header.setImageResource(R.mipmap.icon_defualt_pic)
        }
        tv_des.text = FileSizeUtil.calculationSize(data.item.size) + "  " + DateUtils.getTime(
            data.item.created_at
        )
        // Applies the placeholder again only when the row was last fully bound for a different
        // download_path; the tag itself is not updated here.
        if (iv_header.getTag() != data.item.download_path) {
            checkTag(data, iv_header)
        }
    }
    /**
     * 设置默认图片
     */
    private fun checkTag(data: BtEntity, iv_header: ImageView) {
        // A placeholderResId of 0 means no icon has been chosen yet; the first call fills it from
        // src_type, and later calls reuse the stored id.
        if (data.item.placeholderResId == 0) {
            data.item.src_type?.let {
                when (it) {
                    "normal-link" -> {
                        data.item.placeholderResId = R.mipmap.icon_bt_normal
                    }

                    "bt-file" -> {
                        data.item.placeholderResId = R.mipmap.icon_bt
                    }

                    "bt-local-file" -> {
                        data.item.placeholderResId = R.mipmap.icon_bt
                    }

                    "magnetic-link" -> {
                        data.item.placeholderResId = R.mipmap.icon_bt_magnetic
                    }

                    else -> {
                        // Unknown types leave placeholderResId at 0, so the default picture is set
                        // directly and the type is checked again on every call.
                        iv_header.setImageResource(R.mipmap.icon_defualt_pic)
                    }
                }
            } ?: run {
                iv_header.setImageResource(R.mipmap.icon_defualt_pic)
            }
        }
        // Applies the cached id; for example, a magnetic-link item gets icon_bt_magnetic here on
        // both the first and later calls.
        if (data.item.placeholderResId != 0) {
            iv_header.setImageResource(data.item.placeholderResId)
        }
    }

    interface ItemClickListener {
        fun onItemClick(data: BtEntity, position: Int)
        fun onMoreClick(data: BtEntity, position: Int, view: View)
    }
}
