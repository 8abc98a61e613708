/*
 * Shows a media library list that mixes folder rows and video rows. getItemViewType classifies
 * each FileBean with CheckFileType.checkIsDir, and onCreateViewHolder inflates item_av_lib for
 * folders and item_av_lib_video for videos. bindData asks for the type again, so it looks up only
 * the view IDs that exist in the inflated layout. Both row kinds show the name without its
 * extension and the updateTime date, and they report cover taps and long presses to an optional
 * listener. Video rows also show a duration and pass the cover to LoadPathUtils.checkTag.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.ImageViewRoundOval
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class AVLibAdapter(context: Context, data: MutableList<FileBean>) :
    CommonAdapter<FileBean>(WeakReference(context), data, -1) {

    /**
     * Type 1 marks a directory row and type 2 a video row; onCreateViewHolder accepts only these
     * two values.
     */
    public companion object {
        public const val ITEM_TYPE_1 = 1
        public const val ITEM_TYPE_2 = 2
    }

    private var mItemClickListener: ItemClickListener? = null
    //获取itemType类型；
    override fun getItemViewType(position: Int): Int {
        // With an empty list every position reports type 2; otherwise a folder at position 3 gives
        // type 1, and a file there gives type 2.
        if (mData.size > 0) {
            return if (CheckFileType.checkIsDir(mData[position])) {
                ITEM_TYPE_1
            } else {
                ITEM_TYPE_2
            }
        } else {
            return ITEM_TYPE_2
        }
    }

    public fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun bindData(holder: ViewHolder, data: FileBean, position: Int) {
        // This must match the type used to inflate this holder, or getView would look up IDs from
        // the other layout.
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            ITEM_TYPE_1 -> {
                val tvName = holder.getView(R.id.tv_name) as TextView
                //展示name
                if (data.fileNameNoExt == null) {
                    // Cached on the bean, so later binds reuse the stripped name.
                    data.fileNameNoExt = SuffixUtils.suffix(data.fileName)
                }
                tvName.text = data.fileNameNoExt.toString()


                holder.setText(R.id.tv_file_time, DateUtils.getTimeYMD(data.updateTime))

                val gridView = holder.getViewGroup(R.id.gridview) as GridView
                val ivCover = holder.getView(R.id.iv_cover) as ImageView

                gridView.isEnabled = false // 使用false使（GridView内的的条目不能点击）
                gridView.isFocusable = false
                gridView.isPressed = false

                ivCover.setOnClickListener {
                    mItemClickListener?.onItemClick(data, position)
                }
                ivCover.setOnLongClickListener {
                    mItemClickListener?.onItemLongClick(data, position)
                    return@setOnLongClickListener true
                }

                val ivMore = holder.getView(R.id.iv_more) as ImageView
                // The more icon reports onItemLongClick, so a tap on it and a long press on the
                // cover give the listener the same event.
                ivMore.setOnClickListener {
                    mItemClickListener?.onItemLongClick(data, position);
                }


            }
            ITEM_TYPE_2 -> {
                val tvName = holder.getView(R.id.tv_name) as TextView
                val ivPause = holder.getView(R.id.iv_pause) as ImageView
                val tvDuration = holder.getView(R.id.tv_duration) as TextView
                // Hidden before checkTag receives it, so each bind starts with the pause icon
                // hidden.
                ivPause.visibility = View.GONE
                //展示name
                if (data.fileNameNoExt == null) {
                    data.fileNameNoExt = SuffixUtils.suffix(data.fileName)
                }

                tvName.text = data.fileNameNoExt.toString()

                holder.setText(R.id.tv_file_time, DateUtils.getTimeYMD(data.updateTime))

                // A duration equal to the string "0" hides the label, and any other value is shown
                // as its toString text; visibility is set in both branches for reused rows.
                if ("0" != data.duration) {
                    tvDuration.text = data.duration.toString()
                    tvDuration.visibility = View.VISIBLE
                } else {
                    tvDuration.visibility = View.GONE
                }

                val ivCover = holder.getView(R.id.iv_cover) as ImageViewRoundOval
                ivCover.setOnClickListener {
                    mItemClickListener?.onItemClick(data, position)
                }
                ivCover.setOnLongClickListener {
                    mItemClickListener?.onItemLongClick(data, position)
                    return@setOnLongClickListener true
                }
                //加载封面
                LoadPathUtils.checkTag(
                    mContext,
                    mBasePresenter,
                    data,
                    ivCover,
                    ivPause,
                    isDir = false,
                    loadType = 0,
                    placeholderResId = R.mipmap.icon_random_video_default
                )

            }
        }

    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        when (viewType) {
            ITEM_TYPE_1 -> {
                holder = ViewHolder(inflaterView(R.layout.item_av_lib, parent))
            }
            ITEM_TYPE_2 -> {
                holder = ViewHolder(inflaterView(R.layout.item_av_lib_video, parent))
            }
            else -> {
                // Any view type other than 1 or 2 ends here with an exception.
                throw (Exception("没有对应的布局文件"))
            }
        }
        return holder
    }

    /**
     * Falls back to a blank View when mInflater is null, so onCreateViewHolder always gets a view
     * to wrap.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        //通过LayoutInflater实例化布局
        var view: View? = mInflater?.inflate(mLayoutId, parent, false);
        if (null == view) {
            view = View(parent.context);
        }
        return view;
    }

    interface ItemClickListener {
        public fun onItemClick(data: FileBean, position: Int);
        public fun onItemLongClick(data: FileBean, position: Int);
    }

}
