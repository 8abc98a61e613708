/*
 * Shows rows of up to nine file thumbnails, one row per FileRandoms, laid out by the row's type.
 * getItemViewType picks the type and onCreateViewHolder inflates the matching layout. bindData
 * hides all nine cells, then shows one cell per item, passing each to loadPath for its image and
 * to setClickListener for taps. Images go through LoadPathUtils, with a default icon chosen by the
 * isVideo flag. Taps reach the ItemClickListener given to setOnItemClickListener, which can be set
 * or replaced at any time because it is read only when a tap happens.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

/**
 * CommonAdapter receives -1 instead of a single layout id, because onCreateViewHolder below picks
 * the layout for each view type. isVideo only chooses which default icon loadPath shows.
 */
class RandomAdapter(context: Context, data:List<FileRandoms>, val isVideo : Boolean): CommonAdapter<FileRandoms>(
    WeakReference(context),data,-1) {

    /**
     * Stays null until setOnItemClickListener is called; taps before then do nothing because the
     * lambdas in setClickListener read it with a safe call.
     */
    private var mItemClickListener: ItemClickListener? = null
    override fun getItemViewType(position: Int): Int {

        // Returns 3 for rows whose FileRandoms.type is 3 and 2 for every other type, so only these
        // two values reach onCreateViewHolder; for example a row of type 1 gets view type 2 and
        // the right-hand layout.
        return if (mData.size>0 && mData[position].type == 3){
            3
        }else 2
    }
    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData.size
    }
    /**
     * Every cell in a row reports the same adapter position; the FileBean passed with it tells
     * which cell was tapped.
     */
    override fun bindData(holder: ViewHolder, data: FileRandoms,position : Int) {
        val ivHeader1 = holder.getView(R.id.iv_header1) as ImageView
        val ivPause1 = holder.getView(R.id.iv_pause1) as ImageView
        val ivHeader2 = holder.getView(R.id.iv_header2) as ImageView
        val ivPause2 = holder.getView(R.id.iv_pause2) as ImageView
        val ivHeader3 = holder.getView(R.id.iv_header3)  as ImageView
        val ivPause3 = holder.getView(R.id.iv_pause3)  as ImageView
        val ivHeader4 = holder.getView(R.id.iv_header4)  as ImageView
        val ivPause4 = holder.getView(R.id.iv_pause4)  as ImageView
        val ivHeader5 = holder.getView(R.id.iv_header5)  as ImageView
        val ivPause5 = holder.getView(R.id.iv_pause5)  as ImageView
        val ivHeader6 = holder.getView(R.id.iv_header6)  as ImageView
        val ivPause6 = holder.getView(R.id.iv_pause6)  as ImageView
        val ivHeader7 = holder.getView(R.id.iv_header7)  as ImageView
        val ivPause7 = holder.getView(R.id.iv_pause7)  as ImageView
        val ivHeader8 = holder.getView(R.id.iv_header8)  as ImageView
        val ivPause8 = holder.getView(R.id.iv_pause8)  as ImageView
        val ivHeader9 = holder.getView(R.id.iv_header9)  as ImageView
        val ivPause9 = holder.getView(R.id.iv_pause9)  as ImageView
        // Holders are recycled, so every cell and pause icon is hidden first; without this a
        // holder that last showed nine items would keep six stale thumbnails when rebound to a row
        // of three.
        ivPause1.visibility = View.GONE
        ivPause2.visibility = View.GONE
        ivPause3.visibility = View.GONE
        ivPause4.visibility = View.GONE
        ivPause5.visibility = View.GONE
        ivPause6.visibility = View.GONE
        ivPause7.visibility = View.GONE
        ivPause8.visibility = View.GONE
        ivPause9.visibility = View.GONE
        ivHeader1.visibility = View.GONE
        ivHeader2.visibility = View.GONE
        ivHeader3.visibility = View.GONE
        ivHeader4.visibility = View.GONE
        ivHeader5.visibility = View.GONE
        ivHeader6.visibility = View.GONE
        ivHeader7.visibility = View.GONE
        ivHeader8.visibility = View.GONE
        ivHeader9.visibility = View.GONE
        // Only sizes 1 to 9 have a branch, so an empty row, or one with more than nine items,
        // leaves every cell hidden and unclickable.
        when(data.items.size){
            1 -> {
                ivHeader1.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                // In the single-item case the pause icon is hidden again after loadPath whenever
                // CheckFileType reports the item as a video.
                if (CheckFileType.checkIsVideo(data.items[0]))
                    ivPause1.visibility = View.GONE
                setClickListener(ivHeader1,data.items[0],position)
            }
            2 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
            }
            3 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
            }
            4 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                loadPath(data.items[3],ivHeader4,ivPause4)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
                setClickListener(ivHeader4,data.items[3],position)
            }
            5 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                loadPath(data.items[3],ivHeader4,ivPause4)
                loadPath(data.items[4],ivHeader5,ivPause5)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
                setClickListener(ivHeader4,data.items[3],position)
                setClickListener(ivHeader5,data.items[4],position)
            }
            6 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                loadPath(data.items[3],ivHeader4,ivPause4)
                loadPath(data.items[4],ivHeader5,ivPause5)
                loadPath(data.items[5],ivHeader6,ivPause6)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
                setClickListener(ivHeader4,data.items[3],position)
                setClickListener(ivHeader5,data.items[4],position)
                setClickListener(ivHeader6,data.items[5],position)
            }
            7 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                ivHeader7.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                loadPath(data.items[3],ivHeader4,ivPause4)
                loadPath(data.items[4],ivHeader5,ivPause5)
                loadPath(data.items[5],ivHeader6,ivPause6)
                // From seven items on, the seventh cell is loaded at the wider sScreenWidth3_2
                // size when the row is type 3 (the left layout); type 2 rows use sScreenWidth3_1
                // for every cell.
                loadPath(data.items[6],ivHeader7,ivPause7,data.type ==3)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
                setClickListener(ivHeader4,data.items[3],position)
                setClickListener(ivHeader5,data.items[4],position)
                setClickListener(ivHeader6,data.items[5],position)
                setClickListener(ivHeader7,data.items[6],position)
            }
            8 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                ivHeader7.visibility = View.VISIBLE
                ivHeader8.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                loadPath(data.items[3],ivHeader4,ivPause4)
                loadPath(data.items[4],ivHeader5,ivPause5)
                loadPath(data.items[5],ivHeader6,ivPause6)
                loadPath(data.items[6],ivHeader7,ivPause7,data.type ==3)
                loadPath(data.items[7],ivHeader8,ivPause8)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
                setClickListener(ivHeader4,data.items[3],position)
                setClickListener(ivHeader5,data.items[4],position)
                setClickListener(ivHeader6,data.items[5],position)
                setClickListener(ivHeader7,data.items[6],position)
                setClickListener(ivHeader8,data.items[7],position)
            }
            9 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                ivHeader7.visibility = View.VISIBLE
                ivHeader8.visibility = View.VISIBLE
                ivHeader9.visibility = View.VISIBLE
                loadPath(data.items[0],ivHeader1,ivPause1)
                loadPath(data.items[1],ivHeader2,ivPause2)
                loadPath(data.items[2],ivHeader3,ivPause3)
                loadPath(data.items[3],ivHeader4,ivPause4)
                loadPath(data.items[4],ivHeader5,ivPause5)
                loadPath(data.items[5],ivHeader6,ivPause6)
                loadPath(data.items[6],ivHeader7,ivPause7,data.type ==3)
                loadPath(data.items[7],ivHeader8,ivPause8)
                // With nine items a type 3 row also enlarges the ninth cell, so items[6] and
                // items[8] get sScreenWidth3_2 and the other seven get sScreenWidth3_1.
                loadPath(data.items[8],ivHeader9,ivPause9,data.type ==3)
                setClickListener(ivHeader1,data.items[0],position)
                setClickListener(ivHeader2,data.items[1],position)
                setClickListener(ivHeader3,data.items[2],position)
                setClickListener(ivHeader4,data.items[3],position)
                setClickListener(ivHeader5,data.items[4],position)
                setClickListener(ivHeader6,data.items[5],position)
                setClickListener(ivHeader7,data.items[6],position)
                setClickListener(ivHeader8,data.items[7],position)
                setClickListener(ivHeader9,data.items[8],position)
            }
        }
    }

    /**
     * Delegates to LoadPathUtils.checkRandomTag with the adapter context and the mBasePresenter
     * inherited from CommonAdapter. isBig chooses the target width. The placeholder is the video
     * or image default according to the adapter-wide isVideo flag, not the item's own file type.
     */
    private fun loadPath(
        data: FileBean,
        ivHeader: ImageView,
        ivPause: ImageView,
        isBig: Boolean = false
    ){
        LoadPathUtils.checkRandomTag(
            mContext,
            mBasePresenter,data,
            ivHeader,ivPause,
            if (isBig) ScreenUtil.sScreenWidth3_2 else ScreenUtil.sScreenWidth3_1,
            0,
            if (isVideo) R.mipmap.icon_random_video_default
            else R.mipmap.icon_random_image_default
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Maps view type 2 to item_random_right and 3 to item_random_left; any other value throws,
        // and getItemViewType returns only these two.
        return when (viewType) {
            2 -> {
                ViewHolder(inflaterView(R.layout.item_random_right, parent))
            }
            3 -> {
                ViewHolder(inflaterView(R.layout.item_random_left, parent))

            }
            else -> {
                throw Exception("没有对应的布局文件")
            }
        }
    }

    /**
     * Listeners are replaced on every bind, so a recycled cell always reports the item it
     * currently shows; the FileBean and position are captured here at bind time.
     */
    private fun setClickListener(
        ivHeader: ImageView,
        data: FileBean,
        position: Int
    ){
        ivHeader.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        // Returning true consumes the long press, so it calls onMore without also triggering
        // onItemClick.
        ivHeader.setOnLongClickListener {
            mItemClickListener?.onMore(data,position)
            true
        }
    }

    private fun inflaterView(
        mLayoutId: Int,
        parent: ViewGroup
    ): View {
        // Inflates without attaching, leaving RecyclerView to add the view to parent; if mInflater
        // is null an empty View is returned instead of throwing.
        val view: View? = mInflater?.inflate(mLayoutId, parent, false)
        return view?: View(parent.context)
    }
    /**
     * Callback for cell taps: onItemClick for a normal click and onMore for a long press. Both
     * receive the tapped FileBean and the row position.
     */
    interface ItemClickListener{
        fun onItemClick(data: FileBean, position: Int)
        fun onMore(data: FileBean, position: Int)
    }
}
