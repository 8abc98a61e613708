/*
 * Fills a caller-supplied parameter map with the user's uid and space-type fields, then sends it
 * as a device-space update.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.db.bean.DeviceSpaceListBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager

suspend fun updateDeviceSpaceRequest(
    map: MutableMap<String, String>,
    user: UserBean,
    deviceSpaceBean: DeviceSpaceBean
): BaseResponse<DeviceSpaceListBean> {
    // The caller's map is changed in place, so entries it already holds stay unless these keys
    // overwrite them.
    map["uid"] = user.uid
    // Only "nas" adds space and device ids; "cloud" sends just the type.
    when (deviceSpaceBean.is_cloud_space) {
        "nas" -> {
            map["is_cloud_space"] = "nas"
            map["space_id"] = deviceSpaceBean.space_id
            map["device_id"] = deviceSpaceBean.device_id
        }

        "cloud" -> {
            map["is_cloud_space"] = "cloud"
        }

        else -> {
            // Unknown space type: the error text is sent in place of the space id
            map["space_id"] = "空间类型出错"
        }
    }
    return RetrofitManager.service.doUpdateDeviceSpace(map = map)
}
