/*
 * Runs the download queue for transfer items. Items move from the wait list cachedatasDownloadWait
 * into the running map cachedataDownloading, up to cachedataDownloadSize at once. Each started
 * item gets a ranged request that resumes from its saved offset into a local file chosen by its
 * type. The chain runs execute, then downFile, then downFile2, and each finish, failure or freed
 * slot comes back through checkDataHasTransfer, which restarts execute. Results are persisted
 * through TransferItemDataOpe and shown in every registered list through adapter calls posted to
 * handlerCachedataDownloadUI.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import com.zh.thinnas.mvp.model.bean.CallContain
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.AlbumNotifyHelper
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.utils.ToastUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

object FileDownloadManagerExecutor {

    /**
     * 切换存储空间时，清空下载列表和等待列表，并取消正在下载的请求
     */
    fun changeSpace() {
        // runCatching swallows any exception, so a failure ends the clearing silently; each
        // running entry is removed from the map before its call is cancelled, which also frees its
        // slot.
        runCatching {
            FileManagerHelper.cachedatasDownload?.clear()
            FileManagerHelper.cachedatasDownloadWait.clear()
            for (mutableEntry in FileManagerHelper.cachedataDownloading) {
                val remove = FileManagerHelper.cachedataDownloading.remove(mutableEntry.key)
                remove?.call?.cancel()
            }
        }
    }

    private fun execute() {
        runCatching {
            if (FileManagerHelper.checkCanOperation() && FileManagerHelper.cachedatasDownloadWait.size > 0) {
                // Starts one waiting item only while fewer than three run, the same limit
                // checkDataHasTransfer uses.
                if (FileManagerHelper.cachedataDownloading.size < FileManagerHelper.cachedataDownloadSize) {
                    // The head of the wait list is taken out whatever its status; only a status 0
                    // item is started, and any other item is dropped from the queue while the
                    // check below moves on to the next one.
                    val remove = FileManagerHelper.cachedatasDownloadWait.removeAt(0)
                    if (remove.status == 0) {
                        LoggerUtils.d("当前下载文件：" + remove)
                        // Status must be 1 before downFile, because downFile and downFile2 do
                        // nothing for any other status.
                        remove.status = 1
                        downFile(remove)
                        FileManagerHelper.cachedatasDownload?.apply {
                            notifyItemChanged(this, remove)
                        }
                    }
                    // This recurses through checkDataHasTransfer, which calls execute again while
                    // a slot is free, so one call can start several items until the slots fill or
                    // the wait list empties.
                    checkDataHasTransfer()
                }
            }
        }
    }

    /**
     * 刷新列表
     * @param datas 列表数据
     * @param data 需要刷新的数据
     */
    private var notifyItemChangedIndexOf = -1
    /**
     * The index and the visible range live in object fields shared by every caller, so each posted
     * Runnable first copies the index it needs into a local.
     */
    private var firstVisibleItemPosition = 0
    private var lastVisibleItemPosition = 0

    internal fun notifyItemChanged(datas: MutableList<TransferItemData>, data: TransferItemData) {
        // The lookup uses TransferItemData equality; -1 means the item has already left the list,
        // and then nothing is refreshed.
        notifyItemChangedIndexOf = datas.indexOf(data)
        //确保列表里面有该数据,否则刷新的时候有可能报错
        if (notifyItemChangedIndexOf > -1) {
            val result = runCatching {
                for (containers in FileManagerHelper.cachedatasDownloadListener) {
                    firstVisibleItemPosition = containers.layoutManager.findFirstVisibleItemPosition()
                    lastVisibleItemPosition = containers.layoutManager.findLastVisibleItemPosition()
                    val visible =
                        firstVisibleItemPosition >= 0 && firstVisibleItemPosition <= lastVisibleItemPosition
                    //如果是可见区域的一个坐标
                    if (visible && lastVisibleItemPosition < datas.size) {
                        // A refresh is posted only when the layout reports a real visible range
                        // (first position 0 or more and not past the last) and that range fits
                        // inside the list; an empty or not yet laid out list reports -1, so
                        // nothing is posted.
                        val changedIndex = notifyItemChangedIndexOf
                        val notifyItemChanged1 =
                            Runnable { containers.adapter.notifyItemChanged(changedIndex, "refresh") }
                        FileManagerHelper.handlerCachedataDownloadUI.post(notifyItemChanged1)
                    }
                }

            }
            // If reading any layout manager throws, every listener falls back to refreshing the
            // whole list range.
            val e = result.exceptionOrNull()
            e?.apply {
                LoggerUtils.d("下载${data.fileName}错误：${e.message}  ${e.stackTrace}")
                for (containers in FileManagerHelper.cachedatasDownloadListener) {
                    val notifyItemRangeChanged = Runnable { containers.adapter.notifyItemRangeChanged(0, datas.size, "refresh") }
                    FileManagerHelper.handlerCachedataDownloadUI.post(notifyItemRangeChanged)
                }
            }
        }
    }

    /**
     * 只更新指定列表的position以后的数据
     */
    private var notifyItemChangedAllIndexOf = -1
    internal fun notifyItemChangedAll(datas: List<TransferItemData>, data: TransferItemData? = null) {
        // With data found at index 3 in a list of 10, rows 3 to 9 are refreshed (start 3, count
        // 7); with no data, or an item not in the list, all rows from 0 are refreshed.
        notifyItemChangedAllIndexOf = if (data != null) datas.indexOf(data) else -1
        val changedAllIndex = notifyItemChangedAllIndexOf
        if (notifyItemChangedAllIndexOf > -1) {
            for (containers in FileManagerHelper.cachedatasDownloadListener) {
                val notifyItemRangeChanged = Runnable {
                    containers.adapter.notifyItemRangeChanged(changedAllIndex, datas.size - changedAllIndex, "refresh")
                }
                FileManagerHelper.handlerCachedataDownloadUI.post(notifyItemRangeChanged)
            }
        } else {
            for (containers in FileManagerHelper.cachedatasDownloadListener) {
                val notifyItemRangeChanged =
                    Runnable { containers.adapter.notifyItemRangeChanged(0, datas.size, "refresh") }
                FileManagerHelper.handlerCachedataDownloadUI.post(notifyItemRangeChanged)
            }

        }
    }


    /**
     * 移除具体的一条数据
     */
    private var notifyItemRemoveIndexOf = -1
    internal fun notifyItemRemove(datas: MutableList<TransferItemData>, data: TransferItemData) {
        notifyItemRemoveIndexOf = datas.indexOf(data)
        if (notifyItemRemoveIndexOf > -1) {
            // The item is removed from the list at once on the calling thread, while the adapter
            // hears about it later through the UI handler.
            datas.removeAt(notifyItemRemoveIndexOf)
            val removedIndex = notifyItemRemoveIndexOf
            for (containers in FileManagerHelper.cachedatasDownloadListener) {
                val notifyitemremoved = Runnable {
                    // The size is read when the Runnable runs, so if the list has emptied by then
                    // the adapter does a full refresh instead of a single removal.
                    if (datas.size == 0) {
                        containers.adapter.notifyDataSetChanged()
                    } else {
                        containers.adapter.notifyItemRemoved(removedIndex)
                    }
                }
                FileManagerHelper.handlerCachedataDownloadUI.post(notifyitemremoved)
            }
        }

    }

    /**
     * 移除多条数据
     */
    internal fun notifyItemRemoveAll(
        datas: MutableList<TransferItemData>,
        removeDatas: List<TransferItemData>,
    ) {
        // removeAll returns false when none of removeDatas was in the list, and then no refresh is
        // posted.
        if (datas.removeAll(removeDatas)) {
            for (containers in FileManagerHelper.cachedatasDownloadListener) {
                val notifyitemremoved = Runnable { containers.adapter.notifyDataSetChanged() }
                FileManagerHelper.handlerCachedataDownloadUI.post(notifyitemremoved)
            }
        }

    }


    /**
     * 登录空间成功后，可以操作时开始下载
     */
    fun loginSpaceSuccess() {
        runCatching {
            LoggerUtils.d("启动管理--文件下载")
            // When checkCanOperation fails nothing is queued for later; downloads start only on
            // the next call that reaches execute.
            if (FileManagerHelper.checkCanOperation()) {
                execute()
            } else {
                LoggerUtils.d("启动管理--文件下载--但是webdav地址为空")
            }
        }
    }

    /**
     * 1.检查传输列表是否有空闲位置
     */
    private val syncObject = Any()
    internal fun checkDataHasTransfer() {
        // The lock on syncObject is reentrant, so the nested call that execute makes on the same
        // thread does not block.
        synchronized(FileDownloadManagerExecutor.syncObject) {
            //检查是否有已完成状态的数据，有的话取消，释放空间
            for (mutableEntry in FileManagerHelper.cachedataDownloading) {
                //如果已经下载完成
                if (mutableEntry.key.status == 2) {
                    // An entry with status 2 frees its slot, and its call, if it has one, is
                    // cancelled.
                    val remove = FileManagerHelper.cachedataDownloading.remove(mutableEntry.key)
                    remove?.call?.cancel()
                }
            }
            //判断是否有空闲的通道，有的时候去等待列表拿一条数据下载
            if (FileManagerHelper.cachedataDownloading.size < FileManagerHelper.cachedataDownloadSize) {
                execute()
            }

        }
    }


    /**
     * 延迟添加的数据列表合集，必须是同步数组
     */
    val addDataIng = Collections.synchronizedList(mutableListOf<TransferItemData>())
    var addDataFlag = false
    /**
     * Each public operation from here down only wraps its argument in a command object and hands
     * it to FileManagerHelper.coroutineHandDataIo; no list or status change is made in this object
     * at that point.
     */
    fun addData(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo(AddDataSingle(data))
    }


    fun addData(datas: MutableList<TransferItemData>) {
        FileManagerHelper.coroutineHandDataIo(AddDataList(datas))
    }


    fun delete(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo(DeleteDownload(data))
    }

    fun cancel(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo(CancelDownload(data))
    }

    fun continueDown(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo(ContinueDown(data))
    }

    fun repeatDown(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo(RepeatDownLambda(data))
    }

    fun pause(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo(PauseLambda(data))
    }

    /**
     * 更新状态为完成
     * @param data
     */
    fun updateSuccess(data: TransferItemData, localFilePath: String? = null) {
        // The work runs on the download handler thread and is skipped entirely if that handler is
        // null.
        FileManagerHelper.handlerCachedataDownloadThread?.post {
            data.precent = 100.0
            data.current = data.fileSize
            data.status = TransferType.TRANSFER_TYPE_SUCCESS
            data.createTime = System.currentTimeMillis()
            FileManagerHelper.cachedatasDownload?.apply {
                // The slot is released and the call cancelled before the removal and the check
                // below, so checkDataHasTransfer sees the free slot and can start the next waiting
                // item.
                FileManagerHelper.cachedataDownloading.remove(data)?.call?.cancel()
                notifyItemRemove(this, data) //在添加之前移除
                if (this.size == 0) {
                    // The success flag is posted only when this removal leaves the download list
                    // empty.
                    FileManagerHelper.cachedataDownloadSuccess.postValue(true)
                }
                checkDataHasTransfer() //触发检查，继续下载
            }
            localFilePath?.apply {
                // filePath held the remote address used for the request; from here on the saved
                // record points to the local file instead.
                data.filePath = localFilePath
            }

            TransferItemDataOpe.getInstance().apply {
                this.insertOrReplace(data)
            }
            FileManagerHelper.cachedatasDone?.also { datas ->
                FileDoneManagerExecutor.notifyItemAdd(datas, data)
            }
            // Only media types are handed to the media scanner.
            if (data.fileType == "video" || data.fileType == "picture" || data.fileType == "audio") {
                AlbumNotifyHelper.scanFile(data)
            }
        }
    }

    /**
     * 暂停全部下载任务
     */

    fun pauseAll() {
        FileManagerHelper.coroutineHandDataIo(PauseAllLambda)
    }

    /**
     * 正在下载的全部继续
     */

    fun continueAll() {
        FileManagerHelper.coroutineHandDataIo(ContinueAll)
    }

    /**
     * 正在下载的全部取消
     */

    fun cancelAll() {
        FileManagerHelper.coroutineHandDataIo(CancelAll)
    }

    /**
     * 所有失败的继续
     */
    fun repeatAllFail() {
        FileManagerHelper.coroutineHandDataIo(RepeatAllFailLambda)
    }

    /**
     * 清空所有失败的
     */

    fun clearAllFail() {
        FileManagerHelper.coroutineHandDataIo(ClearAllFail)
    }

    /**
     * 检查数据更新进度
     */
    internal fun updateProgress(data: TransferItemData) {
        FileManagerHelper.handlerCachedataDownloadThread?.post {
            FileManagerHelper.cachedatasDownload?.apply {
                // The item is saved on every progress update before its row is refreshed; nothing
                // happens when the download list is null.
                TransferItemDataOpe.getInstance().insertOrReplace(data)
                notifyItemChanged(this, data)
            }

        }
    }

    /*------------------------------- 文件下载  ------------------------------------------*/
    /**
     * 下载失败
     * @param data
     */
    fun updateFail(data: TransferItemData) {
        FileManagerHelper.handlerCachedataDownloadThread?.post {
            FileManagerHelper.cachedatasDownload?.apply {
                data.status = TransferType.TRANSFER_TYPE_ERROR
                // The slot is freed and its call cancelled before checkDataHasTransfer so the next
                // waiting item can take it; all of this is skipped when the download list is null.
                FileManagerHelper.cachedataDownloading.remove(data)?.call?.cancel()
                TransferItemDataOpe.getInstance().insertOrReplace(data)
                notifyItemChanged(this, data)
                checkDataHasTransfer() //触发检查，继续下载
            }
        }
    }

    private fun getContentLength(data: TransferItemData): Long {
        return kotlin.runCatching {
            val url = URL(data.filePath)
            val conn = url.openConnection() as HttpURLConnection
            // Only the connect timeout is set; the read timeout stays at the connection's default.
            conn.connectTimeout = 3000
            conn.requestMethod = "GET"
            // 不使用压缩编码，以获取文件的真实长度
            conn.setRequestProperty("Accept-Encoding", "identity")
            val contentLength = try {
                // getContentLength returns -1 when the length is unknown or exceeds the Int range,
                // and disconnect runs even if reading it throws.
                conn.contentLength.toLong()
            } finally {
                conn.disconnect()
            }
            // A length of 0 or less, like any exception below, falls back to the size already on
            // the item.
            if (contentLength <= 0L) {
                data.fileSize
            } else {
                contentLength
            }
        }.getOrElse {
            it.let { e ->
                LoggerUtils.d("下载${data.fileName}错误：${e.message}  ${e.stackTrace}")
                data.fileSize
            }
        }
    }


    private fun downFile(data: TransferItemData) {
        if (FileManagerHelper.checkCanOperation()) {
            if (data.status == 1) {
                if (UrlConstant.deviceSpaceNas.value == null) {
                    ToastUtils.showShortToast(TransferError.TRANSFER_EROOR_ERROR_NO_CHOICE_SPACE)
                    data.errorStr = TransferError.TRANSFER_EROOR_ERROR_NO_CHOICE_SPACE
                    updateFail(data)
                } else {
                    UrlConstant.deviceSpaceNas.value?.apply {
                        // Both "cloud" and "nas" spaces take the same path; any other value marks
                        // the item failed with a space error.
                        when (is_cloud_space) {
                            "cloud" -> {
                                downFile2(data)
                            }

                            "nas" -> {
                                downFile2(data)
                            }

                            else -> {
                                ToastUtils.showShortToast(TransferError.TRANSFER_EROOR_ERROR_SPACE)
                                data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                                updateFail(data)
                            }
                        }
                    }
                }

            }
        }

    }

    private fun resolveDownFile(baseDir: String, name: String): File {
        // An empty baseDir is treated as the root separator.
        val base = File(baseDir.ifEmpty { File.separator }).canonicalFile
        val target = File("${baseDir}/${name}")
        val basePath = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        // Canonical paths resolve ".." and links: with baseDir "/sdcard/dl" the name "a.mp4" gives
        // "/sdcard/dl/a.mp4" and passes, while "../a" gives "/sdcard/a" and throws
        // IllegalArgumentException; the added trailing separator keeps "/sdcard/dl2/x" from
        // passing.
        require(target.canonicalFile.path.startsWith(basePath)) { "invalid file name: $name" }
        return target
    }

    // The local file downFile2 writes this item into.
    internal fun localDownFile(data: TransferItemData): File {
        // The directory is picked by fileType, and a default extension is appended when the one
        // from SuffixUtils.ext is not in that type's list, so a video named "clip" with no listed
        // extension becomes "clip.mp4"; other types keep the name unchanged.
        val suffixName = SuffixUtils.ext(data.fileName)
        return when (data.fileType) {
            "video" -> resolveDownFile(AppConstant.FILE_DOWN_PATH_VIDEO, if (AppConstant.SUFFER_VIDEO.contains(suffixName)) data.fileName else "${data.fileName}.mp4")
            "audio" -> resolveDownFile(AppConstant.FILE_DOWN_PATH_AUDIO, if (AppConstant.SUFFER_AUDIO.contains(suffixName)) data.fileName else "${data.fileName}.mp3")
            "picture" -> resolveDownFile(AppConstant.FILE_DOWN_PATH_PIC, if (AppConstant.SUFFER_PICTURE.contains(suffixName)) data.fileName else "${data.fileName}.jpg")
            else -> resolveDownFile(AppConstant.FILE_DOWN_PATH_FILE, data.fileName)
        }
    }

    private fun downFile2(data: TransferItemData) {
        if (!FileManagerHelper.checkCanOperation()) {
            return
        }
        val datas = FileManagerHelper.cachedatasDownload
        if (datas != null) {
            val result = runCatching {
                val file = localDownFile(data)

                //把取得文件加入缓存
                if (!FileManagerHelper.cachedataDownloading.containsKey(data)) {
                    // A CallContain with no call reserves the slot before any network work, so the
                    // slot count already includes this item while the size lookup runs.
                    FileManagerHelper.cachedataDownloading[data] = CallContain()
                }
                //如果没有创建文件
                if (!file.exists()) {
                    if (!file.createNewFile()) {
                        data.errorStr = TransferError.TRANSFER_EROOR_CREATE_FILE
                        updateFail(data)
                        return@runCatching
                    }
                }
                //加载文件大小
                if (!data.isLoadFileSize || data.fileSize <= 0L) {
                    data.isLoadFileSize = true
                    // This lookup is a blocking network request on the current thread;
                    // isLoadFileSize limits it to once per item unless the size is still 0 or
                    // less.
                    data.fileSize = getContentLength(data)
                }
                if (data.fileSize <= 0L) {
                    // Status is set to 3 here, and updateFail later overwrites it with
                    // TRANSFER_TYPE_ERROR on the handler thread.
                    data.status = 3
                    data.errorStr = TransferError.TRANSFER_EROOR_CREATE_FILE_NO_CONENT
                    updateFail(data)
                    return@runCatching
                }
                if (data.current >= data.fileSize) {
                    // A fully counted item only gets a progress refresh here; the code still goes
                    // on to request the range below.
                    updateProgress(data)
                }
                // The status may have been changed by another path since execute set it to 1; in
                // that case the reserved slot is released and no request is made.
                if (data.status != 1) {
                    FileManagerHelper.cachedataDownloading.remove(data)?.call?.cancel()
                    return@runCatching
                }
                // The resume offset is clamped to the bytes actually on disk: current 800 with a
                // 600-byte file resumes from 600.
                data.current = if (data.current > file.length()) file.length() else data.current
                LoggerUtils.d("下载开始file 续传长度 ${data.current}  下载的文件真实长度: ${data.fileSize}")

                // With current 600 and fileSize 2000 the header is "bytes=600-2000".
                val call = RetrofitManager.fileService.downloadFile("bytes=${data.current}-${data.fileSize}", data.filePath)
                // The call replaces the empty CallContain only if the slot still exists, so an
                // entry removed in the meantime, for example by changeSpace, is not brought back.
                if (FileManagerHelper.cachedataDownloading.containsKey(data)) {
                    FileManagerHelper.cachedataDownloading[data] = CallContain(call)
                }
                // DownloadResponseCallback receives the item, the download list and the target
                // file.
                call.enqueue(DownloadResponseCallback(data, this, file))
            }
            // Errors from any step above, including the path check in resolveDownFile, land here;
            // they are passed to FileManagerHelper.delError only while the item's status is still
            // 0 or 1.
            result.getOrElse {
                it.let { e ->
                    LoggerUtils.d("下载${data.fileName}错误：${e.message}  ${e.stackTrace}")
                    if (data.status == 1 || data.status == 0) {
                        data.errorStr = e.parseErrorString()
                        FileManagerHelper.delError(e, data)
                    }
                }
            }
        }
    }


}
