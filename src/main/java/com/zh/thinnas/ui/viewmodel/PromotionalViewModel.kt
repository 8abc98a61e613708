/*
 * Loads the signed-in user's promotional entry into mPromotionalList, which moves from Loading to
 * Success or Error. Nothing is requested when UrlConstant.user holds no UserBean.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.mvp.model.bean.PromotionalListEntity
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

class PromotionalViewModel : BaseViewModel() {

    val mPromotionalList = MutableLiveData<VmState<PromotionalListEntity>>()

    fun doPromotional() {
        (UrlConstant.user.value as? UserBean)?.run {
            viewModelScope.launch {
                // Only the first item of a status-1 response becomes Success. A status other than
                // 1 or an empty item list gives an Error carrying the response's msg, and any
                // thrown exception goes to vmParseException.
                runCatching {
                    mPromotionalList.value = VmState.Loading
                    RetrofitManager.service.doPromotional(mapOf("uid" to uid))
                }.onSuccess { response ->
                    if (response.status == 1) mPromotionalList.value = (response.data.item.firstOrNull()
                        ?.let { VmState.Success(it) } ?: VmState.Error(AppException(response.msg)))
                    else mPromotionalList.value = VmState.Error(AppException(response.msg))
                }.onFailure { vmParseException(mPromotionalList, it) }
            }
        }
    }
}
