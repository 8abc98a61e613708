/*
 * Watches a VmState stream whose success value is a numeric id and stores it on the preview
 * activity as mLogStatisticsParentId. The loader is shown on Loading. It is hidden on success when
 * dialogDismiss is true, and always on error, which also toasts the message when tips is set.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * @param liveData MutableLiveData<*>
 * @param activity BaseActivity
 * @param loadingStyle LoadingStyle
 * @param dialogDismiss Boolean
 * @param tips Boolean
 * @param previewActivity PreviewNetworkActivity
 */
internal class PreviewNetworkLogIdObserver<T> (
    private val liveData: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity
):Observer<VmState<out T>> {

    override fun onChanged(value: VmState<out T>) {
        // A non-numeric success value makes the cast throw; runCatching absorbs it, so
        // mLogStatisticsParentId keeps its previous value.
        runCatching {
            when (value) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = loadingStyle)

                }
                is VmState.Success -> {

                    // Any Number is accepted and narrowed by toInt: 3.9 becomes 3, and a Long of
                    // 5000000000 wraps to 705032704.
                    previewActivity.mLogStatisticsParentId = (value.data as Number).toInt()

                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }


                }
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(value.error.errorMsg)

                    }
                    activity.dismissLoading()


                }
            }

        }
    }

}
