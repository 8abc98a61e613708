/*
 * Handles each state of a device-space-list request for HomeFragment. Loading shows the loading
 * indicator. Success stores the returned device list on the current user, saves that user and
 * records the current space device. Error shows the message as a toast if tips is set, then hides
 * the indicator. The observer keeps no state of its own: it writes HomeFragment's
 * mDeviceSpaceRefreshSuccess flag and reads the shared UrlConstant.user value, and when no user is
 * set only the flag changes.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.DeviceSpaceListBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.URLUtils

class DeviceSpaceListObserver<T>(val liveData: MutableLiveData<*>,
                                 private val fragment: BaseFragment,
                                 private val loadingStyle: LoadingStyle,
                                 private val dialogDismiss: Boolean,
                                 private val tips: Boolean,
                                 val homeFragment: HomeFragment) : Observer<VmState<T>> {

    override fun onChanged(it: VmState<T>) {
        // Any exception in the branches, including a failed cast of the data, is caught and
        // dropped, so nothing is thrown back into LiveData.
        runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val deviceSpaceListBean = it.data as DeviceSpaceListBean
                    // The inner runCatching keeps a failure while saving the user from skipping
                    // the dismissLoading step below.
                    runCatching {
                        // This is set before the user check, so the flag becomes true even when no
                        // user is stored.
                        homeFragment.mDeviceSpaceRefreshSuccess = true
                        var userBean = UrlConstant.user.value
                        if (userBean != null){
                            userBean.userDevices = deviceSpaceListBean.item
                            UserDaoOpe.getInstance().insertOrReplace(userBean)
                            URLUtils.setDeviceSpaceNas(deviceSpaceListBean.currentSpaceDevice)
                        }
                    }
                    // Success hides the indicator only when dialogDismiss is true, while Error
                    // hides it every time.
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) fragment.context?.showToast(it.error.errorMsg)
                    it.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}
