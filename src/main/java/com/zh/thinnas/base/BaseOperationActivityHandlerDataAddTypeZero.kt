/*
 * Merges a fetched page of file beans into the operation screen's mDatas as a no-argument
 * function, tagging each newly added bean and, on the AVAudioSecondActivity page, prepending a
 * root-folder bean at index 0.
 */
package com.zh.thinnas.base

import android.view.View
import com.zh.thinnas.db.bean.FileBean

class BaseOperationActivityHandlerDataAddTypeZero(
    private val item: MutableList<FileBean>?,
    private val operationActivity: BaseOperationActivity
) : () -> Unit {
    override fun invoke() {
        item?.forEach {
            // Beans already in mDatas, by equals, are skipped and keep their type and visibility.
            if (!operationActivity.mDatas.contains(it)) {
                it.type = 0
                it.visibal =
                    if (operationActivity.mShowBottomType == 3) View.VISIBLE else View.GONE
                operationActivity.mDatas.add(it)
            }
        }
        if (operationActivity.mCurrentPageName == "AVAudioSecondActivity") {
            operationActivity.mDatas.add(
                0,
                FileBean("", "根目录", "dir-file")
            )
        }
    }
}
