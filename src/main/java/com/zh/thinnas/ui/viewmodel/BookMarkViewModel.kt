/*
 * Sends bookmark requests for the signed-in user and publishes each request's progress in a
 * LiveData of its own: add, delete, collect, paged query, report and discover. Each public method
 * first reads UrlConstant.user; if that value is not a UserBean, nothing is sent and no state
 * changes. Add, delete and collect run their own coroutine and set Loading, Success or Error by
 * hand. Query, report and discover pass their request block and target LiveData to
 * vmLaunchRequest0 instead. Views pick a method's outcome by observing the matching field.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.mvp.model.bean.BookMarkEntity
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

class BookMarkViewModel : BaseViewModel() {

    /**
     * Add, delete and collect publish a single BookMarkBean, query and discover a whole
     * BookMarkEntity, and report an untyped result.
     */
    val mAddBookmark: MutableLiveData<VmState<BookMarkBean>> = MutableLiveData()
    val mDeleteBookmark: MutableLiveData<VmState<BookMarkBean>> = MutableLiveData()
    val mCollectionBookmark: MutableLiveData<VmState<BookMarkBean>> = MutableLiveData()
    val mQueryBookmark: MutableLiveData<VmState<BookMarkEntity>> = MutableLiveData()
    val mDiscoverBookmark: MutableLiveData<VmState<BookMarkEntity>> = MutableLiveData()
    val mReportBookmark = MutableLiveData<VmState<Any>>()


    //user为空为判断是否登录
    fun doAddBookmark(url: String, name: String, isCollection: Boolean = false, collection_id: String? = null) {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            viewModelScope.launch {
                runCatching {
                    // Loading is set inside runCatching, so the coroutine must run on the main
                    // thread for a plain value assignment.
                    mAddBookmark.value = VmState.Loading
                    val reqMap = mutableMapOf("uid" to user.uid, "url" to url, "name" to name)
                    collection_id?.let { reqMap["collection_id"] = it }
                    // The type is "1" for saving into a collection and "0" otherwise. For example,
                    // doAddBookmark(u, n, true, "7") sends uid, url, name, collection_id=7 and
                    // type=1.
                    if (isCollection) {
                        reqMap["type"] ="1"
                    } else {
                        reqMap["type"] = "0"
                    }
                    RetrofitManager.service.doAddBookmark(reqMap)
                }.onSuccess {
                    // A status of 0 counts as success, and only the first entry of data.item is
                    // published. Any other status turns the server's msg into an Error state.
                    if (it.status == 0) {
                        mAddBookmark.value = VmState.Success(data = it.data?.item!![0])
                    } else {
                        mAddBookmark.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    // Throwables raised inside runCatching, such as network failures during the
                    // service call, are handed to vmParseException on this same LiveData.
                    mAddBookmark.vmParseException(it)
                }
            }
        }
    }

    //user为空为判断是否登录
    fun doDeleteBookmark(bookMarkBean: BookMarkBean) {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mDeleteBookmark.value = VmState.Loading
                    val reqMap = mutableMapOf("uid" to user.uid, "mark_id" to bookMarkBean.mark_id)
                    RetrofitManager.service.doDeleteBookmark(reqMap)
                }.onSuccess {
                    if (it.status == 0) {
                        // The reply's data is not read; the bean passed in is published so
                        // observers know which bookmark was removed.
                        mDeleteBookmark.value = VmState.Success(data = bookMarkBean)
                    } else {
                        mDeleteBookmark.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mDeleteBookmark.vmParseException(it)
                }
            }
        }
    }

    //user为空为判断是否登录
    fun doCollectionBookmark(id: String) {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mCollectionBookmark.value = VmState.Loading
                    val reqMap = mutableMapOf("uid" to user.uid, "id" to id)
                    RetrofitManager.service.doCollectionBookmark(reqMap)
                }.onSuccess {
                    if (it.status == 0) {
                        mCollectionBookmark.value = VmState.Success(data = it.data?.item!![0])
                    } else {
                        mCollectionBookmark.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mCollectionBookmark.vmParseException(it)
                }
            }
        }
    }

    fun doQueryBookmark(currentPage: Int) {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            vmLaunchRequest0({
                // The page is sent as text, for example page 3 becomes "3".
                val reqMap = mutableMapOf("uid" to user.uid, "page" to currentPage.toString())
                RetrofitManager.service.doQueryBookmark(reqMap)
            }, mQueryBookmark)
        }
    }

    fun doReportBookmark(id: String, reasion: String, custom_resion: String?) {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            vmLaunchRequest0({
                val reqMap = mutableMapOf("uid" to user.uid, "mark_id" to id, "reasion" to reasion)
                // The custom reason key is added only when a value is given, so a null leaves just
                // uid, mark_id and reasion.
                custom_resion?.let { reqMap["custom_resion"] = it }
                RetrofitManager.service.doReportBookmark(reqMap)
            }, mReportBookmark)
        }
    }
    fun doDiscoverBookmark() {
        (UrlConstant.user.value as? UserBean)?.let { user ->
            vmLaunchRequest0({
                // Discovery sends nothing but the user's uid.
                val reqMap = mutableMapOf("uid" to user.uid)
                RetrofitManager.service.doDiscoverBookmark(reqMap)
            }, mDiscoverBookmark)
        }
    }
}
