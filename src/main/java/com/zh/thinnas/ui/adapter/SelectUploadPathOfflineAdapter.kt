/*
 * Binds each TransferItemData to a folder row for choosing an upload path, with a name, a date, a
 * select toggle and an icon. A row is hidden when a text filter is set and the name does not
 * contain it. Taps are passed to the registered ItemClickListener: a row tap goes to onItemClick,
 * and a toggle tap goes to onSelected with the new state. A row whose name equals the fixed
 * back-entry label is drawn as the back row.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

class SelectUploadPathOfflineAdapter(context: Context, data: MutableList<TransferItemData>) :
    CommonAdapter<TransferItemData>(WeakReference(context), data, object : MultipleType<TransferItemData> {
        override fun getLayoutId(item: TransferItemData, position: Int): Int {
            return R.layout.item_select_upload_path
        }
    }) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    // Row height in pixels, computed from 70dp on the first bind and then reused; it is written
    // into the container's layout params whenever a row is shown, and 0 is written when a row is
    // hidden.
    private var mHeight = 0

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        if (mHeight == 0) {
            mHeight = ScreenUtil.dp2px(70f)
        }
        val tvName = holder.getView(R.id.tv_name) as TextView
        tvName.text = data.fileName
        val tvDes = holder.getView(R.id.tv_des) as TextView
        val view = holder.getView(R.id.iv_select) as ImageView
        view.isSelected = data.select
        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        val llcontainer = holder.getViewGroup(R.id.cl_container) as ConstraintLayout
        if (TextUtils.isEmpty(data.fileId) && data.parentId == null && position == 0) {
            llcontainer.visibility = View.GONE
            llcontainer.layoutParams.height = 0
        } else {
            llcontainer.visibility = View.VISIBLE
            llcontainer.layoutParams.height = mHeight
        }
        // With a non-empty showFilter a row stays visible only if fileName contains it, and the
        // match is case-sensitive: filter "doc" keeps "my_doc" but hides "Doc1". With no filter
        // the row is shown.
        if (!TextUtils.isEmpty(data.showFilter)) {
            if (data.fileName.contains(data.showFilter!!)) {
                llcontainer.visibility = View.VISIBLE
                llcontainer.layoutParams.height = mHeight
            } else {
                llcontainer.visibility = View.GONE
                llcontainer.layoutParams.height = 0
            }
        } else {
            llcontainer.visibility = View.VISIBLE
            llcontainer.layoutParams.height = mHeight
        }

        llcontainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }

        // Flips the toggle's own selected state and reports the new value. data.select is not
        // written here, so a later rebind draws the icon from data.select again unless the
        // listener stores it.
        view.setOnClickListener {
            view.isSelected = !view.isSelected
            mItemClickListener?.onSelected(data, position, view.isSelected)
        }

        // The back row has no toggle or date, and its description is cleared so a recycled holder
        // shows no leftover date.
        if (data.fileName == "返回上一级") {
            view.visibility = View.GONE
            tvDes.text = ""
            tvDes.visibility = View.GONE
            ivHeader.setImageResource(R.mipmap.icon_upback)
        } else {
            view.visibility = View.VISIBLE
            ivHeader.setImageResource(R.mipmap.icon_category)
            tvDes.visibility = View.VISIBLE
            tvDes.text = DateUtils.getTime(data.time).toString()
        }
    }

    interface ItemClickListener {

        fun onSelected(data: TransferItemData, position: Int, select: Boolean)

        fun onItemClick(data: TransferItemData, position: Int)

    }


}
