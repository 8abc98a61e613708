package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

/**
 * Runs after the device-space check. The delete request is sent only when result is true and the
 * ping reports success. Otherwise the loading indicator is dismissed.
 */
class DoDeleteFileCallback2(val owner: BasePresenter, val fileBeans: List<FileBean>) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet != null && pingNet.isResult) {
                // comma-separated ids of the files to delete
                var ids = StringBuilder()
                for (bean in fileBeans) {
                    ids.append(",").append(bean.fileId)
                }
                // fileBeans must not be empty, or substring(1) throws on an empty builder. The
                // substring drops the leading comma: ids "a","b" build ",a,b", which becomes
                // "a,b".
                val params: MutableMap<String, String> = mutableMapOf("ids" to ids.substring(1))
                owner.addSpaceIdAndParentId(params)
                val subscription = owner.model.doDeleteFile(params).subscribe(DoDeleteFileCallback2Response(this), DoDeleteFileCallback2Error(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doDeleteFile $pingNet")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doDeleteFile result false")
        }
    }
}
