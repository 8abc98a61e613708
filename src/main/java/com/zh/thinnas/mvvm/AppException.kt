/*
 * Wraps a failure as an exception whose text lives in errorMsg, taken from a given string or built
 * from a Throwable by parseErrorString; toString returns that text.
 */
package com.zh.thinnas.mvvm

class AppException : Exception {
    var errorMsg: String
    /**
     * 自定义错误
     */
    constructor(error: String?) {
        // A null string falls back to parseErrorString(null).
        errorMsg = error ?: parseError(null)
    }

    /**
     * Throwable 和 自定义
     */
    constructor(throwable: Throwable?) {
        errorMsg = parseError(throwable)
    }

    /**
     * 将 Throwable 解析成具体的错误信息
     */
    private fun parseError(throwable: Throwable?): String {
        return parseErrorString(throwable)
    }

    override fun toString(): String {
        return errorMsg
    }

}
