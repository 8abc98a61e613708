/*
 * Queues a single transfer item for download, in the same way as the batch path. The item gets the
 * current NAS space and device; unlike the batch path, it does not get a uid. If the download
 * cache already holds the item, a toast is shown and nothing else happens. Otherwise it goes into
 * the wait queue, the cache and the shared pending batch, which is then saved, refreshed and
 * followed by checkDataHasTransfer.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import com.zh.thinnas.utils.ToastUtils

/*添加数据到下载列表中*/
class AddDataSingle(
    private val data: TransferItemData
) : () -> Unit {

    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cachedatasDownload ->
            UrlConstant.deviceSpaceNas?.value?.let {
                data.apply {
                    spaceId = "${it.space_id}"
                    deviceId = "${it.device_id}"
                    is_cloud_space = it.is_cloud_space
                }
            }
            // The shared flag and pending batch are cleared after stamping, so the batch holds at
            // most this one item.
            FileDownloadManagerExecutor.addDataFlag = false
            FileDownloadManagerExecutor.addDataIng.clear()
            if (cachedatasDownload.contains(data)) {
                ToastUtils.showShortToast("${data.fileName}已下载过")
            } else {
                FileDownloadManagerExecutor.addDataFlag = true
                // cachedataDownloadSuccess is posted false whenever something new is queued.
                FileManagerHelper.cachedataDownloadSuccess.postValue(false)
                FileManagerHelper.cachedatasDownloadWait
                    .add(data)//添加到等待下载的list中，等待其它下载完毕后buildDownloadTask
                FileDownloadManagerExecutor.addDataIng.add(data)
                cachedatasDownload.add(data)
            }

            if (FileDownloadManagerExecutor.addDataFlag) {
                TransferItemDataOpe.instance.insertOrReplace(FileDownloadManagerExecutor.addDataIng)
                ToastUtils.showShortToast("添加到列表成功")
                // This refresh gets both the cache and the item, while the batch path passes only
                // its input list.
                FileDownloadManagerExecutor.notifyItemChangedAll(cachedatasDownload, data)
                FileDownloadManagerExecutor.checkDataHasTransfer()
            }
        }
    }
}
