/*
 * Checks, each time a file is opened, whether its path can be used as stored or a new download
 * token must be fetched, and reports the result to a listener that receives the file and a success
 * flag. realPath serves activities and realPathService serves MusicService. Both read the current
 * space from UrlConstant.deviceSpaceNas and send local paths and expired cloud links to their
 * private core method. Each core method runs its check inside coroutineHandDataIoPath on the given
 * host. Unless the file is a directory or count is not positive, it hands the listener to
 * PathViewModel.doQNiuDownloadToken.
 */
package com.zh.thinnas.utils

import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandDataIoPath
import com.zh.thinnas.service.MusicService
import com.zh.thinnas.ui.viewmodel.PathViewModel

object SpaceFileRealPathUtils {

    /*
     用户每次点击文件，再次检测是否过期了，区分本地文件跟云文件
     */
    fun realPath(
        context: BaseActivity?, mPathViewModel: PathViewModel?,
        data: FileBean,
        listener: (FileBean, Boolean) -> Unit, count: Int = 3
    ) {
        // runCatching throws away its result, so an exception here is neither reported nor
        // rethrown and the listener is not called; realPathService reports to Bugly instead.
        runCatching {
            // If no space bean is set, the path is used as is (true), as in realPathService.
            val mBean = UrlConstant.deviceSpaceNas.value
            if (mBean != null) {
                if (mBean.is_cloud_space == "cloud") {
                    //区分本地文件
                    if (!data.filePath.startsWith("http")) {
                        realCore(context, mPathViewModel, data, listener, count)
                    } else {
                        if (data.fileType == "video" || data.fileType == "picture" || data.fileType == "file" || data.fileType == "audio" || data.fileType == "unknown") {
                            // An unexpired link is reported valid with no token request; only the
                            // five listed types are checked against time_out.
                            if (TimeUtils.resourceIsExpire(data.time_out)) {
                                //判断文件是否过期
                                realCore(context, mPathViewModel, data, listener, count)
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
            } else {
                listener.invoke(data, true)
            }
        }
    }

    /**
     * 链接过期-重新获取七牛token
     */
    private fun realCore(
        context: BaseActivity?, mPathViewModel: PathViewModel?,
        data: FileBean,
        listener: (FileBean, Boolean) -> Unit, count: Int = 3
    ) {
        // Both the view model and the activity are nullable; if either is null the block never
        // runs and the listener never fires.
        mPathViewModel?.let {
            context?.coroutineHandDataIoPath(context, data) {
                if (!CheckFileType.checkIsDir(data)) {
                    // count is only compared, never decreased, so with the default of 3 this
                    // branch requests a token; only a caller passing 0 or less gets false.
                    if (count > 0) {
                        val map = mapOf("id" to data.fileId)
                        // The request carries only the file id, and the listener is passed on, so
                        // any further answer comes from doQNiuDownloadToken rather than from this
                        // method.
                        mPathViewModel.doQNiuDownloadToken(data, map, listener)
                    } else {
                        listener.invoke(data, false)
                    }
                } else {
                    // Directories cannot get a download token, so they are reported as not usable.
                    listener.invoke(data, false)
                }
            }
        }
    }

    /*
       用户每次点击文件，再次检测是否过期了，区分本地文件跟云文件
       */
    fun realPathService(
        context: MusicService?, mPathViewModel: PathViewModel?,
        data: FileBean,
        listener: (FileBean, Boolean) -> Unit, count: Int = 3
    ) {
        try {
            // The value is read twice; if it becomes null between the reads, no branch calls the
            // listener.
            if (UrlConstant.deviceSpaceNas.value != null) {
                val mBean = UrlConstant.deviceSpaceNas.value
                if (mBean != null) {
                    if (mBean.is_cloud_space == "cloud") {
                        //区分本地文件
                        if (!data.filePath.startsWith("http")) {
                            realCoreService(context, mPathViewModel, data, listener, count)
                        } else {
                            if (data.fileType == "video" || data.fileType == "picture" || data.fileType == "file" || data.fileType == "audio" || data.fileType == "unknown") {
                                if (TimeUtils.resourceIsExpire(data.time_out)) {
                                    //判断文件是否过期
                                    realCoreService(
                                        context,
                                        mPathViewModel,
                                        data,
                                        listener,
                                        count
                                    )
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
    private fun realCoreService(
        context: MusicService?,
        mPathViewModel: PathViewModel?,
        data: FileBean,
        listener: (FileBean, Boolean) -> Unit,
        count: Int = 3
    ) {
        mPathViewModel?.let {
            // The MusicService overload of coroutineHandDataIoPath takes only the file, not the
            // host as an extra argument.
            context?.coroutineHandDataIoPath(data) {
                if (!CheckFileType.checkIsDir(data)) {
                    if (count > 0) {
                        val map = mapOf("id" to data.fileId)
                        mPathViewModel.doQNiuDownloadToken(data, map, listener)
                    } else {
                        listener.invoke(data, false)
                    }
                } else {
                    listener.invoke(data, false)
                }
            }
        }
    }
}
