/*
 * Writes the given file's creation date and preview name into the preview activity's two header
 * text views when invoked as a no-argument function.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.NameUtils

class PreviewHeaderUpdate(
    private val activity: PreviewNetworkActivity,
    private val fileBean: FileBean
) : () -> Unit {
    override fun invoke() {
        activity.run {
            tv_header_title.text = DateUtils.getYMDTime(fileBean.createTime)
            tv_header_des.text = NameUtils.getPreviewFileName(fileBean.fileName)
        }
    }
}
