/*
 * Turns the state of a partition request into updates on the partition list screen: a loading
 * state shows the loading dialog, success refills the screen's list and replaces the matching disk
 * in the shared device disk info, and an error can show a toast. It writes straight into
 * PartitionListNoChangeDeviceActivity's mData, adapter and multipleStatusView, so it must be
 * observed only after that activity's initData has assigned them.
 */
package com.zh.thinnas.ui.activity.nochandevice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * 监听硬盘分区
 */
class DeviceDiskPartitionObserver<T>(
    private val thisVmObserver: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,//加载框样式
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val partitionActivity: PartitionListNoChangeDeviceActivity
 ) : Observer<VmState<T>> {

    override fun onChanged(vmState: VmState<T>) {
        try {
            when (vmState) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    //更新 分区数据
                    val deviceDisk = vmState.data as DeviceDisk
                    // The list is cleared before any check, so a success with null parttions
                    // leaves the screen empty.
                    partitionActivity.mData.clear()
                    val deviceInfo = UrlConstant.deviceDiskInfo.value
                    if (deviceInfo != null){
                        // The disk is found by equality. If it is not in the cached list (index
                        // -1), the shared info is left as it is.
                        val indexOf = deviceInfo.disks.indexOf(deviceDisk)
                        if (indexOf>=0){
                            deviceInfo.disks[indexOf] =deviceDisk
                        }
                    }
                    val list = deviceDisk.parttions
                    if (list != null){
                        partitionActivity.mData.addAll(list)
                    }
                    partitionActivity.adapter?.notifyDataSetChanged()
                    // The empty or content view is picked from the refilled list, so zero
                    // partitions shows the empty state.
                    if (partitionActivity.mData.size == 0) {
                        partitionActivity.multipleStatusView.showEmpty()
                    } else {
                        partitionActivity.multipleStatusView.showContent()
                    }
                    // The dialog is closed on success only when dialogDismiss is set, but an error
                    // always closes it.
                    if (dialogDismiss)
                        activity.dismissLoading()
                }
                is VmState.Error -> {
                    if (tips)
                        activity.showToast(vmState.error.errorMsg)
                    vmState.error
                    activity.dismissLoading()
                }
            }
        } catch (e: Throwable) {}
    }
}
