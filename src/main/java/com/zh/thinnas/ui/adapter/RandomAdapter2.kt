/*
 * Shows each FileRandoms group as one grid row of up to nine image cells, using one of two row
 * layouts chosen by the group's type. For every item, bindData first hides all 18 cell views, then
 * reveals one header ImageView per item, tags it with the item's fileId and hands it to loadPath.
 * loadPath resolves the item's real path asynchronously and loads the image only if the view is
 * still visible and still tagged with the same fileId, so the tag must be set before the load
 * starts. A pause overlay is shown only after a video or advideo image has loaded. Clicks and long
 * presses on a cell go to the ItemClickListener registered through setOnItemClickListener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

/**
 * content : 随机页面的adapter
 */
class RandomAdapter2(context: Context, data: List<FileRandoms>) : CommonAdapter<FileRandoms>(context, data, -1)  {

    /**
     * Read each time a cell is clicked rather than when the cell is bound, so a listener set after
     * binding still receives events; while it is null, clicks and long presses do nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    /**
     * Maps a group's type to one of two view types: type 3 gives 3 (left layout) and every other
     * type, including unknown ones, gives 2 (right layout). For example, types 1, 2 and 4 all map
     * to 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData[position].type != 3) {
            2
        } else {
            3
        }
    }

    /**
     * Replaces any earlier listener; only one listener is held at a time.
     */
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    /**
     * Counts groups, not files: a list of 4 groups holding 9 files each reports 4.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Only view types 2 and 3 have layouts here. getItemViewType never returns anything else, so
     * the throwing branch is reached only if another view type is passed in. Both layouts must
     * contain all nine iv_headerN and iv_pauseN ids that bindData looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = when (viewType) {
            3 -> ViewHolder(inflaterView(R.layout.item_random_left, parent))
            2 -> ViewHolder(inflaterView(R.layout.item_random_right, parent))
            else -> {
                throw Exception("没有对应的布局文件")
            }
        }
        return holder
    }

    /**
     * Binds one group of files to a row. The number of items picks how many leading cells are
     * shown, and item i always goes to cell i+1. Group sizes outside 1 to 9, including an empty
     * list, match no branch, so the row stays fully hidden.
     */
    override fun bindData(holder: ViewHolder, data: FileRandoms, position: Int) {
        // Logs the holder and the group type on every bind, so it fires again each time a recycled
        // holder is reused.
        Logger.d("数据绑定holder + $holder  type: ${data.type}")
        // All nine header and pause views are looked up even when fewer are used, because the
        // reset below must reach every cell of a recycled holder.
        val ivHeader1 = holder.getView<ImageView>(R.id.iv_header1)
        val ivPause1 = holder.getView<ImageView>(R.id.iv_pause1)
        val ivHeader2 = holder.getView<ImageView>(R.id.iv_header2)
        val ivPause2 = holder.getView<ImageView>(R.id.iv_pause2)
        val ivHeader3 = holder.getView<ImageView>(R.id.iv_header3)
        val ivPause3 = holder.getView<ImageView>(R.id.iv_pause3)
        val ivHeader4 = holder.getView<ImageView>(R.id.iv_header4)
        val ivPause4 = holder.getView<ImageView>(R.id.iv_pause4)
        val ivHeader5 = holder.getView<ImageView>(R.id.iv_header5)
        val ivPause5 = holder.getView<ImageView>(R.id.iv_pause5)
        val ivHeader6 = holder.getView<ImageView>(R.id.iv_header6)
        val ivPause6 = holder.getView<ImageView>(R.id.iv_pause6)
        val ivHeader7 = holder.getView<ImageView>(R.id.iv_header7)
        val ivPause7 = holder.getView<ImageView>(R.id.iv_pause7)
        val ivHeader8 = holder.getView<ImageView>(R.id.iv_header8)
        val ivPause8 = holder.getView<ImageView>(R.id.iv_pause8)
        val ivHeader9 = holder.getView<ImageView>(R.id.iv_header9)
        val ivPause9 = holder.getView<ImageView>(R.id.iv_pause9)
        // Pause overlays are reset first. A holder reused from a row that showed a video would
        // otherwise keep its play overlay on an unrelated image until the new load finishes or
        // fails.
        ivPause1.visibility = View.GONE
        ivPause2.visibility = View.GONE
        ivPause3.visibility = View.GONE
        ivPause4.visibility = View.GONE
        ivPause5.visibility = View.GONE
        ivPause6.visibility = View.GONE
        ivPause7.visibility = View.GONE
        ivPause8.visibility = View.GONE
        ivPause9.visibility = View.GONE
        // Hiding every header makes any cell past the new item count stay hidden. For example, a
        // holder that last showed 9 items and now shows 4 keeps cells 5 to 9 gone. It also makes
        // any pending load for an old file fail the visibility check in loadPath.
        ivHeader1.visibility = View.GONE
        ivHeader2.visibility = View.GONE
        ivHeader3.visibility = View.GONE
        ivHeader4.visibility = View.GONE
        ivHeader5.visibility = View.GONE
        ivHeader6.visibility = View.GONE
        ivHeader7.visibility = View.GONE
        ivHeader8.visibility = View.GONE
        ivHeader9.visibility = View.GONE
        when (data.items.size) {
            // Each cell follows the same order: make it visible, call the suffix helper, set the
            // tag, then start loadPath. Visibility and tag must be set first, because loadPath's
            // callback checks both before loading.
            1 -> {
                ivHeader1.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                // The fileId tag is the key that loadPath's callback compares against, so a result
                // that arrives after the holder has been rebound to another file is dropped.
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)
                // This check runs right after loadPath returns, before any asynchronous image
                // result. A later onResourceReady can still turn the overlay on.
                if (CheckFileType.checkIsVideo(data.items[0])) {
                    ivPause1.visibility = View.GONE
                }
                // Click listeners are attached only to visible cells. Hidden cells keep whatever
                // listeners an earlier bind attached, but they cannot be tapped while gone.
                setClickListener(ivHeader1, data.items[0], position)
            }
            // With two or more items, every cell is bound by the same sequence. Only the number of
            // cells and the isBig flag on a few cells differ between branches.
            2 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)
                // Every cell in the row reports the same adapter position; the FileBean passed
                // along tells which file was tapped.
                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
            }
            3 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)
                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
            }
            4 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[3], ivHeader4)
                ivHeader4.tag = data.items[3].fileId
                loadPath(data.items[3], ivHeader4, ivPause4)
                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
                setClickListener(ivHeader4, data.items[3], position)
            }
            5 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[3], ivHeader4)
                ivHeader4.tag = data.items[3].fileId
                loadPath(data.items[3], ivHeader4, ivPause4)

                SuffixUtils.surffixPicureRandom(mContext, data.items[4], ivHeader5)
                ivHeader5.tag = data.items[4].fileId
                loadPath(data.items[4], ivHeader5, ivPause5)


                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
                setClickListener(ivHeader4, data.items[3], position)
                setClickListener(ivHeader5, data.items[4], position)
            }
            6 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[3], ivHeader4)
                ivHeader4.tag = data.items[3].fileId
                loadPath(data.items[3], ivHeader4, ivPause4)

                SuffixUtils.surffixPicureRandom(mContext, data.items[4], ivHeader5)
                ivHeader5.tag = data.items[4].fileId
                loadPath(data.items[4], ivHeader5, ivPause5)

                SuffixUtils.surffixPicureRandom(mContext, data.items[5], ivHeader6)
                ivHeader6.tag = data.items[5].fileId
                loadPath(data.items[5], ivHeader6, ivPause6)


                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
                setClickListener(ivHeader4, data.items[3], position)
                setClickListener(ivHeader5, data.items[4], position)
                setClickListener(ivHeader6, data.items[5], position)
            }
            // From seven items on, the seventh cell gets isBig when the group type is 3. For a
            // type-3 group of 7, cell 7 is sized with sScreenWidth3_2 and cells 1 to 6 with
            // sScreenWidth3_1. In a type-2 group, all seven use sScreenWidth3_1.
            7 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                ivHeader7.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[3], ivHeader4)
                ivHeader4.tag = data.items[3].fileId
                loadPath(data.items[3], ivHeader4, ivPause4)

                SuffixUtils.surffixPicureRandom(mContext, data.items[4], ivHeader5)
                ivHeader5.tag = data.items[4].fileId
                loadPath(data.items[4], ivHeader5, ivPause5)

                SuffixUtils.surffixPicureRandom(mContext, data.items[5], ivHeader6)
                ivHeader6.tag = data.items[5].fileId
                loadPath(data.items[5], ivHeader6, ivPause6)

                SuffixUtils.surffixPicureRandom(mContext, data.items[6], ivHeader7)
                ivHeader7.tag = data.items[6].fileId
                // isBig only changes the size passed to Glide's override; which cell is large is
                // set by the item_random_left layout and is not changed here.
                loadPath(data.items[6], ivHeader7, ivPause7, data.type == 3)


                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
                setClickListener(ivHeader4, data.items[3], position)
                setClickListener(ivHeader5, data.items[4], position)
                setClickListener(ivHeader6, data.items[5], position)
                setClickListener(ivHeader7, data.items[6], position)
            }
            // Same as the seven-item case plus an eighth cell, which always uses the small size.
            8 -> {
                ivHeader1.visibility = View.VISIBLE
                ivHeader2.visibility = View.VISIBLE
                ivHeader3.visibility = View.VISIBLE
                ivHeader4.visibility = View.VISIBLE
                ivHeader5.visibility = View.VISIBLE
                ivHeader6.visibility = View.VISIBLE
                ivHeader7.visibility = View.VISIBLE
                ivHeader8.visibility = View.VISIBLE
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[3], ivHeader4)
                ivHeader4.tag = data.items[3].fileId
                loadPath(data.items[3], ivHeader4, ivPause4)

                SuffixUtils.surffixPicureRandom(mContext, data.items[4], ivHeader5)
                ivHeader5.tag = data.items[4].fileId
                loadPath(data.items[4], ivHeader5, ivPause5)

                SuffixUtils.surffixPicureRandom(mContext, data.items[5], ivHeader6)
                ivHeader6.tag = data.items[5].fileId
                loadPath(data.items[5], ivHeader6, ivPause6)

                SuffixUtils.surffixPicureRandom(mContext, data.items[6], ivHeader7)
                ivHeader7.tag = data.items[6].fileId
                // In the eight-item case only the seventh cell can be large; the eighth never is.
                loadPath(data.items[6], ivHeader7, ivPause7,data.type==3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[7], ivHeader8)
                ivHeader8.tag = data.items[7].fileId
                loadPath(data.items[7], ivHeader8, ivPause8)


                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
                setClickListener(ivHeader4, data.items[3], position)
                setClickListener(ivHeader5, data.items[4], position)
                setClickListener(ivHeader6, data.items[5], position)
                setClickListener(ivHeader7, data.items[6], position)
                setClickListener(ivHeader8, data.items[7], position)
            }
            // With nine items in a type-3 group, cells 7 and 9 are requested at sScreenWidth3_2
            // and the other seven at sScreenWidth3_1. A type-2 group of nine uses sScreenWidth3_1
            // for every cell.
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
                SuffixUtils.surffixPicureRandom(mContext, data.items[0], ivHeader1)
                ivHeader1.tag = data.items[0].fileId
                loadPath(data.items[0], ivHeader1, ivPause1)

                SuffixUtils.surffixPicureRandom(mContext, data.items[1], ivHeader2)
                ivHeader2.tag = data.items[1].fileId
                loadPath(data.items[1], ivHeader2, ivPause2)

                SuffixUtils.surffixPicureRandom(mContext, data.items[2], ivHeader3)
                ivHeader3.tag = data.items[2].fileId
                loadPath(data.items[2], ivHeader3, ivPause3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[3], ivHeader4)
                ivHeader4.tag = data.items[3].fileId
                loadPath(data.items[3], ivHeader4, ivPause4)

                SuffixUtils.surffixPicureRandom(mContext, data.items[4], ivHeader5)
                ivHeader5.tag = data.items[4].fileId
                loadPath(data.items[4], ivHeader5, ivPause5)

                SuffixUtils.surffixPicureRandom(mContext, data.items[5], ivHeader6)
                ivHeader6.tag = data.items[5].fileId
                loadPath(data.items[5], ivHeader6, ivPause6)

                SuffixUtils.surffixPicureRandom(mContext, data.items[6], ivHeader7)
                ivHeader7.tag = data.items[6].fileId
                loadPath(data.items[6], ivHeader7, ivPause7,data.type==3)

                SuffixUtils.surffixPicureRandom(mContext, data.items[7], ivHeader8)
                ivHeader8.tag = data.items[7].fileId
                loadPath(data.items[7], ivHeader8, ivPause8)

                SuffixUtils.surffixPicureRandom(mContext, data.items[8], ivHeader9)
                ivHeader9.tag = data.items[8].fileId
                // The ninth cell is the only other place isBig can be true, and only when there
                // are exactly nine items.
                loadPath(data.items[8], ivHeader9, ivPause9,data.type==3)

                setClickListener(ivHeader1, data.items[0], position)
                setClickListener(ivHeader2, data.items[1], position)
                setClickListener(ivHeader3, data.items[2], position)
                setClickListener(ivHeader4, data.items[3], position)
                setClickListener(ivHeader5, data.items[4], position)
                setClickListener(ivHeader6, data.items[5], position)
                setClickListener(ivHeader7, data.items[6], position)
                setClickListener(ivHeader8, data.items[7], position)
                setClickListener(ivHeader9, data.items[8], position)
            }
        }
    }

    /**
     * Resolves the file's real path through SpaceFileRealPathUtils and loads the image in its
     * callback. Because the callback may run after the holder has been rebound, the load is
     * guarded by the fileId tag and visibility checks. data must be non-null, or the !! throws
     * before any lookup. isBig selects the requested pixel size: sScreenWidth3_2 when true,
     * sScreenWidth3_1 otherwise.
     */
    private fun loadPath(data: FileBean?, ivHeader: ImageView, ivPause: ImageView, isBig:Boolean = false) {
        // The activity is passed only if mContext currently holds a BaseActivity; the safe cast
        // yields null otherwise. The presenter likewise comes from the base class and may be null.
        SpaceFileRealPathUtils.realPath(mContext.get() as? BaseActivity, mBasePresenter?.get(), data!!, { it, boolean ->
            // only load when the view still shows the same file (views are recycled)
            if (boolean) {
                // Both conditions are needed. The tag check rejects results for a file this view
                // no longer shows, and the visibility check rejects results for a cell hidden by a
                // later bind of fewer items.
                if (ivHeader.tag == it.fileId && ivHeader.visibility == View.VISIBLE){
                    // Loads the show URL built from the resolved bean, at the size chosen by
                    // isBig, with a cross-fade. The placeholder comes from the single-argument
                    // helper for the resolved file, and a fixed error icon is used if the load
                    // fails.
                    GlideApp.with(mContext.get()).load(URLUtils.getShowUrl(it)).override(if(isBig)ScreenUtil.sScreenWidth3_2 else ScreenUtil.sScreenWidth3_1)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(SuffixUtils.surffixPicureRandom(it))
                        .error(R.mipmap.icon_error_default)
                        .listener(object : RequestListener<Drawable> {
                            // Shows the overlay only for fileType "video" or "advideo", and only
                            // if the header is still visible when the image arrives. Other file
                            // types leave the overlay as the reset in bindData left it.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if ((it.fileType == "video" || it.fileType == "advideo") && ivHeader.visibility == View.VISIBLE) {
                                    ivPause.visibility = View.VISIBLE
                                }
                                // Returning false lets Glide go on and put the drawable into
                                // ivHeader; returning true would stop the image from being shown.
                                return false
                            }

                            // A failed load hides the overlay, so no play icon sits on top of the
                            // error icon.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                ivPause.visibility = View.GONE
                                // Returning false lets Glide show the error drawable as usual.
                                return false
                            }

                        }).into(ivHeader)
                }

            }
        })
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches item views itself. If
     * mInflater is null or inflation yields nothing, an empty View is returned instead, so
     * onCreateViewHolder always gets a non-null view.
     */
    private fun inflaterView(mLayoutId: Int, header: ViewGroup): View {
        val inflater = mInflater
        val view = inflater?.inflate(mLayoutId, header, false) as View?
        return view ?: View(header.context)
    }

    /**
     * Callback for taps on single cells. Both methods get the tapped FileBean, which may be null,
     * and the adapter position of the whole row.
     */
    interface ItemClickListener {
        /**
         * item 被点击了
         */
        fun onItemClick(data: FileBean?, position: Int)

        /**
         * 长按 更多
         */
        fun onMore(data: FileBean?, position: Int)
    }

    /**
     * Rebinding replaces the listeners on each call, so a recycled cell reports its new file and
     * position rather than old ones.
     */
    private fun setClickListener(ivHeader: ImageView?, data: FileBean?, position: Int) {
        ivHeader?.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
        // Returning true consumes the long press, so a normal click is not also sent after onMore.
        ivHeader?.setOnLongClickListener {
            mItemClickListener?.onMore(data, position)
            true
        }
    }
}
