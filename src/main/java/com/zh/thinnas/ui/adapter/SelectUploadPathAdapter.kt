/*
 * Binds FileBean rows into item_select_upload_path for choosing the folder to upload into. Every
 * row except an up-level first row shows the category icon, its update date and a select toggle.
 * The visibility steps in bindData run in order, and the showFilter step sets visibility in both
 * of its branches, so it decides the final result. The toggle flips its own view state and reports
 * it to the ItemClickListener. data.select is only read, so the listener has to store the choice
 * for it to survive a rebind.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**选择上传到的路径
 */

class SelectUploadPathAdapter(
    context: Context,
    data: MutableList<FileBean>,
) : CommonAdapter<FileBean>(
    WeakReference(context), data,
    object : MultipleType<FileBean> {
        override fun getLayoutId(item: FileBean, position: Int): Int {
            return R.layout.item_select_upload_path
        }
    }
) {

    private var mItemClickListener: ItemClickListener? = null
    // Pixel height for visible rows, computed on the first bind as 70 dp and reused after that.
    private var mHeight = 0

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        if (mHeight == 0) {
            mHeight = ScreenUtil.dp2px(70f)
        }
        holder.getView<TextView>(R.id.tv_name).text = data.fileName
        val tv_des = holder.getView<TextView>(R.id.tv_des)
        val iv_select = holder.getView<ImageView>(R.id.iv_select)
        iv_select.isSelected = data.select
        val iv_header = holder.getView<ImageView>(R.id.iv_header)
        val cl_container = holder.getViewGroup<ConstraintLayout>(R.id.cl_container)
        // A row at position 0 with an empty fileId and a null parentId is collapsed to height 0
        // and GONE.
        if (TextUtils.isEmpty(data.fileId) && data.parentId == null && position == 0) {
            cl_container.visibility = View.GONE
            cl_container.layoutParams.height = 0
        } else {
            cl_container.visibility = View.VISIBLE
            cl_container.layoutParams.height = mHeight
        }
        //通过关键字搜索某个文件或文件夹
        if (!TextUtils.isEmpty(data.showFilter)) {
            // The match is a case-sensitive substring test on fileName. With the filter "doc", the
            // name "MyDocs" is hidden.
            if (data.fileName.contains(data.showFilter)) {
                cl_container.visibility = View.VISIBLE
                cl_container.layoutParams.height = mHeight
            } else {
                cl_container.visibility = View.GONE
                cl_container.layoutParams.height = 0
            }
        } else {
            // An empty filter restores the full height for every row, overriding the step above.
            cl_container.visibility = View.VISIBLE
            cl_container.layoutParams.height = mHeight
        }
        cl_container.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        iv_select.setOnClickListener {
            // The toggle is flipped before the callback, so onSelected gets the state now shown.
            it.isSelected = !it.isSelected
            mItemClickListener?.onSelected(data, position, it.isSelected)
        }
        //第一条是返回上一级
        if (position == 0 && data.isUpLevel) {
            // The up-level entry at position 0 cannot be selected and shows the back icon with no
            // date.
            iv_select.visibility = View.GONE
            tv_des.text = ""
            tv_des.visibility = View.GONE
            iv_header.setImageResource(R.mipmap.icon_upback)
        } else {
            iv_select.visibility = View.VISIBLE
            tv_des.visibility = View.VISIBLE
            // The same icon is used for every other row, whatever its type.
            iv_header.setImageResource(R.mipmap.icon_category)
            tv_des.text = DateUtils.getTime(data.updateTime).toString()
        }
    }

    // onItemClick reports a tap on the row. onSelected reports the toggle's new state together
    // with its item.
    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)

        fun onSelected(data: FileBean, position: Int, select: Boolean)
    }
}
