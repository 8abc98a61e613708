/*
 * Connects view-model requests to the UI through a MutableLiveData holding VmState. A
 * vmLaunchRequest function runs the suspending request in viewModelScope and posts Loading first.
 * It then turns the BaseResponse into Success or Error by its status code, taking 0, 1 or either
 * as success, and turns a thrown exception into Error. A vmObserver on a fragment or activity
 * handles each state: it shows loading, calls onSuccess or onError, dismisses the loading UI, then
 * calls onComplete. parseErrorString maps a throwable to a user message, and the plain functions
 * at the end forward to the extension forms.
 */
package com.zh.thinnas.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.NetworkUtils
import kotlinx.coroutines.launch
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException

/**
 * Observes with the fragment as lifecycle owner; dialogDismiss only affects the success path, so a
 * caller passing false must dismiss the loading UI itself later.
 */
fun <T> MutableLiveData<VmState<T>>.vmObserver(
    fragment: BaseFragment,
    loadingStyle: LoadingStyle = LoadingStyle.DialogStyle,
    tips: Boolean = true,
    dialogDismiss: Boolean = true,
    onComplete: () -> Unit = {},
    onError: (error: AppException) -> Unit = {},
    onSuccess: (data: T) -> Unit = {}
) {

    observe(fragment) {
        // An exception thrown by a callback is swallowed here instead of crashing the observer,
        // but the remaining steps of that branch, such as dismissal and onComplete, are then
        // skipped.
        runCatching {
            when (it) {
                // 加载中
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                // 加载成功,在这里统一拦截加载Dialog的关闭而不是在onError，onSuccess
                // 判断dialogDismiss是否需要关闭
                is VmState.Success -> {
                    //成功回调是否需要立即关闭dialog
                    onSuccess(it.data)
                    // onSuccess runs before the dismissal, so it can still see the loading UI or
                    // start a follow-up request that keeps it open.
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                    onComplete()
                }
                // 加载失败
                is VmState.Error -> {
                    if (tips) {
                        // context is null once the fragment is detached, and then the toast is
                        // simply not shown.
                        fragment.context?.showToast(it.error.errorMsg)
                    }
                    onError(it.error)
                    // On error the loading UI is dismissed regardless of dialogDismiss, and only
                    // after onError has run.
                    fragment.dismissLoading()
                    onComplete()
                }
            }
        }
    }
}

/**
 * 扩展  : 简化LiveData观察数据回调
 * 成功回调和失败回调都有。loading回调统一处理。
 */
fun <T> MutableLiveData<VmState<T>>.vmObserver(
    activity: BaseActivity,
    loadingStyle: LoadingStyle = LoadingStyle.DialogStyle,
    tips: Boolean = true,
    dialogDismiss: Boolean = true,
    onComplete: () -> Unit = {},
    onError: (error: AppException) -> Unit = {},
    onSuccess: (data: T) -> Unit = {}
) {

    // Same flow as the fragment version, with the activity as lifecycle owner and toast context.
    observe(activity) {
        runCatching {
            when (it) {
                // 加载中
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = loadingStyle)
                }
                // 加载成功,在这里统一拦截加载Dialog的关闭而不是在onError，onSuccess
                // 判断dialogDismiss是否需要关闭
                is VmState.Success -> {
                    //成功回调是否需要立即关闭dialog
                    onSuccess(it.data)
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                    onComplete()
                }
                // 加载失败
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(it.error.errorMsg)
                    }
                    onError(it.error)
                    activity.dismissLoading()
                    onComplete()
                }
            }
        }
    }
}

//服务器返回0成功写法
fun <T> BaseViewModel.vmLaunchRequest0(
    request: suspend () -> BaseResponse<T>,
    viewState: MutableLiveData<VmState<T>>
) {
    // viewModelScope runs on the main dispatcher, so assigning value directly is allowed, and the
    // request is cancelled when the view model is cleared.
    viewModelScope.launch {
        runCatching {
            // Loading is posted before the request starts, so observers show the loading UI first.
            viewState.value = VmState.Loading
            request()
        }.onSuccess {
            // Only a response that arrived is judged by status; a thrown request goes to
            // vmParseException instead.
            viewState.vmParseResult0(it)
        }.onFailure {
            viewState.vmParseException(it)
        }
    }
}

//服务器返回1成功写法
fun <T> BaseViewModel.vmLaunchRequest1(
    request: suspend () -> BaseResponse<T>,
    viewState: MutableLiveData<VmState<T>>
) {
    viewModelScope.launch {
        runCatching {
            viewState.value = VmState.Loading
            request()
        }.onSuccess {
            viewState.vmParseResult1(it)
        }.onFailure {
            viewState.vmParseException(it)
        }
    }
}

