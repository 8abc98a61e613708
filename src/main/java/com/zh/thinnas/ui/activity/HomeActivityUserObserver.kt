/*
 * Handles the user check made when the home screen starts. On success the first returned user is
 * passed to URLUtils.changeUrl. Then the activity refreshes its user display, the check is marked
 * successful in UrlConstant, and the application checks for cloud space. Loading and Error drive
 * the loading dialog and error toast as in the other home observers.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.MyApplication
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.URLUtils

class HomeActivityUserObserver<T>(private val liveData: MutableLiveData<*>,
                                  private val baseActivity: BaseActivity, private val loadingStyle: LoadingStyle,
                                  private val dialogDismiss: Boolean,
                                  private val tips: Boolean,
                                  private val homeActivity: HomeActivity) : Observer<VmState<T>>{
    override fun onChanged(it: VmState<T>) {
        it?.run {
            // Exceptions thrown in a branch are caught and nothing else is done with them, so the
            // steps after the failing one do not run.
            runCatching {
                when (this) {
                    is VmState.Loading -> {
                        baseActivity.showLoading(loadingStyle = loadingStyle)
                    }
                    is VmState.Success -> {
                        baseActivity.let { baseActivity ->
                            var user = data as User
                            // An empty item list or a non-User data throws here. In that case
                            // refreshUser never runs, checkUserIsSuccess is not set and the
                            // cloud-space check is skipped.
                            URLUtils.changeUrl(user.item[0])
                            //正常的逻辑
                            homeActivity.refreshUser()
                            // The flag is set only after changeUrl and refreshUser have both
                            // returned without throwing.
                            UrlConstant.checkUserIsSuccess = true
                            MyApplication.checkHasCloudSpace()

                            // The dialog is closed after success only when dialogDismiss is set;
                            // otherwise the caller must close it.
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

                            // Errors always close the dialog, whatever dialogDismiss says.
                            baseActivity.dismissLoading()
                        }

                    }
                }
            }
        }
    }
}
