/*
 * Runs a queue of file uploads to the current space, with at most the limit set in
 * FileManagerHelper running at once. User actions (add, pause, cancel, continue, retry, delete)
 * change each TransferItemData's numeric status, move it between the shared waiting list and
 * running map in FileManagerHelper, save it through TransferItemDataOpe and post adapter refreshes
 * to the UI handler. checkDataHasTransfer, under a lock, drops finished entries from the running
 * map and calls execute. execute takes the head of the waiting list, marks it running and sends it
 * either to a chunked HTTP upload with Content-Range headers or to the Qiniu UploadManager,
 * depending on the space's is_cloud_space. Each upload reports back through updateProgress,
 * updateSuccess or updateFail, which run on the upload handler thread and call
 * checkDataHasTransfer again, so every finished task pulls in the next one.
 */
package com.zh.thinnas.file

import android.os.SystemClock
import android.text.TextUtils
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.FileRecorder
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import com.zh.thinnas.mvp.model.bean.CallContain
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.FileBlockUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MediaDatabaseUtil
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.utils.ToastUtils
import com.zh.thinnas.utils.URLUtils
import java.io.File
import java.util.Collections
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * @content: 文件上传管理者
 */
object FileUploadManagerExecutor {
    /**
     * Monitor for checkDataHasTransfer. Callers on different threads cannot both clean the running
     * map and start tasks at the same time, while the nested call made through execute on the same
     * thread still enters because JVM monitors are reentrant.
     */
    private val syncObject: Any = Any()
    /**
     * Holds only the items that were new in the current addData call, so that one batch database
     * write covers them. It is cleared at the start of each call.
     */
    private val addDataIng = Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * 2097152 is 2 * 1024 * 1024 bytes. A 5,000,000-byte file therefore needs 3 chunks: two full
     * ones and one of 805,696 bytes.
     */
    private const val blockLength = 2097152L//文件分片大小固定为2M
    /**
     * Visible range read from each listener's layout manager in notifyItemChanged; it is
     * overwritten for every listener in turn.
     */
    private var firstVisibleItemPosition = 0
    private var lastVisibleItemPosition = 0
    /**
     * Index last found by notifyItemChanged, or -1 when the item is absent. It is copied into a
     * local before posting, so a later call cannot change the index a queued UI task uses.
     */
    private var notifyItemChangedIndexOf = -1
    private var notifyItemChangedAllIndexOf = -1
    private var notifyItemRemoveIndexOf = -1
    /**
     * Set when addData queued at least one new item; it gates the batch save, the toast and the
     * refresh.
     */
    private var addDataFlag = false
    /**
     * Per-thread slot for the last chunk response, so uploads running on different threads never
     * read each other's response.
     */
    private var response: ThreadLocal<Response<ResponseBody>>? = ThreadLocal()

