/*
 * Wraps exactly one non-null TokenDownload under the single field item.
 */
package com.zh.thinnas.mvp.model.bean

data class QiNiuDownloadToken(
        val item: TokenDownload
) {

}
