/*
 * Keeps two LiveData states for the signed-in user's daily prices and the top-price ranking. Each
 * do* method passes a request lambda and its target LiveData to vmLaunchRequest1. Neither method
 * requests anything when UrlConstant.user holds no UserBean.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.mvp.model.bean.DayPriceBean
import com.zh.thinnas.mvp.model.bean.RankBeanList
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest1
import com.zh.thinnas.net.RetrofitManager

class PriceViewModel : BaseViewModel() {

    val mDayPrice = MutableLiveData<VmState<DayPriceBean>>()
    val mUserTopPrices = MutableLiveData<VmState<RankBeanList>>()

    fun doUserDayPrices() {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            vmLaunchRequest1({ RetrofitManager.service.doUserDayPrices(mapOf("uid" to user.uid)) }, mDayPrice)
        }
    }

    fun doUserTopPrices() {
        (UrlConstant.user.value as? UserBean)?.let {
            // The user is only checked, not used: this request sends no uid.
            vmLaunchRequest1({ RetrofitManager.service.doUserTopPrices() }, mUserTopPrices)
        }
    }
}
