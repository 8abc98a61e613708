/*
 * Generic response envelope holding a status, a message and typed data, with status defaulting to
 * -1.
 */
package com.zh.thinnas.net

class BaseResponse<T>(
    val status: Int = -1,
    val msg: String = "",
    val data: T
)
