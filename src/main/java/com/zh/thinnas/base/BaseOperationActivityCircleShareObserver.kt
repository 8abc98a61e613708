/*
 * Mirrors the state of a circle video share report on the activity: Loading shows the given
 * loading style, Success logs a fixed message and hides the loading only when dialogDismiss is
 * set, and Error toasts the message when tips is set. runCatching discards any exception thrown by
 * these calls.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.LoggerUtils

class BaseOperationActivityCircleShareObserver<T> (
  private val liveData: MutableLiveData<*>, private val activity: BaseActivity
  , private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean
  , private val tips: Boolean
) : Observer<VmState<T>> {
  override fun onChanged(it: VmState<T>) {
    kotlin.runCatching {
      when (it) {
        is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
        is VmState.Success -> {
          LoggerUtils.d("圈子视频分享统计成功")
          if (dialogDismiss)
            activity.dismissLoading()
        }
        is VmState.Error -> {
          if (tips) {
            showToast(activity, it.error.errorMsg)
          }
          activity.dismissLoading()
        }
      }
    }
  }
}
