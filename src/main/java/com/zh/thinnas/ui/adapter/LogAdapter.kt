/*
 * Binds a list of File objects to item_offline_category rows, each showing the name, an icon and a
 * description line. The description depends on the entry: a size and modified time for plain
 * files, a child count for directories, and nothing for the up-level entry. Taps and long presses
 * on the row container go to the listener given to setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.io.File
import java.lang.ref.WeakReference

class LogAdapter(context: Context, data: MutableList<File>) : CommonAdapter<File>(WeakReference(context),data,R.layout.item_offline_category){
    /**
     * Stays null until setOnItemClickListener is called, so clicks before then do nothing.
     */
    private var mItemClickListener:ItemClickListener?=null
    interface ItemClickListener{
        fun onItemClick(data: File,position:Int)
        fun onItemLongClick(data: File,position:Int)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        mItemClickListener=itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: File, position: Int) {
        val view1=holder.getView(R.id.cl_container)as ConstraintLayout
        val view2=holder.getView(R.id.iv_header) as ImageView
        val view3=holder.getView(R.id.tv_des) as TextView
        val fileName =data.name
        holder.setText(R.id.tv_name,fileName)
        // Every branch sets both the icon and the description visibility, so a recycled holder
        // never keeps the previous item's state.
        if (!data.isDirectory){
            view3.visibility=View.VISIBLE
            view2.setImageResource(R.mipmap.icon_txt)
            view3.text=(FileSizeUtil.calculationSize(data.length()).toString()+
                    "  "+DateUtils.getTime2(data.lastModified()))
        }else{
            // An entry named 返回上一级 gets the up-back icon and a hidden, emptied description instead
            // of a child count.
            if (data.name=="返回上一级"){
                view3.visibility=View.GONE
                view3.text=""
                view2.setImageResource(R.mipmap.icon_upback)
            }else{
                view3.visibility=View.VISIBLE
                view2.setImageResource(R.mipmap.icon_category)
                // File.list() returns null when the path cannot be listed, and the elvis then
                // shows 0 children.
                view3.text=((data.list()?.size ?: 0).toString()+"个子项")
            }
        }
        // Listeners are replaced on every bind and capture this bind's data and position.
        view1.setOnClickListener {
            mItemClickListener?.onItemClick(data,position)
        }
        view1.setOnLongClickListener {

            mItemClickListener?.onItemLongClick(data,position)
            // Returning true consumes the long press, so no ordinary click fires after it.
            return@setOnLongClickListener true
        }

    }
}
