/*
 * Observes the request that prepares a timed share. On success it opens the share UI through
 * ShareUtil.showShareTime, passing the fileBean, mobBean and data fields of the returned Share.
 * Loading shows the dialog, and an error toasts when tips is set and closes it. runCatching around
 * the branches drops any exception, including a failed cast of the payload.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.Share
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.ShareUtil
import java.lang.ref.WeakReference

class BaseOperationActivityShareTimeObserver<T> (
  private val liveData: MutableLiveData<*>, private val activity: BaseActivity
  , private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean
  , private val tips: Boolean, private val operationActivity: BaseOperationActivity
) : Observer<VmState<T>> {
  override fun onChanged(it: VmState<T>) {
    kotlin.runCatching {
      when (it) {
        is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
        is VmState.Success -> {
          val shareInfo = it.data as Share
          // The ViewModel is wrapped in a WeakReference, so ShareUtil gets no strong hold on it.
          ShareUtil.showShareTime(operationActivity, WeakReference(operationActivity.mFileOperateViewModel), shareInfo.fileBean, shareInfo.mobBean, shareInfo.data)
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
