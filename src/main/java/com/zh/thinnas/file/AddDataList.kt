/*
 * Queues a batch of transfer items for download. Each item is stamped with the current NAS space,
 * device and user id. An item the download cache already holds is skipped with a toast. Every
 * other item is added to the wait queue, the cache and a shared pending batch. If any item was
 * new, the batch is saved, the list is refreshed and checkDataHasTransfer runs.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import com.zh.thinnas.utils.ToastUtils

/*添加数据到下载列表中*/
class AddDataList(
    private val datas: List<TransferItemData>
) : () -> Unit {

    override fun invoke() {
        // Nothing happens while the download cache is null, so there is no toast and no database
        // write before the cache is set up.
        FileManagerHelper.cachedatasDownload?.let { cachedatasDownload ->
            FileDownloadManagerExecutor.addDataFlag = false
            // addDataFlag and addDataIng are shared executor state, so both are reset first;
            // otherwise the insert below would write the previous call's batch again.
            FileDownloadManagerExecutor.addDataIng.clear()
            datas.forEach {
                UrlConstant.deviceSpaceNas?.value?.let { value ->
                    it.apply {
                        spaceId = "${value.space_id}"
                        deviceId = "${value.device_id}"
                        is_cloud_space = value.is_cloud_space
                    }
                }
                // All stamping happens before the contains check, so the duplicate check sees the
                // stamped item.
                it.uid = UrlConstant.user?.value?.uid ?: ""

                if (cachedatasDownload.contains(it)) {
                    ToastUtils.showShortToast("${it.fileName}已下载过")
                } else {
                    // One new item is enough to set the flag. For example, if three items come in
                    // and one is already cached, two are queued and that batch of two is saved
                    // once below.
                    FileDownloadManagerExecutor.addDataFlag = true
                    FileManagerHelper.cachedataDownloadSuccess.postValue(false)
                    FileManagerHelper.cachedatasDownloadWait
                        .add(it)//添加到等待下载的list中，等待其它下载完毕后buildDownloadTask
                    FileDownloadManagerExecutor.addDataIng.add(it)
                    cachedatasDownload.add(it)
                }
            }
            if (FileDownloadManagerExecutor.addDataFlag) {
                // The batch is written in one insertOrReplace call, and then every row of datas is
                // refreshed, skipped duplicates included.
                TransferItemDataOpe.instance.insertOrReplace(FileDownloadManagerExecutor.addDataIng)
                ToastUtils.showShortToast("添加到列表成功")
                FileDownloadManagerExecutor.notifyItemChangedAll(datas)
                FileDownloadManagerExecutor.checkDataHasTransfer()
            }
        }

    }
}
