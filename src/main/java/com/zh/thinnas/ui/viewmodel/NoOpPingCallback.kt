package com.zh.thinnas.ui.viewmodel

/**
 * 空回调
 */
internal val NoOpPingCallback: (Boolean) -> Unit = {}
