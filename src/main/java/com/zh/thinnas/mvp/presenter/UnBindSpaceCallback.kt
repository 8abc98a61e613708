/*
 * Runs after an earlier check hands it a DeviceSpaceBean, a Boolean and a PingNetBean. It goes on
 * only when the Boolean is true and the PingNetBean is non-null with isResult set. It then builds
 * the unbind form, sends it through presenter.model.doUnBindSpace with a "Bearer " token, and
 * registers the subscription with the presenter. Replies go to DoUnBindSpaceOnSuccess and
 * DoUnBindSpaceOnError, which receive this callback. Either failed check only dismisses loading
 * and logs, showing the user no error.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class UnBindSpaceCallback(
    val presenter: BasePresenter,
    private val isUseSpaceId: Boolean,
    val deviceSpace: DeviceSpaceBean,
    val deleteData: Boolean,
    private val isAdmin: Boolean
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (null != bean && bean.isResult) {
                // MyApplication.user.value must be non-null here, or `!!` throws. With
                // isUseSpaceId true the space_id field is sent, otherwise id, and each flag
                // becomes "1" or "0".
                val map = mapOf(
                    "uid" to MyApplication.user.value!!.uid,
                    "space_id" to if (isUseSpaceId) deviceSpace.space_id.toString() else deviceSpace.id.toString(),
                    "device_id" to deviceSpace.device_id,
                    "is_del" to if (deleteData) "1" else "0",
                    "is_admin" to if (isAdmin) "1" else "0"
                )
                presenter.addSubscription(
                    presenter.model.doUnBindSpace(
                        map,
                        deviceSpace.current_url + "/api/v1/device/unbind_space",
                        "Bearer " + deviceSpace.space_token
                    )
                        .subscribe(
                            DoUnBindSpaceOnSuccess(this),
                            DoUnBindSpaceOnError(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doUnBindSpace " + bean)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doUnBindSpace result false")
        }
    }
}
