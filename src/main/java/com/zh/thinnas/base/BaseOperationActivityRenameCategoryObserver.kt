/*
 * Reacts to each VmState of a category rename request. On Success it takes the renamed FileBean
 * and hands coroutineHandData a list refresh action and a success action. On Error it shows the
 * message only when tips is set and always hides loading. runCatching drops any exception thrown
 * in these steps.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.db.DataBaseHelper
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class BaseOperationActivityRenameCategoryObserver<T> (
  private val liveData: MutableLiveData<*>, private val activity: BaseActivity
  , private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean
  , private val tips: Boolean, private val operationActivity: BaseOperationActivity
) : Observer<VmState<T>> {
  override fun onChanged(it: VmState<T>) {
    kotlin.runCatching {
      when (it) {
        is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
        is VmState.Success -> {
          // Data that is not a FileBean throws here, so neither action runs and loading stays
          // shown.
          val file = it.data as FileBean
          // setRename updates all three lists before the toast.
          operationActivity.coroutineHandData(operationActivity, BaseOperationActivityRenameCategoryRefreshAction(operationActivity, file), BaseOperationActivityRenameCategorySuccessAction(operationActivity))
          // On success, loading is hidden only when dialogDismiss is set; the error branch below
          // always hides it.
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
