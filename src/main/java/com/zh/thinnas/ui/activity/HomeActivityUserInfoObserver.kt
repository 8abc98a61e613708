/*
 * Applies the result of a user-information update to the home screen. On success it takes the
 * first returned user and copies its login name and phone into the shared current user. It then
 * shows them in the header text views. Loading and Error drive the loading dialog and error toast,
 * and any thrown exception only closes the dialog.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvvm.VmState
import android.text.TextUtils

class HomeActivityUserInfoObserver<T>(private val liveData: MutableLiveData<*>,
                                      private val baseActivity: BaseActivity,
                                      private val loadingStyle: LoadingStyle,
                                      private val dialogDismiss: Boolean,
                                      private val tips: Boolean,
                                      private val homeActivity: HomeActivity): Observer<VmState<T>>{
    override fun onChanged(it: VmState<T>) {
        it?.run {
            // Exceptions in the branches are caught here. A failed cast or an empty item list
            // skips the rest of the branch; the failure handler below dismisses the loading dialog.
            runCatching {
                when (this) {
                    is VmState.Loading -> {
                        baseActivity.showLoading(loadingStyle = loadingStyle)
                    }
                    is VmState.Success -> {
                        baseActivity.let { baseActivity ->
                            var user = data as User
                            var userBean = user.item[0]

                            // The fields are set on the object UrlConstant.user currently holds.
                            // No new value is assigned, so anything waiting for a new user value
                            // is not triggered. If no user is held, both assignments are skipped.
                            var tempUser = UrlConstant.user.value
                            tempUser?.loginName= userBean.loginName
                            tempUser?.phone = userBean.phone

                            // TextUtils.isEmpty covers both null and "". A user with loginName ""
                            // and phone "P" shows "P" here and in tv_phone, while loginName
                            // "alice" shows "alice".
                            homeActivity.tv_name.text = if(TextUtils.isEmpty(userBean.loginName)){
                                userBean.phone
                            }else{
                                userBean.loginName
                            }
                            homeActivity.tv_phone.text = userBean.phone

                            // The dialog is closed after success only when dialogDismiss is set.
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

                            // The error path closes the dialog even when dialogDismiss is false.
                            baseActivity.dismissLoading()
                        }

                    }
                }
            }.onFailure {
                // No toast is shown on an exception, even when tips is set.
                baseActivity.dismissLoading()
            }
        }
    }
}
