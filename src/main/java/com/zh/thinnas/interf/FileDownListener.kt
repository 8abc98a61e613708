/*
 * Callbacks reporting one download's byte progress, then either success or failure.
 */
package com.zh.thinnas.interf

interface FileDownListener {
    /**
     * 下载进度回调
     */
    fun prograss(current: Long, size: Long)

    /**
     * 下载成功回调
     */
    fun success()

    /**
     * 下载失败回调
     */
    fun error(exception: Exception)
}
