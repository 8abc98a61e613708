/*
 * Reacts to a DeviceActiveBean check. When isNoPop is false, it opens a dialog on the host
 * AppCompatActivity: admins get a choice of two actions, and others a plain notice. When isNoPop
 * is true, it only toasts data.msg. Loading and Error drive the loader and an optional error
 * toast, and runCatching absorbs any exception, including a failed cast of the payload.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.DeviceActiveBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.DialogTipUtil

public class HomeFragmentSpaceIsActiveObserver<T>(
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
                     val data = state.data as DeviceActiveBean
                    // isNoPop true suppresses every dialog, leaving at most a toast.
                    if (!data.isNoPop){
                        (homeFragment.activity as? AppCompatActivity)?.let {
                            //如果是管理员
                            if (data.isAdmin){
                                // Admins get a two-button dialog whose choices go to
                                // HomeFragmentTipCallback, once the dialog has gone.
                                DialogTipUtil.showTipMessageDialog(it,
                                    "温馨提示",
                                    "磁盘阵列损坏，可能由硬盘损坏引起\n请按下面指示操作",
                                    "更换硬盘",
                                    "重建阵列", HomeFragmentTipCallback(it, homeFragment, data), afterDismiss = true)
                            }else{
                                // Non-admins get a single-button dialog with no cancel option. It
                                // says the device has an error and asks them to contact the device
                                // administrator, with a confirm button.
                                DialogTipUtil.showTipMessageNoCancelDialog(it,"温馨提示","设备出现错误,请联系设备管理员","确定")
                            }
                        }
                    }else{
                        // A null msg produces no toast at all.
                        data.msg?.let { homeFragment.showToast(it) }
                    }


                    // The loader is hidden here only when dialogDismiss is set, whichever dialog
                    // or toast was shown.
                    if (dialogDismiss){
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips){
                        // fragment.context is null while detached, so tips alone does not
                        // guarantee a toast.
                        fragment.context?.showToast(state.error.errorMsg)
                    }
                    state.error
                    // The Error branch hides the loader even when dialogDismiss is false.
                    fragment.dismissLoading()
                }
            }
        }
    }
}
