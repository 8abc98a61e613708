/*
 * Models request state as loading, success with data, or error with an AppException.
 */
package com.zh.thinnas.mvvm

/**
 * @desc 网络状态*/
sealed class VmState<out T> {
    object Loading : VmState<Nothing>()
    data class Success<out T>(val data: T) : VmState<T>()
    data class Error(val error: AppException) : VmState<Nothing>()
}