//服务器返回0和1都成功写法
fun <T> BaseViewModel.vmLaunchRequest01(
    request: suspend () -> BaseResponse<T>,
    viewState: MutableLiveData<VmState<T>>
) {
    viewModelScope.launch {
        runCatching {
            viewState.value = VmState.Loading
            request()
        }.onSuccess {
            viewState.vmParseResult01(it)
        }.onFailure {
            viewState.vmParseException(it)
        }
    }
}

//服务器返回1成功
fun <T> MutableLiveData<VmState<T>>.vmParseResult1(result: BaseResponse<T>) {
    // For example, status 1 posts Success with result.data, while status 0 posts Error carrying
    // result.msg.
    value = when (result.status) {
        1 -> VmState.Success(result.data)
        else -> VmState.Error(AppException(result.msg))
    }
}

//服务器返回0和1都成功
fun <T> MutableLiveData<VmState<T>>.vmParseResult01(result: BaseResponse<T>) {
    value = when (result.status) {
        // Both 0 and 1 count as success here; any other status, such as 2, becomes an Error with
        // the server message.
        1, 0 -> VmState.Success(result.data)
        else -> VmState.Error(AppException(result.msg))
    }
}

//服务器返回0成功
fun <T> MutableLiveData<VmState<T>>.vmParseResult0(result: BaseResponse<T>) {
    value = when (result.status) {
        // Mirror of vmParseResult1 with 0 as the only success code.
        0 -> VmState.Success(result.data)
        else -> VmState.Error(AppException(result.msg))
    }
}

//错误回调
fun <T> MutableLiveData<VmState<T>>.vmParseException(e: Throwable) {
    // The throwable itself is wrapped, unlike the result parsers, which wrap the server message.
    value = VmState.Error(AppException(e))
}

//根据异常返回错误提示信息
fun Throwable?.parseErrorString(): String {
    // The network check comes first, so while offline every throwable, including null, yields the
    // no-network message.
    return if (!NetworkUtils.isNetworkAvailable()) {
        "检查手机是否有网络"
    } else {
        // Branches are tested in order, so a throwable matching several types gets the text of the
        // first matching branch.
        val appExc = when (this) {
            is SocketTimeoutException -> "网络连接异常"//请求超时

            is UnknownHostException,
            is java.io.IOException -> "访问服务器失败"//网络异常

            is JsonParseException,
            is JSONException,
            is ParseException -> "数据解析异常"//数据解析异常

            is IllegalArgumentException -> "参数错误"

            is HttpException -> {
                // Only code 999999 uses the HTTP status message, falling back to the generic text
                // when it is null.
                when (this.code()) {
                    999999 -> {
                        this.message() ?: "未知错误，可能抛锚了吧~"
                    }
                    else -> {
                        // This returns from the whole function at once instead of yielding a value
                        // to appExc.
                        return "服务器异常"
                    }
                }
            }

            is NoRouteToHostException -> "服务器不存在"

            is ConnectException -> "连接服务器异常"

            is NullPointerException -> "数据为空异常"

            is CancellationException -> return ""

            else -> {
                // A null receiver also reaches this branch and gets the generic fallback text.
                if (this != null) {
                    this.message ?: "未知错误，可能抛锚了吧~"
                } else {
                    "未知错误，可能抛锚了吧~"
                }
            }
        }
        appExc
    }
}

/*
 * The request launchers for the callers that pass the view model as the first argument.
 */
@JvmName("vmLaunchRequest0Of")
fun <T> vmLaunchRequest0(
    viewModel: BaseViewModel,
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<VmState<T>>
) = viewModel.vmLaunchRequest0(block, resultState)

/**
 * JvmName gives these top-level forms distinct JVM names, because an extension compiles with its
 * receiver as the first parameter and would otherwise clash with them.
 */
@JvmName("vmLaunchRequest1Of")
fun <T> vmLaunchRequest1(
    viewModel: BaseViewModel,
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<VmState<T>>
) = viewModel.vmLaunchRequest1(block, resultState)

/*
 * The same four result handlers and the error text as plain functions, for the callers that pass
 * the LiveData (or the Throwable) as the first argument.
 */
@JvmName("vmParseResult1Of")
fun <T> vmParseResult1(liveData: MutableLiveData<VmState<T>>, result: BaseResponse<T>) = liveData.vmParseResult1(result)

/**
 * Each wrapper just forwards its arguments to the extension of the same name.
 */
@JvmName("vmParseResult01Of")
fun <T> vmParseResult01(liveData: MutableLiveData<VmState<T>>, result: BaseResponse<T>) = liveData.vmParseResult01(result)

@JvmName("vmParseResult0Of")
fun <T> vmParseResult0(liveData: MutableLiveData<VmState<T>>, result: BaseResponse<T>) = liveData.vmParseResult0(result)

@JvmName("vmParseExceptionOf")
fun <T> vmParseException(liveData: MutableLiveData<VmState<T>>, e: Throwable) = liveData.vmParseException(e)

@JvmName("parseErrorStringOf")
fun parseErrorString(throwable: Throwable?): String = throwable.parseErrorString()
