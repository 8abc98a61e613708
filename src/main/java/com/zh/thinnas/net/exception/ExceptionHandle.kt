package com.zh.thinnas.net.exception

import com.google.gson.JsonParseException
import com.zh.thinnas.utils.LoggerUtils
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a request failure into a message for the user; the matching code is left in errorCode.
 */
class ExceptionHandle {
    companion object {
        var errorCode = ErrorStatus.UNKNOWN_ERROR
        var errorMsg = "请求失败，请稍后重试"

        fun handleException(e: Throwable): String {
            LoggerUtils.e("ExceptionHandle: ${e.message}")
            if (e is SocketTimeoutException || e is ConnectException || e is UnknownHostException) {
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.NETWORK_ERROR
            } else if (e is HttpException) {
                errorMsg = "服务器异常"
                errorCode = ErrorStatus.SERVER_ERROR
            } else if (e is JsonParseException || e is JSONException || e is ParseException) {
                errorMsg = "数据解析异常"
                errorCode = ErrorStatus.API_ERROR
            } else if (e is IllegalArgumentException) {
                errorMsg = "参数错误"
                errorCode = ErrorStatus.SERVER_ERROR
            } else {
                errorMsg = e.message ?: "未知错误，可能抛锚了吧~"
                errorCode = ErrorStatus.UNKNOWN_ERROR
            }
            return errorMsg
        }
    }
}
