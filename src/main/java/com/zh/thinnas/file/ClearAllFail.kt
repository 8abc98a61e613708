package com.zh.thinnas.file

import com.zh.thinnas.db.operation.TransferItemDataOpe
import java.io.File

/*清空所有失败的任务*/
object ClearAllFail : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->
            cacheList.filter { it.status == 3 || it.status == 5 }
                .let {
                    // Removes failed (3) and cancelled (5) items; when there are none, nothing is
                    // touched.
                    if (it.isNotEmpty()) {
                        FileDownloadManagerExecutor.notifyItemRemoveAll(cacheList, it)
                        TransferItemDataOpe.instance.deleteAllFailExecuteData(false) //数据库中失败的任务删除
                        it.forEach {
                            // deleteOnExit removes the file only when the JVM exits, not now.
                            File(it.filePath).let { file ->
                                file.deleteOnExit()
                            }
                        }
                    }
                }
        }
    }
}
