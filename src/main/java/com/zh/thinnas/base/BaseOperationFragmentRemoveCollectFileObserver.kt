/*
 * Reacts to the VmState updates of an un-collect request on behalf of a BaseOperationFragment.
 * Loading opens the loading dialog in the given style. Success passes the FileList result to
 * coroutineHandData inside a RemoveCollectedRefreshAction, together with a
 * RemoveCollectSuccessAction. Error optionally toasts the message and closes the dialog.
 * runCatching catches and discards any exception thrown while a state is handled.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * 自定义liveData订阅,扩展订阅api的处理返回数据
 * @param fragment BaseFragment     页面
 * @param loadingStyle LoadingStyle liveData加载对应样式
 * @param dialogDismiss Boolean     是否自动dismissLoading
 * @param tips Boolean              是否显示后台的返回toast消息
 */
class BaseOperationFragmentRemoveCollectFileObserver<T>(private val liveData: MutableLiveData<*> ,private val fragment: BaseFragment, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean,private val operationFragment : BaseOperationFragment) : Observer<VmState<T>> {

    override fun onChanged(vmState: VmState<T>) {
        vmState.run {
            runCatching {
                when (this) {
                    is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                    is VmState.Success -> {
                        // The cast expects a FileList; anything else throws, and runCatching then
                        // skips the rest of this branch, including the dismiss.
                        val data = this.data as FileList
                        coroutineHandData(operationFragment, operationFragment, RemoveCollectedRefreshAction(operationFragment, data), RemoveCollectSuccessAction(operationFragment))
                        // With dialogDismiss false, the dialog stays open after success.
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
