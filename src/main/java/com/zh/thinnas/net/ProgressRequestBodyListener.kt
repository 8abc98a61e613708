/*
 * Callbacks that ProgressRequestBody uses to report bytes written, a failure, or completion.
 */
package com.zh.thinnas.net

interface ProgressRequestBodyListener {
    fun progress(current: Long, fileSize: Long)
    fun error(throwable: Throwable)
    fun success()
}
