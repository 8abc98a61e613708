/*
 * Loads one page of shared pictures and videos, newest updates first by default. It builds the
 * query map and passes the request block and mShareList to vmLaunchRequest0.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.mvp.model.bean.ShareListEntity
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils

/**
 * @description 分享列表相关的ViewModel
 */
class ShareViewModel : BaseViewModel() {

    val mShareList = MutableLiveData<VmState<ShareListEntity>>()

    /**
     * With only currentPage given, it asks for 20 items per page sorted by updated_at desc.
     */
    fun doShareData(
        currentPage: Int,
        perPage: Int = 20,
        fileId: String = "",
        sort: String = "updated_at desc"
    ) {
        vmLaunchRequest0(this, block = {
            val map = mutableMapOf<String, String>()
            map["page"] = currentPage.toString()
            map["per_page"] = perPage.toString()
            map["file_type"] = "picture,video"
            map["order_by"] = sort
            URLUtils.addSpaceIdAndParentId(map, fileId)
            RetrofitManager.service.doShareData(map = map)
        },mShareList)
    }

}
