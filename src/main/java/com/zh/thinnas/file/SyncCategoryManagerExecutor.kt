/*
 * Runs the phone's folder backup as a two-level queue kept in FileManagerHelper. Folders wait in
 * cachedatasSyncCategoryWait and move to cachedataSyncCategorying while active. Each active
 * folder's walked entries wait in a map keyed by folder path plus folder type. execute starts a
 * folder and backupCategory fills its file list. executeFile turns the next entry into a database
 * record through saveFile and hands it to syncFile, which picks the cloud or NAS upload. Result
 * callbacks reach updateCommon, which starts the next file or closes the folder and pulls the next
 * one. Bookkeeping is posted to handlerCachedataCategoryThread, adapter refreshes to
 * handlerCachedataCategoryUI, and user actions go to coroutineHandDataIo.
 */
package com.zh.thinnas.file

import android.text.TextUtils
import com.qiniu.android.storage.FileRecorder
import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.CategoryFileSyncBean
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.bean.SyncCategoryFileContainBean
import com.zh.thinnas.db.operation.CategoryFileSyncDaoOpe
import com.zh.thinnas.db.operation.CategorySyncDaoOpe
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.utils.EtagUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MediaFile
import com.zh.thinnas.utils.NetworkUtil
import com.zh.thinnas.utils.NetworkUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.utils.ToastUtils
import java.io.File
import java.util.Collections
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * description 手机备份
 */
object SyncCategoryManagerExecutor {

    /**
     * Index that the last notifyItemChanged call found for its item in the list it was given; -1
     * when the item was not present.
     */
    private var notifyItemChangedIndexOf = -1
    /**
     * Index that the last notifyItemChangedAll call started its refresh from, or -1 when it
     * refreshed the whole list.
     */
    private var notifyItemChangedAllIndexOf = -1
    /**
     * Index that the last notifyItemRemove call removed, or -1 when the item was not in the list.
     */
    private var notifyItemRemoveIndexOf = -1

    /**
     * 1024 * 1024 = 1,048,576 bytes, held as a Long.
     */
    private const val blockLength = 1024 * 1024L

    /**
     * Lock for checkDataHasTransfer, so the in-progress size check and the execute call it guards
     * run as one step when several threads finish folders at once.
     */
    private val syncObject = Any()

    /**
     * Lock for checkDataHasTransferFile; it is a separate object from syncObject, so holding one
     * does not hold the other.
     */
    private val syncFileObject = Any()

    /**
     * Synchronized wrapper: each single call such as add or remove is serialized on the list, but
     * iterating it still needs a synchronized block on the list itself.
     */
    internal val addDataIng = Collections.synchronizedList(mutableListOf<CategorySyncBean>())

    /**
     * Written by notifyItemChanged for each registered listener in turn, so after the loop it
     * holds the last listener's first visible row.
     */
    private var firstVisibleItemPosition = 0

    /**
     * Same as above for the last visible row; both values are overwritten on every
     * notifyItemChanged call.
     */
    private var lastVisibleItemPosition = 0

    /**
     * Starts at most one folder per call. It returns early while any folder is in
     * cachedataSyncCategorying, so only one folder is active at a time. An already backed-up
     * folder is closed without entering that list, and the closing checkDataHasTransfer call
     * re-enters execute (when cachedataSyncCategorySize is above zero), so a run of finished
     * folders is skipped in one chain of calls.
     */
    private fun execute() {
        // runCatching discards any exception, so a failure here leaves the queues as they were
        // without a log entry.
        runCatching {
            if (FileManagerHelper.cachedatasSyncCategoryWait.size == 0) {
                return
            }
            //如果有正在等待中的继续
            if (FileManagerHelper.cachedataSyncCategorying.size > 0) {
                // An active folder blocks every new start; the next folder is pulled when that
                // folder closes or fails and checkDataHasTransfer frees its slot.
                return
            }
            // Taking index 0 makes the wait list first in, first out; the folder leaves the wait
            // list whatever happens next.
            val category = FileManagerHelper.cachedatasSyncCategoryWait.removeAt(0)
            // The check reads the folder on disk and the file-record count in the database; see
            // checkCategoryBackupIsSuccess for its four conditions.
            if (checkCategoryBackupIsSuccess(category)) {
                updateSuccessSyncCategory(category)
            } else if (category.status == 0) {
                LoggerUtils.d("当前备份文件夹：$category")
                // saveFile, syncFile and both upload paths test status == 1 and isContinue before
                // each file, so both must be set before the first file is scheduled.
                category.status = 1
                category.isContinue = true
                // Added to the in-progress list before backupCategory posts its work, so a
                // concurrent execute call returns at the size check above instead of starting a
                // second folder.
                FileManagerHelper.cachedataSyncCategorying.add(category)
                backupCategory(category)
                // Refreshes the folder's row at once so the list shows the new status; the row is
                // refreshed again as files complete.
                FileManagerHelper.cachedatasSyncCategory?.let {
                    notifyItemChanged(it, category)
                }
            }
            //确保当弹框不显示的时候，有wait的数据就继续
            checkDataHasTransfer()
        }
    }

    /**
     *上传文件
     */
    private fun executeFile(category: CategorySyncBean) {

        // Handles one entry of an active folder: it pops the head of the folder's wait list,
        // counts it as handled, and either records and uploads it or, when saveFile returns null,
        // moves on through updateCommon. The next call comes from the success or failure
        // callbacks, so the entries of one folder are processed one after another.
        runCatching {
            // Without the shown folder list nothing is done and no callback follows.
            val categorys = FileManagerHelper.cachedatasSyncCategory ?: return
            val files =
                FileManagerHelper.cachedatasSyncCategoryFileWait[category.filePath + category.fileType]
                    ?: run {
                        // No wait list under the folder's key means nothing is left to send, so
                        // the folder is closed as finished.
                        updateSuccessSyncCategory(category)
                        return
                    }
            // An empty list returns without closing the folder; closing is done by updateCommon,
            // which sees the same empty list after the last file.
            if (files.size == 0) {
                return
            }

            //正在上传中 不操作
            if (FileManagerHelper.cachedataSyncCategoryFileing.size > 1) {
                // The check above counts keys of cachedataSyncCategoryFileing, one per folder with
                // tracked uploads, not files; two or more keys stop this call.
                return
            }

            // The entry is removed from the queue before saveFile runs, so a skipped or failed
            // entry is not tried again in this pass.
            val categoryFile = saveFile(files.removeAt(0), category)
            // backupCount is capped at count: with count 10, backupCount 9 becomes 10, and a
            // further entry leaves it at 10.
            category.backupCount =
                if (category.backupCount + 1L > category.count) category.count else category.backupCount + 1L

            if (categoryFile != null) {
                // The record is written before the upload starts, with status 0 from saveFile, so
                // an interrupted upload leaves a record that saveFile reuses on the next pass.
                CategoryFileSyncDaoOpe.getInstance().insertOrReplace(categoryFile)
                syncFile(category, categoryFile)
            } else {
                // A null record means the entry is skipped; updateCommon then starts the next file
                // or closes the folder.
                updateCommon(categorys, category)
            }
        }.onFailure {
            val fileName = category.fileName.toString()
            it.printStackTrace()
            LoggerUtils.d("文件夹${fileName}备份错误：${Unit}  ${it.stackTrace}")
            // Any exception marks the whole folder as failed with the generic error text and hands
            // it to updateFailSyncCategory.
            category.errorStr = TransferError.TRANSFER_EROOR_ERROR
            updateFailSyncCategory(category)
        }
    }

