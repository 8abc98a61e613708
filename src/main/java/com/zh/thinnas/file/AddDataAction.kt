/*
 * Applies the chosen wifi, continue and delete-after-upload settings and the current user id to
 * each bean in uploadDatas, flags a missing file or a non-positive count as failed, then merges
 * the bean into items. Beans touched in this run are gathered in
 * SyncCategoryManagerExecutor.addDataIng, so one batched insertOrReplace writes exactly this run's
 * beans. After that the list is redrawn and checkDataHasTransfer is called so newly queued work
 * can start.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.operation.CategorySyncDaoOpe
import java.io.File

/**
 * desc   : 开始备份标记为选中选中添加的任务
 */
class AddDataAction(private val uploadDatas: List<CategorySyncBean>,private val items: MutableList<CategorySyncBean>,
                    private val isWifi: Boolean, private val deleteLocal: Boolean) : () -> Unit {
    override fun invoke() {
        // Cleared first because it must hold only this call's beans when it is written at the end.
        SyncCategoryManagerExecutor.addDataIng.clear()
        uploadDatas.forEach { upload ->
            upload.apply {
                this@apply.isWifi = this@AddDataAction.isWifi
                this@apply.isContinue = true
                this@apply.uploadSucDelLocal = this@AddDataAction.deleteLocal
                // Falls back to an empty uid when no user is signed in.
                this@apply.uid = UrlConstant.user.value?.uid?:""
                val file = File(upload.filePath!!)
                // File.lastModified returns 0 for a path that does not exist, so a missing file is
                // stored with modifiedTime 0.
                this@apply.modifiedTime = file.lastModified()
                if (!file.exists()) {
                    this@apply.errorStr = TransferError.TRANSFER_EROOR_NO_CATEGORY
                    SyncCategoryManagerExecutor.updateFailSyncCategory(this@apply)
                }
                if (upload.count <= 0) {
                    this@apply.errorStr = TransferError.TRANSFER_EROOR_CATEGORY_NO_COUNT
                    SyncCategoryManagerExecutor.updateFailSyncCategory(this@apply)
                }
                // Matching uses CategorySyncBean equality. A new entry is appended and queued, with
                // status 0, or 3 when a check above failed, so the queue drops it without starting
                // it. An existing one only takes the new settings and keeps its status.
                val index = items.indexOf(upload)
                if (index < 0) {
                    this@apply.status = if (file.exists() && upload.count > 0) 0 else 3
                    items.add(this@apply)
                    FileManagerHelper.cachedatasSyncCategoryWait.add(this@apply)
                    FileManagerHelper.cachedataSyncCategorySuccess.postValue(false)
                    SyncCategoryManagerExecutor.addDataIng.add(this@apply)
                } else {
                    FileManagerHelper.cachedataSyncCategorySuccess.postValue(false)
                    items[index].apply {
                        this.isWifi = this@apply.isWifi
                        this.isContinue = this@apply.isContinue
                        this.uploadSucDelLocal = this@apply.uploadSucDelLocal
                        this.uid = this@apply.uid
                        this.modifiedTime = this@apply.modifiedTime
                        SyncCategoryManagerExecutor.addDataIng.add(this)
                    }
                }
            }
        }
        // The batched write covers both new and updated beans, and notifyItemChangedAll refreshes
        // the whole list rather than single rows.
        CategorySyncDaoOpe.getInstance().insertOrReplace(SyncCategoryManagerExecutor.addDataIng)
        SyncCategoryManagerExecutor.notifyItemChangedAll(items)
        SyncCategoryManagerExecutor.checkDataHasTransfer()
    }
}
