/*
 * Pairs an OperationEntity action with a changeable icon resource and name.
 */
package com.zh.thinnas.ui.adapter.bean

data class BottomOperationEntity(val operate:OperationEntity, var resId: Int, var name: String )
