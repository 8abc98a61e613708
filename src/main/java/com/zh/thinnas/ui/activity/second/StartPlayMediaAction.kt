/*
 * Starts casting a file to the Lelink device in activity.mSelectInfo. When the size is unknown it
 * first reads the content length from url.element, then fills the media asset and player info.
 */
package com.zh.thinnas.ui.activity.second

import com.hpplay.sdk.source.api.LelinkPlayerInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.bean.MediaAssetBean
import com.zh.thinnas.db.bean.FileBean
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

class StartPlayMediaAction(
    private val fileBean: FileBean,
    private val url: Ref.ObjectRef<String>,
    private val mediaAssetBean: MediaAssetBean,
    private val lelinkPlayerInfo: LelinkPlayerInfo,
    private val activity: AVVideoDetailActivity
) : () -> Unit {
    override fun invoke() {
        // Fetched when never loaded or still zero or below, so an earlier failed fetch is retried.
        if (!fileBean.isLoadFileSize || fileBean.fileSize <= 0f) {
            fileBean.isLoadFileSize = true
            val urlConnection = URL(url.element).openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 3000
            urlConnection.requestMethod = "GET"
            // Asking for identity encoding keeps the server from compressing, so the reported
            // length is the file's byte count.
            urlConnection.setRequestProperty("Accept-Encoding", "identity")
            val contentLength = urlConnection.contentLength
            urlConnection.disconnect()
            // contentLength is -1 when unknown; fileSize then keeps its old value.
            if (contentLength > 0) {
                fileBean.fileSize = contentLength * 1f
            }
        }
        mediaAssetBean.duration = fileBean.fileSize.toLong()
        mediaAssetBean.name = fileBean.fileName
        lelinkPlayerInfo.mediaAsset = mediaAssetBean
        lelinkPlayerInfo.lelinkServiceInfo = activity.mSelectInfo
        LelinkSourceSDK.getInstance()?.run {
            startPlayMedia(lelinkPlayerInfo)
        }
    }
}