    /**
     * Refreshes one folder row in every registered list. The lookup uses CategorySyncBean
     * equality, and when the item is absent nothing is posted. The refresh is posted to
     * handlerCachedataCategoryUI because adapter calls belong on the main thread, and the
     * "refresh" payload reaches the adapter's payload bind.
     */
    internal fun notifyItemChanged(datas: List<CategorySyncBean>, data: CategorySyncBean) {
        val changedIndexOf = datas.indexOf(data)
        notifyItemChangedIndexOf = changedIndexOf
        if (changedIndexOf <= -1) {
            return
        }

        runCatching {
            FileManagerHelper.cachedatasSyncCategoryListener.forEach { info ->
                firstVisibleItemPosition = info.layoutManager.findFirstVisibleItemPosition()
                lastVisibleItemPosition = info.layoutManager.findLastVisibleItemPosition()
                // A listener is refreshed only when its layout reports a visible range that fits
                // the list. First 2 and last 8 with 10 items passes; first -1 (nothing laid out),
                // or last 12 with 10 items, is skipped. The changed index itself is not compared
                // with this range.
                if (firstVisibleItemPosition in 0..lastVisibleItemPosition && lastVisibleItemPosition < datas.size) {
                    FileManagerHelper.handlerCachedataCategoryUI.post {
                        // Uses the local changedIndexOf, so a later call that overwrites
                        // notifyItemChangedIndexOf does not change which row this posted task
                        // refreshes.
                        info.adapter.notifyItemChanged(changedIndexOf, "refresh")
                    }
                }
            }
        }.onFailure {
            val fileName = data.fileName.toString()
            it.printStackTrace()
            LoggerUtils.d("文件夹${fileName}备份错误：${Unit}  ${it.stackTrace}")
            // If reading a layout manager throws, every listener falls back to refreshing all
            // rows.
            FileManagerHelper.cachedatasSyncCategoryListener.forEach { info ->
                FileManagerHelper.handlerCachedataCategoryUI.post {
                    info.adapter.notifyItemRangeChanged(0, datas.size, "refresh")
                }
            }
        }
    }

    /**
     * Refreshes from the given item's row to the end of the list, or every row when data is null
     * or absent. With 10 rows and data at index 3, the range starts at 3 and covers 10 - 3 = 7
     * rows.
     */
    internal fun notifyItemChangedAll(datas: List<CategorySyncBean>, data: CategorySyncBean? = null) {
        notifyItemChangedAllIndexOf = if (data != null) datas.indexOf(data) else -1
        // Copied into a local so the posted tasks keep this call's index even if the field changes
        // before they run.
        val changedAllIndexOf = notifyItemChangedAllIndexOf
        if (notifyItemChangedAllIndexOf > -1) {
            FileManagerHelper.cachedatasSyncCategoryListener.forEach{ info ->
                FileManagerHelper.handlerCachedataCategoryUI.post {
                    info.adapter.notifyItemRangeChanged(
                        changedAllIndexOf,
                        datas.size - changedAllIndexOf,
                        "refresh"
                    )
                }
            }
        } else {
            FileManagerHelper.cachedatasSyncCategoryListener.forEach{ info ->
                FileManagerHelper.handlerCachedataCategoryUI.post {
                    info.adapter.notifyItemRangeChanged(0, datas.size, "refresh")
                }
            }
        }
    }

    private fun notifyItemRemove(
        datas: MutableList<CategorySyncBean>,
        data: CategorySyncBean
    ) {
        // The item is removed from the backing list at once on the caller's thread, and only the
        // adapter notification is posted; nothing happens when the item is absent.
        val removeIndexOf = datas.indexOf(data)
        notifyItemRemoveIndexOf = removeIndexOf
        if (removeIndexOf > -1) {
            datas.removeAt(removeIndexOf)

            FileManagerHelper.cachedatasSyncCategoryListener.forEach{ info ->
                FileManagerHelper.handlerCachedataCategoryUI.post {
                    // When the removal empties the list, the whole dataset is reported changed
                    // instead of a single removal.
                    if (datas.size == 0) {
                        info.adapter.notifyDataSetChanged()
                    } else {
                        info.adapter.notifyItemRemoved(
                            removeIndexOf
                        )
                    }
                }
            }
        }
    }

