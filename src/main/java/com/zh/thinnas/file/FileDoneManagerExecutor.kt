/*
 * Removes finished transfer records from the done-list cache shared through FileManagerHelper, on
 * its IO coroutine helper, deleting the database row and in one path the local file too. A removal
 * finds the item's index, drops it and posts an adapter refresh to each registered listener on the
 * UI handler.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferContainer
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import java.io.File

object FileDoneManagerExecutor {

    // Index of the last removed item
    private var notifyItemRemoveIndexOf = -1

    fun changeSpace() {
        // Any exception from clearing the cache is swallowed by runCatching.
        runCatching {
            FileManagerHelper.cachedatasDone?.run {
                clear()
            }
        }
    }

    private fun notifyItemRemove(
        datas: MutableList<TransferItemData>,
        data: TransferItemData
    ) {
        notifyItemRemoveIndexOf = datas.indexOf(data)
        if (notifyItemRemoveIndexOf > -1) {
            // The index is copied locally because a later call can overwrite the shared field
            // before the posted lambdas run.
            val removedIndex = notifyItemRemoveIndexOf
            datas.removeAt(removedIndex)
            FileManagerHelper.cachedatasDoneListener.forEach {
                FileManagerHelper.handlerCachedataDoneUI.post {
                    // The size is read when the lambda runs on the UI handler, not at removal
                    // time.
                    if (datas.size == 0) {
                        it.adapter.notifyDataSetChanged()
                    } else {
                        it.adapter.notifyItemRemoved(removedIndex)
                    }
                }
            }
        }
    }

    fun notifyItemAdd(
        datas: MutableList<TransferItemData>,
        data: TransferItemData
    ) {
        // Inserting at index 0 shifts every row, hence the full refresh.
        datas.add(0, data)
        FileManagerHelper.cachedatasDoneListener.forEach {
            FileManagerHelper.handlerCachedataDoneUI.post {
                it.adapter.notifyDataSetChanged()
            }
        }
    }

    fun deleteRecodeAndFile(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasDone?.let { datas ->
                data.status = TransferType.TRANSFER_TYPE_DELETE
                TransferItemDataOpe.getInstance().deleteData(data)
                notifyItemRemove(datas, data)
                val file = File(data.filePath)
                // This runs after the list update, so the row leaves the UI even if the file is
                // not deleted.
                file.delete()
            }
        }
    }

    /**
     * Same as deleteRecodeAndFile, but the local file is kept.
     */
    fun delete(data: TransferItemData) {
        FileManagerHelper.coroutineHandDataIo {
            FileManagerHelper.cachedatasDone?.let { datas ->
                data.status = TransferType.TRANSFER_TYPE_DELETE
                TransferItemDataOpe.getInstance().deleteData(data)
                notifyItemRemove(datas, data)
            }
        }
    }
}
