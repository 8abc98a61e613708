/*
 * Observes the folder-creation request and maps each VmState to a UI reaction. Loading shows the
 * loading dialog in the given style. Success shows a confirmation toast. Error shows the server
 * message when tips is set and always closes the dialog.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class HomeActivityFolderObserver<T>(private val liveData: MutableLiveData<*>,
                                    private val baseActivity: BaseActivity, private val loadingStyle: LoadingStyle,
                                    private val dialogDismiss: Boolean,
                                    private val tips: Boolean,
                                    private val homeActivity: HomeActivity) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        it?.run {
            runCatching {
                when (this) {
                    is VmState.Loading -> {
                        baseActivity.showLoading(loadingStyle = loadingStyle)
                    }
                    is VmState.Success -> {
                        baseActivity.let { baseActivity ->
                            var fileBean = data as FileBean
                            homeActivity.showToast("创建文件夹成功")
                            // When dialogDismiss is false the dialog stays open after success, so
                            // the caller must close it.
                            if (dialogDismiss) {
                                baseActivity.dismissLoading()
                            }
                        }
                    }
                    is VmState.Error -> {
                        baseActivity.let { baseActivity ->
                            if (tips) {
                                baseActivity.showToast(error.errorMsg)
                            }
                            error.let {
                            }

                            // Unlike success, the error path closes the dialog whether or not
                            // dialogDismiss is set.
                            baseActivity.dismissLoading()
                        }
                    }
                }
            }
        }
    }
}
