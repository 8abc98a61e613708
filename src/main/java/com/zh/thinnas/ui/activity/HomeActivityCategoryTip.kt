/*
 * On confirm, asks the file view model to create a directory named by the entered text, with an
 * empty parent path and the "dir-file" type; cancel does nothing.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.TipInterface

class HomeActivityCategoryTip(private val homeActivity: HomeActivity): TipInterface {
    override fun sureClick(value: String) {
        var path=""
        //点击确认后回调,此处是弹出输入对话框后的回调
        homeActivity.mFileOperateViewModel.doCreateCategory(
            path,
            value,
            "dir-file"
        )
    }

    override fun cancelClick() {

    }
}