    internal fun notifyItemRemoveAll(
        datas: MutableList<CategorySyncBean>,
        removeDatas: List<CategorySyncBean>
    ) {
        // removeAll returns true only if at least one item was removed, so an unchanged list posts
        // no refresh.
        if (datas.removeAll(removeDatas)) {

            FileManagerHelper.cachedatasSyncCategoryListener.forEach{ info ->
                FileManagerHelper.handlerCachedataCategoryUI.post {
                    info.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Each thread sees its own value. syncFile2 clears the calling thread's slot before each NAS
     * upload, so a response left by an earlier upload on that thread is dropped.
     */
    internal val response = ThreadLocal<Response<ResponseBody>>()


    /********************************************************公共接口***********************************************/
    /**
     * 登录空间成功操作
     */
    fun loginSpaceSuccess() {
        // Does nothing until a user value is present.
        if (UrlConstant.user.value == null) {
            return
        }
        LoggerUtils.d("启动管理--同步")
        // When checkCanOperation is false, the queues are left untouched and only a log line is
        // written.
        if (FileManagerHelper.checkCanOperation()) {
            execute()
        } else {
            LoggerUtils.d("启动管理--同步--但是webdav地址为空")
        }
    }

    /**
     * 切换空间操作
     */
    fun changeSpace() {
        // Empties the shown folder list in place without notifying the adapters, then drops all
        // queued and active work.
        runCatching {
            val categorys = FileManagerHelper.cachedatasSyncCategory
            categorys?.clear()

            //取消所有在处理的数据
            clearSyncCategoryWaitAndIng()
        }
    }

    internal fun clearSyncCategoryWaitAndIng() {
        runCatching {
            // Clears the wait and in-progress folder lists, then the per-folder file maps, which
            // also cancels tracked uploads whose status is not 1.
            FileManagerHelper.cachedatasSyncCategoryWait.clear()
            FileManagerHelper.cachedataSyncCategorying.clear()
            clearSyncCategoryFiles()
        }
    }

    /**
     * Has no runCatching of its own and relies on the caller's.
     */
    private fun clearSyncCategoryFiles() {
        // 清除二层等待map
        FileManagerHelper.cachedatasSyncCategoryFileWait.clear()

        // 清除二层未成功map
        FileManagerHelper.cachedataSyncCategoryFileError.clear()

        clearCategoryFileingNotTransfer()
    }

    /**
     * Removes one folder from both folder lists and empties its file wait and error lists; the
     * queues of other folders stay as they are.
     */
    internal fun clearSyncCategoryWaitAndIng(category: CategorySyncBean) {
        runCatching {
            FileManagerHelper.cachedatasSyncCategoryWait.remove(category)

            FileManagerHelper.cachedataSyncCategorying.remove(category)

            clearCategoryFileingNotTransfer()

            clearSyncCategoryFiles(category)
        }
    }

    /**
     * Empties the folder's lists in place instead of removing the keys, so a later executeFile
     * finds an empty list and returns without starting a file.
     */
    private fun clearSyncCategoryFiles(category: CategorySyncBean) {
        // 清除二层等待map
        FileManagerHelper.cachedatasSyncCategoryFileWait[category.filePath + category.fileType]?.clear()

        // 清除二层未成功map
        FileManagerHelper.cachedataSyncCategoryFileError[category.filePath + category.fileType]?.clear()

        clearCategoryFileingNotTransfer()
    }

    /**
     * 确保当弹框不显示的时候，有wait的数据就继续
     *
     * @param category
     */
    internal fun checkDataHasTransfer(category: CategorySyncBean? = null) {
        // Frees the in-progress slot of a folder whose status is neither 0 nor 1 (closed, failed
        // or stopped), then starts the next folder when fewer than cachedataSyncCategorySize are
        // active. For example, a folder ending with status 2 is removed and execute takes the next
        // waiting one, while a folder still at status 1 keeps its slot. The lock is reentrant, so
        // execute calling back into this method on the same thread does not deadlock.
        runCatching {
            synchronized(syncObject) {
                if (category != null && category.status != 0 && category.status != 1) {
                    FileManagerHelper.cachedataSyncCategorying.remove(category)
                }
                if (FileManagerHelper.cachedataSyncCategorying.size < FileManagerHelper.cachedataSyncCategorySize) {
                    execute()
                }
            }
        }
    }

    /**
     * 当前文件夹没有正在上传的文件时，上传下一个文件
     *
     * @param category
     */
    private fun checkDataHasTransferFile(category: CategorySyncBean) {
        // Starts the next file of a folder only when that folder has no tracked upload. Finished
        // entries are cleared first, then an empty tracking list is created for the folder if
        // missing, so the size test below sees 0 and calls executeFile.
        runCatching {
            synchronized(syncFileObject) {
                clearCategoryFileingNotTransfer()
                if (FileManagerHelper.cachedataSyncCategoryFileing[category.filePath + category.fileType] == null) {
                    FileManagerHelper.cachedataSyncCategoryFileing[category.filePath + category.fileType] =
                        Collections.synchronizedList(mutableListOf())
                }
                // Elvis binds tighter than <, so this reads (size ?: return) < 1; the return
                // applies only if the entry disappeared between the two lookups.
                if ((FileManagerHelper.cachedataSyncCategoryFileing[category.filePath + category.fileType])?.size ?: return < 1) {
                    executeFile(category)
                }
            }
        }
    }

    /**
     * Drops tracking entries that hold no active upload. A null or empty list is removed. In a
     * non-empty list, each item whose record status is not 1 removes the folder's key and has its
     * network call cancelled. Any exception thrown during the pass is discarded by runCatching.
     */
    private fun clearCategoryFileingNotTransfer() {
        runCatching {
            FileManagerHelper.cachedataSyncCategoryFileing.forEach {
                when {
                    it.value == null -> {
                        FileManagerHelper.cachedataSyncCategoryFileing.remove(it.key)
                    }
                    it != null && it.value.size == 0 -> {
                        FileManagerHelper.cachedataSyncCategoryFileing.remove(it.key)
                    }
                    else -> {
                        it.value.forEach { item ->
                            if (item.categoryFile.status != 1) {
                                // One item with a status other than 1 removes the whole folder
                                // entry; the loop still goes on to cancel the other such items in
                                // that list.
                                FileManagerHelper.cachedataSyncCategoryFileing.remove(it.key)
                                // call may be null, as for entries added as
                                // SyncCategoryFileContainBean(data, null), and then nothing is
                                // cancelled.
                                item.call?.cancel()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 备份成功
     * @param category
     */
    private fun updateSuccessSyncCategory(category: CategorySyncBean) {
        // Closes a folder on handlerCachedataCategoryThread; when that handler is null, nothing
        // happens. Recorded file failures make the folder status 3 with a count text, so 2
        // failures give "失败2个". With none, a folder still at status 1 becomes 2 and the success
        // LiveData is posted, while any other status is kept. Either way the error list is
        // emptied, the folder is saved, and checkDataHasTransfer frees its slot and pulls the next
        // folder.
        FileManagerHelper.handlerCachedataCategoryThread?.post {
            val categorys = FileManagerHelper.cachedatasSyncCategory ?: return@post
            val errors =
                FileManagerHelper.cachedataSyncCategoryFileError[category.filePath + category.fileType]
            errors?.run {
                if (size > 0) {
                    category.status = 3
                    category.errorStr = "失败${size}个"
                } else {
                    if (category.status == 1) {
                        category.status = 2
                        category.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                        // postValue delivers on the main thread, so it may be called from this
                        // worker thread.
                        FileManagerHelper.cachedataSyncCategorySuccess.postValue(true)
                    }
                }
            } ?: run {
                if (category.status == 1) {
                    category.status = 2
                    category.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                    FileManagerHelper.cachedataSyncCategorySuccess.postValue(true)
                }
            }
            // Cleared after the count is taken, so a rerun of the folder starts with no failures
            // carried over.
            FileManagerHelper.cachedataSyncCategoryFileError[category.filePath + category.fileType]?.clear()
            CategorySyncDaoOpe.getInstance().insertOrReplace(category)
            clearCategoryFileingNotTransfer()
            notifyItemChanged(categorys, category)
            //确保当弹框不显示的时候，有wait的数据就继续
            checkDataHasTransfer(category)

        }
    }

    /**
     * 文件二层备份成功
     * @param data
     * @param category
     */
    fun updateSuccessSyncCategoryFile(data: CategoryFileSyncBean, category: CategorySyncBean) {
        // Marks one uploaded file record done (status 2) and stores it, then lets updateCommon
        // start the next file or close the folder, all on the category thread.
        FileManagerHelper.handlerCachedataCategoryThread?.post {
            val categorys = FileManagerHelper.cachedatasSyncCategory ?: return@post
            data.status = 2
            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
            CategoryFileSyncDaoOpe.getInstance().insertOrReplace(data)
            updateCommon(categorys, category)
        }
    }

    /**
     * Shared continuation after each entry. No remaining entries under the folder's key closes the
     * folder through updateSuccessSyncCategory; otherwise the row is refreshed and
     * checkDataHasTransferFile starts the next file if none is tracked.
     */
    private fun updateCommon(categorys: List<CategorySyncBean>, category: CategorySyncBean) {
        val nextFiles =
            FileManagerHelper.cachedatasSyncCategoryFileWait[category.filePath + category.fileType]
        if (nextFiles == null || nextFiles.size == 0) {
            updateSuccessSyncCategory(category)
        } else {
            notifyItemChanged(categorys, category)
            checkDataHasTransferFile(category)
        }
    }

    /**
     * 文件二层备份失败
     * @param data
     * @param category
     */
    fun updateFailSyncCategoryFile(
        data: CategoryFileSyncBean,
        category: CategorySyncBean
    ) {
        // Records the failed file in the folder's error list, creating the list on the first
        // failure, and then continues as a success would through updateCommon, so one failed file
        // does not stop the folder. The size of this list becomes the folder's failure text when
        // it closes. The status of data is left as the caller set it.
        FileManagerHelper.handlerCachedataCategoryThread?.post {
            FileManagerHelper.cachedatasSyncCategory?.run {
                if (FileManagerHelper.cachedataSyncCategoryFileError[category.filePath + category.fileType] == null) {
                    FileManagerHelper.cachedataSyncCategoryFileError[category.filePath + category.fileType] =
                        ArrayList()
                }
                FileManagerHelper.cachedataSyncCategoryFileError[category.filePath + category.fileType]?.add(
                    data
                )
                updateCommon(this, category)
            }
        }
    }

    /**
     * 暂停所有的备份文件夹
     */
    fun pauseAllSyncCategory() {
        // Each of these public actions hands an action object to the IO coroutine helper and
        // returns at once; the queue changes happen inside those actions.
        FileManagerHelper.coroutineHandDataIo(PauseAllSyncCategoryAction)
    }

    /**
     * 取消所有的备份文件夹
     */
    fun cancelAllSyncCategory() {
        FileManagerHelper.coroutineHandDataIo(CancelAllSyncCategoryAction)
    }

    fun pauseSyncCategory(category: CategorySyncBean) {
        FileManagerHelper.coroutineHandDataIo(PauseSyncCategoryAction(category))
    }

    /**
     * Private; within this object it is reached only from checkSyncStatus, for statuses 5 and 7.
     */
    private fun cancelSyncCategory(category: CategorySyncBean) {
        FileManagerHelper.coroutineHandDataIo(CancelSyncCategoryAction(category))
    }

    /**
     * 重新同步失败的备份文件夹
     * @param category
     */
    fun continueSyncCategory(category: CategorySyncBean) {
        FileManagerHelper.coroutineHandDataIo(ContinueSyncCategoryAction(category))
    }

    /**
     * 重新同步全部失败的备份文件夹
     */
    fun continueAllSyncCategory() {
        FileManagerHelper.coroutineHandDataIo(ContinueAllSyncCategoryAction)
    }

    /**
     * 清空错误的文件
     */
    fun clearAllFail() {
        FileManagerHelper.coroutineHandDataIo(ClearAllFailAction)
    }

    /**
     * 备份文件夹失败操作
     * @param category
     */
    internal fun updateFailSyncCategory(category: CategorySyncBean) {
        // Fails the whole folder. isContinue false makes saveFile and syncFile refuse its
        // remaining files, the status becomes 3, and the row is saved and refreshed.
        // checkDataHasTransfer then frees the slot for the next folder. Files still in the
        // folder's wait list are left there.
        FileManagerHelper.handlerCachedataCategoryThread?.post {
            FileManagerHelper.cachedatasSyncCategory?.run {
                category.isContinue = false
                category.status = 3
                CategorySyncDaoOpe.getInstance().insertOrReplace(category)
                clearCategoryFileingNotTransfer()
                notifyItemChanged(this, category)
                //确保当弹框不显示的时候，有wait的数据就继续
                checkDataHasTransfer(category)
            }
        }
    }

    /**
     * 删除某一个备份文件夹
     * @param category
     */
    fun deleteSyncCategory(category: CategorySyncBean) {
        // Runs on the caller's thread, not the category thread, and only when the shown list
        // exists. The queues are cleared first so no further file of this folder is started; then
        // the stored row is deleted; then the item leaves the list and the adapters.
        FileManagerHelper.cachedatasSyncCategory?.run {
            //取消所有在处理的数据
            clearSyncCategoryWaitAndIng(category)

            CategorySyncDaoOpe.getInstance().deleteData(category)
            //刷新页面
            notifyItemRemove(this, category)
            //确保当弹框不显示的时候，有wait的数据就继续
            checkDataHasTransfer(category)
        }
    }

    /**
     * Does nothing when the shown folder list is null; otherwise AddDataAction receives that list
     * together with the Wi-Fi and delete-local flags.
     */
    fun addData(uploadDatas: List<CategorySyncBean>, isWifi: Boolean, deleteLocal: Boolean) {
        FileManagerHelper.cachedatasSyncCategory?.run {
            FileManagerHelper.coroutineHandDataIo(
                AddDataAction(
                    uploadDatas,
                    this,
                    isWifi,
                    deleteLocal
                )
            )
        }
    }

    /**
     *备份 检测备份文件夹是否备份成功
     * @param category
     */
    private fun checkCategoryBackupIsSuccess(category: CategorySyncBean): Boolean {
        // Returns true only when four conditions hold: the folder exists, count is above 0, the
        // folder's lastModified equals the stored modifiedTime, and the number of walked entries
        // equals the stored record count. The first two failures also set errorStr. The return
        // statements inside runCatching leave the whole method, since runCatching is inline.
        var result = false
        runCatching {
            val rootPath = File(category.filePath)
            if (!rootPath.exists()) {
                category.errorStr = TransferError.TRANSFER_EROOR_NO_CATEGORY
                return false
            }

            if (category.count <= 0) {
                category.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_NO_COUNT
                return false
            }

            LoggerUtils.d("备份文件夹${rootPath.name}的更新时间:${category.modifiedTime}}--${rootPath.lastModified()}")
            //如果文件夹lastModified改变了-那么认为当前文件夹未备份
            if (rootPath.lastModified() != category.modifiedTime) {
                return false
            }

            //数据库中记录的文件数与文件夹下的文件数一致才认为已备份
            val count =
                CategoryFileSyncDaoOpe.getInstance().queryByCategoryFileCount(category) ?: return false
            // walk() yields the root folder itself plus every subfolder and file at any depth. A
            // folder holding x and a subfolder b with y gives 4 entries: root, x, b and y.
            result = if (rootPath.walk().count() != count.toInt()) {
                false
            } else {
                true
            }
        }.onFailure {
            val fileName = category.fileName.toString()
            it.printStackTrace()
            LoggerUtils.d("文件夹${fileName}备份错误：${Unit}  ${it.stackTrace}")
            // Any I/O or database exception leaves result false and sets the folder's error text
            // to the I/O error.
            category.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_IO
        }
        return result
    }

    /**
     * Fills the folder's file queue on the category thread. The whole tree is walked top-down, so
     * every directory, the root included, is queued before its contents. A new list replaces any
     * earlier one under the same key, and errorStr and backupCount are reset for the new pass.
     */
    private fun backupCategory(category: CategorySyncBean) {
        FileManagerHelper.handlerCachedataCategoryThread?.post {
            val rootPath = File(category.filePath)
            if (!rootPath.exists()) {
                category.errorStr = TransferError.TRANSFER_EROOR_NO_CATEGORY
                updateFailSyncCategory(category)
                return@post
            }

            val files = rootPath.walk()
            FileManagerHelper.cachedatasSyncCategoryFileWait[category.filePath + category.fileType] =
                ArrayList()
            val fileSize =
                FileManagerHelper.cachedatasSyncCategoryFileWait[category.filePath + category.fileType]
            fileSize?.run {
                files.forEach {
                    add(it)
                }
                category.errorStr = ""
                category.backupCount = 0
                // If the folder left status 1 while this task waited, no file is started and the
                // next folder is considered instead.
                if (category.status == 1) {
                    if (size > 0) {
                        checkDataHasTransferFile(category)
                    } else {
                        // An empty walk is reported with the missing-folder error and fails the
                        // folder.
                        category.errorStr = TransferError.TRANSFER_EROOR_NO_CATEGORY
                        updateFailSyncCategory(category)
                    }
                } else {
                    //确保当弹框不显示的时候，有wait的数据就继续
                    checkDataHasTransfer(category)
                }
            }
        }
    }

    /**
     * 生成单个文件的备份记录
     * 注意：返回值为null的时候,就判定不用备份了
     *
     * @param file
     * @param category
     * @return
     */
    private fun saveFile(file: File, category: CategorySyncBean): CategoryFileSyncBean? {
        // Builds or reuses the database record for one walked entry; null means the entry is
        // skipped. Records are looked up by path, name, record type and uid, and one already at
        // status 2 is skipped. A found record is reset to status 0 and keeps its stored md5. A new
        // record copies space, device, cloud flag and uid from the folder.
        if (category.status != 1 || !category.isContinue) {
            return null
        }
        if (!file.exists()) {
            return null
        }
        var categoryFileBean: CategoryFileSyncBean? = null
        // Directories are stored with record type "file", the same type used for files of dir-file
        // folders, whatever the folder type.
        if (file.isDirectory) {
            //文件夹是否已经处理
            categoryFileBean =
                CategoryFileSyncDaoOpe.getInstance().queryForMD5(
                    file.path,
                    file.name,
                    "file",
                    category.uid
                )
            if (categoryFileBean != null && categoryFileBean.status == 2) {
                return null
            }
            LoggerUtils.d("文件夹名称：${file.name} ${if (categoryFileBean != null) "数据库中存在 未上传完成" else "数据库中不存在"} 需要上传   父文件路径：${file.parent}")
            if (categoryFileBean == null) {
                categoryFileBean = CategoryFileSyncBean()
                categoryFileBean.filePath = file.path
                categoryFileBean.isDir = true
                categoryFileBean.fileName = file.name
                categoryFileBean.parentPath = file.parent
                categoryFileBean.fileType = "file"
                categoryFileBean.status = 0
                categoryFileBean.spaceId = category.spaceId
                categoryFileBean.deviceId = category.deviceId
                categoryFileBean.is_cloud_space = category.is_cloud_space
                categoryFileBean.uid = category.uid
            } else {
                categoryFileBean.status = 0
                categoryFileBean.isDir = true
            }
        } else {
            // A folder type other than the three below matches no branch, so categoryFileBean
            // stays null and the file is skipped.
            when(category.fileType){
                "dir-picture" ->{
                    // Picture folders queue only files that MediaFile reports as images; other
                    // files are skipped.
                    if (!MediaFile.isImageFileType(file.path)) {
                        return null
                    }

                    categoryFileBean = CategoryFileSyncDaoOpe.getInstance().queryForMD5(
                        file.path,
                        file.name,
                        "picture",
                        category.uid
                    )
                    if (categoryFileBean != null && categoryFileBean.status == 2) {
                        return null
                    }
                    LoggerUtils.d("图片名称：${file.name} ${if (categoryFileBean != null) "数据库中存在 未上传完成" else "数据库中不存在"} 需要上传  父文件路径：${file.parent}")
                    if (categoryFileBean == null) {
                        categoryFileBean = CategoryFileSyncBean()
                        categoryFileBean.filePath = file.path
                        categoryFileBean.isDir = false
                        categoryFileBean.fileName = file.name
                        // The hash from EtagUtils is computed only when a new record is made.
                        categoryFileBean.md5 = EtagUtils.file(file)
                        categoryFileBean.parentPath = file.parent
                        categoryFileBean.fileType = "picture"
                        categoryFileBean.status = 0
                        categoryFileBean.spaceId = category.spaceId
                        categoryFileBean.deviceId = category.deviceId
                        categoryFileBean.is_cloud_space = category.is_cloud_space
                        categoryFileBean.uid = category.uid
                    } else {
                        categoryFileBean.status = 0
                        categoryFileBean.isDir = false
                    }
                }
                "dir-video" ->{
                    // Video folders queue only files that MediaFile reports as videos.
                    if (!MediaFile.isVideoFileType(file.path)) {
                        return null
                    }
                    categoryFileBean = CategoryFileSyncDaoOpe.getInstance().queryForMD5(
                        file.path,
                        file.name,
                        "video",
                        category.uid
                    )
                    if (categoryFileBean != null && categoryFileBean.status == 2) {
                        return null
                    }
                    LoggerUtils.d("视频名称：${file.name} ${if (categoryFileBean != null) "数据库中存在 未上传完成" else "数据库中不存在"} 需要上传   父文件路径：${file.parent}")
                    if (categoryFileBean == null) {
                        categoryFileBean = CategoryFileSyncBean()
                        categoryFileBean.filePath = file.path
                        categoryFileBean.isDir = false
                        categoryFileBean.fileName = file.name
                        categoryFileBean.md5 = EtagUtils.file(file)
                        categoryFileBean.parentPath = file.parent
                        categoryFileBean.fileType = "video"
                        categoryFileBean.status = 0
                        categoryFileBean.spaceId = category.spaceId
                        categoryFileBean.deviceId = category.deviceId
                        categoryFileBean.is_cloud_space = category.is_cloud_space
                        categoryFileBean.uid = category.uid
                    } else {
                        categoryFileBean.status = 0
                        categoryFileBean.isDir = false
                    }
                }
                "dir-file" ->{
                    // dir-file folders take every regular file, with no type filter.
                    categoryFileBean = CategoryFileSyncDaoOpe.getInstance().queryForMD5(
                        file.path,
                        file.name,
                        "file",
                        category.uid
                    )
                    if (categoryFileBean != null && categoryFileBean.status == 2) {
                        return null
                    }
                    LoggerUtils.d("文件名称：${file.name} ${if (categoryFileBean != null) "数据库中存在 未上传完成" else "数据库中不存在"} 需要上传   父文件路径：${file.parent}")
                    if (categoryFileBean == null) {
                        categoryFileBean = CategoryFileSyncBean()
                        categoryFileBean.filePath = file.path
                        categoryFileBean.isDir = false
                        categoryFileBean.fileName = file.name
                        categoryFileBean.md5 = EtagUtils.file(file)
                        categoryFileBean.parentPath = file.parent
                        categoryFileBean.fileType = "file"
                        categoryFileBean.status = 0
                        categoryFileBean.spaceId = category.spaceId
                        categoryFileBean.deviceId = category.deviceId
                        categoryFileBean.is_cloud_space = category.is_cloud_space
                        categoryFileBean.uid = category.uid
                    } else {
                        categoryFileBean.status = 0
                        categoryFileBean.isDir = false
                    }
                }
            }
        }
        return categoryFileBean
    }

    /**
     * 按当前空间类型备份单个文件
     *
     * @param category
     * @param data
     */
    private fun syncFile(category: CategorySyncBean, data: CategoryFileSyncBean) {
        // Dispatches one recorded file to the upload path of the selected space. When
        // checkCanOperation is false, it returns without calling any continuation, so no next file
        // is started from here. When the folder is no longer at status 1 or isContinue is false,
        // the file goes to updateFailSyncCategoryFile, which moves on to the next entry.
        if (FileManagerHelper.checkCanOperation()) {
            if (category.status == 1 && category.isContinue) {
                UrlConstant.deviceSpaceNas.value?.run {
                    // "cloud" goes to the Qiniu upload and "nas" to the chunked NAS upload; any
                    // other value fails both file and folder.
                    when (is_cloud_space) {
                        "cloud" -> {
                            syncFile2QiNiu(category, data)
                        }
                        "nas" -> {
                            syncFile2(category, data)
                        }
                        else -> {
                            ToastUtils.showShortToast(TransferError.TRANSFER_EROOR_ERROR_SPACE)
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                            category.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                            data.status = 3
                            // Setting the folder to 3 while the file takes the failure route makes
                            // saveFile return null for each remaining entry. The queue then
                            // drains, and updateSuccessSyncCategory closes the folder with the
                            // failure count text.
                            category.status = 3
                            updateFailSyncCategoryFile(data, category)
                        }
                    }
                }
                    ?: run {
                        ToastUtils.showShortToast(TransferError.TRANSFER_EROOR_ERROR_NO_CHOICE_SPACE)
                        data.errorStr = TransferError.TRANSFER_EROOR_ERROR_NO_CHOICE_SPACE
                        category.errorStr = TransferError.TRANSFER_EROOR_ERROR_NO_CHOICE_SPACE
                        data.status = 3
                        category.status = 3
                        updateFailSyncCategoryFile(data, category)
                    }
            } else {
                //当出现单个文件失败，暂停和删除或者取消的时候，都跳入下一个文件
                updateFailSyncCategoryFile(data, category)
            }
        }
    }

    /******************************************************七牛备份*********************************************************/
    /**
     * 备份到七牛
     *
     * @param category
     * @param data
     */
    private fun syncFile2QiNiu(category: CategorySyncBean, data: CategoryFileSyncBean) {
        // Qiniu path for one record. Every return@run here, including the one inside the nested
        // onFailure, leaves the outer run block, since run and runCatching are inline. It also
        // skips the outer onFailure.
        FileManagerHelper.cachedatasSyncCategory?.run {
            runCatching {
                if (category.status != 1 || !category.isContinue) {
                    updateFailSyncCategoryFile(data, category)
                    return@run
                }
                //校验网络
                if (!determineNetwork(data, category)) {
                    return@run
                }

                val currentFile = File(data.filePath)
                if (!currentFile.exists()) {
                    // A vanished file fails both file and folder, and its database record is
                    // deleted, so a later pass treats it as new if it returns.
                    category.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_FILE_NO_EXIT
                    data.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_FILE_NO_EXIT
                    data.status = 3
                    category.status = 3
                    updateFailSyncCategoryFile(data, category)
                    CategoryFileSyncDaoOpe.getInstance().deleteData(data)
                    return@run
                }

                //文件夹就直接生成目录，并且跳入下一个
                if (data.isDir) {
                    FileManagerHelper.createCategory(category, data, currentFile)
                } else {
                    //校验file file状态
                    if (!FileManagerHelper.cachedataSyncCategoryFileing.containsKey(category.filePath + "dir-file")) {
                        FileManagerHelper.cachedataSyncCategoryFileing[category.filePath + category.fileType]?.add(
                            SyncCategoryFileContainBean(data, null)
                        )
                    }
                    // The size is read here and stored on the record before the upload starts.
                    val length = currentFile.length()
                    data.fileSize = length
                    var fileRecorder:FileRecorder? = null

                    runCatching {
                        // The temp file is created only to learn the system temp directory for
                        // Qiniu's FileRecorder, which keeps resumable upload progress there; the
                        // file itself is deleted at once.
                        val tmpFile = File.createTempFile("qiniu${SuffixUtils.suffix(data.fileName)}", ".tmp")
                        LoggerUtils.d("临时文件路径 ${tmpFile.absolutePath}")
                        fileRecorder = FileRecorder(tmpFile.parent)
                        tmpFile.delete()
                    }.onFailure {
                        val fileName = category.fileName.toString()
                        val fileName2 = data.fileName.toString()
                        it.printStackTrace()
                        LoggerUtils.d("文件夹${fileName}备份错误：文件${fileName2} ${Unit}  ${it.stackTrace}")
                        it.printStackTrace()
                        category.errorStr = TransferError.TRANSFER_EROOR_CREATE_FILE_QINIU_TEMP
                        data.status = 3
                        category.status = 3
                        updateFailSyncCategoryFile(data, category)
                        return@run
                    }

                    // fileRecorder is set at this point because the failure branch above returned;
                    // checkFile gets the callback that reports the result back into this object.
                    FileManagerHelper.checkFile(
                        category, data, currentFile,
                        QiNiuBackupUploadCallback(
                            category,
                            fileRecorder!!,
                            data,
                            this@SyncCategoryManagerExecutor,
                            currentFile
                        )
                    )
                }
            }.onFailure {
                val fileName = category.fileName.toString()
                val fileName2 = data.fileName.toString()
                it.printStackTrace()
                LoggerUtils.d("文件夹${fileName}备份错误：文件${fileName2} ${Unit}  ${it.stackTrace}")
                it.printStackTrace()
                // Exceptions from the steps above go to FileManagerHelper.delError together with
                // the file and the folder.
                FileManagerHelper.delError(it, data, category)
            }
        }
    }

    /**
     * 判断网络
     *
     * @param data
     * @param category
     * @return
     */
    private fun determineNetwork(data: CategoryFileSyncBean, category: CategorySyncBean): Boolean {
        // Decides whether the file may upload now. The auto flag and the Wi-Fi flag come from the
        // selected space for the folder type, and "1" is the enabled value compared here. Without
        // a selected space, the method returns true. True lets the caller go on to the upload;
        // false means the file or folder was already routed and the caller stops.
        UrlConstant.deviceSpaceNas.value?.run {

            var isAutoSync = "0"
            var isWifi = "0"
            when (category.fileType) {
                "dir-picture" -> {
                    isAutoSync = isAutoSyncAlbum
                    isWifi = isWifiSyncAlbum
                }
                "dir-video" -> {
                    isAutoSync = isAutoSyncVideo
                    isWifi = isWifiSyncVideo
                }
                "dir-file" -> {
                    isAutoSync = isAutoSyncCategory
                    isWifi = isWifiSyncCategory
                }
                else -> {
                    // A folder type outside the three known values fails the file and stops it.
                    ToastUtils.showShortToast("服务器值出现问题:Sync  isWifi:")
                    updateFailSyncCategoryFile(data, category)
                    return false
                }
            }
            // Checked in order: no network fails the folder with status 3; auto sync off gives
            // status 7; a Wi-Fi requirement checks the connection; otherwise mobile data is
            // allowed. For example, a dir-video folder with both video flags "1" on mobile data
            // gets status 4 and the pause text, and the method returns false.
            return when {
                !NetworkUtils.isNetworkAvailable() -> {
                    LoggerUtils.d("相册 手机网络不可用")
                    category.status = 3
                    category.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_BACKUP_NO_NETWORK
                    updateFailSyncCategoryFile(data, category)
                    false
                }
                isAutoSync != "1" -> {
                    LoggerUtils.d("没有开启相册备份功能")
                    category.status = 7
                    category.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_BACKUP_NO_SYNC
                    updateFailSyncCategoryFile(data, category)
                    false
                }
                isAutoSync == "1" && isWifi == "1" -> {
                    LoggerUtils.d("相册需要wifi 备份")
                    when {
                        NetworkUtil.isWifi() -> {
                            LoggerUtils.d("相册当前网络为wifi 满足备份网络")
                            // On Wi-Fi the folder's current status picks the route: 2 closes the
                            // folder and returns false; 3 through 7 send the file to the failure
                            // route and return true; any other status, such as 1, returns true.
                            when (category.status) {
                                2 -> {
                                    //备份完成 判断error
                                    LoggerUtils.d("相册 其中一个文件 上传 success")
                                    updateSuccessSyncCategory(category)
                                    false
                                }
                                3 -> {
                                    updateFailSyncCategoryFile(data, category)
                                    true
                                }
                                4 -> {
                                    //暂停同步
                                    LoggerUtils.d("相册 网络引起暂停 点击暂停")
                                    category.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                                    updateFailSyncCategoryFile(data, category)
                                    true
                                }
                                5 -> {
                                    category.errorStr =
                                        TransferError.TRANSFER_EROOR_CATEGORY_BACKUP_NO_SYNC
                                    updateFailSyncCategoryFile(data, category)
                                    true
                                }
                                6 -> {
                                    //删除同步
                                    LoggerUtils.d("相册 点击删除")
                                    category.errorStr = TransferError.TRANSFER_EROOR_DELETE
                                    updateFailSyncCategoryFile(data, category)
                                    true
                                }
                                7 -> {
                                    category.errorStr =
                                        TransferError.TRANSFER_EROOR_CATEGORY_BACKUP_NO_SYNC
                                    updateFailSyncCategoryFile(data, category)
                                    true
                                }
                                else -> true
                            }
                        }
                        else -> {
                            LoggerUtils.d("当前网络为4g 不满足备份网络 暂停")
                            //暂停同步
                            category.status = 4
                            category.errorStr = TransferError.TRANSFER_EROOR_CREATE_BACKUP_4G
                            updateFailSyncCategoryFile(data, category)
                            false
                        }
                    }
                }
                else -> {
                    LoggerUtils.d("相册需要4g备份")
                    // Without the Wi-Fi rule, status 2 closes the folder, 4 fails the file with
                    // the pause text, 6 deletes the folder, and every other status returns true.
                    when (category.status) {
                        2 -> {
                            LoggerUtils.d("相册 其中一个文件 上传 success")
                            updateSuccessSyncCategory(category)
                            false
                        }
                        4 -> {
                            LoggerUtils.d("网络引起暂停 点击暂停")
                            category.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                            updateFailSyncCategoryFile(data, category)
                            true
                        }
                        6 -> {
                            //删除同步
                            LoggerUtils.d("相册 点击删除")
                            category.errorStr = TransferError.TRANSFER_EROOR_DELETE
                            deleteSyncCategory(category)
                            true
                        }
                        else -> true
                    }
                }
            }
        }
        return true
    }

    /**
     * Maps the folder status after an upload result to the next step: 2 closes the folder, 3
     * records the file as failed, 4 queues a pause, 5 and 7 queue a cancel, and 6 deletes the
     * folder. Any other status, including 1, records the file as failed with the given error text.
     */
    internal fun checkSyncStatus(
        data: CategoryFileSyncBean,
        category: CategorySyncBean,
        error: String?
    ) {

        when (category.status) {
            2 -> {
                //备份完成 判断error
                category.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                LoggerUtils.d("备份 上传 success")
                updateSuccessSyncCategory(category)
            }
            3 -> {
                LoggerUtils.d("备份 出现错误")
                category.errorStr = TransferError.TRANSFER_EROOR_ERROR
                updateFailSyncCategoryFile(
                    data,
                    category
                )
            }

            4 -> {
                //暂停同步
                LoggerUtils.d("上传暂停")
                category.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                pauseSyncCategory(category)
            }

            5 -> {
                //取消同步
                LoggerUtils.d("备份 点击取消传输")
                category.errorStr = TransferError.TRANSFER_EROOR_CANCLE
                cancelSyncCategory(category)
            }

            6 -> {
                //删除同步
                LoggerUtils.d("备份 点击删除")
                category.errorStr = TransferError.TRANSFER_EROOR_DELETE
                deleteSyncCategory(category)
            }

            7 -> {
                //未开启备份
                LoggerUtils.d("备份 不开启")
                category.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_BACKUP_NO_SYNC
                cancelSyncCategory(category)
            }

            else -> {
                LoggerUtils.d("file 上传 失败")
                // TextUtils.isEmpty is true for both null and "", so either falls back to the
                // generic error text.
                category.errorStr =
                    if (TextUtils.isEmpty(
                            error
                        )
                    ) TransferError.TRANSFER_EROOR_ERROR else error
                updateFailSyncCategoryFile(data, category)
            }
        }
    }

    /******************************************************nas备份*********************************************************/
    /**
     * 备份到nas
     *
     * @param category
     * @param data
     */
    private fun syncFile2(category: CategorySyncBean, data: CategoryFileSyncBean) {
        // NAS path for one record, with the same early-return rules as the Qiniu path. The
        // differences are that the thread's stored response is cleared first, a missing file fails
        // only the file and keeps its record, and the chunk callback receives the file length.
        FileManagerHelper.cachedatasSyncCategory?.run {
            runCatching {
                if (category.status != 1 || !category.isContinue) {
                    updateFailSyncCategoryFile(data, category)
                    return@run
                }

                //清除当前线程的响应
                response.remove()

                //校验网络
                if (!determineNetwork(data, category)) {
                    return@run
                }

                val currentFile = File(data.filePath)
                if (!currentFile.exists()) {
                    data.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_FILE_NO_EXIT
                    data.status = 3
                    updateFailSyncCategoryFile(data, category)
                    return@run
                }


                //文件夹就直接生成目录，并且跳入下一个
                if (data.isDir) {
                    FileManagerHelper.createCategory(category, data, currentFile)
                } else {
                    //校验file file状态
                    if (!FileManagerHelper.cachedataSyncCategoryFileing.containsKey(category.filePath + "dir-file")) {
                        FileManagerHelper.cachedataSyncCategoryFileing[category.filePath + category.fileType]?.add(
                            SyncCategoryFileContainBean(data, null)
                        )
                    }
                    val length = currentFile.length()
                    data.fileSize = length
                    FileManagerHelper.checkFile(
                        category, data, currentFile,
                        NasBackupChunkUploadCallback(data, length, category, currentFile, this@SyncCategoryManagerExecutor)
                    )
                }
            }.onFailure {
                val fileName = category.fileName.toString()
                val fileName2 = data.fileName.toString()
                it.printStackTrace()
                LoggerUtils.d("文件夹${fileName}备份错误：文件${fileName2} ${Unit}  ${it.stackTrace}")
                // Only a file still at status 0 or 1 is routed to delError with a parsed error
                // text; for any other status the exception is only logged and no continuation is
                // called from here.
                if (data.status == 1 || data.status == 0) {
                    data.errorStr = parseErrorString(it)
                    FileManagerHelper.delError(it, data, category)
                }
            }
        }
    }
}
