/*
 * Shows a list of FileBean images as full-screen pages in a ViewPager. Page views are cached in a
 * SparseArray and reused by position modulo MAX_CACHE_SIZE; each one gets status-bar padding once,
 * when it is first inflated. loadPath asks SpaceFileRealPathPicturePreviewUtils for the file's
 * path and, when the callback reports a download path, loads the URL with Coil and blurs the
 * bitmap into the background view. The image view's tag holds the fileId, so late callbacks aimed
 * at a reused view are ignored. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import coil.load
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.BitmapUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.SpaceFileRealPathPicturePreviewUtils
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.URLUtils
import java.lang.ref.WeakReference
import jp.wasabeef.blurry.Blurry

 class PicturePreviewNetworkAdapter (val mContext: Context) : PagerAdapter() {
    /**
     * Holds at most MAX_CACHE_SIZE views, so positions 3 and 13 share the same view under key 3.
     */
    private var mCacheView: SparseArray<View>? = null
    private var data: MutableList<FileBean>?=null
    /**
     * Held weakly and read with get() on each load, so realPath may receive null if setPresenter
     * was never called or the view model is gone.
     */
    private var mBasePresenter: WeakReference<PathViewModel>? = null
    /**
     * Zero means not measured yet; the height is read once and then reused for every inflated
     * page.
     */
    private var mStatusHeight:Int = 0
    private var mItemClick: (() -> Unit)? = null

    /**
     * 图片点击事件
     *
     * @param itemClickListener  点击回调
     */
    fun setOnItemClickListener(itemClickListener: () -> Unit) {
        mItemClick = itemClickListener
    }

    /**
     * Cache keys therefore range from 0 to 9.
     */
    private val MAX_CACHE_SIZE = 10

    init {
        mCacheView = SparseArray(MAX_CACHE_SIZE)
    }

    constructor(mContext: Context, data: MutableList<FileBean>?): this(mContext) {
        this.data = data
    }

    fun setPresenter(mPathViewModel:PathViewModel)
    {
        this.mBasePresenter = WeakReference<PathViewModel>(mPathViewModel)
    }
     fun removeItem(position: Int)
    {
      // Out-of-range positions are ignored; a valid removal triggers a full rebuild of the pages
      // through POSITION_NONE.
      if (data !=null && position >= 0 && position < data!!.size) {
          data?.removeAt(position)
          notifyDataSetChanged()
      }
    }
     /**
      * Entries are matched by FileBean equality; notifyDataSetChanged runs even when data is null
      * or nothing matched.
      */
     fun removeAll(deleteData:MutableList<FileBean>)
    {
       this.data?.removeAll(deleteData)
        notifyDataSetChanged()
    }


    fun clear()
    {
     if (mCacheView!= null && mCacheView!=null)
     {
         mCacheView!!.clear()
     }
    }
    fun removeCacheView(position: Int)
    {
        // The cached view is stored under the position % MAX_CACHE_SIZE key.
        mCacheView?.remove(position % MAX_CACHE_SIZE)
    }

     /**
      * Replaces the list reference without notifying the pager, so the pages keep showing the old
      * list until notifyDataSetChanged is called.
      */
     fun bindData(data: MutableList<FileBean>?) {
        this.data = data
    }

     fun getData():MutableList<FileBean> {
        return data?:mutableListOf()
    }

     fun getSize():Int {
        return data?.size?:0
    }

     fun remove(currentItem: Int) {
         // Removes only when the index is below the size and, unlike removeItem, does not notify
         // the pager.
         if (getSize() > currentItem)
         {
             data?.removeAt(currentItem)
         }

    }

     fun getItem(position: Int):FileBean?
    {
        return  if (getSize()>0 && position<getSize() && data != null) data!![position] else null
    }

    override fun getCount(): Int {
        return data?.size?:0
    }
    /**
     * The view stays in mCacheView after it is removed from the container; only its blurred
     * background bitmap is released.
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val v = any as? View ?:null
        if (v != null) {
            val preview_bg = v.findViewById<ImageView>(R.id.preview_bg)
            preview_bg?.let {
                BitmapUtils.recycleBitmap(it)
            }
            container.removeView(v)
        }
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 按位置取模复用缓存的页面
        val cacheIndex = position % MAX_CACHE_SIZE
        // For example, position 14 looks up key 4; on a miss the layout is inflated, padded and
        // stored under that key.
        var view = mCacheView?.get(cacheIndex)
        if (view == null) {
            val mInflater = LayoutInflater.from(container.context)
            view = mInflater.inflate(R.layout.picture_image_preview2, container, false)
            val ll_preview_image = view?.findViewById<LinearLayout>(R.id.ll_preview_image)
            if (mStatusHeight == 0)
            {
                mStatusHeight = StatusBarUtil.getStatusBarHeight(mContext)
            }
            StatusBarUtil.setPadding(mContext,ll_preview_image!!,mStatusHeight)
            mCacheView?.put(cacheIndex, view)
        }

        val preview_bg = view?.findViewById<ImageView>(R.id.preview_bg)
        val photoView = view?.findViewById<ImageView>(R.id.preview_image)
        val iv_loading = view?.findViewById<ProgressBar>(R.id.iv_loading)

        // Clears the blur left by whichever page last used this cached view before the new image
        // arrives.
        preview_bg?.let {
            BitmapUtils.recycleBitmap(it)
        }
        photoView?.setOnClickListener { mItemClick?.invoke() }

        LoggerUtils.d("路径："+URLUtils.getFilePathUrl(data?.get(position)))

        iv_loading?.visibility= View.VISIBLE

        data?.get(position)?.let {
            // The Coil callbacks compare against this tag, so a result for an earlier file never
            // lands in a view now showing another one.
            photoView?.tag = it.fileId
            loadPath(it,photoView,preview_bg,iv_loading)

        }
        // The view being reused was removed in destroyItem, so it can be added to the container
        // again here.
        container.addView(view, 0)
        return view!!
    }


    /**
     * 加载图片
     */
    private fun loadPath(data: FileBean, imageView: ImageView?, preview_bg: ImageView?, iv_loading: ProgressBar?) {
                // Nothing is loaded when isDownPath is false, and the spinner made visible in
                // instantiateItem stays on.
                SpaceFileRealPathPicturePreviewUtils.realPath(mBasePresenter?.get(),data, { data, isDownPath ->
                    if (isDownPath)
                    {
                        if (imageView != null && imageView.tag == data.fileId) {
                            imageView.load(URLUtils.getFilePathUrl(data)) {
                                allowConversionToBitmap(true)
                                // Requests a software bitmap so that the BitmapDrawable delivered
                                // to onSuccess can be handed to Blurry.
                                allowHardware(false)
                                target(
                                    onStart = {
                                        iv_loading?.visibility = View.VISIBLE
                                        if (imageView.tag == data.fileId)
                                        {
                                            it?.let { drawable ->
                                                imageView.setImageDrawable(drawable)
                                            }
                                        }
                                    },
                                    onError = {
                                        iv_loading?.visibility = View.GONE
                                        if (imageView.tag == data.fileId)
                                        {
                                            it?.let { drawable -> imageView.setImageDrawable(drawable)
                                            }
                                        }
                                    },
                                    onSuccess = {
                                        iv_loading?.visibility = View.GONE
                                        if (imageView.tag == data.fileId)
                                        {
                                            imageView.setImageDrawable(it)
                                            if (it is BitmapDrawable) {
                                                val bitmapDrawable = it
                                                // Only bitmap results are blurred, with radius 25
                                                // and downsampling 15, asynchronously into the
                                                // background view.
                                                Blurry.with(mContext).radius(25).sampling(15).async().from(bitmapDrawable.bitmap).into(preview_bg)
                                            }
                                        }
                                    }
                                )
                                placeholder(R.mipmap.icon_defualt_pic)
                                error(R.mipmap.icon_error_default)
                            }
                        }

                    }
                })


    }

    override fun getItemPosition(`object`: Any): Int {
        // 返回 POSITION_NONE，刷新时重建所有页面
        return POSITION_NONE
    }

    /**
     * instantiateItem returns the page view itself as the key object, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
