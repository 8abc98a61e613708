/*
 * Turns a disk-space result into the single entry of HomeFragment's disk list. Loading shows the
 * loading indicator. Success rebuilds mDatasDisk from the returned totals and refreshes
 * mHomeDiskAdapter. Error shows the message as a toast if tips is set, then hides the indicator.
 * The entry takes its name from the NAS space held in UrlConstant.deviceSpaceNas, so that value
 * must be set before a result arrives for the name to appear.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.db.bean.DeviceRaidStatBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.SpaceDiskInfo
import com.zh.thinnas.mvvm.VmState

class DiskSpaceObserver<T>(val liveData: MutableLiveData<*>,
                           private val fragment: BaseFragment,
                           private val loadingStyle: LoadingStyle,
                           private val dialogDismiss: Boolean,
                           private val tips: Boolean,
                           val homeFragment: HomeFragment) : Observer<VmState<T>> {

    override fun onChanged(it: VmState<T>) {
        // If the cast or the item access throws, runCatching drops the failure and skips the
        // remaining steps, including dismissLoading, and mDatasDisk may already be cleared by
        // then.
        runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val diskInfo = it.data as SpaceDiskInfo
                    // The list is cleared first, so after each success it holds exactly one entry.
                    // For example, total_space 1000 and used_space 250 give one bean with size
                    // 1000 and used 250.
                    homeFragment.mDatasDisk.clear()
                    var diskBean = DeviceRaidBean()
                    var deviceSpaceBean =
                        UrlConstant.deviceSpaceNas.value
                    // When there is no current NAS space, the bean keeps its default name.
                    if (deviceSpaceBean != null){
                        diskBean?.name = deviceSpaceBean.name
                    }
                    val statBean = DeviceRaidStatBean()
                    statBean.size = diskInfo.item.total_space
                    statBean.used = diskInfo.item.used_space
                    diskBean?.stat = statBean
                    homeFragment.mDatasDisk.add(diskBean)
                    // The adapter may not exist yet; the data list is updated either way, and only
                    // the notification is skipped.
                    if (homeFragment.mHomeDiskAdapter != null) {
                        homeFragment.mHomeDiskAdapter?.notifyDataSetChanged()
                    }
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        fragment.context?.showToast(it.error.errorMsg)
                    }
                    it.error
                    // Error hides the indicator whatever dialogDismiss says.
                    fragment.dismissLoading()
                }
            }
        }
    }
}
