@file:JvmName("VmObserverKt")

package com.zh.thinnas.extension

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmObserver as observeVmState

/*
 * The call shapes of vmObserver used by the screens that import it from here; each one hands over
 * to the LiveData observer in mvvm/MvvmExt.
 */

/**
 * liveData.vmObserver(activity, style, dialogDismiss, tips) { data -> … }
 */
fun <T> MutableLiveData<VmState<T>>.vmObserver(
    activity: BaseActivity,
    loadingStyle: LoadingStyle = LoadingStyle.DialogStyle,
    dialogDismiss: Boolean = true,
    tips: Boolean = true,
    onSuccess: (data: T) -> Unit
) {
    observeVmState(activity, loadingStyle, tips = tips, dialogDismiss = dialogDismiss, onSuccess = onSuccess)
}

/**
 * liveData.vmObserver(fragment, style, dialogDismiss, tips) { data -> … }
 */
fun <T> MutableLiveData<VmState<T>>.vmObserver(
    fragment: BaseFragment,
    loadingStyle: LoadingStyle = LoadingStyle.DialogStyle,
    dialogDismiss: Boolean = true,
    tips: Boolean = true,
    onSuccess: (data: T) -> Unit
) {
    observeVmState(fragment, loadingStyle, tips = tips, dialogDismiss = dialogDismiss, onSuccess = onSuccess)
}

/**
 * liveData.vmObserver(activity, style, { data -> … }, dialogDismiss, tips)
 */
fun <T> MutableLiveData<VmState<T>>.vmObserver(
    activity: BaseActivity,
    loadingStyle: LoadingStyle,
    onSuccess: (data: T) -> Unit,
    dialogDismiss: Boolean,
    tips: Boolean
) {
    observeVmState(activity, loadingStyle, tips = tips, dialogDismiss = dialogDismiss, onSuccess = onSuccess)
}
