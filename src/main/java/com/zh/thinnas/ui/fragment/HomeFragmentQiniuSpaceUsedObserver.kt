/*
 * Rebuilds the home disk list from a QiNiuSpaceUsed success. homeFragment.mDatasDisk is emptied
 * and refilled with one DeviceRaidBean whose stat carries the total and used space, and then
 * mHomeDiskAdapter is told to redraw. Loading and Error drive the loader and an optional toast as
 * in the other HomeFragment observers, and runCatching swallows any exception thrown along the
 * way.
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
import com.zh.thinnas.mvp.model.bean.QiNiuSpaceUsed
import com.zh.thinnas.mvvm.VmState

public class HomeFragmentQiniuSpaceUsedObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val fragment: BaseFragment,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val homeFragment: HomeFragment
) : Observer<VmState<T>> {
    override fun onChanged(state: VmState<T>) {
        runCatching {
            when (state) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val data = state.data as QiNiuSpaceUsed
                    // Clearing first means a completed success leaves a single disk entry,
                    // whatever was listed before.
                    homeFragment.mDatasDisk.clear()

                    var bean = DeviceRaidBean()
                    val value =UrlConstant.deviceSpaceNas.value
                    // When deviceSpaceNas holds no value, the bean keeps whatever name
                    // DeviceRaidBean starts with.
                    value?.let { bean.name = it.name   }

                    val stat = DeviceRaidStatBean()
                    // The numbers are copied without conversion, so total_space 100 and used_space
                    // 40 give a row with size 100 and used 40.
                    stat.size  = data.item.total_space
                    stat.used = data.item.used_space

                    bean.stat = stat

                    homeFragment.mDatasDisk.add(bean)
                    // If the adapter is null, the list still changes but nothing is redrawn.
                    homeFragment.mHomeDiskAdapter?.notifyDataSetChanged()
                    if (dialogDismiss){
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips){
                        fragment.context?.showToast(state.error.errorMsg)
                    }
                    state.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}
