/*
 * Fills the activity's header from one FileBean. The creation time, formatted by
 * DateUtils.getYMDTime, goes into the header title, and the preview name from NameUtils goes into
 * both description views.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.NameUtils
import kotlin.jvm.internal.Lambda

internal class UpdateHeaderTask constructor(private val fileBean: FileBean, private val activity: AVVideoDetailActivity) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        // The name is computed once, so both description views show the same text.
        val previewFileName = NameUtils.getPreviewFileName(fileBean.fileName)
        activity.tv_header_title.text = DateUtils.getYMDTime(fileBean.createTime)
        activity.tv_header_des.text = previewFileName
        activity.tv_header_des_active.text = previewFileName
        // The title shows the name of the currently selected item, if the list is loaded
        activity.mDatas?.let { list ->
            activity.tv_title.text = list[activity.mPosition].fileName
        }
    }
}
