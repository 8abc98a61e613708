/*
 * Decides, before a file is previewed, whether its stored path can be used as it is or a fresh
 * download token must be requested first. The answer goes to a listener that receives the file and
 * a success flag. realPath reads the current space from UrlConstant.deviceSpaceNas, checks only
 * cloud spaces further, and reports every other case as usable at once. realCore is reached for
 * local paths and for expired links; it asks the PathViewModel for a token and passes the same
 * listener along, so the final answer comes from there.
 */
package com.zh.thinnas.utils

import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.viewmodel.PathViewModel

object SpaceFileRealPathPicturePreviewUtils {

    /*
     用户每次点击文件，再次检测是否过期了，区分本地文件跟云文件
     */
    fun realPath(
        mPathViewModel: PathViewModel?,
        data: FileBean,
        listener: (FileBean, Boolean) -> Unit, count: Int = 3
    ) {
        // Any exception is sent to Bugly and printed, and in that case the listener is not called.
        try {
            // The value is read twice; if it turns null between the two reads, no branch calls the
            // listener.
            if (UrlConstant.deviceSpaceNas.value != null) {
                val mBean = UrlConstant.deviceSpaceNas.value
                if (mBean != null) {
                    if (mBean.is_cloud_space == "cloud") {
                        //区分本地文件
                        if (!data.filePath.startsWith("http")) {
                            realCore(mPathViewModel, data, listener, count)
                        } else {
                            if (data.fileType == "video" || data.fileType == "picture" || data.fileType == "file" || data.fileType == "audio" || data.fileType == "unknown") {
                                // Only these five types are checked for expiry by time_out; an
                                // http path of any other type is passed through as valid.
                                if (TimeUtils.resourceIsExpire(data.time_out)) {
                                    //判断文件是否过期
                                    realCore(mPathViewModel, data, listener, count)
                                } else {
                                    listener.invoke(data, true)
                                }
                            } else {
                                listener.invoke(data, true)
                            }
                        }
                    } else {
                        listener.invoke(data, true)
                    }
                }
            } else {
                listener.invoke(data, true)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }

    }

    /**
     * 链接过期-重新获取七牛token
     */
    private fun realCore(
        mPathViewModel: PathViewModel?,
        data: FileBean,
        listener: (FileBean, Boolean) -> Unit, count: Int = 3
    ) {
        // With a null view model nothing runs, so the listener is never called.
        mPathViewModel?.let {
            if (!CheckFileType.checkIsDir(data)) {
                // count is not changed here, so with the default of 3 a token is requested; only a
                // caller passing 0 or less gets false.
                if (count > 0) {
                    val map = mapOf("id" to data.fileId)
                    it.doQNiuDownloadToken(data, map, listener)
                } else {
                    listener.invoke(data, false)
                }
            } else {
                listener.invoke(data, false)
            }
        }
    }

}
