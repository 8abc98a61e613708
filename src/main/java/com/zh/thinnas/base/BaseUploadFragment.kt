/*
 * Abstract fragment base that holds a selection flag, which subclasses apply through allSelect.
 */
package com.zh.thinnas.base

abstract class BaseUploadFragment : BaseFragment() {
     var isSelect = false

    abstract fun allSelect(isSelect: Boolean)
}
