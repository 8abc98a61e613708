/*
 * Supplies pages for a ViewPager, one per TransferItemData in a mutable list, each showing a local
 * image file. instantiateItem reuses inflated page views from a small SparseArray keyed by
 * position modulo 10, resets them, and calls loadPath. loadPath loads the file with Coil into the
 * foreground image, then enqueues a blurred copy of the result into the background image. The file
 * id stored as the image's tag lets callbacks for an earlier file ignore a view that has since
 * been reused.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.BlurTransformation
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.utils.BitmapUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StatusBarUtil
import java.io.File

class PicturePreviewLocalAdapter(val mContext: Context) : PagerAdapter() {
    private var mStatusHeight = 0
    private var mItemClick: (() -> Unit)? = null
    /**
     * Positions 0, 10 and 20 share cache slot 0, so at most ten page views are kept and pages ten
     * apart reuse one view.
     */
    private val MAX_CACHE_SIZE = 10 // 最多缓存的页面视图数量
    private var mCacheView: SparseArray<View>?

    private var data: MutableList<TransferItemData>? = null

    init {
        mCacheView = SparseArray(MAX_CACHE_SIZE)
    }

    constructor(mContext: Context, data: MutableList<TransferItemData>?) : this(mContext) {
        this.data = data
    }

    fun setOnItemClickListener(itemClickListener: () -> Unit) {
        this.mItemClick = itemClickListener
    }

    fun removeItem(position: Int) {
        data?.let {
            if (position >= 0 && position < it.size) {
                it.removeAt(position)
                // getItemPosition returns POSITION_NONE, so this makes the pager rebuild every
                // page rather than shift them.
                notifyDataSetChanged()
            }
        }
    }

    fun removeAll(deleteData: MutableList<TransferItemData>) {
        data?.removeAll(deleteData)
        notifyDataSetChanged()
    }

    /**
     * 清理缓存
     */
    fun clear() {
        mCacheView?.clear()
    }

    /**
     * 释放缓存
     */
    fun removeCacheView(position: Int) {
        // Uses the same modulo as instantiateItem, so releasing position 13 drops the view shared
        // by 3 and 23 too.
        mCacheView?.remove(position % MAX_CACHE_SIZE)
    }


    fun bindData(mutableList: MutableList<TransferItemData>?) {
        this.data = mutableList
    }


    fun getData(): MutableList<TransferItemData> = data ?: ArrayList()

    fun getSize() = data?.size ?: 0

    fun remove(currentItem: Int) {
        // Does not call notifyDataSetChanged, so the pager only sees the shorter list after a
        // later refresh.
        if (getSize() > currentItem) {
            data?.removeAt(currentItem)
        }
    }

    /**
     * Returns null when the list is empty or the index is at or past its end.
     */
    fun getItem(position: Int) = if (getSize() > 0 && position < getSize()) data?.get(position) else null


    override fun getCount(): Int {
        return data?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view == `object`
    }


    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val currentView = any as? View
        currentView?.let { view ->
            val previewBg = view.findViewById<ImageView>(R.id.preview_bg)
            // Frees the background bitmap before detaching; the view stays in the cache for reuse.
            BitmapUtils.recycleBitmap(previewBg)

            container.removeView(view)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val cache = position % MAX_CACHE_SIZE // 页面缓存
        var item: View? = mCacheView?.get(cache)

        if (item == null) {
            item = LayoutInflater.from(container.context).inflate(R.layout.picture_image_preview2, container, false)

            val llPreviewImage = item.findViewById<LinearLayout>(R.id.ll_preview_image)
            // The status bar height is looked up once and reused for every later inflated page.
            if (mStatusHeight == 0) {
                mStatusHeight = StatusBarUtil.getStatusBarHeight(mContext)
            }
            StatusBarUtil.setPadding(mContext, llPreviewImage, mStatusHeight)
            mCacheView?.put(cache, item)
        }

        val previewBg = item!!.findViewById<ImageView>(R.id.preview_bg)
        val previewImage = item.findViewById<ImageView>(R.id.preview_image)
        val ivLoading = item.findViewById<ProgressBar>(R.id.iv_loading)
        // A cached view may still hold another page's blurred background, so it is released before
        // loading.
        BitmapUtils.recycleBitmap(previewBg)

        previewImage.setOnClickListener {
            mItemClick?.invoke()
        }

        LoggerUtils.d("路径：${data?.get(position)?.filePath}")

        ivLoading.visibility = View.VISIBLE
        data?.get(position)?.let { data ->
            previewImage.tag = data.fileId
            loadPath(data, previewImage, previewBg, ivLoading)
        }
        // The same view is returned below and becomes the key that destroyItem and
        // isViewFromObject receive.
        container.addView(item, 0)

        return item
    }


    override fun getItemPosition(`object`: Any): Int {
        // With POSITION_NONE, after removing item 2 of 5 every page is destroyed and
        // re-instantiated.
        return PagerAdapter.POSITION_NONE
    }


    private fun loadPath(data: TransferItemData, imageView: ImageView, preview_bg: ImageView, iv_loading: ProgressBar) {
        val file = File(data.filePath)
        val loader = Coil.imageLoader(imageView.context)
        val request = ImageRequest.Builder(imageView.context)
            .data(file)
            .target(imageView)
        request.allowConversionToBitmap(true)
        // A software bitmap lets the result drawable be reused as input for the blur request.
        request.allowHardware(false)
        // This object replaces the imageView target set above, because the later target call wins.
        request.target(object : Target {
            override fun onStart(placeholder: Drawable?) {
                iv_loading.visibility = View.VISIBLE
                // The loading indicator changes whatever the tag, but the drawable is only set
                // when the tag still matches.
                if (imageView.tag == data.fileId) {
                    if (placeholder != null) {
                        imageView.setImageDrawable(placeholder)
                    }
                }
            }

            override fun onError(error: Drawable?) {
                iv_loading.visibility = View.GONE
                if (imageView.tag == data.fileId) {
                    if (error != null) {
                        imageView.setImageDrawable(error)
                    }
                }
            }

            override fun onSuccess(result: Drawable) {
                iv_loading.visibility = View.GONE
                if (imageView.tag == data.fileId) {
                    imageView.setImageDrawable(result)

                    val blurLoader = Coil.imageLoader(preview_bg.context)
                    val blurRequest = ImageRequest.Builder(preview_bg.context)
                        .data(result)
                        .target(preview_bg)

                    // 设置模糊转换
                    blurRequest.transformations(BlurTransformation(mContext, 25f, 15f))
                    blurLoader.enqueue(blurRequest.build())

                }
            }
        })

        // 设置默认占位图和错误图
        request.placeholder(R.mipmap.icon_defualt_pic)
        // Builder settings apply at build time, so these drawables still reach onStart and
        // onError.
        request.error(R.mipmap.icon_error_default)

        loader.enqueue(request.build())
    }

}
