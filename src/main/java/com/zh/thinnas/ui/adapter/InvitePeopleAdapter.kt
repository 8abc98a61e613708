/*
 * Shows a sectioned invite list. Each InviteEntity is a section whose header holds a title and an
 * invite count, and whose rows show the invitee's username, phone and coin reward. The adapter
 * never changes the isOpen flags itself; it only reads them from entities and rows. It reports
 * header arrow taps through onEcllipseOrOpen and row taps through onItemClick, leaving the caller
 * to update the flags and refresh. Sections have no footers.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.zh.thinnas.R
import com.zh.thinnas.mvp.model.bean.InviteEntity
import com.zh.thinnas.utils.ScreenUtil

//可收缩分组
class InvitePeopleAdapter(val mContext: Context, var mList: List<InviteEntity>) :
    SectionedRecyclerViewAdapter<InvitePeopleAdapter.MyHeaderViewHolder, InvitePeopleAdapter.MyItemViewHolder, InvitePeopleAdapter.MyHeaderViewHolder>() {


    override fun getSectionCount(): Int {
        return mList.size
    }

    /**
     * A section with null data contributes no rows but still gets a header.
     */
    override fun getItemCountForSection(section: Int): Int {
        return mList[section].data?.size ?: 0
    }

    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): MyHeaderViewHolder {
        val headerView = LayoutInflater.from(mContext).inflate(R.layout.item_invite_title, parent, false)
        return MyHeaderViewHolder(headerView)
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int): MyHeaderViewHolder? {
        return null
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): MyItemViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_invite_content, parent, false)
        return MyItemViewHolder(itemView)
    }

    override fun onBindSectionHeaderViewHolder(holder: MyHeaderViewHolder, section: Int) {
        val entity = mList[section]
        holder.tv_name.text = entity.title
        holder.tv_count.text = "邀请${entity.data?.size}人"
        if (entity.isOpen) {
            holder.iv_up_down.setImageResource(R.mipmap.icon_pull_down)
        } else {
            holder.iv_up_down.setImageResource(R.mipmap.icon_pull_up)
        }
        // Only the arrow reacts to taps; it passes the section index and leaves the caller to
        // decide what to toggle.
        holder.iv_up_down.setOnClickListener {
            mItemClick?.onEcllipseOrOpen(section)
        }
    }

    override fun onBindSectionFooterViewHolder(holder: MyHeaderViewHolder, section: Int) {

    }


    override fun onBindItemViewHolder(holder: MyItemViewHolder, section: Int, position: Int) {
        // Returns early for an empty list. The let below also skips a null entry, leaving the
        // holder's previous text in place.
        if (mList.size == 0) {
            return
        }
        mList[section].data?.get(position)?.let {
            holder.tv_name.text = it.new_username
            holder.tv_phone.text = it.new_phone
            holder.tv_coin.text = "金币 +${it.obtain_coin}"
            // Open rows are shown at the fixed mHeight, and closed rows are hidden with height 0.
            // Both cases are set every time, so a recycled row from either state is reset.
            if ((it.isOpen)) {
                holder.ll_container.visibility = View.VISIBLE
                val lp = holder.ll_container.layoutParams
                lp.height = mHeight
            } else {
                holder.ll_container.visibility = View.GONE
                val lp = holder.ll_container.layoutParams
                lp.height = 0
            }
        }



        // Reports the section and the position within that section, not the flat adapter position.
        holder.ll_container.setOnClickListener {
            mItemClick?.onItemClick(section, position)
        }

    }

    /**
     * Removes one row and redraws the whole list. The section itself stays even when it becomes
     * empty, so its header then shows an invite count of 0.
     */
    fun remove(section: Int, position: Int) {
        mList[section].data?.removeAt(position)
        notifyDataSetChanged()
    }

    inner class MyHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name = itemView.findViewById(R.id.tv_name) as TextView
        val tv_count = itemView.findViewById(R.id.tv_count) as TextView
        val iv_up_down = itemView.findViewById(R.id.iv_up_down) as ImageView
    }

    inner class MyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name = itemView.findViewById(R.id.tv_name) as TextView
        val tv_phone = itemView.findViewById(R.id.tv_phone) as TextView
        val tv_coin = itemView.findViewById(R.id.tv_coin) as TextView
        val ll_container = itemView.findViewById(R.id.ll_container) as LinearLayout
    }

    /**
     * While unset, both header arrow taps and row taps are ignored.
     */
    private var mItemClick: ItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClick = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(section: Int, position: Int)
        fun onEcllipseOrOpen(section: Int)
    }

    /**
     * 48dp converted to pixels once, when the adapter is created, and used as the height of every
     * open row.
     */
    private val mHeight = ScreenUtil.dp2px(48f)
}
