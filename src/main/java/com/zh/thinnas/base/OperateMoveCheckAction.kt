/*
 * Sets each selected file's canOperate flag for a move into the folder path stored under
 * className, and gives the reason in a toast only when a single file is selected. The move execute
 * action later reads these flags.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast

class OperateMoveCheckAction(private val mSelectDatas: MutableList<FileBean>,private val fragment: BaseOperationFragment,private val className:String) : () -> Unit {
    override fun invoke() {
        mSelectDatas.forEach { fileBean ->
            fileBean.canOperate = true
            // If no path is stored for className, the file stays operable.
            val pathList = fragment.mActivityCommonViewModel?.mCategoryPathMap?.get(className) ?: return@forEach
            for ((index, it) in pathList.withIndex()) {
                // The file itself is on the destination path, so the target lies inside it; for
                // example, with path root, A, B and A selected, the loop stops at A.
                if (it.fileBean.fileId == fileBean.fileId) {
                    fileBean.canOperate = false
                    if (mSelectDatas.size == 1){
                        fragment.showToast("不能移动到子文件夹")
                    }
                    break
                }
                // Only the last path entry, the destination folder, is compared with parentId, so
                // a file already in B is blocked.
                if (index == pathList.size - 1 && it.fileBean.fileId == fileBean.parentId) {
                    fileBean.canOperate = false
                    if (mSelectDatas.size == 1){
                        fragment.showToast("该文件已存在该目录")
                    }
                    break
                }
            }
        }
    }
}
