package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.mvvm.BaseViewModel

/**
 * 所有登录界面的公共ViewModel
 */
class LoginPhoneCommonViewModel : BaseViewModel() {

    /**
     * phoneNumber
     */
    val mPhoneNumber = MutableLiveData("")

}
