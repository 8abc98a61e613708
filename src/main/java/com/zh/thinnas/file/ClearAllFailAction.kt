/*
 * Removes failed backups from view: if any cached bean has status 3 or 7, those beans and the full
 * list go to notifyItemRemoveAll, and then the DAO deletes its failed rows.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.operation.CategorySyncDaoOpe

/**
 * desc   : 清除全部失败的备份
 */
object ClearAllFailAction : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasSyncCategory?.let { syncCategorys ->
            syncCategorys.filter {
                it.status == 3 || it.status == 7
            }.apply {
                if (isNotEmpty()) {
                    SyncCategoryManagerExecutor.notifyItemRemoveAll(syncCategorys, this)
                    CategorySyncDaoOpe.getInstance().deleteAllFailExecuteData()
                }
            }
        }
    }
}
