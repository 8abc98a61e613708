/*
 * Binds sync category rows into the item_auto layout in one of two modes fixed at construction.
 * With isShowSelect true, a row shows a selection toggle and a file count. Otherwise the row hides
 * the toggle and shows backup type, progress and a status label. Bulk select and cancel hand
 * coroutineHandData on the hosting BaseActivity two blocks: one sets every item's select flag and
 * one calls notifyDataSetChanged. Taps are only forwarded to the registered listener, which owns
 * any change to the select flags.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class AutoBackAdapter(context: Context, data: MutableList<CategorySyncBean>, val isShowSelect: Boolean = true) :
    CommonAdapter<CategorySyncBean>(WeakReference(context), data, R.layout.item_auto) {

    /**
     * Row tap callbacks. onSelected gets the requested new selection state and the toggle view,
     * and updating both data and view is left to the implementer.
     */
    interface ItemClickListener {
        fun onSelected(data: CategorySyncBean, position: Int, select: Boolean, view: View)
        fun onItemClick(data: CategorySyncBean, position: Int)
    }

    /**
     * Stays null until setOnItemClickListener is called; until then taps do nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }


    /**
     * Does nothing when the weakly held context is gone or is not a BaseActivity. A null or empty
     * mData leaves no flag to set, but the refresh block is still passed along.
     */
    fun allSelect() {
        if (mContext.get() is BaseActivity) {
            val activity = (mContext.get() as BaseActivity)
            activity.coroutineHandData(activity, {
                mData?.let { list ->
                    val size = list.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            list[i]?.select = true
                        }
                    }
                }

            }, {
                notifyDataSetChanged()
            })
        }


    }

    /**
     * Counterpart of allSelect that clears every select flag, with the same BaseActivity
     * requirement.
     */
    fun allCancel() {
        if (mContext.get() is BaseActivity) {
            val activity = (mContext.get() as BaseActivity)
            activity.coroutineHandData(activity, {
                mData?.let { list ->
                    val size = list.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            list[i]?.select = false
                        }
                    }
                }

            }, {
                notifyDataSetChanged()
            })
        }
    }


    /**
     * A null mData counts as an empty list instead of throwing.
     */
    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(
        holder: ViewHolder,
        data: CategorySyncBean,
        position: Int
    ) {
        val mCTlContainer = holder.getView(R.id.cl_container) as ConstraintLayout
        val mIvManager = holder.getView(R.id.tv_manager) as ImageView
        val mIvHeader = holder.getView(R.id.iv_header) as ImageView
        val mTvStatus = holder.getView(R.id.tv_status) as TextView
        val mTvDes = holder.getView(R.id.tv_des) as TextView
        holder.setText(R.id.tv_name, data.fileName)
        mIvManager.isSelected = data.select
        // The parent-directory row is recognised only by a fileName equal to this literal. It gets
        // no toggle, status or description, and it uses the up-back icon.
        if (data.fileName == "返回上一级") {
            mIvManager.visibility = View.GONE
            mTvStatus.visibility = View.GONE
            mTvDes.text = ""
            mTvDes.visibility = View.GONE
            mIvHeader.setImageResource(R.mipmap.icon_upback)
        } else {
            // Views are recycled, so each branch resets the visibility of every view it uses.
            // mTvDes is made visible here before the status switch below may hide it again.
            mIvManager.visibility = if (isShowSelect) View.VISIBLE else View.GONE
            mTvDes.visibility = View.VISIBLE
            mIvHeader.setImageResource(R.mipmap.icon_category)
            mTvDes.text = if (isShowSelect) {
                "共${data.count}个文件"
            } else {

                // Example: fileType dir-video with count 10 and backupCount 3 gives
                // 备份视频共10个文件当前备份第3个; an unknown fileType drops the type label.
                when (data.fileType) {
                    "dir-picture" -> {
                        "备份照片"
                    }
                    "dir-file" -> {
                        "备份文件夹"
                    }
                    "dir-video" -> {
                        "备份视频"
                    }
                    else -> ""
                } + "共${data.count}个文件当前备份第${data.backupCount}个"
            }
            if (isShowSelect) {
                mTvStatus.visibility = View.GONE
            } else {
                // Any status not listed here hides mTvStatus and keeps mTvDes visible.
                when (data.status) {
                    2 -> {
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.text = "完成"
                        //当前第xx个
                        mTvDes.visibility = View.GONE
                    }
                    3 -> {
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.text = "备份出错"
                        //当前第xx个
                        mTvDes.visibility = View.GONE

                    }
                    4 -> {
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.text = "暂停中..."
                        //当前第xx个
                        mTvDes.visibility = View.GONE
                    }
                    7 -> {
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.text = "备份关闭"
                        //当前第xx个
                        mTvDes.visibility = View.GONE
                    }
                    1 -> {
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.text = "备份中..."
                        //当前第xx个
                        mTvDes.visibility = View.VISIBLE
                    }
                    else -> {
                        mTvStatus.visibility = View.GONE
                    }
                }
            }

        }
        // The toggle does not flip itself. A toggle showing selected reports false, and the
        // listener must set data.select and rebind.
        mIvManager.setOnClickListener {
            val isSelect = !it.isSelected
            mItemClickListener?.onSelected(
                data,
                position,
                isSelect,
                it
            )
        }
        // Listeners are replaced on every bind, so they capture this bind's data and position.
        mCTlContainer.setOnClickListener {
            mItemClickListener?.onItemClick(
                data,
                position
            )
        }
    }
}
