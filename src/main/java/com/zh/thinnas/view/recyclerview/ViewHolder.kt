/*
 * Wraps one RecyclerView item view with chainable setters: each looks a child up by id through
 * BaseViewHolder.getView, sets one property and returns the holder so calls can be strung
 * together. Only getViewGroupWrap uses the private SparseArray cache, and image loading goes to a
 * caller-supplied HolderImageLoader.
 */
package com.zh.thinnas.view.recyclerview

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ViewHolder (itemView: View) : BaseViewHolder(itemView) {
    /**
     * 存放Item布局中各个 View
     */
    private var mView: SparseArray<View?>? = SparseArray()

    fun <T : ViewGroup> getViewGroup(viewId: Int): T {
        val view: View = getView(viewId)
        return view as T
    }

    /**
     * Calls findViewById once per id, stores the result in mView and returns the cached view
     * afterwards; the id must name a ViewGroup in the item layout, or the non-null cast fails.
     */
    fun <ViewGroup> getViewGroupWrap(layoutId: Int): android.view.ViewGroup? {
        var view = mView?.get(layoutId)
        if (view == null) {
            view = itemView.findViewById(layoutId)
            mView?.put(layoutId, view)
        }
        return view as android.view.ViewGroup
    }

    override fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        val tv = getView<TextView>(viewId)
        tv.text = text
        return this
    }

    override fun setTextColor(viewId: Int, textColor: Int): ViewHolder {
        val tv = getView<TextView>(viewId)
        tv.setTextColor(textColor)
        return this
    }

    fun setViewGroupBackgroundColor(viewId: Int, appBarColor: Int): ViewHolder {
        val viewGroup = getView<ViewGroup>(viewId)
        viewGroup.setBackgroundColor(appBarColor)
        return this
    }

    fun setViewBackgroundColor(viewId: Int, backgroundColor: Int): ViewHolder {
        val view = getView<View>(viewId)
        view.setBackgroundColor(backgroundColor)
        return this
    }

    fun setHintText(viewId: Int, text: CharSequence): ViewHolder {
        val tv = getView<TextView>(viewId)
        tv.hint = text.toString()
        return this
    }

    override fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        val view = getView<ImageView>(viewId)
        view.setImageResource(resId)
        return this
    }

    /**
     * The loader supplies both the loading logic and the path it was built with, so it always
     * loads its own path.
     */
    fun setImagePath(viewId: Int, imageLoader: HolderImageLoader): ViewHolder {
        val imageView = getView<ImageView>(viewId)
        imageLoader.loadImage(imageView, imageLoader.path)
        return this
    }

    /**
     * 显隐View
     */
    fun setViewVisibility(viewId: Int, visibility: Int): ViewHolder {
        val view = getView<View>(viewId)
        view.visibility = visibility
        return this
    }

    /**
     * Sets the listener on the whole item view; CommonAdapter.onBindViewHolder replaces it
     * whenever an adapter-level click listener is registered.
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    fun setOnItemLongClickListener(listener: View.OnLongClickListener) {
        itemView.setOnLongClickListener(listener)
    }

    abstract class HolderImageLoader(val path: String) {

        abstract fun loadImage(imageView: ImageView, path: String)
    }
}
