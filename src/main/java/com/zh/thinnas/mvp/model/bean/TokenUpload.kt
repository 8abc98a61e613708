package com.zh.thinnas.mvp.model.bean

/**
 * 生成上传token
 */
data class TokenUpload(val token: String?, val path_name: String?)
