/*
 * Gates a paged file-type listing on the space check and the ping, as the other callbacks do. When
 * both pass, it sends file_type and page, lets owner add to params for fileId, and subscribes the
 * file-type response and error consumers. fileId stays public so the response consumer can pass it
 * to the view.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class DoFilesDataByFileTypeCallback(val owner: BasePresenter, val type: String, val currentPage: Int, val fileId: String) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet != null && pingNet.isResult) {
                // Page goes out as text, so a currentPage of 3 becomes "page" to "3".
                val params: MutableMap<String, String> = mutableMapOf("file_type" to type, "page" to currentPage.toString())
                owner.addSpaceIdQuery(params, fileId)
                val subscription = owner.model.doFilesDataByFileType(params).subscribe(DoFilesDataByFileTypeResponseConsumer(this), DoFilesDataByFileTypeErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doFilesDataByFileType $pingNet")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doFilesDataByFileType result false")
        }
    }
}
