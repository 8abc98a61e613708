/*
 * Sends a batch copy of the selected files into mCurrentFile once the check action has left at
 * least one file operable, then calls operateShowBottomDefult.
 */
package com.zh.thinnas.base

import android.text.TextUtils
import com.zh.thinnas.db.bean.FileBean

class OperateCopyExecuteAction(private val mSelectDatas: MutableList<FileBean>,private val fragment: BaseOperationFragment) : () -> Unit {
    override fun invoke() {
        mSelectDatas.apply {
            // operableIds only checks that at least one item is operable. The whole list is passed on.
            var operableIds = ""
            forEach { fileBean ->
                if (fileBean.canOperate) {
                    operableIds += fileBean.fileId + ","
                }
            }
            // Nothing is sent when there is no current folder or when every file is blocked.
            if (fragment.mCurrentFile != null && !TextUtils.isEmpty(operableIds)) {
                fragment.mFileOperateViewModel.doCopyFileOrCategory(
                    this,
                    fragment.mCurrentFile?.fileId!!
                )
                fragment.operateShowBottomDefult()
            }
        }
    }
}
