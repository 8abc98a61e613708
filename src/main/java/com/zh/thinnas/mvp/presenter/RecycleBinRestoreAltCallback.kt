package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

/**
 * Runs after the connectivity check. The restore request is sent only when result is true and
 * data.isResult holds; otherwise loading is dismissed so the view is not left waiting.
 */
class RecycleBinRestoreAltCallback(val basePresenter: BasePresenter,
                                val fileBeans: List<FileBean>) :
        Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, data: PingNetBean?) {
        if(result){
            if (null != data && data.isResult) {
                val builder = StringBuilder()
                // Builds ",id1,id2"; substring(1) drops the leading comma, e.g. ids 3 and 7 give
                // "3,7". With an empty list, substring(1) throws.
                for (item in fileBeans) {
                    builder.append(",")
                    builder.append(item.fileId)
                }

                val uid = MyApplication.user.value?.uid ?: ""
                val params = mapOf("uid" to uid, "fn" to "restorefiles",
                        "class" to "Vfsys", "fileIds" to builder.substring(1))

                basePresenter.addSubscription(basePresenter.model
                        .doRecycleBinRestore(params)
                        .subscribe(RecycleBinRestoreAltSuccessConsumer(this),
                                RecycleBinRestoreAltErrorConsumer(this)))

            } else {
                basePresenter.mRootView?.dismissLoading()
                Logger.d("doRecycleBinRestore " + data)
            }
        } else {
            basePresenter.mRootView?.dismissLoading()
            Logger.d("doRecycleBinRestore result false")
        }
    }
}
