/*
 * Asks the user to confirm a delete in a dialog, then hands the request to FileOperateViewModel.
 * Folders go through a category delete; single files and batches go through the file-list delete.
 * Nothing happens when the activity is null or the user cancels. onComplete runs on confirm, right
 * after the request is issued, not when the deletion finishes.
 */
package com.zh.thinnas.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel

object DeleteUtils {

    /**
     * 删除单个文件或文件夹（弹窗确认）
     */
    fun delete(activity: Activity?,data: FileBean, position: Int, mPresenter: FileOperateViewModel, onComplete: (() -> Unit)? = null) {
        activity?.let {
            // A folder and a file get different dialog text and different view-model calls.
            val isDir = CheckFileType.checkIsDir(data)
            if (isDir) {
                DialogTipUtil.showTipMessageDialog(
                    activity as? AppCompatActivity,
                    "删除文件夹提示",
                    "删除文件夹及文件", "取消", "确定",
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            // The "CATEGORY_DELETE_ALL" mode is passed as the dialog text says:
                            // the folder and the files inside it are deleted.
                            mPresenter.doDeleteCategory(data,"CATEGORY_DELETE_ALL")
                            onComplete?.invoke()
                        }

                        // Cancelling only closes the dialog; onComplete is not called.
                        override fun cancelClick() {
                        }
                    })

            } else {
                DialogTipUtil.showTipMessageDialog(
                    activity as? AppCompatActivity,
                    "删除文件提示",
                    "删除后30天内可在回收站找回\n确定删除？", "取消", "确定",
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            // In the single-file branch onComplete runs right after issuing the request.
                            mPresenter.doDeleteFileList(listOf(data))
                            onComplete?.invoke()
                        }

                        override fun cancelClick() {
                        }
                    })
            }
        }
    }

    /**
     * 批量删除文件（弹窗确认）
     */
    fun deleteMoreFile(activity: Activity?,data: List<FileBean>, mPresenter: FileOperateViewModel, onComplete: (() -> Unit)? = null) {
        // A null activity shows no dialog, so neither the delete nor onComplete happens.
        activity?.let {
            DialogTipUtil.showTipMessageDialog(
                activity as? AppCompatActivity,
                "删除文件提示",
                "删除后30天内可在回收站找回\n确定删除？", "取消", "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        // The whole list goes in one request, and onComplete is called once,
                        // straight after it.
                        mPresenter.doDeleteFileList(data)
                        onComplete?.invoke()
                    }

                    override fun cancelClick() {
                    }
                })
        }
    }
}
