/*
 * Applies the result of a create-folder request directly to a BaseOperationFragment's list instead
 * of going through coroutineHandData. On Success, the new FileBean is tagged with a layout type,
 * put at the head of mDatas, shown through the adapter, written to the local database through
 * FileDaoOpe, and confirmed with a toast. Loading and Error drive the loading dialog and the
 * optional error toast. Exceptions inside the handling are caught by runCatching and discarded.
 */
package com.zh.thinnas.base

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.FileDaoOpe
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * 自定义liveData订阅,扩展订阅api的处理返回数据
 * @param fragment BaseFragment     页面
 * @param loadingStyle LoadingStyle liveData加载对应样式
 * @param dialogDismiss Boolean     是否自动dismissLoading
 * @param tips Boolean              是否显示后台的返回toast消息
 */
class BaseOperationFragmentCreateCategoryObserver<T>(private val liveData: MutableLiveData<*> ,private val fragment: BaseFragment, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean, private val operationFragment : BaseOperationFragment) : Observer<VmState<T>> {

    /**
     * The lint suppression covers the full-list notifyDataSetChanged call used after the insert.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onChanged(vmState: VmState<T>) {
        vmState.run {
            runCatching {
                when (this) {
                    is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                    is VmState.Success -> {
                        val data = this.data as FileBean
                        // The type follows the current grid width. If mCurrentSpanSize equals
                        // SPANSIZE_3, the type is 1; for any other span size it is 0.
                        data.type = if(operationFragment.mCurrentSpanSize != operationFragment.SPANSIZE_3)  0 else 1
                        // Index 0 puts the new folder at the top, ahead of the existing items.
                        operationFragment.mDatas.add(0,data)
                        operationFragment.mCommonAdapter?.notifyDataSetChanged()
                        // The local write comes after the UI update, so an exception here still
                        // leaves the folder in the list, but it skips the toast and the dismiss.
                        FileDaoOpe.getInstance().insertOrReplace(data)
                        // Right after the add, the list holds at least one item, so the status
                        // view switches to its content layout.
                        if(operationFragment.mDatas.isNotEmpty()){
                            operationFragment.mLayoutStatusView?.showContent()
                        }
                        operationFragment.showToast("创建文件夹成功")
                        if (dialogDismiss) fragment.dismissLoading()
                    }
                    is VmState.Error -> {
                        if (tips) fragment.context?.showToast(error.errorMsg)
                        error
                        fragment.dismissLoading()
                    }
                }
            }
        }
    }

}
