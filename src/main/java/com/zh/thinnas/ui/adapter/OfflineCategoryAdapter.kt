/*
 * Shows TransferItemData rows in one of two layouts, chosen by each item's isLastBackup flag.
 * getItemViewType maps the item to type 4 or 5, and onCreateViewHolder inflates the matching
 * layout. bindData calls getItemViewType again so that it binds the same views the holder was
 * inflated with. The constructor's type string picks the icon for non-directory entries. Delete,
 * more and item clicks are forwarded to a listener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

/**
 * The base layout id is -1 because onCreateViewHolder chooses the layouts itself. A type of
 * "picture" or "video" forces a fixed icon, and any other value lets SuffixUtils choose one.
 */
class OfflineCategoryAdapter(context: Context, data: MutableList<TransferItemData>, val type:String) : CommonAdapter<TransferItemData>(WeakReference(context),data,-1){
    private var mItemClickListener:ItemClickListener?=null
    interface ItemClickListener{
        fun onItemClick(data: TransferItemData,position:Int)
        fun onDelete(data: TransferItemData,position:Int)
        fun onMore(data: TransferItemData,position:Int)
    }
    override fun getItemViewType(position: Int): Int {
        // Returns 4 when mData is empty; otherwise position indexes mData directly.
        var type = 4
        if (mData.size > 0) {
            if (mData[position].isLastBackup) {
                type = 5
            } else {
                type = 4
            }
        }
        return type
    }
    fun setOnItemClickListener(itemClickListener:ItemClickListener){
        mItemClickListener=itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: TransferItemData, position: Int) {
        // Recomputed from the position so the branch matches the layout inflated for this holder.
        val itemType = getItemViewType(position)

        when (itemType) {
            4 -> {//普通item文件
                val view1=holder.getView(R.id.cl_container)as ConstraintLayout
                val image = holder.getView(R.id.iv_header) as ImageView
                val tvDes = holder.getView(R.id.tv_des) as TextView
                val tvMore = holder.getView(R.id.tv_more) as TextView
                val tvDelete = holder.getView(R.id.tv_delete) as TextView
                val fileName =data.fileName
                holder.setText(R.id.tv_name,fileName)
                if (!data.isDir){
                    if (type == "picture") {
                        image.setImageResource(R.mipmap.icon_image)
                    } else if (type == "video") {
                        image.setImageResource(R.mipmap.icon_video)
                    } else {
                        // Passes the row data and the ImageView to SuffixUtils together with the
                        // weakly held context.
                        SuffixUtils.surffixPicure(mContext.get(), data, image)
                    }
                    tvDes.visibility=View.VISIBLE
                    tvDes.text=(FileSizeUtil.calculationSize(data.fileSize)+
                            "  "+DateUtils.getTime2(data.time))
                }else{
                    // An entry named 返回上一级 hides and clears the description and gets the up-back
                    // icon.
                    if (data.fileName=="返回上一级"){
                        tvDes.visibility=View.GONE
                        tvDes.text=""
                        image.setImageResource(R.mipmap.icon_upback)
                    }else{
                        tvDes.visibility=View.VISIBLE
                        image.setImageResource(R.mipmap.icon_category)
                        // The count comes from the stored countChild field, not from reading the
                        // disk.
                        tvDes.text=(data.countChild.toString()+"个子项")
                    }

                }

                // Listeners are re-attached on every bind and capture this bind's data and
                // position.
                tvDelete.setOnClickListener {
                    mItemClickListener?.onDelete(data,position)
                }
                tvMore.setOnClickListener {
                    mItemClickListener?.onMore(data,position)
                }
                view1.setOnClickListener {
                    mItemClickListener?.onItemClick(data,position)
                }
            }

            // The backup row binds only its name and a container click; it has no delete or more
            // actions.
            5 -> {//最后一项备份文件
                val view1=holder.getView(R.id.cl_container)as ConstraintLayout
                holder.setText(R.id.tv_name, data.fileName)
                view1.setOnClickListener {
                    mItemClickListener?.onItemClick(data,position)
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        when(viewType){
            4->{//其他item布局
                viewHolder= ViewHolder(inflaterView(R.layout.item_offline_category,parent))
            }
            5->{//最后一项备份文件
                viewHolder= ViewHolder(inflaterView(R.layout.item_offline_category_backup,parent))
            }
            else->{
                // Only 4 and 5 are ever produced by getItemViewType, so any other view type stops
                // with an exception.
                throw Exception("没有对应的布局文件")
            }
        }
        return viewHolder
    }

    private  fun inflaterView(mLayoutId: Int, parent: ViewGroup):View {
        // If mInflater is null, a bare View is returned so the holder still gets a root view.
        val view = mInflater?.inflate(mLayoutId, parent, false)
        return view ?: View(parent.context)
    }

}
