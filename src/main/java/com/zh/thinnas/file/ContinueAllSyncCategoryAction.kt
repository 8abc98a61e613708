/*
 * Resumes each cached backup with status 4 or 5, as set by the pause and cancel-all actions: it
 * returns to status 0 with no error and joins the wait queue, and then the whole list is saved,
 * redrawn and checked for work.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.operation.CategorySyncDaoOpe

/**
 * desc   : 继续全部的备份
 */
object ContinueAllSyncCategoryAction : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasSyncCategory?.let {
            it.forEach { category ->
                if (category.status == 4 || category.status == 5) category.apply {
                    this.isContinue = true
                    this.status = 0
                    this.errorStr = ""
                    FileManagerHelper.cachedatasSyncCategoryWait.add(this)
                }
            }
            CategorySyncDaoOpe.getInstance().insertOrReplace(it)
            SyncCategoryManagerExecutor.notifyItemChangedAll(it)
            SyncCategoryManagerExecutor.checkDataHasTransfer()
        }
    }
}
