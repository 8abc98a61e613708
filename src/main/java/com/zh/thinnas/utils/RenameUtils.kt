/*
 * Asks the user for a new name for a file or folder and sends it to the view model. The dialog
 * starts from the first part of the suffix pair, and the second part is added back to whatever is
 * typed. Confirming issues the rename and then runs the optional callback; cancelling does
 * nothing.
 */
package com.zh.thinnas.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel

object RenameUtils {

    fun rename(
        activity: Activity?,
        data: FileBean,
        position: Int,
        mPresenter: FileOperateViewModel,
        onComplete: (() -> Unit)? = null //确认改名后执行
    ) {
        if (activity != null) {
            val suffixPair = SuffixUtils.suffix(data)
            DialogTipUtil.showTipInputDialog(
                activity as? AppCompatActivity,
                "重命名文件",
                suffixPair.first,
                20,
                "取消",
                "确定",
                object :
                    TipInterface {
                    override fun sureClick(value: String) {
                        LoggerUtils.d("name:$value" + "suffix:${suffixPair.second}")
                        // Folders go to doRenameCategory and files go to doRenameFile. For
                        // example, typing "report" with ".pdf" as the second part sends
                        // "report.pdf".
                        if (CheckFileType.checkIsDir(data)) {
                            mPresenter.doRenameCategory(data, "${value}${suffixPair.second}")
                        } else {
                            mPresenter.doRenameFile(data, "${value}${suffixPair.second}")
                        }
                        onComplete?.invoke()
                    }

                    override fun cancelClick() {

                    }

                })
        }
    }

}
