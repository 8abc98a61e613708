/*
 * Requests one page of the user's shared spaces, sending uid and page as strings, e.g. page 2 as
 * "2".
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.db.bean.DeviceSpaceShareListBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager

suspend fun userShareSpaceRequest(user: UserBean, currentPage: Int): BaseResponse<DeviceSpaceShareListBean> {
    val map = mutableMapOf("uid" to user.uid, "page" to currentPage.toString())
    return RetrofitManager.service.doUserShareSpace(map = map)
}
