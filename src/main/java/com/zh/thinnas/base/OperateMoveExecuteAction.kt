/*
 * Sends a batch move of the selected files into mCurrentFile once the check action has left at
 * least one file operable, then calls operateShowBottomDefult.
 */
package com.zh.thinnas.base

import android.text.TextUtils
import com.zh.thinnas.db.bean.FileBean

class OperateMoveExecuteAction(private val mSelectDatas: MutableList<FileBean>,private val fragment: BaseOperationFragment) : () -> Unit {
    override fun invoke() {
        mSelectDatas.apply {
            // operableIds only gates the call. The full list is passed to the move.
            var operableIds = ""
            forEach { fileBean ->
                if (fileBean.canOperate) {
                    operableIds += fileBean.fileId + ","
                }
            }
            // Nothing is sent when there is no current folder or when every file is blocked.
            if (fragment.mCurrentFile != null && !TextUtils.isEmpty(operableIds)) {
                fragment.mFileOperateViewModel.doMoveFileBatch(this, fragment.mCurrentFile)
                fragment.operateShowBottomDefult()
            }
        }
    }
}