    /**
     * 执行
     */
    private fun execute() {
        // Exceptions are swallowed here, so a failure while starting a task does not escape into
        // checkDataHasTransfer while it holds the lock.
        runCatching {
            // Starts at most one waiting item per call. It runs only while fewer than 3 uploads
            // are registered. The nested checkDataHasTransfer call lets a single trigger keep
            // starting waiting items while fewer than 3 are running.
            if (FileManagerHelper.checkCanOperation() && UrlConstant.deviceSpaceNas.value != null && FileManagerHelper.cachedatasUploadWait.size > 0 && FileManagerHelper.cachedataUploading.size < FileManagerHelper.cachedataUploadSize) {//现在有等待任务且正在执行任务个数小于3
                // The head is removed before its status is checked, so an item is never picked
                // twice; a head whose status is no longer 0 is simply dropped from the queue.
                val item = FileManagerHelper.cachedatasUploadWait.removeAt(0)
                if (item.status == 0) {//只给等待上传的分配任务
                    LoggerUtils.d("当前上传文件：${item}")
                    item.status = 1
                    // The list refresh after this call happens only once uploadFile returns.
                    uploadFile(item)//执行上传
                    FileManagerHelper.cachedatasUpload?.apply {
                        notifyItemChanged(this, item)
                    }
                }
                // Loops back through the lock to fill remaining slots. For example, with 2 waiting
                // items and 0 running, one trigger starts both.
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 刷新列表
     * @param updateDatas
     * @param data
     */
    internal fun notifyItemChanged(updateDatas: MutableList<TransferItemData>, data: TransferItemData) {
        // Finds the position by equality on TransferItemData. Nothing is posted when the item is
        // no longer in the list, for example after notifyItemRemove.
        notifyItemChangedIndexOf = updateDatas.indexOf(data)
        val changedIndex = notifyItemChangedIndexOf
        if (notifyItemChangedIndexOf > -1) {//元素存在，不进行删除等操作
            runCatching {
                FileManagerHelper.cachedatasUploadListener.forEach { entry ->
                    firstVisibleItemPosition = entry.layoutManager.findFirstVisibleItemPosition()
                    lastVisibleItemPosition = entry.layoutManager.findLastVisibleItemPosition()
                    // A layout manager reports -1 before it has laid out rows; such listeners are
                    // skipped.
                    if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition <= lastVisibleItemPosition) {
                        // Refreshes only when the visible window fits inside the data. For
                        // example, with 10 items and rows 3..7 visible, the changed index is
                        // posted, even if it lies outside 3..7.
                        if (lastVisibleItemPosition < updateDatas.size) {
                            FileManagerHelper.handlerCachedataUploadUI.post {
                                // The "refresh" payload lets the adapter rebind just the changed
                                // parts of the row.
                                entry.adapter.notifyItemChanged(changedIndex, "refresh")//局部刷新
                            }
                        }
                    }
                }
            }.onFailure {
                // On any failure reading positions, every listener falls back to refreshing the
                // whole range.
                LoggerUtils.d("上传" + data.fileName + "错误：${it.message}  ${it.stackTrace}")
                FileManagerHelper.cachedatasUploadListener.forEach { entry ->
                    FileManagerHelper.handlerCachedataUploadUI.post {
                        entry.adapter.notifyItemRangeChanged(0, updateDatas.size, "refresh")
                    }
                }
            }
        }
    }

    /**
     * 刷新列表
     * @param updateDatas
     */
    private fun notifyItemChangedAll(updateDatas: MutableList<TransferItemData>, data: TransferItemData? = null) {
        // With no item, or an item not in the list, the refresh starts at position 0; otherwise it
        // starts at the item's index.
        notifyItemChangedAllIndexOf = data?.let {
            updateDatas.indexOf(data)
        } ?: -1
        val changedAllIndex = notifyItemChangedAllIndexOf
        if (notifyItemChangedAllIndexOf > -1) {//元素存在，不进行删除等操作
            FileManagerHelper.cachedatasUploadListener.forEach { entry ->
                FileManagerHelper.handlerCachedataUploadUI.post {
                    entry.adapter.notifyItemRangeChanged(changedAllIndex, updateDatas.size, "refresh")
                }
            }
        } else {
            FileManagerHelper.cachedatasUploadListener.forEach { entry ->
                FileManagerHelper.handlerCachedataUploadUI.post {
                    entry.adapter.notifyItemRangeChanged(0, updateDatas.size, "refresh")
                }
            }
        }
    }

    /**
     * 删除数据
     * @param updateDatas
     * @param data
     */
    internal fun notifyItemRemove(updateDatas: MutableList<TransferItemData>, data: TransferItemData) {
        // The data is removed before the UI task is posted, so the adapter sees the new size when
        // the removal notice runs.
        notifyItemRemoveIndexOf = updateDatas.indexOf(data)
        val removeIndex = notifyItemRemoveIndexOf
        if (notifyItemRemoveIndexOf > -1) {//元素存在，直接删除数据，并更新UI
            updateDatas.removeAt(notifyItemRemoveIndexOf)
            FileManagerHelper.cachedatasUploadListener.forEach { entry ->
                FileManagerHelper.handlerCachedataUploadUI.post {
                    // When the last row goes, a full data-set refresh replaces the removal
                    // animation.
                    if (updateDatas.size == 0) {
                        entry.adapter.notifyDataSetChanged()
                    } else {
                        FileManagerHelper.handlerCachedataUploadUI.post {
                            entry.adapter.notifyItemRemoved(removeIndex)//删除动画
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除所有失败的数据
     * @param updateDatas
     * @param removeDatas
     */
    internal fun notifyItemRemoveAll(updateDatas: MutableList<TransferItemData>, removeDatas: List<TransferItemData>) {
        // removeAll returns true only if at least one item was removed. A full refresh is used
        // because the removed rows may be scattered.
        if (updateDatas.removeAll(removeDatas)) {//元素存在，直接删除数据，并更新UI
            FileManagerHelper.cachedatasUploadListener.forEach { entry ->
                FileManagerHelper.handlerCachedataUploadUI.post {
                    entry.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 登录成功--系统自动执行
     */
    fun loginSpaceSuccess() {
        // Entry point once login succeeds. If operations are not allowed yet, nothing starts and
        // only a log line is written.
        runCatching {
            LoggerUtils.d("启动管理--文件上传")
            if (FileManagerHelper.checkCanOperation()) {
                execute()
            } else {
                LoggerUtils.d("启动管理--文件上传--但是webdav地址为空")
            }
        }
    }

    /**
     * 切换空间或删除当前正在执行的任务
     */
    fun changeSpace() {
        // Empties the shown list and the waiting queue and cancels any stored calls. Running items
        // keep their status, so their chunk loops end only when their call fails.
        runCatching {
            FileManagerHelper.cachedatasUpload?.clear()//清除所有上传列表
            FileManagerHelper.cachedatasUploadWait.clear()
            for (mutableEntry in FileManagerHelper.cachedataUploading) {
                val remove = FileManagerHelper.cachedataUploading.remove(mutableEntry.key)//取消正在进行中的任务
                remove?.call?.run {
                    cancel()
                }
            }
        }
    }

    /**
     * 移除已完成的任务，并在执行数量不足时分配新任务
     */
    internal fun checkDataHasTransfer() {
        synchronized(syncObject) {//给上传数据加同步锁
            // Entries whose status is 2 are dropped from the running map and any stored call is
            // cancelled, which frees their slots.
            for (mutableEntry in FileManagerHelper.cachedataUploading) {
                if (mutableEntry.key.status == 2) {
                    val remove = FileManagerHelper.cachedataUploading.remove(mutableEntry.key)
                    remove?.call?.run {
                        cancel()
                    }
                }
            }
            // A new task starts only when a slot is free.
            if (FileManagerHelper.cachedataUploading.size < FileManagerHelper.cachedataUploadSize) {//现在正在执行数量不足3
                execute()
            }
        }
    }

    /**
     * 增加到列表
     * @param datas
     */
    fun addData(datas: List<TransferItemData>, uploadDir: String, uploadSucDelLocal: Boolean = false, uploadDirFileId: String) {
        // Runs through FileManagerHelper.coroutineHandDataIo. Nothing happens when no space is
        // selected or the shown list is null.
        FileManagerHelper.coroutineHandDataIo {
            val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
            if (deviceSpaceNas != null) {
                FileManagerHelper.cachedatasUpload?.let {
                    addDataFlag = false
                    addDataIng.clear()
                    // Every item is stamped with the target directory, parent id, space, device
                    // and user before the duplicate check, so duplicates are stamped too but are
                    // not queued.
                    datas.forEach { data ->
                        data.uploadDir = uploadDir
                        data.parentId = uploadDirFileId
                        data.spaceId = deviceSpaceNas.space_id
                        data.deviceId = deviceSpaceNas.device_id
                        data.is_cloud_space = deviceSpaceNas.is_cloud_space
                        data.uploadSucDelLocal = uploadSucDelLocal
                        data.uid = UrlConstant.user.value?.uid ?: ""
                        // Duplicates are detected by equality against the shown list; each
                        // duplicate gets a toast instead.
                        if (!it.contains(data)) {
                            addDataFlag = true
                            // Clears the "all uploads done" flag, because new work now exists.
                            FileManagerHelper.cachedataUploadSuccess.postValue(false)
                            FileManagerHelper.cachedatasUploadWait.add(data)
                            addDataIng.add(data)
                            it.add(data)
                        } else {
                            ToastUtils.showShortToast("${data.fileName}已在列表中")
                        }
                    }
                    // Save, refresh and scheduling happen once per batch, not once per item.
                    if (addDataFlag) {
                        TransferItemDataOpe.instance.insertOrReplace(addDataIng)
                        ToastUtils.showShortToast("添加到列表成功")
                        notifyItemChangedAll(it)
                        checkDataHasTransfer()
                    }
                }
            }
        }
    }

    /**
     * 删除
     * @param data
     */
    fun delete(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.apply {
                // Status 6 is set first, so a running chunk loop exits at its next check and the
                // Qiniu cancel check returns true.
                data.status = 6
                FileManagerHelper.cachedatasUploadWait.remove(data)//取消等待任务
                val remove = FileManagerHelper.cachedataUploading.remove(data)//取消正在进行中的任务
                remove?.call?.run {
                    cancel()
                }
                TransferItemDataOpe.instance.deleteData(data)//从数据库删除
                notifyItemRemove(this, data)
            }
            // Placed outside the list block, so scheduling runs even when the shown list is null.
            checkDataHasTransfer()
        }
    }

    /**
     * 取消
     * @param data
     */
    fun cancel(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.apply {
                // The item stays in the list with status 5 and can be resumed later by
                // continueAll.
                data.status = 5
                data.errorStr = TransferError.TRANSFER_EROOR_CANCLE
                FileManagerHelper.cachedatasUploadWait.remove(data)//取消等待任务
                val remove = FileManagerHelper.cachedataUploading.remove(data)//取消正在进行中的任务
                remove?.call?.run {
                    cancel()
                }
                notifyItemChanged(this, data)//刷新列表,只要状态不是执行中，就不会请求网络
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 继续上传
     * @param data
     */
    fun continueUpload(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.apply {
                // A task whose byte count already reaches the file size is marked successful
                // directly. For example, current 10 and fileSize 10 goes straight to
                // updateSuccess.
                if (data.current >= data.fileSize) {//跟失败的一样，已经完成的让他直接成功
                    updateSuccess(data)
                } else {//否则就是文件差一点，或者err错误导致的，放置到等待上传集合
                    // chunk and current are kept, so the chunked upload resumes from data.chunk
                    // instead of starting again.
                    data.status = 0
                    FileManagerHelper.cachedatasUploadWait.add(data)
                    TransferItemDataOpe.instance.insertOrReplace(data)
                    notifyItemChanged(this, data)//刷新列表,只要状态不是执行中，就不会请求网络
                    checkDataHasTransfer()
                }
            }
        }
    }

    /**
     * 暂停
     * @param data
     */
    fun pause(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.apply {
                // A running chunk loop sees status 4 on its next check and stops; cancelling the
                // stored call ends the request in flight.
                data.status = 4
                data.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                FileManagerHelper.cachedatasUploadWait.remove(data)//取消等待任务
                val remove = FileManagerHelper.cachedataUploading.remove(data)//取消正在进行中的任务
                remove?.call?.run {
                    cancel()
                }
                // Saving keeps the chunk position, so continueUpload can resume from it later.
                TransferItemDataOpe.instance.insertOrReplace(data)
                notifyItemChanged(this, data)
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 重新上传
     * @param data
     */
    fun repeatUpload(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.apply {
                // Clears the error and the byte progress and queues the item again as waiting.
                data.status = 0
                data.errorStr = ""
                data.current = 0
                FileManagerHelper.cachedatasUploadWait.add(data)
                TransferItemDataOpe.instance.insertOrReplace(data)
                notifyItemChanged(this, data)
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 上传成功
     * @param data
     */
    fun updateSuccess(data: TransferItemData) {
        // Everything runs on the upload handler thread; if that handler is null, the success is
        // not recorded.
        FileManagerHelper.handlerCachedataUploadThread?.post {
            data.apply {
                precent = 100.0
                current = fileSize
                status = 2
                createTime = System.currentTimeMillis()
            }
            // Saved with status 2 before the item leaves the running map, so the stored record
            // already shows completion.
            TransferItemDataOpe.instance.insertOrReplace(data)
            FileManagerHelper.cachedatasUpload?.let {
                val remove = FileManagerHelper.cachedataUploading.remove(data)//取消正在进行中的任务
                remove?.call?.run {
                    cancel()
                }
                // The local file is deleted only when the item asked for it and the file still
                // exists.
                if (data.uploadSucDelLocal) {//需要上传成功删除文件
                    val file = File(data.filePath)
                    if (file.exists()) {
                        file.delete()
                        // For picture, video and audio files the media database entry is removed
                        // too; other types only lose the file.
                        when (data.fileType) {
                            "picture" -> {
                                MediaDatabaseUtil.deletePicFromDatabase(data)
                            }
                            "video" -> {
                                MediaDatabaseUtil.deleteVideoFromDatabase(data)
                            }
                            "audio" -> {
                                MediaDatabaseUtil.deleteAudioFromDatabase(data)
                            }
                        }
                    }
                }
                // Removed from the upload list before scheduling, so the size check below sees the
                // list without this item.
                notifyItemRemove(it, data)//从上传列表移除
                checkDataHasTransfer()//查看下一个
                // An empty list means the whole batch is done: the space listing is asked to
                // reload and the "all done" flag is set.
                if (it.size == 0) {//列表完全执行完成后，刷新列表
                    UrlConstant.refreshUpload.postValue(true)//更新网盘列表
                    FileManagerHelper.cachedataUploadSuccess.postValue(true)//通知上传全部完成
                }
            }
            // The finished item is added to the done list.
            FileManagerHelper.cachedatasDone?.let {
                FileDoneManagerExecutor.notifyItemAdd(it, data)
            }
        }
    }

    /**
     * 进度更新
     * @param data
     */
    internal fun updateProgress(data: TransferItemData) {
        // Posted to the upload handler thread, so saving and refreshing do not block the thread
        // doing the upload.
        FileManagerHelper.handlerCachedataUploadThread?.post {
            FileManagerHelper.cachedatasUpload?.apply {
                TransferItemDataOpe.instance.insertOrReplace(data)
                notifyItemChanged(this, data)//刷新列表,只要状态不是执行中，就不会请求网络
            }
        }
    }

    /**
     * 上传失败
     * @param data
     */
    fun updateFail(data: TransferItemData) {
        FileManagerHelper.handlerCachedataUploadThread?.post {
            FileManagerHelper.cachedatasUpload?.let {
                // Status 3 marks failure. Because it is no longer 1, a chunk loop still reading
                // this item stops.
                data.status = 3
                val remove = FileManagerHelper.cachedataUploading.remove(data)//取消正在进行中的任务
                remove?.call?.run {
                    cancel()
                }
                TransferItemDataOpe.instance.insertOrReplace(data)
                notifyItemChanged(it, data)//刷新列表,只要状态不是执行中，就不会请求网络
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 全部暂停
     */
    fun pauseAll() {
        // Waiting (0) and running (1) items become paused (4), and the whole list is saved in one
        // call.
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.let {
                it.forEach {
                    // Items that failed, were cancelled or succeeded keep their state.
                    if (it.status == 0 || it.status == 1) {//等待和正在上传的任务
                        it.status = 4//设置为暂停
                        it.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                    }
                }
                notifyItemChangedAll(it)
                TransferItemDataOpe.instance.insertOrReplace(it)
                // Clearing the queue before cancelling calls stops execute from picking up items
                // that were just paused.
                FileManagerHelper.cachedatasUploadWait.clear()
                for (mutableEntry in FileManagerHelper.cachedataUploading) {
                    val remove = FileManagerHelper.cachedataUploading.remove(mutableEntry.key)
                    remove?.call?.run {
                        cancel()
                    }
                }
            }
        }
    }

    /**
     * 全部继续
     */
    fun continueAll() {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.let {
                it.forEach {
                    // Only paused (4) and cancelled (5) items are queued again; failed items (3)
                    // need repeatAllFail.
                    if (it.status == 4 || it.status == 5) {//设置所有暂停和已取消的为等待状态
                        it.status = 0
                        it.errorStr = ""
                        FileManagerHelper.cachedatasUploadWait.add(it)
                    }
                }
                notifyItemChangedAll(it)
                // Only the waiting queue is saved, which covers every item just re-queued.
                TransferItemDataOpe.instance.insertOrReplace(FileManagerHelper.cachedatasUploadWait)
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 取消全部任务
     */
    fun cancelAll() {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.let {
                it.forEach {
                    // Waiting, running and paused items become cancelled and lose their byte
                    // progress; failed and finished items are left as they are.
                    if (it.status == 0 || it.status == 1 || it.status == 4) {//取消状态为：等待 ，上传中，暂停的任务
                        it.status = 5
                        it.errorStr = TransferError.TRANSFER_EROOR_CANCLE
                        // Each item is saved one at a time inside the loop, unlike pauseAll, which
                        // saves the whole list at once.
                        it.current = 0
                        TransferItemDataOpe.instance.insertOrReplace(it)
                    }
                }
                notifyItemChangedAll(it)
                FileManagerHelper.cachedatasUploadWait.clear()
                for (mutableEntry in FileManagerHelper.cachedataUploading) {
                    val remove = FileManagerHelper.cachedataUploading.remove(mutableEntry.key)
                    remove?.call?.run {
                        cancel()
                    }
                }
            }
        }
    }

    /**
     * 重试全部失败
     */
    fun repeatAllFail() {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.let {
                it.forEach {
                    // Only failed items are retried, with status, error, bytes and chunk index all
                    // reset.
                    if (it.status == 3) {
                        it.status = 0
                        it.errorStr = ""
                        it.current = 0
                        // Resetting chunk makes the chunked upload start again from offset 0.
                        it.chunk = 0
                        FileManagerHelper.cachedatasUploadWait.add(it)
                    }
                }
                notifyItemChangedAll(it)
                TransferItemDataOpe.instance.insertOrReplace(FileManagerHelper.cachedatasUploadWait)
                checkDataHasTransfer()
            }
        }
    }

    /**
     * 清空失败的数据
     */
    fun clearAllFail() {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasUpload?.let {
                // Both failed (3) and cancelled (5) items count as removable here.
                val removeDatas = it.filter { data ->
                    data.status == 3 || data.status == 5
                }
                if (removeDatas.isNotEmpty()) {
                    notifyItemRemoveAll(it, removeDatas)
                    // Database rows are deleted through deleteAllFailExecuteData only when at
                    // least one item was removed from the list.
                    TransferItemDataOpe.instance.deleteAllFailExecuteData(true)
                }
            }
        }
    }

    /**
     * 执行上传
     * @param data
     */
    private fun uploadFile(data: TransferItemData) {
        // The status check skips an item that was paused or cancelled between being dequeued and
        // being started.
        if (FileManagerHelper.checkCanOperation() && data.status == 1) {
            UrlConstant.deviceSpaceNas.value?.run {
                // The space type picks the path: "cloud" uses the Qiniu SDK and "nas" uses chunked
                // HTTP requests; any other value fails the task.
                when (this.is_cloud_space) {
                    "cloud" -> {//七牛云上传
                        uploadFile2QiNiu(data)
                    }
                    "nas" -> {
                        uploadFile2(data)
                    }
                    else -> {
                        data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                        updateFail(data)
                    }
                }
            }
        }
    }

    /**
     * 分片上传
     */
    private fun uploadFile2(data: TransferItemData) {
        // Uploads one chunk per request in sequence on the calling thread, blocking on each
        // response.
        runCatching {
            //清除当前线程上次的响应
            response?.remove()
            val file = File(data.filePath)
            if (file.exists() && !file.isDirectory) {
                data.fileName = file.name
                // Registers an empty CallContain so the task takes a running slot before its first
                // request.
                if (!FileManagerHelper.cachedataUploading.contains(data)) {//证明是新数据信息，需要putCall
                    FileManagerHelper.cachedataUploading[data] = CallContain()
                }
                val length = file.length()//获取文件大小
                // The upload proceeds only when checkFile's callback reports hasFile as true.
                FileManagerHelper.checkFile(data, file) { _, hasFile ->
                    if (hasFile) {
                        // A zero-length file is still sent once, as a single chunk with an empty
                        // body.
                        if (length == 0L) {//空文件也上传一次
                            data.chunks = 1//请求中chunk以0开始，完成上传后+1
                        }
                        // The chunk count is computed only when it is 0, so a resumed task keeps
                        // its saved count and its position.
                        if (data.chunks == 0) {
                            if (length % blockLength == 0L) {//判断是否在分片传输之外还有不足一片的内容
                                data.chunks = (length / blockLength).toInt()//分片上传次数
                            } else {
                                data.chunks = (length / blockLength + 1).toInt()
                            }
                        }
                        // The buffer is replaced by getBlock on every non-empty chunk.
                        var bytes: ByteArray? = if (length == 0L) ByteArray(0) else ByteArray(blockLength.toInt())//分片数据字节数组
                        var time = 0L
                        // The loop ends once all chunks are sent or the status leaves 1, which
                        // pause, cancel, delete and failure all cause.
                        while (data.chunk < data.chunks && data.status == 1) {
                            if (data.status == 1) {
                                // For example, chunk 2 starts at 2 * 2097152 = 4,194,304.
                                val offset = if (data.chunk == 0) 0L else data.chunk * blockLength//读取起点,一个分片一个分片读
                                // end is inclusive. For a 5,000,000-byte file, chunk 2 gives
                                // offset 4,194,304 and end 4,999,999, so Content-Length is
                                // 805,696.
                                val end = if (offset + blockLength >= length) length - 1 else offset + blockLength - 1//范围是从0开始,从0到end
                                if (length > 0) {//文件有内容时才读取分片
                                    bytes = FileBlockUtils.getBlock(offset, file, blockLength.toInt())
                                }
                                if (bytes != null) {
                                    val body = bytes.toRequestBody()
                                    LoggerUtils.d("上传文件地址：${URLUtils.getNasWebdavUrl(data.uploadDir) + data.fileName}  md5:${data.md5}上传进度 chunk =${data.chunk} chunks =${data.chunks} 文件大小 = ${length} offset =${offset} end =${end}")
                                    // Content-Range tells the server where this chunk belongs, and
                                    // the md5 is sent as ETAG with each request.
                                    val map = mutableMapOf(
                                        "Content-Range" to "bytes $offset-$end/${length}",
                                        "Content-Length" to (end - offset + 1).toString(),
                                        "Authorization" to Base64Utils.transferBase64(),
                                        "ETAG" to data.md5,
                                        "File-Type" to data.fileType
                                    )
                                    // Parent-ID is sent only when a parent directory id is set.
                                    if (!TextUtils.isEmpty(data.parentId)) {
                                        map["Parent-ID"] = data.parentId
                                    }
                                    UrlConstant.deviceSpaceNas.value?.run {
                                        if (this.is_cloud_space == "nas") {//nas空间需带上空间id
                                            map["Space-ID"] = this.space_id
                                        }
                                    }
                                    val call = RetrofitManager.getFileService().uploadFile(
                                        map,
                                        URLUtils.getNasWebdavUrl(data.uploadDir) + data.fileName,
                                        body
                                    )
                                    // The call is stored only if the task is still in the running
                                    // map, so a task already cancelled or paused is not added
                                    // back. The stored call lets pause and cancel stop the
                                    // request.
                                    if (FileManagerHelper.cachedataUploading.contains(data)) {//任务仍在执行列表中，保存call
                                        FileManagerHelper.cachedataUploading[data] = CallContain(call)//执行中的任务也可以单独暂停
                                    }
                                    if (!call.isCanceled) {
                                        try {
                                            // The request is made synchronously on this thread and
                                            // its response is kept in this thread's slot.
                                            response?.set(call.execute())
                                            if (response == null) {
                                                data.errorStr = TransferError.TRANSFER_EROOR_ERROR
                                                updateFail(data)
                                                return@checkFile
                                            } else {
                                                response?.get()?.apply {
                                                    if (isSuccessful) {
                                                        // The chunk index advances only after a successful
                                                        // response, so a failed chunk is sent again on
                                                        // resume.
                                                        data.chunk += 1
                                                        // The task completes when all chunks are sent, or
                                                        // when the recorded bytes reach the file size.
                                                        if (data.chunk >= data.chunks || data.current >= data.fileSize) {//上传完成,更新状态
                                                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                                                            updateSuccess(data)
                                                        }
                                                    } else {
                                                        // A non-2xx response fails the task with the HTTP
                                                        // status message as its error.
                                                        data.errorStr = message()
                                                        updateFail(data)
                                                        return@checkFile
                                                    }
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            LoggerUtils.d("上传" + data.fileName + "错误：${e.message}  ${e.stackTrace}")
                                            // Exceptions are ignored when the status shows a user
                                            // pause, cancel or delete, since cancelling the call
                                            // makes execute throw.
                                            if (data.status == 1 || data.status == 0) {//非手动暂停或取消时才处理错误
                                                FileManagerHelper.delError(e, data, call)
                                            }
                                            return@checkFile//出错直接跳出
                                        }
                                        // Progress is reported at most once per second. time
                                        // starts at 0, so the first chunk always reports.
                                        val curTime = SystemClock.elapsedRealtime()
                                        val tran = curTime - time
                                        if (tran >= 1000) {
                                            // Records the chunk size and the time since the last
                                            // report, for the progress shown in the list.
                                            data.eachBytes = bytes.size.toLong()
                                            data.intervalTime = tran
                                            data.current = end
                                            updateProgress(data)//更新进度和数据库
                                            time = curTime
                                        }
                                    } else {
                                        data.errorStr = TransferError.TRANSFER_EROOR_CANCEL_REQUEST
                                        updateFail(data)
                                        return@checkFile
                                    }
                                } else {//文件无内容
                                    data.errorStr = TransferError.TRANSFER_EROOR_CREATE_FILE_NO_CONENT
                                    updateFail(data)
                                    LoggerUtils.d("上传" + data.fileName + "错误：文件大小为0")
                                    return@checkFile
                                }
                            }
                        }
                    }
                }
            } else {
                data.errorStr = TransferError.TRANSFER_EROOR_NO_FILE
                updateFail(data)
            }
        }.onFailure {
            LoggerUtils.d("上传" + data.fileName + "错误：${it.message}  ${it.stackTrace}")
            if (data.status == 1 || data.status == 0) {//非手动暂停或取消时才处理错误
                data.errorStr = it.parseErrorString()
                FileManagerHelper.delError(it, data)
            }
        }
    }

    /**
     * 七牛云上传
     */
    private fun uploadFile2QiNiu(data: TransferItemData) {
        runCatching {
            val file = File(data.filePath)
            if (file.exists() && !file.isDirectory) {
                data.fileName = file.name
                if (!FileManagerHelper.cachedataUploading.contains(data)) {//证明是新数据信息，需要putCall
                    FileManagerHelper.cachedataUploading[data] = CallContain()
                }
                val fileSize = file.length()//获取文件大小
                FileManagerHelper.checkFile(data, file) { _, hasFile ->
                    if (hasFile) {
                        try {
                            // The temporary file is created only to find the system temp directory
                            // for the resume recorder, and is then deleted.
                            val tmpDir = File.createTempFile("qiniu${SuffixUtils.suffix(data.fileName)}", ".tmp")
                            LoggerUtils.d("临时文件路径 " + tmpDir.getAbsolutePath())
                            // Resume records are kept in the temp directory.
                            val fileRecorder = FileRecorder(tmpDir.parent)
                            tmpDir.delete()
                            var time = 0L
                            //断点记录器，按文件路径生成记录标识
                            val configuration = Configuration.Builder()
                                .useConcurrentResumeUpload(false)
                                .recorder(fileRecorder) { key, file -> key + "_._" + StringBuffer(file.absolutePath).reverse() }
                                .build()
                            // Concurrent resume upload is turned off, so the SDK sends blocks one
                            // after another.
                            val uploadManager = UploadManager(configuration)
                            // The completion callback acts only on a non-OK result; success is
                            // detected in the progress callback when percent reaches 1.0.
                            uploadManager.put(
                                file, null, data.qiNiuToken,
                                { key, info, response ->
                                    if (info != null && !info.isOK) {//当前状态错误
                                        FileManagerHelper.handlerCachedataUploadThread?.post {
                                            checkUploadStatus(data, info.error)
                                        }
                                    }
                                }, UploadOptions(null, null, false, { key, percent ->
                                    // progress percent
                                    FileManagerHelper.handlerCachedataUploadThread?.post {
                                        val curTime = SystemClock.elapsedRealtime()
                                        val tran = curTime - time
                                        if (tran >= 1000) {
                                            data.intervalTime = tran
                                            data.precent = percent
                                            // Bytes are derived from the fraction: a
                                            // 10,000,000-byte file at 0.45 gives 4,500,000.
                                            data.current = (data.fileSize * percent).toLong()
                                            updateProgress(data)
                                            time = curTime
                                        }
                                        // At 1.0 the task is completed here, even if the
                                        // once-per-second report was skipped.
                                        if (percent == 1.0) {
                                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                                            data.current = fileSize
                                            updateSuccess(data)
                                        }
                                    }
                                }, {
                                    //检测当前状态是否要停止上传
                                    data.status != 1 || !FileManagerHelper.loginSuccess
                                })
                            )
                        } catch (e: Throwable) {
                            LoggerUtils.d("上传" + data.fileName + "错误：${e.message}  ${e.stackTrace}")
                            e.printStackTrace()
                            data.errorStr = TransferError.TRANSFER_EROOR_CREATE_FILE_QINIU_TEMP
                            updateFail(data)
                        }
                    }
                }
            } else {
                data.errorStr = TransferError.TRANSFER_EROOR_NO_FILE
                updateFail(data)
            }
        }.onFailure {
            LoggerUtils.d("上传" + data.fileName + "错误：${it.message}  ${it.stackTrace}")
            if (data.status == 1 || data.status == 0) {//非手动暂停或取消时才处理错误
                data.errorStr = it.parseErrorString()
                FileManagerHelper.delError(it, data)
            }
        }
    }

    /**
     * 七牛上传检测文件状态
     */
    private fun checkUploadStatus(data: TransferItemData, error: String?) {
        // Turns an SDK stop into the action the current status implies. For example, a pause sets
        // status 4, the SDK then reports an error, and the task goes through pause again, which
        // saves it and frees its slot.
        when (data.status) {
            2 -> {//已成功
                data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                updateSuccess(data)
            }
            4 -> {//暂停
                data.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                pause(data)
            }
            5 -> {//取消
                data.errorStr = TransferError.TRANSFER_EROOR_CANCLE
                cancel(data)
            }
            6 -> {//删除
                data.errorStr = TransferError.TRANSFER_EROOR_DELETE
                delete(data)
            }
            else -> {//其他错误
                // Status 1, 3 or 0 means the stop was not user-driven, so the SDK error message,
                // or a generic error, is stored and the task fails.
                data.errorStr = error ?: TransferError.TRANSFER_EROOR_ERROR
                updateFail(data)
            }
        }
    }
}
