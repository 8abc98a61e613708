package com.zh.thinnas.net.exception

/**
 * Error codes handed to views together with a message.
 */
object ErrorStatus {
    /** 响应成功 */
    const val SUCCESS = 0

    /** 未知错误 */
    const val UNKNOWN_ERROR = 1002

    /** 服务器内部错误 */
    const val SERVER_ERROR = 1003

    /** 网络连接超时 */
    const val NETWORK_ERROR = 1004

    /** API解析异常（或者第三方数据结构更改）等其他异常 */
    const val API_ERROR = 1005

    /** 设备地址无法连通 */
    const val PING_ERROR = 1006
}
