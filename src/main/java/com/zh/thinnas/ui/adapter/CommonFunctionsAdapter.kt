/*
 * Fills a grid-style list of CommonFunctionBean rows, each showing a title and an icon loaded with
 * Coil from resId. A tap anywhere on the row container calls the lambda set through
 * setOnItemClickListener. The listener is a plain Kotlin function type rather than an interface.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.CommonFunctionBean
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

class CommonFunctionsAdapter(context: Context, data: List<CommonFunctionBean>) :
    CommonAdapter<CommonFunctionBean>(WeakReference(context), data, R.layout.item_common_funcation) {

    /**
     * Null until set; the safe invoke below makes clicks before registration do nothing.
     */
    private var mItemClick: ((CommonFunctionBean, Int) -> Unit)? = null

    fun setOnItemClickListener(itemClickListener: (CommonFunctionBean, Int) -> Unit) {
        mItemClick = itemClickListener
    }

    override fun bindData(holder: ViewHolder, data: CommonFunctionBean, position: Int) {
        val llContainer = holder.getView(R.id.ll_container) as LinearLayout

        val ivHeader = holder.getView(R.id.iv_header) as ImageView
        val tvName = holder.getView(R.id.tv_name) as TextView

        tvName.text = data.title
        // The decode size is capped at ScreenUtil.sScreenWidth3_1 so that icons are not loaded
        // larger than that.
        ivHeader.load(data.resId) {
            size(ScreenUtil.sScreenWidth3_1)
        }
        llContainer.setOnClickListener {
            mItemClick?.invoke(data, position)
        }
    }
}
