/*
 * Restarts every item in status 4 or 5. Each is set back to status 0 with an empty error and
 * appended to the wait queue. The list is then refreshed, the wait queue is saved and
 * checkDataHasTransfer runs.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.operation.TransferItemDataOpe

/*开启全部*/
object ContinueAll : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->
            //设置暂停和取消的任务为等待中，并添加至等待队列
            cacheList.filter { it.status == 4 || it.status == 5 }
                .let {
                    it.forEach {
                        it.apply {
                            status = 0
                            errorStr = ""
                        }
                        FileManagerHelper.cachedatasDownloadWait.add(it)
                    }
                    FileDownloadManagerExecutor.notifyItemChangedAll(cacheList)
                    // The whole wait queue is saved, so items already waiting before this call are
                    // written again too.
                    TransferItemDataOpe.instance.insertOrReplace(FileManagerHelper.cachedatasDownloadWait)
                    FileDownloadManagerExecutor.checkDataHasTransfer()
                }
        }
    }
}
