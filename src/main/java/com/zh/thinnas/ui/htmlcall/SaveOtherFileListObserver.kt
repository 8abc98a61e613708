/*
 * Handles FileViewModel results for SaveOtherActivity: it shows the loading dialog while a request
 * runs, appends each successful page to owner.mDatas and reports errors. On responses it treats as
 * a folder's first page, it also rebuilds the back row and clears the selection. runCatching
 * catches any exception thrown while handling a state and discards it.
 */
package com.zh.thinnas.ui.htmlcall

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class SaveOtherFileListObserver<T>(
    val liveData: MutableLiveData<VmState<T>>,
    val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    val dialogDismiss: Boolean,
    val tips: Boolean,
    val owner: SaveOtherActivity
) : Observer<VmState<T>> {

    override fun onChanged(value: VmState<T>) {
        runCatching {
            when (value) {
                is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    // Success data is taken to be a FileListEntity. Any other type throws here,
                    // and runCatching swallows it, skipping the rest of this branch.
                    val fileBeanEntity = value.data as FileListEntity
                    owner.setPage(fileBeanEntity.meta)
                    // Checked after setPage has consumed the response's meta, so the accepted
                    // values are the ones it leaves after a first-page load.
                    if (owner.mCurrentPage == 2 || owner.mCurrentPage == 1) {
                        owner.mCurrentFile?.let { owner.addBackUp(it.fileId) } //添加返回上一级按钮
                    }
                    fileBeanEntity.item?.let { dataList ->
                        owner.mDatas.addAll(dataList)
                        owner.adapter?.notifyDataSetChanged()
                    }
                    // The selection is dropped when a folder's first page loads, so a stale folder
                    // cannot be saved.
                    if (owner.mCurrentPage == 2 || owner.mCurrentPage == 1) {
                        owner.mSelectBean = null
                    }
                    if (dialogDismiss) activity.dismissLoading()
                }
                is VmState.Error -> {

                    if (tips) activity.showToast(value.error.errorMsg)
                    value.error.let { }
                    // The dialog is dismissed on errors whatever dialogDismiss says.
                    activity.dismissLoading()
                }
            }
        }
    }

}
