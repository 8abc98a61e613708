/*
 * Clears every item in status 3 or 5. Their rows are removed from the list, the failed rows are
 * deleted from the database, and each item's local file is deleted if bytes were written to it.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.operation.TransferItemDataOpe

/*清空所有失败的任务*/
object ClearAllFail : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->
            cacheList.filter { it.status == 3 || it.status == 5 }
                .let {
                    // With no matching items, nothing is removed or deleted.
                    if (it.isNotEmpty()) {
                        FileDownloadManagerExecutor.notifyItemRemoveAll(cacheList, it)
                        TransferItemDataOpe.instance.deleteAllFailExecuteData(false) //数据库中失败的任务删除
                        it.forEach { item ->
                            // Only if it wrote bytes: an unstarted item may share a finished file's name.
                            if (item.current > 0) {
                                // runCatching stops one failed file deletion from ending the loop
                                // over the remaining items.
                                runCatching { FileDownloadManagerExecutor.localDownFile(item).delete() }
                            }
                        }
                    }
                }
        }
    }
}
