/*
 * Shows a list of image paths as swipeable, zoomable pages with a blurred copy of each image
 * behind it. instantiateItem inflates a page layout, or reuses one from a small cache keyed by
 * position modulo MAX_CACHE_SIZE. It then loads the image with Glide, and destroyItem recycles the
 * background bitmap and detaches the page. The data list is shared with the bindData, remove and
 * getItem methods.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.zh.thinnas.R
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.mvp.presenter.BasePresenter
import com.zh.thinnas.utils.BitmapUtils
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.URLUtils
import java.lang.ref.WeakReference
import jp.wasabeef.blurry.Blurry

class PreviewSnapShotAdapter : PagerAdapter {
    /**
     * Fixed number of cache slots; removeCacheView maps positions onto slots with this same
     * modulo.
     */
    private val MAX_CACHE_SIZE = 10
    private var mCacheView: SparseArray<View>? = SparseArray(MAX_CACHE_SIZE)
    private var data: ArrayList<String>? = null
    private var mStatusHeight = 0

    val mContext: Context

    /**
     * Held through a WeakReference so the adapter alone does not keep the presenter reachable.
     */
    private var mBasePresenter: WeakReference<BasePresenter>? = null
    private var mItemClick: (() -> Unit)? = null


    constructor(mContext: Context) {
        this.mContext = mContext
    }

    constructor(mContext: Context, data: ArrayList<String>?): this(mContext) {
        this.data = data
    }

    fun setPresenter(basePresenter: BasePresenter) {
        mBasePresenter = WeakReference(basePresenter)
    }

    fun setOnItemClickListener(itemClickListener: () -> Unit) {
        mItemClick = itemClickListener
    }

    fun clear() {
        mCacheView?.clear()
    }

    /**
     * Position 13 clears slot 3, the same slot positions 3 and 23 use.
     */
    fun removeCacheView(position: Int) {
        mCacheView?.remove(position % MAX_CACHE_SIZE)
    }

    /**
     * Replaces the list reference without copying, so later changes to the caller's list show in
     * the pager.
     */
    fun bindData(data: ArrayList<String>?) {
        this.data = data
    }

    fun getData(): List<String> {
        return data ?: ArrayList()
    }

    fun getSize(): Int {
        return data?.size ?: 0
    }

    /**
     * Indexes at or beyond the current size are ignored.
     */
    fun remove(currentItem: Int) {
        if (getSize() > currentItem) {
            data?.removeAt(currentItem)
        }
    }

    /**
     * Gives null instead of throwing when the list is empty or the position is past its end.
     */
    fun getItem(position: Int): String? {
        return if (getSize() > 0 && position < getSize()) {
            data?.get(position)
        } else {
            null
        }
    }

    override fun getCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Recycles the blurred background before detaching, so the page's bitmap is released when it
     * leaves the pager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        if (any is View) {
            val mSelectedImage = any.findViewById<ImageView>(R.id.preview_bg)
            BitmapUtils.recycleBitmap(mSelectedImage)
            container.removeView(any)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Page views are cached in a fixed number of slots and reused
        val index = position % MAX_CACHE_SIZE
        // Position 12 uses slot 2, so it can get back the view built for position 2.
        var view = mCacheView?.get(index)
        if (view == null) {
            view = LayoutInflater.from(container.context).
                inflate(R.layout.picture_image_preview2, container, false)

            val llPreviewImage = view.findViewById<LinearLayout>(R.id.ll_preview_image)
            // The status bar height is looked up once and reused for every later page.
            if (mStatusHeight == 0) {
                mStatusHeight = StatusBarUtil.getStatusBarHeight(mContext)
            }
            StatusBarUtil.setPadding(mContext, llPreviewImage, mStatusHeight)
            mCacheView?.put(index, view)
        }
        val mPreviewImage = view.findViewById<ImageView>(R.id.preview_bg)
        // Recycles the blurred bitmap left over from a previous use of this view before a new one
        // is drawn.
        BitmapUtils.recycleBitmap(mPreviewImage)

        val mImageView = view.findViewById<ImageView>(R.id.preview_image)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress)

        // Looks up the same view id as mImageView, typed as PhotoView so a tap forwards to the
        // item click callback.
        val photoView = view.findViewById<PhotoView>(R.id.preview_image)
        photoView.setOnClickListener {
            mItemClick?.invoke()
        }
        progressBar.visibility = View.VISIBLE
        data?.let {
            GlideApp.with(mContext)
                .asBitmap()
                .load(if (it[position].startsWith("http")) {
                    it[position]
                } else {
                    URLUtils.getNasUrl() + it[position]
                })
                .placeholder(R.mipmap.icon_defualt_pic)
                .error(R.mipmap.icon_defualt_pic)
                .listener(object: RequestListener<Bitmap>{
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBar.visibility = View.GONE
                        // Returning false lets Glide still apply the error drawable to the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBar.visibility = View.GONE
                        // The blur is computed asynchronously from the loaded bitmap with radius
                        // 25 and sampling 15, then set into the background view.
                        if (resource != null) {
                            // Blurred copy of the image as the page background
                            Blurry.with(mContext)
                                .radius(25)
                                .sampling(15)
                                .async()
                                .from(resource)
                                .into(mPreviewImage)
                        }
                        // Returning false lets Glide put the bitmap into mImageView as usual.
                        return false
                    }
                })
                .into(mImageView)
        }
        // Index 0 inserts the page at the bottom of the container's child order.
        container.addView(view, 0)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A page matches only by identity, because instantiateItem returns the view itself as the
        // key.
        return view === `object`
    }
}
