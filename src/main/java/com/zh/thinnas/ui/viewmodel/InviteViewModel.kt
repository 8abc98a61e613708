/*
 * Fetches one page of invite records for the current user and publishes the request's state to
 * observers through mInviteRecord.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvp.model.bean.InviteUserEntity
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.net.RetrofitManager

class InviteViewModel : BaseViewModel() {

    /**
     * 获取邀请记录
     */
    val mInviteRecord = MutableLiveData<VmState<InviteUserEntity>>()
    fun doInviteRecord(currentPage: Int) {
        // With no current user value, no request is made and mInviteRecord keeps its previous
        // state.
        UrlConstant.user.value?.let { user ->
            vmLaunchRequest0({
                // The uid and page number are both sent as strings.
                val map = mapOf(
                    "uid" to user.uid.toString(),
                    "page" to currentPage.toString(),
                )
                RetrofitManager.service.doInviteRecord(map)
            }, mInviteRecord)
        }
    }

}
