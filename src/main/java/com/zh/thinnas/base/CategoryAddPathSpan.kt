/*
 * Makes a piece of category-path text clickable: a tap sends the bound file and path list to the
 * fragment's categoryClick, and the text is drawn white with no underline.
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

class CategoryAddPathSpan(private val mTvCategory: TextView?,private val fragment: BaseOperationFragment,private val fileBean: FileBean,private val mCategoryPathList: MutableList<CategoryPathBean>) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A null TextView counts as not clickable, so the tap is dropped; the view's clickable
        // flag switches every span on it on or off.
        if (mTvCategory?.isClickable == true){
            fragment.categoryClick(fileBean, mCategoryPathList)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ColorUtils.getColor(R.color.white)
        ds.isUnderlineText = false
    }
}
