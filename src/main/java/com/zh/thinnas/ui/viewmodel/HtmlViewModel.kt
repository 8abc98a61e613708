/*
 * Sends the current user's identity with a uuid to a caller-given url, and loads the user's share
 * card list. Each result goes into its own LiveData as a VmState. Both calls read UrlConstant.user
 * and do nothing when no user is set.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvp.model.bean.ShareCardList
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

/**
 * H5
 */
class HtmlViewModel : BaseViewModel() {
    val mHtmlQrCode = MutableLiveData<VmState<Boolean>>()
    val mShareCardList = MutableLiveData<VmState<ShareCardList>>()

    fun doHtmlQrCode(uuid: String, url: String) {
        val user = UrlConstant.user.value
        user?.run {
            viewModelScope.launch {
                runCatching {
                    mHtmlQrCode.value = VmState.Loading
                    // Every value is sent as text, and toString() on a null field gives the string
                    // "null" rather than leaving the key out.
                    val token = mutableMapOf(
                        "openid" to user.uid.toString(),
                        "uuid" to uuid,
                        "nickname" to user.loginName.toString(),
                        "avatar" to user.headImgUrl.toString()
                    )
                    RetrofitManager.service.doHtmlQrCode(token, url)
                }.onSuccess {
                    // A status of 1 is the only success. Any other status becomes an Error whose
                    // AppException carries the server's msg, while thrown exceptions go to
                    // onFailure instead.
                    if (it.status == 1) {
                        mHtmlQrCode.value = VmState.Success(true)
                    } else {
                        mHtmlQrCode.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mHtmlQrCode.vmParseException(it)
                }
            }
        }
    }

    fun doShareCard() {
        val user = UrlConstant.user.value
        user?.run {
            this@HtmlViewModel.vmLaunchRequest0(
                request = {
                    val token = mutableMapOf("uid" to user.uid)
                    RetrofitManager.service.doShareCard(params = token)
                },
                viewState = mShareCardList
            )
        }
    }

}
