/*
 * Shows each keyword string as a tag in the given layout and reports taps through a lambda set
 * with setOnTagItemClickListener. When the list uses a FlexboxLayoutManager, each tag gets
 * flexGrow 1, so the tags in a line stretch to fill its width.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import com.zh.thinnas.R
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class HotKeywordsAdapter(context: Context, mList: MutableList<String>, layoutId: Int) : CommonAdapter<String>(WeakReference(context),mList, layoutId) {

    private var mOnTagItemClick: ((name: String) -> Unit)? = null

    fun setOnTagItemClickListener(onTagItemClickListener: (name: String) -> Unit) {
        mOnTagItemClick = onTagItemClickListener
    }

    override fun bindData(holder: ViewHolder, data: String, position: Int) {
        holder.setText(R.id.tv_title, data)
        val textView = holder.getView(R.id.tv_title) as TextView
        val layoutParams = textView.layoutParams

        // Under other layout managers the params are not Flexbox params, so they are left
        // untouched.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f
        }
        holder.setOnItemClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mOnTagItemClick?.invoke(data)
            }
        })
    }

}
