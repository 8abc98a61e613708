/*
 * Uploads one local file to the NAS WebDAV endpoint as a series of 1 MiB chunks, each sent as a
 * blocking Retrofit call with a Content-Range header. The callback updates the shared
 * CategoryFileSyncBean: it sets the chunk count and advances data.chunk after each accepted chunk.
 * It reports the outcome to SyncCategoryManagerExecutor as success or failure. The loop stops once
 * the category is no longer continuing or no longer in status 1.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.CategoryFileSyncBean
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.bean.SyncCategoryFileContainBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.FileBlockUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.URLUtils
import java.io.File
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call

internal class NasBackupChunkUploadCallback(
    private val data: CategoryFileSyncBean,
    private val fileSize: Long,
    private val category: CategorySyncBean,
    private val file: File,
    private val syncExecutor: SyncCategoryManagerExecutor,
) : (CategoryFileSyncBean, Int) -> Unit {

    companion object {
        // Size of one uploaded chunk in bytes
        private const val BLOCK_SIZE = 1048576
    }

    /**
     * Only a call with count 0 does anything, and the loop starts from the stored data.chunk, so a
     * partly uploaded file picks up at its next chunk instead of byte 0.
     */
    override fun invoke(state: CategoryFileSyncBean, count: Int) {
        if (count == 0) {
            // A record whose stored size is zero gets exactly one chunk, so one empty request is
            // still sent and chunk can reach chunks.
            if (data.fileSize == 0L) data.chunks = 1
            // The chunk count is the ceiling of fileSize / BLOCK_SIZE and is worked out only when
            // no earlier run set it. For example, 2,500,000 bytes is 2 full blocks with 402,848
            // left over, so 3 chunks.
            if (data.chunks == 0) {
                if (fileSize % BLOCK_SIZE == 0L) {
                    data.chunks = (fileSize / BLOCK_SIZE).toInt()
                } else {
                    data.chunks = (fileSize / BLOCK_SIZE + 1).toInt()
                }
            }
            // For an empty file getBlock is never called, so this zero-length buffer becomes the
            // body of the single request.
            var tempBolck: ByteArray? = ByteArray(if (fileSize > 0) BLOCK_SIZE else 0)
            // status 1: the category is still being synced
            while (category.isContinue && category.status == 1) {
                val start =
                    if (data.chunk == 0) 0L else data.chunk.toLong() * BLOCK_SIZE
                // The last chunk is clipped to the file end: with 2,500,000 bytes, chunk 2 starts
                // at 2,097,152 and ends at 2,499,999, giving Content-Length 402,848. For an empty
                // file end is -1 and the length is 0.
                val end = if (start + BLOCK_SIZE >= fileSize) {
                    fileSize - 1
                } else {
                    start + BLOCK_SIZE - 1
                }
                if (fileSize > 0) {
                    tempBolck = FileBlockUtils.getBlock(
                        start,
                        file,
                        BLOCK_SIZE
                    )
                }

                // A null block fails the file and leaves the loop before any request is built.
                if (tempBolck == null) {
                    data.errorStr = TransferError.TRANSFER_EROOR_CREATE_FILE_NO_CONENT
                    syncExecutor.updateFailSyncCategoryFile(data, category)
                    LoggerUtils.d(
                        "文件夹" + category.fileName + "备份错误：文件" + data.fileName + "  文件大小为0"
                    )
                    break
                }
                val requestBody: RequestBody = tempBolck.toRequestBody()
                LoggerUtils.d(
                    "上传备份文件地址：" + URLUtils.getNasWebdavUrl(category.fileName) + data.fileName + "  md5:" + data.md5
                )
                val herder: MutableMap<String, String> = mutableMapOf(
                    "Content-Range" to ("bytes " + start + "-" + end + "/" + fileSize),
                    "Content-Length" to (end - start + 1).toString(),
                    "Authorization" to Base64Utils.transferBase64(),
                    "ETAG" to data.md5,
                    "File-Type" to category.fileType, "File-Path" to "/"
                )
                val deviceSpaceBean: DeviceSpaceBean? = UrlConstant.deviceSpaceNas.value
                if (deviceSpaceBean != null) {
                    if (deviceSpaceBean.is_cloud_space == "nas") {
                        herder["Space-ID"] = deviceSpaceBean.space_id
                    }
                }

                val request: Call<ResponseBody> = RetrofitManager.getFileService().uploadFile(
                    herder,
                    URLUtils.getNasWebdavUrl(category.fileName) + data.fileName,
                    requestBody
                )
                // The Call is added to the shared in-progress list before it runs, but only if a
                // list already exists for this category key.
                if (FileManagerHelper.cachedataSyncCategoryFileing.containsKey(category.filePath + category.fileType)) {
                    val get: MutableList<SyncCategoryFileContainBean>? =
                        FileManagerHelper.cachedataSyncCategoryFileing.get(
                            category.filePath + category.fileType
                        )
                    get?.add(SyncCategoryFileContainBean(data, request))
                }
                if (request.isCanceled) {
                    data.errorStr = TransferError.TRANSFER_EROOR_CANCEL_REQUEST
                    syncExecutor.updateFailSyncCategoryFile(data, category)
                    break
                } else {
                    runCatching {
                        // execute() blocks this thread until the chunk upload answers, and the
                        // reply passes through the executor's shared response holder.
                        SyncCategoryManagerExecutor.response?.set(request.execute())
                        if (SyncCategoryManagerExecutor.response == null) {
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR
                            syncExecutor.updateFailSyncCategoryFile(data, category)
                            return@invoke
                        }

                        val response = SyncCategoryManagerExecutor.response?.get()
                        if (response != null) {
                            // A non-successful reply fails the file with the server message;
                            // data.chunk is not advanced, so a later invocation starts at this
                            // same chunk.
                            if (!response.isSuccessful) {
                                data.errorStr = response.message()
                                syncExecutor.updateFailSyncCategoryFile(data, category)
                                return@invoke
                            } else {
                                // Once the index reaches chunks the file is marked done; otherwise
                                // the loop reads and sends the next block.
                                data.chunk = data.chunk + 1
                                if (data.chunk >= data.chunks) {
                                    // status 2: the file has been synced completely
                                    data.status = 2
                                    syncExecutor.updateSuccessSyncCategoryFile(data, category)
                                    return@invoke
                                }
                            }
                        }
                    }.onFailure { exception ->
                        LoggerUtils.d(
                            "文件夹" + category.fileName + "备份错误：文件" + data.fileName + " " + exception.printStackTrace() + "  " + exception.stackTrace
                        )
                        // An exception marks the file failed only while its status is 0 or 1; in
                        // every case the method returns and the loop ends.
                        if (data.status == 1 || data.status == 0) {
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR
                            syncExecutor.updateFailSyncCategoryFile(data, category)
                        }
                        return@invoke
                    }
                }
            }
        }
    }
}
