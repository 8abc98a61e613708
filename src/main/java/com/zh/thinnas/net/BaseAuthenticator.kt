/*
 * Answers an OkHttp authentication challenge by retrying the request once with a Basic
 * Authorization header built from the stored user name and password.
 */
package com.zh.thinnas.net

import com.zh.thinnas.utils.LoggerUtils
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class BaseAuthenticator(val userName: String, val password: String) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // 检查是否已经尝试过授权
        if (response.request.header("Authorization") != null) {
            return null // 如果已经尝试过授权但仍然失败，放弃
        }

        // 重新发送请求，使用新的 Basic Auth 认证头
        LoggerUtils.d("Authenticating for response: $response")
        LoggerUtils.d("Challenges: ${response.challenges()}")

            val credentials = Credentials.basic(userName, password)

        return response.request.newBuilder()
            .header("Authorization", credentials)
            .build()
    }
}
