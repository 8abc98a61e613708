/*
 * Fetches a user's used-space figure by sending that user's uid as the only query entry.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.mvp.model.bean.QiNiuSpaceUsed
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager

suspend fun qiniuSpaceUsedRequest(user: UserBean): BaseResponse<QiNiuSpaceUsed> {
    val map = mutableMapOf("uid" to user.uid)
    return RetrofitManager.service.doQINIUSpaceUsed(map = map)
}
