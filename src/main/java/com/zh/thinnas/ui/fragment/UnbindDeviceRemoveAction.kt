/*
 * Removes every space of an unbound device from the logged-in user's device list, matching on
 * device_id only. If the device owns the currently selected space, the selection in
 * UrlConstant.deviceSpaceNas moves to the first remaining entry, or is cleared when the list is
 * left empty. Otherwise only the list changes. Nothing at all happens when no space is selected.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.UnBindDeviceStatus

internal class UnbindDeviceRemoveAction(
    private val event: UnBindDeviceStatus,
) : () -> Unit {

    override fun invoke() {
        val deviceNas = event.deviceBean
        val currentDeviceSpaceNas = UrlConstant.deviceSpaceNas.value
        if (currentDeviceSpaceNas != null) {
            if (deviceNas.device_id == currentDeviceSpaceNas.device_id) {        //包含当前空间
                //移除当前空间数据   将地址指向下一个数据
                val userBean = MyApplication.getUser().value
                if (userBean != null) {
                    val list = userBean.userDevices
                    if (list != null) {
                        // An explicit iterator lets entries be removed during the walk; removing
                        // from a standard Java list inside a for-each over it throws
                        // ConcurrentModificationException.
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val spaceNas = iterator.next()
                            // Example: spaces (A,1), (A,2) and (B,1) with device A unbound leave
                            // only (B,1), which then becomes the selection.
                            if (deviceNas.device_id == spaceNas.device_id) {
                                iterator.remove()
                            }
                        }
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
                        // The same device_id match as above applies, so all spaces of the device
                        // go even though the selection stays unchanged.
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val spaceNas = iterator.next()
                            if (deviceNas.device_id == spaceNas.device_id) {
                                iterator.remove()
                            }
                        }
                    }
                }
            }
        }
    }
}
