/*
 * Removes one device space, taken from a bind or unbind status event, from the logged-in user's
 * device list held by MyApplication. If that space is the currently selected one in
 * UrlConstant.deviceSpaceNas, the selection moves to the first remaining entry, or is cleared when
 * the list is left empty. Otherwise only the list changes. Nothing happens when the event has no
 * space or nothing is selected.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus

internal class BindSpaceRemoveAction(
    private val event: BindSpaceOrUnBindSpaceStatus,
) : () -> Unit {

    override fun invoke() {
        val deviceSpaceNas = event.deviceSpaceBean
        if (null != deviceSpaceNas) {
            val currentDeviceSpaceNas = UrlConstant.deviceSpaceNas.value
            if (currentDeviceSpaceNas != null) {
                // Both ids must match; the same device_id with a different space_id takes the else
                // branch and keeps the current selection.
                if (deviceSpaceNas.device_id == currentDeviceSpaceNas.device_id && deviceSpaceNas.space_id == currentDeviceSpaceNas.space_id) {        //包含当前空间
                    //移除当前空间数据   将地址指向下一个数据
                    val userBean = MyApplication.getUser().value
                    if (userBean != null) {
                        val list = userBean.userDevices
                        if (list != null) {
                            // remove drops only the first element equal to the event's bean, using
                            // the bean's own equality.
                            list.remove(deviceSpaceNas)
                            if (list.size > 0) {
                                UrlConstant.deviceSpaceNas.postValue(list[0])
                            } else {
                                UrlConstant.deviceSpaceNas.postValue(null)
                            }
                        }
                    }
                } else {
                    //移除非当前空间数据
                    val userBean = MyApplication.getUser().value
                    if (userBean != null) {
                        val list = userBean.userDevices
                        if (list != null) {
                            list.remove(deviceSpaceNas)
                        }
                    }
                }
            }
        }
    }
}
