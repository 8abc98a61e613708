/*
 * Same clickable path segment as CategoryAddPathSpan but over a non-null TextView: taps reach
 * categoryClick with the bound file and path list only while that view is clickable.
 */
package com.zh.thinnas.base

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.CategoryPathBean
import com.zh.thinnas.utils.ColorUtils

class CategoryPathUpdateSpan(private val tvCategory: TextView,private val fragment: BaseOperationFragment,private val fileBean: FileBean,private val mCategoryPathList: MutableList<CategoryPathBean>) : ClickableSpan() {
    override fun onClick(widget: View) {
       if (tvCategory.isClickable){
            fragment.categoryClick(fileBean, mCategoryPathList)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // super sets the link color and underline first, so the two assignments below must follow
        // it to take effect.
        super.updateDrawState(ds)
        ds.color = ColorUtils.getColor(R.color.white)
        ds.isUnderlineText = false
    }
}
