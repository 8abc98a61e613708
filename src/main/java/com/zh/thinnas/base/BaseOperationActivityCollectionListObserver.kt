/*
 * Feeds one page of a collection-list response into the operation activity. On Success, the data's
 * meta goes to setPage first and its items then go to handlerData. Loading, dismissal and error
 * toasts follow the loadingStyle, dialogDismiss and tips flags, and runCatching swallows any
 * exception.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.CollectionListEntity
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class BaseOperationActivityCollectionListObserver<T> (
  private val liveData: MutableLiveData<*>, private val activity: BaseActivity
  , private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean
  , private val tips: Boolean, private val operationActivity: BaseOperationActivity
) : Observer<VmState<T>> {
  override fun onChanged(it: VmState<T>) {
    kotlin.runCatching {
      when (it) {
        is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
        is VmState.Success -> {
          // A Success carrying anything other than a CollectionListEntity fails this cast, so the
          // page is not applied and the loading stays shown.
          val resultBean = it.data as CollectionListEntity
          operationActivity.setPage(resultBean.meta)
          operationActivity.handlerData(resultBean.item)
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
