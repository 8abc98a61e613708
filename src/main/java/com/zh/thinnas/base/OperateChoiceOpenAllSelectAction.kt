/*
 * Refreshes the selection UI: warns at 9 or more selected, shows the selected count as the
 * activity title and redraws the adapter list.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast

class OperateChoiceOpenAllSelectAction(private val mSelectDatas: MutableList<FileBean>,private val fragment: BaseOperationFragment) : () -> Unit {
    override fun invoke() {
        // The warning does not stop the title and list update.
        if (mSelectDatas.size >= 9){
            fragment.showToast("最多选择9个")
        }
        fragment.initActivityTitle("已选择${mSelectDatas.size}个文件")
        fragment.mCommonAdapter?.notifyDataSetChanged()
    }
}
