/*
 * A grid adapter that shows one cell per entry of a FileBean's sub_picture list. It inflates each
 * cell once and reuses it through a ViewHolder kept in the view's tag. Each cell first shows a
 * default icon. It then asks SpaceFileRealPathUtils.realSnapShot, passing the optional presenter
 * set by setPresenter, to resolve the picture. The callback loads the result with Glide on the
 * main thread.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.mvp.presenter.BasePresenter
import java.lang.ref.WeakReference

class GridViewAdapter(val mContext: Context, val fileBean: FileBean) : BaseAdapter() {

    private val mInflater: LayoutInflater
    /**
     * Held weakly, so the adapter does not keep the presenter alive; until setPresenter is called,
     * or after the presenter is collected, null is passed on.
     */
    private var mBasePresenter: WeakReference<BasePresenter>? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }


    fun setPresenter(present: WeakReference<BasePresenter>) {


        mBasePresenter = present

    }

    /**
     * A null sub_picture list gives an empty grid.
     */
    override fun getCount(): Int {
        var realSubPict = fileBean.sub_picture
        if (realSubPict != null) {

            return realSubPict.size
        }
        return 0

    }
    //location 记录当前对象的下标

    override fun getItem(location: Int): Any {

        val realSubPict = fileBean.sub_picture


        return realSubPict[location]
    }

    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    //每个item,当滑动屏幕时，都会调用getview去加载布局
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var entity: ViewHolder? = null
        var view: View? = null

        // A null convertView means a new cell is inflated and given its holder; otherwise the
        // holder is read back from the recycled view.
        if (convertView == null) {

            view = mInflater.inflate(R.layout.item_av_lib_graide_item, parent, false)
            entity = ViewHolder()
            entity.imageView = view.findViewById<ImageView>(R.id.image)
            view.tag = entity
        } else {
            view = convertView
            entity = convertView.tag as ViewHolder

        }

        val imgView = entity.imageView
        // Resetting to the default icon stops a recycled cell from showing its previous picture
        // while the async load is pending.
        imgView?.setImageResource(R.drawable.icon_grid_defalut)
        //设置标签
        imgView?.apply {
            tag = fileBean.fileId
        }
        imgView?.let { loadPath(fileBean, position, it) }



        return view

    }

    private fun loadPath(
        data: FileBean,
        position: Int,
        imageView: ImageView,
    ) {
        // When the context is not a BaseActivity, no load is started and the default icon stays.
        val activity = mContext as? BaseActivity


        activity?.let {

            SpaceFileRealPathUtils.realSnapShot(it, mBasePresenter?.get(), position, data)
            { resultData, result, resultPosition ->

                it.coroutineHandDataMain {

                    // The load happens only if it succeeded and the view's tag still equals the
                    // result's fileId.
                    if (result && imageView.tag == resultData.fileId) {

                        GlideApp.with(mContext as FragmentActivity)
                            .load(URLUtils.getNasUrl() + resultData.sub_picture[resultPosition])
                            .placeholder(R.drawable.icon_grid_defalut)
                            .error(R.drawable.icon_grid_defalut)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView )
                    }

                }

            }


        }

    }


    inner class ViewHolder {

        var imageView: ImageView? = null
    }
}
