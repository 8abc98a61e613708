/*
 * Uploads one local file to Qiniu storage through the Qiniu Android SDK, with a recorder so an
 * interrupted upload can resume from saved chunks. The SDK's completion and progress callbacks
 * post to FileManagerHelper's category handler, where SyncCategoryManagerExecutor records failure
 * or success. A cancellation check stops the upload when the category sync ends or the login is
 * lost.
 */
package com.zh.thinnas.file

import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.Recorder
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.db.bean.CategoryFileSyncBean
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.utils.LoggerUtils
import java.io.File

internal class QiNiuBackupUploadCallback(
    private val category: CategorySyncBean,
    private val recorder: Recorder,
    private val data: CategoryFileSyncBean,
    private val syncExecutor: SyncCategoryManagerExecutor,
    private val file: File,
) : (CategoryFileSyncBean, Int) -> Unit {
    override fun invoke(state: CategoryFileSyncBean, count: Int) {
        if (count == 0) {
            if (category.isContinue) {
                // Chunks go up one after another. The record key joins the SDK key and the
                // reversed record file path with "_._".
                val config: Configuration =
                    Configuration.Builder().useConcurrentResumeUpload(false).recorder(
                        recorder
                    ) { key: String, recordFile: File ->
                        // Key under which the recorder keeps the uploaded chunks of this file
                        val logPreffix = key + "_._" + StringBuffer(
                            recordFile.absolutePath
                        ).reverse()
                        logPreffix
                    }.build()
                LoggerUtils.d("qiNiuToken：" + if (data.qiNiuToken.isNullOrEmpty()) "" else "***")
                val uploadManager = UploadManager(config)
                uploadManager.put(file, null, data.qiNiuToken, { _: String?, info, _ ->
                    if (info != null) {
                        // Only failed results are handled here; success is reported from the
                        // progress callback.
                        if (!info.isOK) {
                            FileManagerHelper.handlerCachedataCategoryThread?.post {
                                syncExecutor.checkSyncStatus(data, category, info.error)
                            }
                        }
                    }
                },
                    UploadOptions(
                        null, null, false, { _, percent ->
                            FileManagerHelper.handlerCachedataCategoryThread?.post {
                                // Success is recorded only when the reported progress is exactly
                                // 1.0.
                                if (percent == 1.0) {
                                    data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                                    syncExecutor.updateSuccessSyncCategoryFile(data, category)
                                }
                            }
                        }
                    ) {
                        // Returning true cancels the upload: the category left status 1, the sync
                        // was stopped, or the login is gone.
                        category.status != 1 || !category.isContinue || !FileManagerHelper.loginSuccess
                    })

            } else {
                // A category already stopped fails the file at once, with no upload started.
                syncExecutor.updateFailSyncCategoryFile(data, category)
            }
        }
    }
}
