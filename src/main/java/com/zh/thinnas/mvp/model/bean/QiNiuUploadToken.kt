/*
 * Wraps exactly one non-null TokenUpload under the single field item.
 */
package com.zh.thinnas.mvp.model.bean

data class QiNiuUploadToken(
        val item: TokenUpload
)
