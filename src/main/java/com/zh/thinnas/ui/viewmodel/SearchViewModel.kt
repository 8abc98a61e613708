/*
 * Runs a keyword file search one page at a time, scoped by the space and parent ids that URLUtils
 * adds. Observers of mSearchList see Loading, then either Success or Error.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.mvp.model.bean.FileSearchList
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

class SearchViewModel : BaseViewModel() {

    val mSearchList = MutableLiveData<VmState<FileSearchList>>()

    /**
     * isAddHistory is never sent to the server; it only travels into the result for the observer
     * to act on.
     */
    fun doSearch(words: String, currentPage: Int, isAddHistory: Boolean = true) {
        viewModelScope.launch {
            runCatching {
                mSearchList.value = VmState.Loading
                val params = mutableMapOf("keyword" to words, "page" to currentPage.toString())
                URLUtils.addSpaceIdAndParentId(params)
                RetrofitManager.service.doSearch(map = params)
            }.onSuccess {
                if (0 == it.status) {
                    // Pairs the returned data with the isAddHistory flag, so one observer handles
                    // both new searches and paging.
                    mSearchList.value = VmState.Success(FileSearchList(it.data, isAddHistory))
                } else {
                    mSearchList.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                // Network or parsing exceptions, unlike non-zero statuses, are turned into state
                // by vmParseException.
                mSearchList.vmParseException(it)
            }
        }
    }
}
