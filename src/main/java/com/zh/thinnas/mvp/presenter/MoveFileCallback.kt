/*
 * Runs after a device-space check to move a batch of files under parentId. With a true result and
 * a successful ping, it joins the file ids into one comma-separated ids value and lets the
 * presenter add the space and parent ids. It then sends a batch move whose reply goes to
 * MoveFileSuccess or MoveFileError, which read fileBeans and parentId back from this object.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class MoveFileCallback(
    val presenter:  BasePresenter,
    val fileBeans: List<FileBean>,
    val parentId: String?
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet == null || !pingNet.isResult) {
                presenter.mRootView?.dismissLoading()
                Logger.d("doRemoveFile $pingNet")
            } else {
                val builder = StringBuilder()
                for (fileBean in fileBeans) {
                    builder.append(",").append(fileBean.fileId)
                }
                val map: MutableMap<String, String> = mutableMapOf()
                // The loop puts a comma before every id, so dropping the first character turns
                // ",a,b" into "a,b". fileBeans must not be empty, because substring(1) on an empty
                // builder throws.
                map["ids"] = builder.substring(1)
                presenter.addSpaceIdAndParentId(map, parentId)
                val disposable = presenter.model.doMoveFileBatch(map)
                    .subscribe(MoveFileSuccess(this), MoveFileError(this))
                presenter.addSubscription(disposable)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doRemoveFile result false")
        }
    }
}
