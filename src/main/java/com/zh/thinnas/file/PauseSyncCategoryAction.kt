/*
 * Pauses one backup if the cache list exists: it leaves the waiting and running queues, gets
 * status 4, isContinue false and backupCount 0, is saved and redrawn, and is then passed to
 * checkDataHasTransfer.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.operation.CategorySyncDaoOpe

/**
 * desc   : 暂停备份
 */
class PauseSyncCategoryAction(private val category: CategorySyncBean) : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasSyncCategory?.let {
            category.apply {
                SyncCategoryManagerExecutor.clearSyncCategoryWaitAndIng(this)
                // Status 4 is one of the values ContinueAllSyncCategoryAction resumes.
                this.status = 4
                this.isContinue = false
                this.backupCount = 0
                CategorySyncDaoOpe.getInstance().insertOrReplace(this)
                SyncCategoryManagerExecutor.notifyItemChanged(it, this)
                SyncCategoryManagerExecutor.checkDataHasTransfer(this)
            }
        }
    }
}
