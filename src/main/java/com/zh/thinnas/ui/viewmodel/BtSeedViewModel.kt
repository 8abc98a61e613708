/*
 * Sends BT seed requests (add, query, stop, delete, start) through RetrofitManager.service and
 * publishes each outcome to its own LiveData as a VmState. Each method launches in viewModelScope
 * and posts Loading first. It then builds the request parameters and awaits the call. On a status
 * of 0 it posts Success, on any other status it posts Error with the server's msg, and a thrown
 * exception goes to vmParseException. The LiveData fields are the only shared state, and each
 * method writes only its own field, so a repeated call replaces the previous state seen by
 * observers.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.mvp.model.bean.BtListEntity
import com.zh.thinnas.mvp.model.bean.BtSeedList
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class BtSeedViewModel : BaseViewModel() {
    /**
     * Holds the single seed from the add response's data.item; the three BtSeedList fields below
     * instead carry back the caller's own entities.
     */
    val mAddBtSeed: MutableLiveData<VmState<BtEntity>> = MutableLiveData()
    val mQueryBtSeed: MutableLiveData<VmState<BtListEntity>> = MutableLiveData()
    val mStopBtSeed: MutableLiveData<VmState<BtSeedList>> = MutableLiveData()
    val mDeleteBtSeed: MutableLiveData<VmState<BtSeedList>> = MutableLiveData()
    val mStartBtSeed: MutableLiveData<VmState<BtSeedList>> = MutableLiveData()

    /**
     * Only type is always sent; file, url and parent_id parts are added only when their argument
     * is non-null. For example, a call with just a url yields the parts type and url, plus the
     * space ids when a NAS space is set.
     */
    fun doAddBtSeed(type: String, url: String? = null, parent_id: String? = null, filePath:String? = null) {
        viewModelScope.launch {
            runCatching {
                // Assigning value directly rather than posting is fine here because this coroutine
                // runs on the main dispatcher, as the note says.
                mAddBtSeed.value = VmState.Loading //CoroutineScope是Dispatchers.Main
                val requestBody = MultipartBody.Builder().apply {
                    setType(MultipartBody.FORM)
                    addFormDataPart("type", type)
                    if (null != filePath) {
                        val file = File(filePath)
                        addFormDataPart(
                            "file",
                            file.name,
                            file.asRequestBody("file/*".toMediaTypeOrNull())
                        )
                    }
                    if (null != url) addFormDataPart("url", url)
                    if (null != parent_id) addFormDataPart("parent_id", parent_id)
                    // Read at call time; when no space is set, both space parts are left out of
                    // the form.
                    val spaceBean = UrlConstant.deviceSpaceNas.value
                    if (null != spaceBean) {
                        addFormDataPart("space_id", spaceBean.space_id.toString())
                        // src_space_id is filled from the same space_id as the part above.
                        addFormDataPart("src_space_id", spaceBean.space_id.toString())
                    }
                }.build()
                RetrofitManager.service.addBtSeed(body = requestBody)
            }.onSuccess {
                // A non-zero status is a rejection reported by the server; network or parse
                // failures arrive in onFailure instead.
                if (it.status == 0) {
                    mAddBtSeed.value = VmState.Success(it.data.item)//请求成功
                } else {
                    mAddBtSeed.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mAddBtSeed.vmParseException(it)
            }
        }
    }

    fun doQueryBtSeed(currentPage: Int, status: String) {
        viewModelScope.launch {
            runCatching {
                mQueryBtSeed.value = VmState.Loading //CoroutineScope是Dispatchers.Main
                // Sent as a plain string map with page and status.
                val map: MutableMap<String, String> = mutableMapOf()
                map["page"] = "1"
                map["status"] = status
                RetrofitManager.service.doQueryBtSeed(map = map)
            }.onSuccess {
                if (it.status == 0) {
                    // Serialises data back to JSON and parses it as BtListEntity, so this
                    // conversion works whatever type the response declares for data.
                    val data: String = JSON.toJSONString(it.data)
                    val result: BtListEntity =
                        JSON.parseObject(data, BtListEntity::class.java)
                    mQueryBtSeed.value = VmState.Success(result)//请求成功
                } else {
                    mQueryBtSeed.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mQueryBtSeed.vmParseException(it)
            }
        }
    }

    /**
     * The ids string is sent unchanged. btEntitys is never sent; it is wrapped in BtSeedList on
     * success so observers know which seeds were stopped.
     */
    fun doStopBtSeed(ids: String, btEntitys: List<BtEntity>) {
        viewModelScope.launch {
            runCatching {
                mStopBtSeed.value = VmState.Loading //CoroutineScope是Dispatchers.Main
                val map: MutableMap<String, String> = mutableMapOf()
                map["ids"] = ids
                RetrofitManager.service.doStopBtSeed(map = map)
            }.onSuccess {
                if (it.status == 0) {
                    // The response body is not read; success returns only the entities passed in.
                    mStopBtSeed.value = VmState.Success(BtSeedList(btEntitys))//请求成功
                } else {
                    mStopBtSeed.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mStopBtSeed.vmParseException(it)
            }
        }
    }

    /**
     * Same flow as stop, posting to mDeleteBtSeed. The service call takes the map as params rather
     * than map.
     */
    fun doDeleteBtSeed(ids: String, btEntitys: List<BtEntity>) {
        viewModelScope.launch {
            runCatching {
                mDeleteBtSeed.value = VmState.Loading //CoroutineScope是Dispatchers.Main
                val map: MutableMap<String, String> = mutableMapOf()
                map["ids"] = ids
                RetrofitManager.service.doDeleteBtSeed(params = map)
            }.onSuccess {
                if (it.status == 0) {
                    mDeleteBtSeed.value = VmState.Success(BtSeedList(btEntitys))//请求成功
                } else {
                    mDeleteBtSeed.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mDeleteBtSeed.vmParseException(it)
            }
        }
    }

    /**
     * Same flow as stop, posting to mStartBtSeed, and the service call takes the map as params.
     */
    fun doStartBtSeed(ids: String, btEntitys: List<BtEntity>) {
        viewModelScope.launch {
            runCatching {
                mStartBtSeed.value = VmState.Loading //CoroutineScope是Dispatchers.Main
                val map: MutableMap<String, String> = mutableMapOf()
                map["ids"] = ids
                RetrofitManager.service.doStartBtSeed(params = map)
            }.onSuccess {
                if (it.status == 0) {
                    mStartBtSeed.value = VmState.Success(BtSeedList(btEntitys))//请求成功
                } else {
                    mStartBtSeed.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                // Any exception from building or sending the request ends here, replacing the
                // Loading state set above.
                mStartBtSeed.vmParseException(it)
            }
        }
    }
}
