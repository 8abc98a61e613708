/*
 * Cancels one backup if the cache list exists: it leaves the waiting and running queues, is saved
 * with status 7 and isContinue false, is redrawn, and is passed to checkDataHasTransfer.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.operation.CategorySyncDaoOpe

/**
 * desc   : 取消备份
 */
class CancelSyncCategoryAction(private val category: CategorySyncBean) : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasSyncCategory?.let {
            category.apply {
                SyncCategoryManagerExecutor.clearSyncCategoryWaitAndIng(this)
                this.isContinue = false
                // ClearAllFailAction removes status 7, and ContinueAllSyncCategoryAction skips it.
                this.status = 7
                CategorySyncDaoOpe.getInstance().insertOrReplace(this)
                SyncCategoryManagerExecutor.notifyItemChanged(it, this)
                SyncCategoryManagerExecutor.checkDataHasTransfer(this)
            }
        }
    }
}
