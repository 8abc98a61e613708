/*
 * Runs after a file in the network preview is deleted. It toasts success and refreshes the
 * adapter, then closes the preview if the list is empty. Otherwise it rewrites the header date and
 * name from the item now shown.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.NameUtils

class PreviewDeleteCallback(
    private val activity: PreviewNetworkActivity
) : () -> Unit {
    override fun invoke() {
        activity.showToast("删除成功")
        activity.adapter?.notifyDataSetChanged()
        activity.run {
            if (mDatas?.size == 0) {
                finish()
            } else {
                mDatas?.let { mDatas ->
                    val position = preview_pager.currentItem
                    // The pager index may lie outside the shrunken list, so the header is updated
                    // only for a valid index.
                    if (position >= 0 && position < mDatas.size) {
                        tv_header_title.text = DateUtils.getYMDTime(mDatas[position].createTime)
                        tv_header_des.text = NameUtils.getPreviewFileName(mDatas[position].fileName)
                    }
                }
            }
        }
    }
}
