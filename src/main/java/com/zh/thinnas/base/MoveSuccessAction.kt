/*
 * Callback run after a move succeeds: it calls operateAttribute on the fragment, then shows a
 * toast.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

/**
 * @Description:子类action
 */
internal class MoveSuccessAction(private val fragment: BaseOperationFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("移动成功")
    }
}
