/*
 * Error callback for the ping started by SetFreeSpaceRunnable: it hides the fragment's loading
 * indicator, prints the stack trace and passes the space to the fragment's pingError.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.DeviceSpaceBean
import io.reactivex.functions.Consumer

internal class SetFreeSpacePingErrorConsumer(
    private val space: DeviceSpaceBean,
    private val userBean: UserBean,
    private val runnable: SetFreeSpaceRunnable,
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        runnable.fragment.dismissLoading()
        throwable.printStackTrace()
        runnable.fragment.pingError(space)
    }
}
