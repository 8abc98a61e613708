/*
 * Resumes one backup if the cache list exists, whatever its current status: it is set to status 0
 * with isContinue true and no error, saved, added to the wait queue, redrawn, and passed to
 * checkDataHasTransfer.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.operation.CategorySyncDaoOpe

/**
 * desc   : 继续备份
 */
class ContinueSyncCategoryAction(private val category: CategorySyncBean) : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasSyncCategory?.let {
            category.apply {
                this.isContinue = true
                this.status = 0
                this.errorStr = ""
                CategorySyncDaoOpe.getInstance().insertOrReplace(this)
                FileManagerHelper.cachedatasSyncCategoryWait.add(this)
                SyncCategoryManagerExecutor.notifyItemChanged(it, this)
                SyncCategoryManagerExecutor.checkDataHasTransfer(this)
            }
        }
    }
}
