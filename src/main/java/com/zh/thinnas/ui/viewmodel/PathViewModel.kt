/*
 * Requests a download token for a file. On success it writes the returned resource path, snapshot
 * link and absolute expiry onto the caller's FileBean, then passes that same bean to the listener
 * with a success flag.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.QiNiuDownloadToken
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

class PathViewModel : BaseViewModel() {

    fun doQNiuDownloadToken(
        data: FileBean,
        map: Map<String, String>,
        listener: (fileBeans: FileBean, isSuccess: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            runCatching {
                RetrofitManager.service.doQNiuDownloadToken(params = map)
            }.onSuccess {
                // Only status 0 counts as success; any other status leaves data untouched and
                // reports false.
                if (it.status == 0) {
                    val quiNiuDownloadToken: QiNiuDownloadToken = it.data
                    data.filePath = quiNiuDownloadToken.item.resource
                    data.fileSnapshot = quiNiuDownloadToken.item.snapshot_link
                    // time_out is taken as seconds and becomes an epoch-millisecond deadline: a
                    // time_out of 600 at now 1,000,000 gives 1,600,000.
                    val timeOut = System.currentTimeMillis() + quiNiuDownloadToken.item.time_out * 1000
                    data.time_out = timeOut
                    listener.invoke(data, true)
                } else {
                    listener.invoke(data, false)
                }
            }.onFailure {
                // Request exceptions also report false with data unchanged.
                listener.invoke(data, false)
            }
        }
    }

}
