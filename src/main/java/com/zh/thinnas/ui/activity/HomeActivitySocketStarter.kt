/*
 * Used as a no-argument function: each invoke creates a new SocketReceiveUtils and starts its
 * listener.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.SocketReceiveUtils

internal object HomeActivitySocketStarter : Function0<Unit> {
    override fun invoke() {
        val socketReceiveUtils = SocketReceiveUtils()
        socketReceiveUtils.startListener()
    }

}
