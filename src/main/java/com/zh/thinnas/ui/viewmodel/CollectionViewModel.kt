/*
 * Holds the followed-files list state as LiveData and fills it with one paged request to the
 * remote service per call.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.mvp.model.bean.CollectionListEntity
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils

class CollectionViewModel : BaseViewModel() {

    //关注文件列表
    val mCollectionList = MutableLiveData<VmState<CollectionListEntity>>()

    fun doCollectionData(currentPage: Int, fileId: String) {
        vmLaunchRequest0(this, {
            // Page numbers are sent as strings, so page 3 becomes "3"; the same map then goes to
            // URLUtils.addSpaceIdAndParentId with fileId before the service call.
            val map = mutableMapOf("page" to currentPage.toString())
            URLUtils.addSpaceIdAndParentId(map, fileId)
            RetrofitManager.service.doCollectionData(map = map)
        }, resultState = mCollectionList)
    }

}
