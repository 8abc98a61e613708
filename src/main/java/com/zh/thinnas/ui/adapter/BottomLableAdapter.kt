/*
 * Shows labels in two row styles chosen by type. Type 1 uses the add layout, which has a plus icon
 * and a tint taken from the entity's labelColor, and a tap anywhere on it fires the add callback.
 * Every other type uses the default layout, with white text and a cancel icon that fires the
 * delete callback. addData and delete change mData in place and then refresh the whole list.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.zh.thinnas.R
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference
import kotlin.random.Random

class BottomLableAdapter(context: Context, data: List<BottomLabelEntity>) :
    CommonAdapter<BottomLabelEntity>(
        WeakReference(context),
        data,
        object : MultipleType<BottomLabelEntity> {
            override fun getLayoutId(item: BottomLabelEntity, position: Int): Int {
                // Only type 1 picks the add layout; 0 and any other value fall through to the
                // default layout.
                return if (item.type == 1) {
                    R.layout.item_lable_add
                } else {
                    R.layout.item_lable_default
                }
            }
        }
    ) {

    private var mItemAdd: ((BottomLabelEntity) -> Unit)? = null

    fun setOnItemAddListener(itemAddListener: (BottomLabelEntity) -> Unit) {
        this.mItemAdd = itemAddListener
    }
    private var mItemDelete: ((BottomLabelEntity) -> Unit)? = null

    fun setOnItemDeleteListener(itemDeleteListener: (BottomLabelEntity) -> Unit) {
        this.mItemDelete = itemDeleteListener
    }

    fun addData(dataList: List<BottomLabelEntity>) {
        // Appends at the end, after the existing labels.
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun addData(mark: String) {
        // nextInt(size) gives 0 to size minus 1, so ALLCOLOR must not be empty; for example, a
        // size of 5 picks one of indices 0 to 4.
        val random = Random.nextInt(AppConstant.ALLCOLOR.size)
        // The new label is inserted first with type 0, so it binds as a default row, where
        // labelColor is not used for the text.
        mData.add(0, BottomLabelEntity(R.mipmap.icon_label_cancel, mark, AppConstant.ALLCOLOR[random],0))
        notifyDataSetChanged()
    }

    fun delete(mark: String) {
        mData?.apply {
            // Every label whose name equals mark is removed, duplicates included; if none match,
            // the list is unchanged.
            removeAll { it.labelName.equals(mark) }
        }
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: BottomLabelEntity, position: Int) {
        if (data.type == 1) {
            // labelColor must be a hex string without '#'; "FF0000" becomes "#FF0000", and a
            // malformed value makes parseColor throw.
            holder.setText(R.id.lable_add,data.labelName)
                .setImageResource(R.id.icon_add,R.mipmap.icon_lable_add)
                .setTextColor(R.id.lable_add, Color.parseColor("#${data.labelColor}"))
                .setViewGroupBackgroundColor(R.id.container_add,ColorUtils.getColor(R.color.color_22292C))
                .setOnItemClickListener {
                    mItemAdd?.invoke(data)
                }
        } else {
            holder.setText(R.id.lable_default,data.labelName)
                .setImageResource(R.id.icon_default,R.mipmap.icon_label_cancel)
                .setTextColor(R.id.lable_default, ColorUtils.getColor(R.color.white))
                .setViewGroupBackgroundColor(R.id.container_default,ColorUtils.getColor(R.color.color_22292C))
            (holder.getView(R.id.icon_default) as ImageView).setOnClickListener {
                mItemDelete?.invoke(data)
            }
        }
    }

}
