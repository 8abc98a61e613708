/*
 * Turns VmState updates from the add-bookmark LiveData into UI actions. Loading shows a dialog in
 * the given style. Success shows a toast, returns DATA=true with result code 0, and finishes the
 * host. Error can show the error message and then hides the dialog. Dialogs and toasts go through
 * activity, while the result and finish go through host.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * dialogDismiss only decides whether the dialog is hidden on success, and tips only decides
 * whether the error message is shown; the error branch hides the dialog either way.
 */
class VmStateObserver<T>(
    private val data: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val style: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val host: DownloadAddBookActivity
) : Observer<VmState<T>> {
    override fun onChanged(t: VmState<T>) {
        try {
            when (t) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = style)
                }

                is VmState.Success -> {
                    // The payload is cast to BookMarkBean, so a value of another type throws here
                    // and ends up in the catch block below.
                    val bean = t.data as BookMarkBean
                    host.showToast("添加成功")
                    val resultIntent = Intent()
                    resultIntent.putExtra("DATA", true)
                    host.setResult(0, resultIntent)
                    host.finish()
                    // finish() only schedules the close, so the dialog can still be dismissed
                    // after it.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }

                is VmState.Error -> {
                    if (tips) {
                        val exception = t.error
                        activity.showToast(exception.errorMsg)
                    }
                    activity.dismissLoading()
                }
            }
        } catch (e: Throwable) {
            // failures while handling a state are logged and the loading dialog is hidden
            e.printStackTrace()
            activity.dismissLoading()
        }
    }
}
