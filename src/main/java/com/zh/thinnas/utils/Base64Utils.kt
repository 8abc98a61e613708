/*
 * Builds Base64 strings for NAS login, HTTP Basic transfer auth and share links, and reverses the
 * share encoding. Login content gets the salt appended before encoding, and decoding strips the
 * salt if it is present.
 */
package com.zh.thinnas.utils

import com.alibaba.fastjson.JSON
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS

object Base64Utils {
    private val salt = "thinnas2020"
    fun loginNasString(data: EncryPasswordToNAS): String {
        val jsonString = "${JSON.toJSONString(data)}$salt"
        val encry = android.util.Base64.encodeToString(jsonString.toByteArray(), android.util.Base64.DEFAULT)
        // 内容含密码，日志中不输出明文
        LoggerUtils.d("登录 加密之前的内容：*** 加密之后的内容：***")
        return encry
    }

    fun transferBase64(): String {
        // With no logged-in user the header is an empty string.
        val user = UrlConstant.user.value ?: return ""
        val content = "${user.phone}:${user.passWord}"
        val encry = android.util.Base64.encodeToString(content.toByteArray(), android.util.Base64.DEFAULT)
            .replace("\r|\n".toRegex(), "")
        val result = "Basic $encry"
        // 内容含密码，日志中不输出明文
        LoggerUtils.d("传输 加密之前的内容：${user.phone}:*** 加密之后的内容：Basic ***")
        return result
    }

    fun encryString(data: String): String {
        val result = android.util.Base64.encodeToString(data.toByteArray(), android.util.Base64.DEFAULT)
        LoggerUtils.d("分享 加密之前的内容：$data$salt 加密之后的内容：$result")
        return result
    }

    fun decryString(data: String?): String? {
        data ?: return null
        val result = String(android.util.Base64.decode(data, android.util.Base64.DEFAULT))
        LoggerUtils.d("分享 解密之前的内容：$data 解密之后的内容：$result")
        // A decoded string without the salt suffix is returned as is, so a decoded "abc" stays
        // "abc". Input that is not valid Base64 makes decode throw instead.
        return if (result.endsWith(salt)) {
            result.removeSuffix(salt)
        } else {
            result
        }
    }

}
