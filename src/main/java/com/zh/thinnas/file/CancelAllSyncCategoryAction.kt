/*
 * Cancels every cached backup if the cache list exists: the queues are emptied first, then each
 * bean gets status 5, isContinue false and backupCount 0, and the whole list is saved and redrawn.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.operation.CategorySyncDaoOpe

/**
 * desc   : 取消全部的备份
 */
object CancelAllSyncCategoryAction : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasSyncCategory?.let {
            SyncCategoryManagerExecutor.clearSyncCategoryWaitAndIng()
            it.forEach { category ->
                category.apply {
                    this.status = 5
                    this.isContinue = false
                    this.backupCount = 0
                }
            }
            CategorySyncDaoOpe.getInstance().insertOrReplace(it)
            SyncCategoryManagerExecutor.notifyItemChangedAll(it)
        }
    }
}
