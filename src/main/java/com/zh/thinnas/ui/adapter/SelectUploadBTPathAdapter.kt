/*
 * Binds FileBean rows into item_select_upload_path for choosing where to upload. The select toggle
 * is shown only for files whose names MediaFile.isBtFileType accepts. The steps of bindData run in
 * order, and a later step overrides an earlier one. The showFilter step sets container visibility
 * in both of its branches, and the BT check sets the toggle visibility last. Clicks go to an
 * ItemClickListener. The adapter never writes data.select itself, so the listener must store the
 * choice, or the next bind shows the old state again.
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
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.MediaFile
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**选择上传路径，只有BT文件可以勾选
 */

class SelectUploadBTPathAdapter(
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
    // Row height in pixels, computed on the first bind as 70 dp and reused after that.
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
        // A row at position 0 with an empty fileId and a null parentId is collapsed. Its height is
        // set to 0 as well as GONE, so no space is left for it.
        if (TextUtils.isEmpty(data.fileId) && data.parentId == null && position == 0) {
            cl_container.visibility = View.GONE
            cl_container.layoutParams.height = 0
        } else {
            cl_container.visibility = View.VISIBLE
            cl_container.layoutParams.height = mHeight
        }
        //通过关键字搜索某个文件或文件夹
        if (!TextUtils.isEmpty(data.showFilter)) {
            // String.contains is case-sensitive. With the filter "abc", a row named "ABC.txt" is
            // hidden.
            if (data.fileName.contains(data.showFilter)) {
                cl_container.visibility = View.VISIBLE
                cl_container.layoutParams.height = mHeight
            } else {
                cl_container.visibility = View.GONE
                cl_container.layoutParams.height = 0
            }
        } else {
            // With no filter, every row is made visible at the full height, whatever the step
            // above decided.
            cl_container.visibility = View.VISIBLE
            cl_container.layoutParams.height = mHeight
        }
        cl_container.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        iv_select.setOnClickListener {
            // The view's state is flipped first, so onSelected receives the new state, not the old
            // one.
            it.isSelected = !it.isSelected
            mItemClickListener?.onSelected(data, position, it.isSelected)
        }
        //第一条是返回上一级
        if (position == 0 && data.isUpLevel) {
            // An up-level row at position 0 shows the back icon with no date and no toggle.
            iv_select.visibility = View.GONE
            tv_des.text = ""
            tv_des.visibility = View.GONE
            iv_header.setImageResource(R.mipmap.icon_upback)
        } else {
            iv_select.visibility = View.VISIBLE
            tv_des.visibility = View.VISIBLE
            // The date text is built from updateTime by DateUtils.getTime.
            tv_des.text = DateUtils.getTime(data.updateTime).toString()
            // checkTag uses mContext and mBasePresenter inherited from CommonAdapter. Files get
            // icon_bt as placeholder.
            if (CheckFileType.checkIsDir(data)) {
                LoadPathUtils.checkTag(mContext, mBasePresenter, data, iv_header, true, loadType = 1)
            } else {
                LoadPathUtils.checkTag(mContext, mBasePresenter, data, iv_header, false, loadType = 1, placeholderResId = R.mipmap.icon_bt)
            }
        }

        if (MediaFile.isBtFileType(data.fileName)) {
            iv_select.visibility = View.VISIBLE
        } else {
            iv_select.visibility = View.GONE
        }
    }

    // onItemClick fires for a tap on the whole row. onSelected fires with the toggle's new state.
    interface ItemClickListener {
        fun onItemClick(data: FileBean, position: Int)

        fun onSelected(data: FileBean, position: Int, select: Boolean)
    }

}
