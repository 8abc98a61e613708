/*
 * Sends the signed-in user's uid and any optional profile fields to a TV-side route, and publishes
 * Loading, Success or Error on mSendUseToTV. It reads the user from UrlConstant.user once, when
 * the call starts.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

/**
 * @description 向电视端发送用户信息的ViewModel
 */
class TvViewModel : BaseViewModel() {



    val mSendUseToTV = MutableLiveData<VmState<Boolean?>>()


    fun doSendUseToTV(route: String) {
        // With no user set, nothing is launched and mSendUseToTV keeps its previous state.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mSendUseToTV.value = VmState.Loading
                    // LinkedHashMap keeps the insertion order: uid first, then tel, headerCode and
                    // nickName.
                    val hashMap = LinkedHashMap<String, String>()
                    hashMap.put("uid",user.uid)
                    // Optional fields that are null are left out of the map, not sent as empty
                    // values.
                    if (null != user.phone) {
                        hashMap.put("tel",user.phone)
                    }
                    if (null != user.headImgUrl) {
                        hashMap.put("headerCode",user.headImgUrl)
                    }
                    if (null != user.loginName) {
                        hashMap.put("nickName",user.loginName)
                    }
                    RetrofitManager.service.doSendUseToTV(hashMap, route)
                }.onSuccess {
                   // This endpoint counts status 0 as success, unlike the share endpoints, which
                   // check for 1.
                   if(it.status == 0) {
                       mSendUseToTV.value = VmState.Success(true)
                   }else {
                       mSendUseToTV.value = VmState.Error(AppException(it.msg))
                   }
               }.onFailure {
                    vmParseException(mSendUseToTV, it)
                }
            }
        }
    }

}
